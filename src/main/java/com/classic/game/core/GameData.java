/*
 * Holds the game's shared asset index as static tables and loads pages and their tiles on demand
 * from packed asset streams. loadIndex must run first: it reads the config file into segment
 * offsets, four indices, cache sizes, per-segment index lists and per-sprite attribute arrays,
 * then reads two bullet tables. loadPage and unloadPage then manage the loadedPages and
 * loadedTiles caches. Tiles are shared between pages and freed only when no loaded page still
 * marks them. The page and tile offset headers are parsed once, and their byte lengths are kept so
 * later calls skip past them.
 */
package com.classic.game.core;

import java.io.DataInputStream;

import app.asset.AssetPaths;

public final class GameData{
	
	// 存储数据
	public static byte segmentCount;
	/**
	 * Read from the config file by loadIndex; they stay -1 until it reaches them.
	 */
	public static short firstIndex = -1, secondIndex = -1, thirdIndex = -1,fourthIndex = -1;
	/**
	 * Byte lengths of the page and tile offset headers in the animation file, counted on the first
	 * loadPage; zero means the header has not been read yet, so the next call parses it instead of
	 * skipping it.
	 */
	private static short pageOffsetBytes = 0, tileOffsetBytes = 0;
	
	/** 缓存页 */
	public static Page loadedPages[], pageBackups[];
	/** 缓存组 */
	public static Tile[] groups;
	/** assets文件中的组 */
	public static Tile loadedTiles[], tileBackups[];
	/** 关卡偏移值 */
	public static int[] segmentOffsets;
	/** assets页的偏移值 */
	private static int pageOffsets[], tileOffsets[];

	/**
	 * One index list per segment, each prefixed in the file by its own length.
	 */
	public static short[][] segmentIndices;
	/**
	 * Sizes for the page, group and tile caches and the sprite tables, all set by loadIndex.
	 */
	public static short pageSlots, groupCount, tileCount, spriteCount;
	
	/**
	 * The five sprite arrays are parallel: entry i of each describes sprite i, read together per
	 * record as short, short, byte, byte, byte.
	 */
	public static short[] spriteIds;
	public static short[] spriteFlags;
	public static byte[] spriteTypes;
	/** 检测掩码 */
	public static byte[] spriteMasks;
	public static byte[] spriteLayers;

	public static final DataInputStream openStream(String path) throws Exception {
		return new DataInputStream(GraphicsUtil.openResource(path));
	}

	/** 加载数据 */
	public static void loadIndex()  {
		try (DataInputStream stream = openStream(AssetPaths.configFile)) {
			segmentCount = stream.readByte();
			// The file stores segmentCount + 1 offsets, so segment i spans offsets i to i + 1; for
			// example 3 segments read 4 ints.
			segmentOffsets = new int[segmentCount + 1];
			for (int i = 0; i < segmentOffsets.length; i++)
				segmentOffsets[i] = stream.readInt();
			firstIndex = stream.readShort();
			secondIndex = stream.readShort();
			thirdIndex = stream.readShort();
			fourthIndex = stream.readShort();
			pageSlots = stream.readShort();
			loadedPages = new Page[pageSlots];
			pageBackups = new Page[pageSlots];
			
			groupCount = stream.readShort();
			groups = new Tile[groupCount];

			tileCount = stream.readShort();
			loadedTiles = new Tile[tileCount];
			tileBackups = new Tile[tileCount];

			segmentIndices = new short[segmentCount][];
			for (int i = 0; i < segmentCount; i++) {
				segmentIndices[i] = new short[stream.readShort()];
				for (int j = 0; j < segmentIndices[i].length; j++)
					segmentIndices[i][j] = stream.readShort();
			}

			// Read as a single byte, unlike the other counts, which are shorts.
			spriteCount = stream.readByte();
			spriteIds = new short[spriteCount];
			spriteFlags = new short[spriteCount];
			spriteTypes = new byte[spriteCount];
			spriteMasks = new byte[spriteCount];
			spriteLayers = new byte[spriteCount];
			for (int i = 0; i < spriteCount; i++){
				spriteIds[i] = stream.readShort();
				spriteFlags[i] = stream.readShort();
				spriteTypes[i] = stream.readByte();
				spriteMasks[i] = stream.readByte();
				spriteLayers[i] = stream.readByte();
			}
		} catch (Exception e) {
			// A failure keeps whatever was read up to that point, and the bullet tables below are
			// still loaded.
			e.printStackTrace();
		}

		// 读取子弹数据
		try (DataInputStream stream = new DataInputStream(GraphicsUtil.openResource(AssetPaths.flyerFile))) {
			// Patterns and emitters come from one stream in this order, so swapping the calls
			// would swap the tables.
			BulletData.patterns = BulletData.readTables(stream);
			BulletData.emitters = BulletData.readTables(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/** 卸载页，并释放不再被任何已加载页引用的图块 */
		public static final void unloadPage(short pageid) {
			// A negative id or an already empty slot returns at once, so unloading twice does
			// nothing more.
			if ((pageid < 0) || (loadedPages[pageid] == null)) {
				return;
			}
			loadedPages[pageid].release();
			loadedPages[pageid] = null;

			// One bit per tile, 64 tiles to a long; for example 130 tiles need 130 / 64 + 1 = 3
			// longs.
			long tileFlag[] = new long[tileCount / 64 + 1];
			for (byte i = 0; i < tileFlag.length; i++) {
				tileFlag[i] = 0;
			}
			
			// Runs after the page slot is cleared, so only tiles used by the pages still loaded
			// get marked.
			for(int i=0;i< pageSlots;i++){
				if(loadedPages[i] == null)
					continue;
				loadedPages[i].markTiles(tileFlag);
			}

			// 释放未被标记的图块
			for (int i = 0; i < tileCount; i++) {
				if (loadedTiles[i] == null)
					continue;
				// Tile 70 maps to word 1, bit 6; an unset bit means no loaded page uses it.
				if ((tileFlag[i / 64] & (1L << (i % 64))) == 0) {
					loadedTiles[i].release();
					loadedTiles[i] = null;
				}
			}
		}

		/** 检测精灵掩码标志 */
		public static final boolean hasFlag(int i, int flag) {
			// True only when every bit of flag is set, so a multi-bit flag needs all of its bits
			// present.
			return (spriteMasks[i] & flag) == flag;
		}

		/**
		 * 加载页及其引用的图块
		 */
		public static void loadPage(short pageid) {
			// A negative id or a page already in its slot returns without reading.
			if ((pageid < 0) || (loadedPages[pageid] != null)) {
				return;
			}
			try (DataInputStream in = openStream(AssetPaths.animationFile)) {
				// The stream is reopened on each call, so after the first call the header is
				// skipped by its recorded length instead of parsed again.
				if (pageOffsetBytes != 0) {
					in.skip(pageOffsetBytes);
				} else {
					// The header holds a page count, a tile count, then pageTotal + 1 page
					// offsets; tileOffsets is only sized here and filled after the page data.
					short pageTotal = in.readShort();
					pageOffsets = new int[pageTotal + 1];
					pageOffsetBytes += 2;
					tileOffsets = new int[in.readShort() + 1];
					pageOffsetBytes += 2;
					pageOffsets = new int[pageTotal + 1];
					for (int i = 0; i < pageOffsets.length; i++) {
						pageOffsets[i] = in.readInt();
						pageOffsetBytes += 4;
					}
				}

				// Offsets are measured from the first page, so the distance from page 0 reaches
				// this page's start.
				in.skip((pageOffsets[pageid] - pageOffsets[0]));
				loadedPages[pageid] = Page.readPage(in);
				// Skips the rest of the page block, from the end of this page to offset pageSlots,
				// to reach the tile offset table.
				in.skip(pageOffsets[pageSlots] - pageOffsets[pageid + 1]);

				// Works on a copy so sorting leaves the page's own tile order unchanged.
				short tileIds[] = new short[loadedPages[pageid].tiles.length];
				System.arraycopy(loadedPages[pageid].tiles, 0, tileIds, 0, tileIds.length);

				// Ascending order lets the stream move only forward, since each skip is measured
				// from the previous tile read.
				GraphicsUtil.sortShorts(tileIds);

				// Same one-time header scheme as for the page offsets.
				if (tileOffsetBytes != 0) {
					in.skip(tileOffsetBytes);
				} else {
					for (int i = 0; i < tileOffsets.length; i++) {
						tileOffsets[i] = in.readInt();
						tileOffsetBytes += 4;
					}
				}

				int cur = -1;
				for (int i = 0; i < tileIds.length; i++) {
					try {
						if (loadedTiles[tileIds[i]] != null) {
							continue;
						}
					} catch (Exception ignored) {
					}
					// The skip starts from the end of the last tile read (tileOffsets[cur + 1]).
					// With cur at -1 it starts from tileOffsets[0]. Duplicate ids are skipped by
					// the check above.
					in.skip(tileOffsets[tileIds[i]] - tileOffsets[cur + 1]);
					cur = tileIds[i];
					loadedTiles[tileIds[i]] = Tile.readTile(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
