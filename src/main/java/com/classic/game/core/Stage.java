/*
 * Loads one stage from the scenes file, turns its frame records into the backdrop, player and
 * actors of a running level, and draws its scrolling backdrop. load reads the header and frame
 * records at the stage's segment offset, then fetches the stage's names from the string file and
 * its animation. produceActors must be called afterwards: it starts that animation, fills
 * GameCanvas.actors from the frames and then drops the frames. draw advances two scroll counters
 * on each unpaused call, and release drops the images, template, animation and data and turns the
 * backdrop effect off.
 */
package com.classic.game.core;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.asset.AssetPaths;

/**
 * 游戏的场景/关卡类
 */
public final class Stage {

	/**
	 * Index into the string file's pointer table; a negative value skips nothing and reads the
	 * block right after the table.
	 */
	public short nameIndex;
	public String names[];

	public int actorCount;
	/** 标志 */
	public int flags;
	public short type;
	/** 帧数 */
	public short frameCount;
	/** 帧数数组 */
	public short frames[][] = null;

	public Animation animation = null;

	public byte effectId = -1;
	public byte backdropEffect = 0;
	public byte musicId = 0;
	/**
	 * Reset to -1 by produceActors, then set from field 6 of a frame whose sprite has mask bit 8.
	 */
	public byte focusSlot = 0;
	public byte stateD = 0;
	public byte purchaseFlag = 0;
	/**
	 * Counts actors whose sprite has mask bit 1; produceActors adds to it without resetting it.
	 */
	public short activeCount;

	public ActorController dropTemplate = null;
	public Image image = null;
	private Image backImage = null;
	private Image frontImage = null;
	private Image overlayImage = null;

	private short imageWidth = 0;
	private short imageHeight = 0;
	public static byte defaultState = 0;
	
	private int offsetX = 3;
	private int offsetY = 4;
	private int backScroll = 0;
	private int frontScroll = 0;
	
	/**
	 * Pixels added to each scroll counter on every unpaused draw call.
	 */
	public static int backScrollSpeed = 5;
	public static int frontScrollSpeed = 4;

	public static Stage load(byte stageIndex) {
		DataInputStream in = null;
		Stage stage = null;
		try {
			in = GameData.openStream(AssetPaths.scenesFile);
			stage = new Stage();
			// Segment offsets are byte positions in the scenes file, indexed by stage.
			in.skip(GameData.segmentOffsets[stageIndex]);
			stage.nameIndex = in.readShort();
			stage.actorCount = in.readShort();
			stage.flags = in.readInt();
			stage.type = in.readShort();
			stage.frameCount = in.readShort();
			int[] ptrs = new int[stage.frameCount + 1];
			for (int k = 0; k < ptrs.length; k++) {
				ptrs[k] = in.readInt();
			}
			stage.frames = new short[stage.frameCount][];
			for (int k = 0; k < stage.frames.length; k++) {
				// Record k holds (ptrs[k + 1] - ptrs[k]) / 2 shorts; for example a 40-byte gap
				// gives 20 shorts.
				stage.frames[k] = new short[(ptrs[k + 1] - ptrs[k]) >> 1];
				for (int l = 0; l < stage.frames[k].length; l++) {
					stage.frames[k][l] = in.readShort();
				}
			}
			in.close();
			stage.names = loadNames(stage.nameIndex);
			stage.animation = Animation.loadAnimation(stageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On an exception this returns the partly filled stage, or null if opening the file
		// failed.
		return stage;
	}

	private static String[] loadNames(int offset) {
			String[] names = null;
		try {
			DataInputStream in = GameData.openStream(AssetPaths.stringFile);
			// The file starts with a count and count + 1 pointers, then name blocks, each a short
			// count followed by that many UTF strings.
			int[] pointers = new int[in.readShort() + 1];
			for (int i = 0; i < pointers.length; i++)
				pointers[i] = in.readInt();
			if (offset >= 0)
				in.skip(pointers[offset]);
			names = new String[in.readShort()];
			for (int i = 0; i < names.length; i++)
				names[i] = in.readUTF();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return names;
	}

		/**
		 * 根据帧数组生成玩家与actor
		 */
		public final void produceActors() {
			animation.start();
			// Actor slots are indexed by frame number, with 480 extra slots after the last frame.
			GameCanvas.actors = new ActorController[frameCount + 480];

			// Reset before the loop so -1 means no frame set them.
			stateD =focusSlot=-1;
			for (short id = 0; id < frameCount; id++) {				
				// Field 0 of each frame is the sprite index used for every mask and flag lookup
				// below.
				short actorID =frames[id][0];
				//标记为背景部分初始化
				if (GameData.hasFlag(actorID, 2)) {
					// Fields 16 and 20 give the backdrop position and field 15 the image number,
					// with -1 for none.
					GameCanvas.backdropX = frames[id][16];
					GameCanvas.backdropY = frames[id][20];
					//背景天空图片ID
					if (frames[id][15] != -1) {
						System.out.println("载入第"+frames[id][15]+"张图");
						backImage = GraphicsUtil.loadImage(frames[id][15] + "");
						frontImage = GraphicsUtil.loadImage(frames[id][15] + "or");
					} 
					if (backImage == null) {
						System.out.println("第"+frames[id][15]+"张图为空");
					}

					if (backImage != null) {
						imageWidth = (short) backImage.getWidth();
						imageHeight = (short) backImage.getHeight();
						// Centres the image on the animation's width; for example width 480 and
						// image width 360 give cameraX 60, and without an image 360 is used.
						GameCanvas.cameraX = (animation.width - imageWidth) >> 1;
					} else {
						GameCanvas.cameraX = (animation.width - 360) >> 1;
					}
					backdropEffect = (byte) frames[id][17];
					musicId = (byte) frames[id][18];
					// 背景效果: 0 云, 1 萤火虫, -1 无
					effectId = backdropEffect;
					CloudFireflyEffect.enableEffect(effectId);
				} 	
				else if (GameData.hasFlag(actorID, 8)) {
					focusSlot =(byte)frames[id][6];
				}
				//标记为演员生成
				else if (GameData.hasFlag(actorID, 16)) {
					// The drop template comes from the first flag-16 frame whose kind makes an actor.
					// Every such frame still gets its own actor.
					if (dropTemplate == null) {
						dropTemplate = GameCanvas.newActorOfType(actorID);
						if (dropTemplate != null) {
							dropTemplate.setData(frames[id]);
						}
					}
					GameCanvas.actors[id] = GameCanvas.newActorOfType(actorID);
					if(GameCanvas.actors[id] != null){
						GameCanvas.actors[id].load(frames[id]);
						GameCanvas.actors[id].setData(frames[id]);
					}
				} 	
				// 没有'创建'标记
				else if ((frames[id][2] & 2) != 2) {
				}
				//标记为载入玩家
				else if (GameData.spriteFlags[actorID] == 0) {
					// 购买标志
					purchaseFlag =(byte)frames[id][1];
					// Field 6 is overwritten with the player's fighter page before setData reads the
					// frame.
					frames[id][6] = GameCanvas.PLAYER_ANIMS[GameCanvas.player.characterId];
					GameCanvas.player.setData(frames[id]);
					GameCanvas.actors[id] = GameCanvas.player;
					GameCanvas.player.purchaseFlag = purchaseFlag;
				}
				// 其它actor
				else {
					GameCanvas.actors[id] = GameCanvas.newActorOfType(actorID);
					if (GameCanvas.actors[id] != null) {
						if (GameData.hasFlag(actorID, 1)) {
							activeCount++;
						}
						// These actors get load only, not the setData call that flag-16 actors
						// also receive.
						GameCanvas.actors[id].load(frames[id]);
					}
				}
			}
			// Clearing frames means a second call would have no records to read.
			frames =null;
		}

		/**
		 * 绘制滚动的背景图片，背景图片3未使用
		 * 
		 * @param g
		 */
		public final void draw(Graphics g) {
			// Scrolling freezes while paused, but the images are still drawn.
			if(!GameCanvas.paused){
				backScroll+=backScrollSpeed;
				frontScroll+=frontScrollSpeed;
			}
			//背景图片1
			if(backImage != null){
				// Each image is drawn twice, 640 pixels apart, so the scroll wraps seamlessly. For
				// example, backScroll 600 draws at -40 and 600.
				g.drawImage(backImage, 192, backScroll - 640, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(backImage, 192, backScroll, Graphics.TOP | Graphics.HCENTER);
			}

			//背景图片2
			if(frontImage != null){
				g.drawImage(frontImage, 192, frontScroll - 640, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(frontImage, 192, frontScroll, Graphics.TOP | Graphics.HCENTER);
			}
			//背景图片3
			if(overlayImage != null){
				g.drawImage(overlayImage, 192, frontScroll - 640, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(overlayImage, 192, frontScroll, Graphics.TOP | Graphics.HCENTER);
			}

			// Counters return to 0 at 640, matching the 640-pixel spacing of the two copies.
			if(backScroll >= 640) backScroll=0;
			if(frontScroll >= 640) frontScroll=0;
		}

		public final boolean isActive() {
			// Bit 0 of the stage flags.
			return (flags & 1) != 0;
		}

		public final void release() {
			backImage = null;
			dropTemplate = null;
			if (animation != null) {
				animation.stop();
			}
			animation = null;
			names = null;
			frames = null;
			// Uses the effect id set by produceActors, which stays -1 if no backdrop frame was
			// found.
			CloudFireflyEffect.disableEffect(effectId);
			image = null;
		}
	
	
}
