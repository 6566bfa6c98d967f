package com.classic.game.core;

import java.io.DataInputStream;

import app.asset.AssetPaths;

/**
 * A stage's map from map.bin: its size and the speed at which the camera climbs it. The file holds
 * one record per stage, three shorts each: width, height and scroll speed (pixels per frame).
 */
public final class Animation {

	public int width;
	public int height;
	/** 镜头每帧上移的像素 */
	public int speed;

	/** 正在滚动的地图 */
	private static Animation running = null;

	/** 读取关卡 stage 的地图; 读取失败时为 0 */
	public static Animation loadAnimation(byte stage) {
		Animation animation = new Animation();
		try {
			DataInputStream in = GameData.openStream(AssetPaths.mapFile);
			in.skip(stage * 6);
			animation.width = in.readShort();
			animation.height = in.readShort();
			animation.speed = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return animation;
	}

	/** 开始滚动 */
	public void start() {
		running = this;
		reset();
	}

	/** 停止滚动 */
	public void stop() {
		if (running == this) {
			clear();
		}
	}

	/** 镜头目标改变后恢复地图的滚动速度 */
	public static void reset() {
		GameCanvas.scrollSpeed = running == null ? 0 : -running.speed;
	}

	/** 结束时停止任何滚动 */
	public static void clear() {
		running = null;
		GameCanvas.scrollSpeed = 0;
	}
}
