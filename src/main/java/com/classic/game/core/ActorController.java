package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every stage actor: position, stats, state, flags, the action being played and its
 * bounds. Unlisted kinds are plain instances. Subclasses override update, render, load, damage
 * and the per-state hooks.
 *
 * A scenes.bin record holds fields 0..14 for every actor, read here, and the kind's own params
 * from field 15 on: [0] template id, [1] purchase flag (player), [2] bit 2 create, [3] x,
 * [4] y, [5] the record's index in the stage (its slot), [6] page, [7] flags set at load, [8] HP
 * and max HP, [9] score on kill (stats[11]), [10] attack bonus (stats[4]), [11] and [12] half
 * width and half height of the active box around the position. Fields 13 and 14 are unused. The
 * depth is the template's layer.
 */
public class ActorController {
    /** Kills within this many player ticks of the previous kill raise the combo. */
    private static final int COMBO_TICKS = 40;
    private static short comboLevel;
    private static int comboTimer;

    public short posX, posY;
    public short[] stats;
    public short[] params;
    /** 1 is dying; the player also uses 2 frozen, 3 control, 4 special attack, 5 entering. */
    public byte state;
    public short stateTicks;
    public short unitType;
    /** The path steer runs: a BulletData emitter whose rows are {pattern, ticks, velX, velY}. */
    public short pathId;
    public short animType;
    /** {frame, tick} of the action being played. */
    public byte[] animState;
    public short pageIndex;
    public short phase;
    /** {left, top, right, bottom} in world coordinates. */
    public short[] hitBox, activeBox;
    public short velX, velY;
    public short characterId, spawnId, groupId, facing;
    /** [state][variant] to the action played. */
    public short[][] actionAnims = Tables.actionAnims;
    /** Ticks lived; -1 once a pickup has paid out. */
    public int lifeTimer;
    /** Ticks left before checkCooldown lets the next contact through. */
    public int patience;
    public int attackRange;
    public short spriteOffsetX, spriteOffsetY;
    public int pathRow, pathRowTicks, pathStepC;
    /** Index in GameCanvas.actors. */
    public short slot;
    /** Actors with a larger depth are drawn later. */
    public short depth;
    public int flags;
    /** The scenes.bin record the actor was loaded from, copied by spawn. */
    public short[] record;
    private boolean actionPlayed;
    /** Set by advanceFrame: the frame's draw then shows the action without stepping it again. */
    private boolean stepped;

    public ActorController() {
    }

    /**
     * A loaded copy of the template's kind and record, placed at x, y.
     */
    public static ActorController spawn(ActorController template, short x, short y) {
        ActorController actor = GameCanvas.newActorOfType(template.record[0]);
        actor.load(template.record);
        actor.setData(template.record);
        actor.moveTo(x, y);
        return actor;
    }

    private void readRecord(short[] rec) {
        this.record = rec;
        this.unitType = GameData.spriteFlags[rec[0]];
        this.depth = GameData.spriteLayers[rec[0]];
        this.posX = rec[3];
        this.posY = rec[4];
        this.slot = rec[5];
        this.pageIndex = rec[6];
        this.flags |= rec[7];
        this.stats = new short[12];
        this.stats[0] = this.stats[1] = rec[8];
        this.stats[11] = rec[9];
        this.stats[4] = rec[10];
        this.animState = new byte[2];
        this.hitBox = new short[4];
        this.activeBox = new short[4];
    }

    /**
     * Reads the common fields of a stage record and copies the params from field 15 on. The
     * stage's pages are loaded by then, so the bounds are set too.
     */
    public void load(short[] rec) {
        this.readRecord(rec);
        this.params = new short[rec.length > 15 ? rec.length - 15 : 0];
        System.arraycopy(rec, 15, this.params, 0, this.params.length);
        this.updateBounds();
    }

    /**
     * Reads the common fields of a record, then lets the kind set itself up.
     */
    public void setData(short[] rec) {
        this.readRecord(rec);
        this.initUnit();
    }

    public void initUnit() {
    }

    /**
     * Returns true when it handled the frame: while dying (onDefeated) or while a script controls
     * the actor. Otherwise the caller runs its own behaviour.
     */
    public boolean update() {
        if (this.stateTicks < Short.MAX_VALUE) {
            ++this.stateTicks;
        }
        if (this.lifeTimer >= 0 && this.lifeTimer < 32767) {
            ++this.lifeTimer;
        }
        if (this.state == 1) {
            this.onDefeated();
            return true;
        }
        return this.isFlagSet(2048);
    }

    /**
     * Draws the current action at screen x, y and advances it, unless the update already did.
     */
    public void render(Graphics g, int x, int y) {
        if (this.stepped) {
            GameData.loadedPages[this.pageIndex].drawFrame(g, this.animType, this.animState[0], x, y, false);
        } else {
            GameData.loadedPages[this.pageIndex].drawFrame(g, this.animType, this.animState, x, y, false);
        }
        this.stepped = false;
        this.actionPlayed = true;
    }

    /**
     * Negative values are damage, positive ones heal up to stats[1]. At 0 HP the actor starts
     * dying.
     */
    public void damage(int hp) {
        this.stats[0] = (short) (this.stats[0] + hp);
        if (hp < 0) {
            if (this.stats[0] <= 0) {
                this.stats[0] = 0;
                if (this.state != 1) {
                    this.changeState((byte) 1);
                }
            }
        } else if (this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
        }
    }

    /** Wakes the actor. */
    public void activate() {
        this.setFlag(4096);
    }

    public void deactivate() {
        this.clearFlag(4096);
    }

    /** Plays the action of the current state. */
    public void updateAnimation() {
        this.setAction(this.actionAnims[this.state][0]);
    }

    /** Runs every frame while dying. */
    public void onDefeated() {
        this.advanceFrame();
        if (this.isAnimationDone()) {
            this.finishAction();
        }
    }

    /**
     * A kill by anyone but the player counts towards the combo.
     */
    public void changeState(byte s) {
        this.state = s;
        this.stateTicks = 0;
        if (s == 1 && this.unitType != 0) {
            comboLevel = comboTimer > 0 ? (short) (comboLevel + 1) : 1;
            comboTimer = COMBO_TICKS;
        }
        this.updateAnimation();
    }

    public void setAction(short action) {
        this.animType = action;
        this.animState = new byte[2];
        this.actionPlayed = false;
    }

    /** True once the action has played through and its counter is back at the start. */
    public boolean isAnimationDone() {
        return this.actionPlayed && this.animState[0] == 0 && this.animState[1] == 0;
    }

    public void advanceFrame() {
        GameData.loadedPages[this.pageIndex].advance(this.animType, this.animState);
        this.actionPlayed = true;
        this.stepped = true;
    }

    /**
     * The hit box is the current action's box around the position (none without a page). The
     * active box is the record's half size around the position.
     */
    public void updateBounds() {
        Page page = this.pageIndex >= 0 ? GameData.loadedPages[this.pageIndex] : null;
        short[] box = page != null ? page.getBox(this.animType) : new short[4];
        this.hitBox[0] = (short) (this.posX + box[0]);
        this.hitBox[1] = (short) (this.posY + box[1]);
        this.hitBox[2] = (short) (this.posX + box[2]);
        this.hitBox[3] = (short) (this.posY + box[3]);
        this.activeBox[0] = (short) (this.posX - this.record[11]);
        this.activeBox[1] = (short) (this.posY - this.record[12]);
        this.activeBox[2] = (short) (this.posX + this.record[11]);
        this.activeBox[3] = (short) (this.posY + this.record[12]);
    }

    /** The velocity of the action being played. */
    public void updateMotion() {
        Page page = GameData.loadedPages[this.pageIndex];
        this.velX = page.getDeltaX(this.animType);
        this.velY = page.getDeltaY(this.animType);
    }

    public void applyMovement() {
        this.posX += this.velX;
        this.posY += this.velY;
        this.updateBounds();
    }

    /**
     * Runs one tick of the path pathId (none when 0 or less). Each row {pattern, ticks, velX,
     * velY} moves the actor by velX, velY for ticks ticks and then fires its pattern (-1 none)
     * when fire is set. After the last row the path starts over and true is returned.
     */
    public boolean steer(boolean fire) {
        if (this.pathId <= 0) {
            return true;
        }
        short[][] path = BulletData.emitters[this.pathId];
        short[] row = path[this.pathRow];
        this.velX = row[2];
        this.velY = row[3];
        if (++this.pathRowTicks < row[1]) {
            return false;
        }
        this.pathRowTicks = 0;
        if (fire && row[0] >= 0) {
            Bullet.firePattern(this, row[0], false);
        }
        if (++this.pathRow < path.length) {
            return false;
        }
        this.pathRow = 0;
        return true;
    }

    public boolean collidesWith(ActorController other) {
        short[] a = this.hitBox;
        short[] b = other.hitBox;
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * True once per n calls, one call a tick; patience holds the calls still to wait.
     */
    public boolean checkCooldown(int n) {
        if (this.patience > 0) {
            --this.patience;
            return false;
        }
        this.patience = n - 1;
        return true;
    }

    /** Marks the actor for removal. */
    public void finishAction() {
        this.setFlag(128);
    }

    /** True while the last kill is recent enough for the next one to raise the combo. */
    public boolean isComboRunning() {
        return comboTimer > 0;
    }

    public int getComboLevel() {
        return comboLevel;
    }

    public void resetCombo() {
        comboLevel = 0;
    }

    /**
     * Stats of a fighter: GameDataLoader.playerStats of the character in the first nine
     * entries ([1] max HP, [2] weapon, [3] second weapon, [4] attack bonus).
     */
    public short[] getBaseStats(short level, short id) {
        short[] base = new short[12];
        System.arraycopy(GameDataLoader.playerStats[id], 0, base, 0, 9);
        return base;
    }

    /** Keeps HP within the maximum and redraws the player's HP bar. */
    public void onHealed() {
        if (this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
        }
        if (this == GameCanvas.player) {
            GameMenu.setScaleRatio(GameCanvas.player, (byte) 0);
        }
    }

    /** Runs every player tick: the combo window closes. */
    public void tickCommon() {
        if (comboTimer > 0) {
            --comboTimer;
        }
    }

    /** Before the frame's update and draw, the bounds follow the position. */
    public void prepareFrame() {
        this.updateBounds();
    }

    /** After the update the bounds follow the move, for the bullets' hit tests. */
    public void postUpdate() {
        this.updateBounds();
    }

    /**
     * Side 1 is the player's: living, awake enemies are its targets. Otherwise the living player
     * is.
     */
    public boolean isTargetable(int side) {
        if (side == 1) {
            return (this.unitType == 30 || this.unitType == 90) && this.isFlagSet(4096) && this.state != 1;
        }
        return this.unitType == 0 && this.state != 1;
    }

    /** True while a story script controls the actor. */
    public boolean isHighlighted() {
        return this.isFlagSet(2048);
    }

    /** Frames the hit box; x, y is the screen position of the actor. */
    public void drawHighlight(Graphics g, int x, int y) {
        g.setColor(0xFFFF00);
        g.drawRect(x + this.hitBox[0] - this.posX - 2, y + this.hitBox[1] - this.posY - 2, this.hitBox[2] - this.hitBox[0] + 4, this.hitBox[3] - this.hitBox[1] + 4);
    }

    public void moveTo(short x, short y) {
        this.posX = x;
        this.posY = y;
        this.updateBounds();
    }

    public void setFlag(int flag) {
        this.flags |= flag;
    }

    public void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    public boolean isFlagSet(int flag) {
        return (this.flags & flag) != 0;
    }
}
