/*
 * Draws two optional ambient effects, drifting fireflies and scrolling clouds, from shared static
 * state, and render must be called once per frame. enableEffect and disableEffect set a per-effect
 * flag in enabledFlags, with index 0 for clouds and 1 for fireflies. On an effect's first enabled
 * frame, render loads its image, then draws and advances every sprite. Fireflies use screen
 * coordinates in 8-bit fixed point and fly up and left, respawning when they leave. Clouds use
 * world coordinates offset by the GameCanvas camera and move right across extendedRect before
 * wrapping.
 */
package com.classic.game.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CloudFireflyEffect {
    // 云效果状态
    public static byte[] enabledFlags;
    public static Image cloudImage;
    public static int[][] cloudPos;    // [2][2] 位置 (x,y)
    public static int[] cloudSpeed;     // [2] 速度
    public static boolean cloudLoaded;
    /**
     * Scratch values reused in render for each cloud's camera-relative position.
     */
    private static int cloudX;          // 屏幕X坐标（渲染用）
    private static int cloudY;          // 屏幕Y坐标（渲染用）

    // 萤火虫效果状态
    public static Image fireflyImage;
    public static int fireflyFrame;
    /**
     * Positions are stored shifted left by 8, so 640 << 8 is pixel row 640; render shifts right by
     * 8 to draw.
     */
    public static int[][] fireflyPos;      // [10][2] 位置 (x,y)
    public static int[][] fireflySpeed;    // [10][2] 速度 (dx,dy)
    public static int[][] fireflyExtra;    // [10][2] 额外数据
    public static boolean fireflyLoaded;

    static {
        enabledFlags = new byte[2];
        cloudImage = null;
        cloudPos = new int[2][2];
        cloudSpeed = new int[2];
        cloudLoaded = false;
        cloudX = 0;
        cloudY = 0;
        fireflyImage = null;
        fireflyFrame = 0;
        fireflyPos = new int[10][2];
        fireflySpeed = new int[10][2];
        fireflyExtra = new int[10][2];
        fireflyLoaded = false;
    }
    

    /**
     * Only ids 0 and 1 fit the two-slot flag array; a negative id is ignored.
     */
    public static void enableEffect(byte effectId) {
        // 0 = 云, 1 = 萤火虫
        if (effectId >= 0) {
            enabledFlags[effectId] = 1;
        }
    }

    /**
     * Respawns one firefly at the bottom edge or the right edge, chosen by the parity of
     * randomShort(1, 2). Both speeds are negative and lie between 512 and 2048 in fixed point,
     * which is 2 to 8 pixels per frame up and left, so each firefly eventually crosses the top or
     * left edge.
     */
    private static void resetFirefly(int index) {
        if (GraphicsUtil.randomShort(1, 2) % 2 == 0) {
            // 从底部进入
            fireflyPos[index][0] = GraphicsUtil.randomShort(0, 384) << 8;
            fireflyPos[index][1] = 640 << 8;
            fireflySpeed[index][0] = -GraphicsUtil.randomShort(512, 2048);
            fireflySpeed[index][1] = -GraphicsUtil.randomShort(512, 2048);
        } else {
            // 从右边进入
            fireflyPos[index][0] = 384 << 8;
            fireflyPos[index][1] = GraphicsUtil.randomShort(0, 640) << 8;
            fireflySpeed[index][0] = -GraphicsUtil.randomShort(512, 2048);
            fireflySpeed[index][1] = -GraphicsUtil.randomShort(512, 2048);
        }
    }

    /**
     * 渲染并更新所有启用的效果。
     * 根据需要初始化资源。
     * 如果云图像缺失，云效果会自动禁用（软失败）。
     */
    public static void render(Graphics g) {
        int i;

        // ======== 萤火虫效果 ========
        if (enabledFlags[1] > 0) {
            // The loaded flag is set before loading so setup runs once; it is cleared again on
            // failure so a later enable retries the load.
            if (!fireflyLoaded) {
                fireflyLoaded = true;
                if (fireflyImage == null) {
                    fireflyImage = GraphicsUtil.loadImage("firefly");
                }
                // With no image, the effect turns itself off as the clouds do.
                if (fireflyImage == null) {
                    disableEffect((byte) 1);
                    fireflyLoaded = false;
                    // Returning here also skips the cloud pass for this frame.
                    return;
                }
                // Clears all per-firefly state before each firefly is respawned.
                for (i = 0; i < fireflyPos.length; i++) {
                    fireflyExtra[i][1] = 0;
                    fireflyExtra[i][0] = 0;
                    fireflyPos[i][0] = 0;
                    fireflyPos[i][1] = 0;
                    fireflySpeed[i][0] = 0;
                    fireflySpeed[i][1] = 0;
                }
                for (i = 0; i < fireflyPos.length; i++) {
                    resetFirefly(i);
                }
            }

            // 渲染并更新萤火虫
            for (i = 0; i < fireflyPos.length; i++) {
                // Takes the 12x13 cell at x 0 on even frames and at x 12 on odd ones, so each
                // firefly alternates between two images.
                g.drawRegion(fireflyImage,
                    (fireflyFrame % 2) * 12, 0,
                    12, 13,
                    0,
                    fireflyPos[i][0] >> 8,
                    fireflyPos[i][1] >> 8,
                    0);
                fireflyPos[i][0] += fireflySpeed[i][0];
                fireflyPos[i][1] += fireflySpeed[i][1];
                // Speeds never become positive, so only the top and left edges need testing.
                if (fireflyPos[i][0] < 0 || fireflyPos[i][1] < 0) {
                    resetFirefly(i);
                }
            }
            fireflyFrame++;
        }

        // ======== 云效果 ========
        if (enabledFlags[0] > 0) {
            if (!cloudLoaded) {
                cloudLoaded = true;
                // Speeds and rows are set before the image check; starting x values are whatever
                // cloudPos holds, which is 0 after class load.
                cloudImage = GraphicsUtil.loadImage("cloud");
                for (i = 0; i < cloudSpeed.length; i++) {
                    cloudSpeed[i] = GraphicsUtil.randomShort(1, 3);
                }
                for (i = 0; i < cloudPos.length; i++) {
                    cloudPos[i][1] = GraphicsUtil.randomShort(
                        GameCanvas.extendedRect[1],
                        GameCanvas.extendedRect[3]);
                }
                if (cloudImage == null) {
                    disableEffect((byte) 0);
                    cloudLoaded = false;
                    return;
                }
            }

            // 渲染并更新云朵
            for (i = 0; i < cloudPos.length; i++) {
                cloudX = cloudPos[i][0] - GameCanvas.cameraX;
                cloudY = cloudPos[i][1] - GameCanvas.cameraY;
                // Draws only when the point lies inside 384 by 640 widened by 24 pixels
                // horizontally and 36 vertically; anchor 3 is HCENTER | VCENTER, so the image is
                // centred on that point.
                if (cloudX >= -24 && cloudX <= 408 && cloudY >= -36 && cloudY <= 676) {
                    g.drawImage(cloudImage, cloudX, cloudY, 3);
                }
                cloudPos[i][0] += cloudSpeed[i];
                // Once a cloud is more than 50 pixels past extendedRect[2], it restarts at world x
                // 0 with a new row and a new speed from randomShort(1, 3).
                if (cloudPos[i][0] > GameCanvas.extendedRect[2] + 50) {
                    cloudPos[i][1] = GraphicsUtil.randomShort(
                        GameCanvas.extendedRect[1],
                        GameCanvas.extendedRect[3]);
                    cloudPos[i][0] = 0;
                    cloudSpeed[i] = GraphicsUtil.randomShort(1, 3);
                }
            }
        }
    }

    public static void disableEffect(byte effectId) {
        if (effectId >= 0) {
            enabledFlags[effectId] = 0;
        }
    }
}
