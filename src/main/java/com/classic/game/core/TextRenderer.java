/*
 * Measures and draws text in the small plain system font, caching at class load the width of one
 * wide character, the line height and half of each. drawString sets the colour and turns a VCENTER
 * anchor into TOP, lifting y by half the font height, because MIDP's drawString does not accept
 * VCENTER for text.
 */
package com.classic.game.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public static Font font     = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static byte fontCharWidth = (byte) font.stringWidth("\u5b57");
    public static byte fontHeight    = (byte) font.getHeight();
    public static final byte halfCharWidth    = (byte) (fontCharWidth >> 1);
    public static final byte halfFontHeight   = (byte) (fontHeight >> 1);

    public static final byte getCharWidth(char ch) {
        return (byte) font.charWidth(ch);
    }

    public static final short getStringWidth(String s) {
        return (short) font.stringWidth(s);
    }

    public static final void init() {
    }

    public static void drawString(Graphics g, String s, int x, int y, int align, int color) {
        g.setColor(color);
        // 检查垂直对齐标志（0x02 = ANCHOR_VCENTER中的位）
        if ((Graphics.VCENTER & align) != 0) {
            y -= halfFontHeight;  // 为垂直居中调整y
            align = align & ~Graphics.VCENTER | Graphics.TOP;  // 清除VCENTER并设置TOP
        }
        g.drawString(s, x, y, align);
    }
}
