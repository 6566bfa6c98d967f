package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * Moves toward a target each frame and fires effects from BulletData emitters on per-slot
 * countdown timers.
 */
public final class Follower extends ActorController {
    public short entryIndex = -1;
    private ActorController target;
    public short[] timers;

    public Follower(ActorController target) {
        this.stats = new short[12];
        this.animState = new byte[2];
        this.target = target;
        this.phase = 0;
        this.pageIndex = 8;
        // One timer per effect slot of the entry for the current stage. They all start at 0, so
        // each slot fires one frame after its first countdown.
        this.timers = new short[BulletData.emitters[this.animType * 3 + 16 + this.phase].length];
    }

    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        GameData.loadedPages[this.pageIndex].drawFrame(g, this.animType, this.animState[0], offsetX, offsetY, false);
    }

    public final void setAnimation(short action) {
        this.animType = action;
        this.entryIndex = -1;
    }

    /**
     * The phase stops at 2. The method returns false and changes nothing once it is there.
     */
    public final boolean advanceStage() {
        if (this.phase >= 2) {
            return false;
        }
        this.phase = (short) (this.phase + 1);
        this.entryIndex = -1;
        this.timers = new short[BulletData.emitters[this.animType * 3 + 16 + this.phase].length];
        return true;
    }

    public final void setStage(short stage) {
        this.phase = stage;
        this.entryIndex = -1;
    }

    public final void follow() {
        int dx = this.target.posX - this.posX;
        int dy = this.target.posY - this.posY;
        // Closes a quarter of the gap, rounded away from zero, so any nonzero gap moves at least
        // 1 and a closed gap moves 0. For example, a dx of 10 gives 3 and a dx of -10 gives -4.
        this.posX = (short) (this.posX + (dx >= 0 ? dx + 3 >> 2 : dx - 3 >> 2));
        this.posY = (short) (this.posY + (dy >= 0 ? dy + 3 >> 2 : dy - 3 >> 2));
        GameData.loadedPages[this.pageIndex].advance(this.animType, this.animState);
        // The entry index is resolved on the first call after entryIndex was reset to -1, and the
        // timers are sized for that entry before any of them is read.
        if (this.entryIndex < 0) {
            this.entryIndex = (short) (this.animType * 3 + 16 + this.phase);
            this.timers = new short[BulletData.emitters[this.entryIndex].length];
        }
        for (int i = 0; i < this.timers.length; i++) {
            // A negative timer fires its slot and is reloaded from column 1 of the entry.
            if (this.timers[i] < 0) {
                Bullet.firePattern(this, BulletData.emitters[this.entryIndex][i][0], true);
                this.timers[i] = BulletData.emitters[this.entryIndex][i][1];
                continue;
            }
            this.timers[i] = (short) (this.timers[i] - 1);
        }
    }
}
