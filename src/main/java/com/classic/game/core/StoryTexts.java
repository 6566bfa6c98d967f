package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * A story caption: a script text shown across the top of the screen for a number of frames while
 * the world goes on. Drawn after the HUD on every world frame.
 */
public final class StoryTexts {
    private static final short[] CAPTION_BOX = {24, 96, 336, 48};
    private static String caption;
    private static int captionTicks;

    static void show(String text, int frames) {
        caption = text;
        captionTicks = frames;
    }

    public static void draw(Graphics g) {
        if (captionTicks > 0) {
            captionTicks--;
            GraphicsUtil.fillTiledRect(g, CAPTION_BOX, -1072920476);
            GraphicsUtil.drawWrappedText(g, caption, (short) 4, CAPTION_BOX, 17, 16777215);
        }
    }
}
