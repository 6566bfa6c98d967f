/*
 * Loads a UI layout from a resource into static arrays and draws its objects with sprite page 1.
 * load must run before any draw or bounds call. Each drawn object is centred in its rectangle, and
 * a frame of -1 uses the shared per-sprite animation state in frames instead of a fixed frame.
 */
package com.classic.game.core;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static store for the loaded UI layout. The stream holds the name sequences first and the per-layer
 * object records after them. Each record is 18 shorts, and fields 9 to 12 form a rectangle (x, y,
 * width, height).
 */
public final class LevelData {
    public static final int[] counts = new int[]{20, 6, 36, 17, 3, 65, 33, 24, 10, 40};
    public static String[] names;
    public static short[][] sequences;
    public static short[][][] layers;
    public static Page sprites;
    /**
     * Two bytes of animation state per action of the sprite page; allocated only on the first
     * load, so later loads keep the first size and the same state.
     */
    private static byte[][] frames;

    /**
     * Stream layout: a short count, then for each entry a short length, that many shorts, and a
     * UTF name. This must run before readLayers because both read the same stream in order.
     */
    private static void readSequences(DataInputStream stream) throws IOException {
        int count = stream.readShort();
        names = new String[count];
        sequences = new short[count][];
        for (int i = 0; i < count; i++) {
            short length = stream.readShort();
            sequences[i] = new short[length];
            for (int j = 0; j < length; j++) {
                sequences[i][j] = stream.readShort();
            }
            names[i] = stream.readUTF();
        }
    }

    private static void readLayers(DataInputStream stream) throws IOException {
        // The layer count comes first, then each layer's own record count, then its records.
        layers = new short[stream.readShort()][][];
        for (int i = 0; i < layers.length; i++) {
            short count = stream.readShort();
            layers[i] = new short[count][];
            for (int j = 0; j < count; j++) {
                layers[i][j] = new short[18];
                for (int k = 0; k < layers[i][j].length; k++) {
                    layers[i][j][k] = stream.readShort();
                }
                // Every rectangle is shifted by 72 in x and 160 in y at load, so getBounds and the
                // origin getters return shifted values.
                layers[i][j][9] += 72;
                layers[i][j][10] = (short) (layers[i][j][10] + 160);
            }
        }
    }

    public static final void load(String filename) {
        try {
            DataInputStream stream = new DataInputStream(GraphicsUtil.openResource(filename));
            readSequences(stream);
            readLayers(stream);
            // Page 1 is loaded into GameData.loadedPages and kept as sprites for all drawing here.
            GameData.loadPage((short) 1);
            sprites = GameData.loadedPages[1];
            if (frames == null) {
                frames = new byte[sprites.actionCount][2];
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawImage(Graphics g, Image img, short[] imgInfo) {
        g.drawImage(img, imgInfo[0], imgInfo[1], 0);
    }

    /**
     * Draws each object whose field 2 is not negative, with the sprite id from field 3 and the
     * frame from field 4. A rectangle of (100, 200, 40, 20) puts the sprite at (120, 210).
     */
    public static void drawLayer(Graphics g, short layerNo) {
        for (short i = 0; i < layers[layerNo].length; i++) {
            if (i == -1) {
                System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
                continue;
            }
            if (layers[layerNo][i][2] >= 0) {
                short spriteId = layers[layerNo][i][3];
                short frameId = layers[layerNo][i][4];
                if (layers[layerNo][i][2] >= 0) {
                    short[] rect = LevelData.getBounds(layerNo, i);
                    int x = rect[0] + (rect[2] >> 1);
                    int y = rect[1] + (rect[3] >> 1);
                    if (frameId == -1) {
                        sprites.drawFrame(g, spriteId, frames[spriteId], x, y, false);
                    } else {
                        sprites.drawFrame(g, spriteId, frameId, x, y, false);
                    }
                }
            }
        }
    }

    /**
     * Unlike drawLayer, this takes the sprite id from field 16 and the visibility test from field
     * 15, while the frame still comes from field 4.
     */
    public static void drawObject(Graphics g, short layerNo, int objectNo) {
        short spriteId = layers[layerNo][objectNo][16];
        short frameId = layers[layerNo][objectNo][4];
        if (layers[layerNo][objectNo][15] >= 0) {
            short[] rect = LevelData.getBounds(layerNo, objectNo);
            int x = rect[0] + (rect[2] >> 1);
            int y = rect[1] + (rect[3] >> 1);
            if (frameId == -1) {
                sprites.drawFrame(g, spriteId, frames[spriteId], x, y, false);
            } else {
                sprites.drawFrame(g, spriteId, frameId, x, y, false);
            }
        }
    }

    /**
     * Returns a copy of fields 9 to 12, or null when objectNo is past the end of the layer.
     */
    public static short[] getBounds(int layerNo, int objectNo) {
        short[] rect = new short[4];
        if (objectNo >= layers[layerNo].length) {
            rect = null;
        } else {
            System.arraycopy(layers[layerNo][objectNo], 9, rect, 0, 4);
        }
        return rect;
    }

    /**
     * Centre of object 11 in layer 3, after the load offset; getOriginY does the same with y and
     * height.
     */
    public static short getOriginX() {
        return (short) (layers[3][11][9] + (layers[3][11][11] >> 1));
    }

    public static short getOriginY() {
        return (short) (layers[3][11][10] + (layers[3][11][12] >> 1));
    }
}
