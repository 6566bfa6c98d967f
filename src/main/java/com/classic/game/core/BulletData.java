package com.classic.game.core;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Bullet tables read from flyer.bin by GameData.loadIndex: first the patterns, then the emitters.
 */
public final class BulletData {

	/** 发射器: 每行 {弹幕编号, 装填帧数, 数值, 页(仅第 0 行)} */
	public static short[][][] emitters;
	/**
	 * 弹幕: 每行一发子弹 {moveType, 页, 飞行动作, 伤害, 角度, 速度, 命中动作, 范围 x, y, 偏移 x, y,
	 * 选项, 延迟, 子发射器}
	 */
	public static short[][][] patterns;

	/** short 表数; 每表 short 行数; 每行 short 长度及该数目的 short */
	public static short[][][] readTables(DataInputStream in) throws IOException {
		short[][][] tables = new short[in.readShort()][][];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new short[in.readShort()][];
			for (int j = 0; j < tables[i].length; j++) {
				tables[i][j] = new short[in.readShort()];
				for (int k = 0; k < tables[i][j].length; k++)
					tables[i][j][k] = in.readShort();
			}
		}
		return tables;
	}
}
