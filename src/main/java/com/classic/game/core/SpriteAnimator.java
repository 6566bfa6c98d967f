package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the tracks BulletData.emitters[animId] for one owner. Each row holds effect, reload time and
 * value. Row 0's [3] also picks the sprite page.
 */
public final class SpriteAnimator {

    public int tick = 0;
    public static final short[][] frameTables = new short[][]{{0, 0, 0, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 4, 5, 4, 5, 4, 5}};
    public short[] frameTimers;
    public short[] frameValues;
    public short animId;
    public short spriteIndex;
    public short action;
    public byte phase;
    public byte mode;
    public byte loops;
    private ActorController owner;
    private byte[] animState;

    public static final SpriteAnimator create(int anim, ActorController owner) {
        SpriteAnimator animator = new SpriteAnimator();
        animator.owner = owner;
        animator.frameTimers = new short[BulletData.emitters[anim].length];
        animator.frameValues = new short[BulletData.emitters[anim].length];
        animator.spriteIndex = BulletData.emitters[anim][0][3];
        animator.animId = (short)anim;
        animator.animState = new byte[2];
        return animator;
    }

    /**
     * Only mode 0 advances tracks. Timers start at 0, so every track fires on the first update and
     * then every (reload + 1) ticks. An effect is skipped while GameCanvas.attackPaused is set, but
     * its timer still reloads.
     */
    public final void update() {
        ++tick;
        switch(mode) {
        case 0:
            for(int index = frameTimers.length - 1; index >= 0; --index) {
                if(frameTimers[index] <= 0) {
                    if(!GameCanvas.attackPaused) {
                        Bullet.firePattern(owner, BulletData.emitters[animId][index][0], true);
                    }

                    frameTimers[index] = BulletData.emitters[animId][index][1];
                    frameValues[index] = BulletData.emitters[animId][index][2];
                    phase = 0;
                } else {
                    frameTimers[index]--;
                }
            }
            break;
        default:
            break;
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        GameData.loadedPages[spriteIndex].drawFrame(graphics, action, animState, x, y, false);
    }

    /**
     * After release, update and draw must not be called again.
     */
    public final void release() {
        owner = null;
        frameTimers = null;
        animState = null;
    }
}
