package com.classic.game.core;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One animation page of animation.bin: a list of actions, each a run of frames, each frame a list
 * of pieces drawn from the tiles in GameData.loadedTiles.
 *
 * Block layout: short tileCount, that many tile ids; short actionCount; per action four shorts
 * deltaX, deltaY, offsetX, offsetY, four shorts box left, top, right, bottom (relative to the
 * position), a byte frame count, and per frame a byte tick count, a byte piece count and per piece
 * short tile, short x, short y (top left relative to the anchor) and a byte flip.
 */
public final class Page {

	/** 页引用的图块编号 */
	public short[] tiles;
	/** 动作数 */
	public int actionCount;
	/** 每个动作的位移、偏移与碰撞框: dx, dy, ox, oy, l, t, r, b */
	private short[][] actionData;
	/** [动作][帧] 的持续帧数 */
	private byte[][] frameTicks;
	/** [动作][帧][块 * 4]: tile, x, y, flip */
	private short[][][] pieces;

	/** 读取一页，恰好消耗该页的数据块 */
	public static Page readPage(DataInputStream in) throws IOException {
		Page page = new Page();
		page.tiles = new short[in.readShort()];
		for (int i = 0; i < page.tiles.length; i++)
			page.tiles[i] = in.readShort();
		page.actionCount = in.readShort();
		page.actionData = new short[page.actionCount][8];
		page.frameTicks = new byte[page.actionCount][];
		page.pieces = new short[page.actionCount][][];
		for (int a = 0; a < page.actionCount; a++) {
			for (int k = 0; k < 8; k++)
				page.actionData[a][k] = in.readShort();
			int frames = in.readByte();
			page.frameTicks[a] = new byte[frames];
			page.pieces[a] = new short[frames][];
			for (int f = 0; f < frames; f++) {
				page.frameTicks[a][f] = in.readByte();
				short[] p = page.pieces[a][f] = new short[in.readByte() * 4];
				for (int k = 0; k < p.length; k += 4) {
					p[k] = in.readShort();
					p[k + 1] = in.readShort();
					p[k + 2] = in.readShort();
					p[k + 3] = in.readByte();
				}
			}
		}
		return page;
	}

	/** 标记本页使用的图块: 图块 i 为第 i / 64 个字的第 i % 64 位 */
	public void markTiles(long[] flags) {
		for (int i = 0; i < tiles.length; i++)
			flags[tiles[i] / 64] |= 1L << (tiles[i] % 64);
	}

	/** 释放帧数据，图块由 GameData 释放 */
	public void release() {
		actionData = null;
		frameTicks = null;
		pieces = null;
	}

	/** 绘制计数器所指的帧并推进计数器 */
	public void drawFrame(Graphics g, int action, byte[] counter, int x, int y, boolean flip) {
		drawFrame(g, action, counter[0], x, y, flip);
		advance(action, counter);
	}

	/** 绘制静止的一帧; flip 以锚点为轴水平镜像 */
	public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
		short[] p = pieces[action][frame];
		for (int k = 0; k < p.length; k += 4) {
			Tile tile = GameData.loadedTiles[p[k]];
			if (tile == null)
				continue;
			boolean mirror = flip != (p[k + 3] != 0);
			tile.draw(g, mirror ? x - p[k + 1] - tile.width : x + p[k + 1], y + p[k + 2]);
		}
	}

	/** 计数器 {帧, 计时}; 动作结束时回到 0,0 */
	public void advance(int action, byte[] counter) {
		if (++counter[1] >= frameTicks[action][counter[0]]) {
			counter[1] = 0;
			if (++counter[0] >= frameTicks[action].length)
				counter[0] = 0;
		}
	}

	public boolean hasFrame(int action, int frame) {
		return action < actionCount && frame < frameTicks[action].length;
	}

	public int getFrameCount(int action) {
		return frameTicks[action].length;
	}

	public short getDeltaX(int action) {
		return actionData[action][0];
	}

	public short getDeltaY(int action) {
		return actionData[action][1];
	}

	public short getOffsetX(int action) {
		return actionData[action][2];
	}

	public short getOffsetY(int action) {
		return actionData[action][3];
	}

	/** 碰撞框 {左, 上, 右, 下}，相对于位置 */
	public short[] getBox(int action) {
		short[] box = new short[4];
		System.arraycopy(actionData[action], 4, box, 0, 4);
		return box;
	}
}
