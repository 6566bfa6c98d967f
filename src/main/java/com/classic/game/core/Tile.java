package com.classic.game.core;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One tile of animation.bin: a coloured rectangle with an optional label, drawn with no image.
 * Block layout: byte outline (0 filled, 1 border only), short width, short height, int rgb, UTF
 * label (empty for none).
 */
public final class Tile {

	public boolean outline;
	public short width, height;
	public int color;
	public String label;

	/** 读取一个图块，恰好消耗该图块的数据块 */
	public static Tile readTile(DataInputStream in) throws IOException {
		Tile tile = new Tile();
		tile.outline = in.readByte() != 0;
		tile.width = in.readShort();
		tile.height = in.readShort();
		tile.color = in.readInt();
		tile.label = in.readUTF();
		return tile;
	}

	/** 以 x, y 为左上角绘制 */
	public void draw(Graphics g, int x, int y) {
		g.setColor(color);
		if (outline) {
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		} else {
			g.fillRect(x, y, width, height);
		}
		if (label != null && label.length() > 0) {
			g.setColor(outline ? color : 0xFFFFFF);
			g.drawString(label, x + (width >> 1), y + (height >> 1) + 5, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	/** 图块不持有图片，释放时只丢弃标签 */
	public void release() {
		label = null;
	}
}
