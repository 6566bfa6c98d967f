/*
 * Runs a staged enemy whose health bands select which path it follows. load unpacks path ids,
 * health ratios and transition actions from params, and update steers along the current path. When
 * damage drops health under the current stage's ratio, the monster plays a transition action,
 * glides for 17 frames toward the screen centre or its home x, then starts the next path. Damage
 * is quartered and shared with linked PathMonsters, and onDefeated pays out score and can spawn
 * copies of other actors.
 */
package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;
import com.yc.framework.plugin.PluginBridge;

public final class PathMonster extends ActorController {
    /**
     * Both static flags are reset by every load, so they are shared by all PathMonsters and the
     * latest load wins.
     */
    public static boolean actionLocked;
    public static boolean effectPlayed = false;
    public boolean toScreenCenter;
    /**
     * Inclusive range of actor slots that receive this monster's damage; slot 0 and this actor are
     * skipped.
     */
    public int startIndex;
    public int endIndex;
    public int homeX, homeY;
    private byte pathIndex;
    /**
     * pathIds has one more entry than stageCount, while pathRatios and pathTargets are indexed by
     * the stage being left, one below pathIndex.
     */
    private short[] pathIds;
    private short[] pathRatios;
    private short[] pathTargets;
    private int timer = 0;
    private boolean moving = false;
    private int stepX = 0;
    private int stepY = 0;
    private int moveCounter = 0;
    private short startScreenY = 0;
    private short startScreenX = 0;
    private int stageCount;
    private int resetCounter;

    /**
     * A negative id is logged and changes nothing, not even pathIndex. Otherwise a screen effect
     * with fields 0 and 2 set to 1 and 8 is queued and path progress restarts at row 0.
     */
    private void setPath(byte index) {
        if (this.pathIds[index] < 0) {
            Logger.error("invalid pathID , pathIDX = " + index);
            return;
        }
        int[] eff = new int[4];
        eff[0] = 1;
        eff[2] = 8;
        GameCanvas.addScreenEffect(eff);
        this.pathIndex = index;
        this.pathId = this.pathIds[index];
        this.pathRow = 0;
        this.pathRowTicks = 0;
        this.pathStepC = 0;
    }

    /**
     * Applies the same health rules as damage, but passes nothing on and skips the low-health
     * check, so linked damage never chains further.
     */
    private void takeLinkedDamage(int delta) {
        if (!GameCanvas.player.isFlagSet(64) && !this.moving) {
            if (delta < 0) {
                // Negative deltas are quartered by arithmetic shift, rounding down: -10 becomes -3
                // and -3 becomes -1.
                this.stats[0] = (short) (this.stats[0] + (delta >> 2));
                if (this.stats[0] <= 0) {
                    this.stats[0] = 0;
                    if (this.state != 1) {
                        this.changeState((byte) 1);
                    }
                }
                if (this.pathIndex >= this.stageCount || this.stageCount <= 1) {
                    return;
                }
                for (int i = 0; i < this.stageCount; i++) {
                    // A transition fires only for the stage matching pathIndex - 1 and only before
                    // the last path. With stats[1] 1000, pathRatios[0] 50 and pathIndex 1, health
                    // 499 plays pathTargets[0] and sets moving.
                    if (this.stats[0] >= this.stats[1] * this.pathRatios[i] / 100 || this.pathIndex != i + 1 || i + 1 >= this.stageCount) continue;
                    this.setAction(this.pathTargets[i]);
                    this.moving = true;
                    return;
                }
            } else {
                this.stats[0] = (short) (this.stats[0] + delta);
                if (this.stats[0] > this.stats[1]) {
                    this.stats[0] = this.stats[1];
                }
            }
        }
    }

    @Override
    public final void damage(int hp) {
        // All damage is ignored while the player has flag 64 set or while a transition runs.
        if (!GameCanvas.player.isFlagSet(64) && !this.moving) {
            if (hp < 0) {
                this.stats[0] = (short) (this.stats[0] + (hp >> 2));
                // Own health drops first; then each PathMonster from startIndex to endIndex gets
                // the raw hp and quarters it itself.
                for (int i = this.startIndex; i <= this.endIndex; i++) {
                    if (i <= 0 || GameCanvas.actors[i] == null || !(GameCanvas.actors[i] instanceof PathMonster) || GameCanvas.actors[i] == this) continue;
                    ((PathMonster) GameCanvas.actors[i]).takeLinkedDamage(hp);
                }
                // The actor in params[2] is hurt only while it still has health and this monster
                // is not already in state 1.
                if (this.params[2] >= 0 && GameCanvas.actors[this.params[2]] != null && GameCanvas.actors[this.params[2]].stats[0] > 0 && this.state != 1 && GameCanvas.actors[this.params[2]] instanceof PathMonster) {
                    ((PathMonster) GameCanvas.actors[this.params[2]]).takeLinkedDamage(hp);
                }
                if (this.stats[0] <= 0) {
                    this.stats[0] = 0;
                    if (this.state != 1) {
                        this.changeState((byte) 1);
                    }
                }
                if (this.pathIndex < this.stageCount && this.stageCount > 1) {
                    for (int i = 0; i < this.stageCount; i++) {
                        if (this.stats[0] >= this.stats[1] * this.pathRatios[i] / 100 || this.pathIndex != i + 1 || i + 1 >= this.stageCount) continue;
                        this.setAction(this.pathTargets[i]);
                        this.moving = true;
                        break;
                    }
                }
            } else {
                this.stats[0] = (short) (this.stats[0] + hp);
                if (this.stats[0] > this.stats[1]) {
                    this.stats[0] = this.stats[1];
                }
            }
            // Health at or under 10% of max, 100 of 1000 for example, sets the global low-health
            // flags once while hintStep is 0; a heal that leaves health that low trips it too.
            if (!GameCanvas.lowHealthTriggered && GameCanvas.hintStep == 0 && this.stats[0] <= this.stats[1] * 10 / 100) {
                GameCanvas.lowHealthTriggered = true;
                GameCanvas.lowHealthFlash = true;
                GameCanvas.lowHealthDone = false;
            }
        }
    }

    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        super.render(g, offsetX, offsetY);
        // The fill is health * 200 / max tall and ends at y 281; with max 1000 and health 250 it
        // is 50 tall and starts at y 231.
        if (this.params[25] > 0 && this.stats[0] > 0) {
            g.setColor(49915);
            g.drawRoundRect(370, 80, 10, 200, 2, 2);
            g.setColor(0xFF0000);
            g.fillRoundRect(371, 80 + (this.stats[1] - this.stats[0]) * 200 / this.stats[1] + 1, 9, this.stats[0] * 200 / this.stats[1], 2, 2);
        }
    }

    @Override
    public final void load(short[] data) {
        super.load(data);
        PathMonster.effectPlayed = false;
        PathMonster.actionLocked = false;
        // params holds data[15] to data[42]. params[7] is the stage count, path ids sit at even
        // slots from 6, ratios at odd slots from 9, and transition actions start at 18. With 2
        // stages the ids are params[6], params[8] and params[10].
        this.params = new short[28];
        System.arraycopy(data, 15, this.params, 0, this.params.length);
        this.phase = this.params[4];
        if (this.params[25] == 1) {
            this.toScreenCenter = true;
        } else {
            this.toScreenCenter = false;
        }
        this.homeX = this.posX;
        this.homeY = this.posY;
        this.startIndex = this.params[26];
        this.endIndex = this.params[27];
        this.stageCount = this.params[7];
        if (this.stageCount > 0) {
            this.pathIds = new short[this.stageCount + 1];
            this.pathRatios = new short[this.stageCount];
            this.pathTargets = new short[this.stageCount];
            for (int i = 0; i < this.stageCount; i++) {
                this.pathIds[i] = this.params[i * 2 + 6];
                this.pathRatios[i] = this.params[i * 2 + 9];
                this.pathTargets[i] = this.params[i + 18];
            }
            this.pathIds[this.stageCount] = this.params[this.stageCount * 2 + 6];
        }
        this.attackRange = this.params[5];
        this.spriteOffsetX = GameData.loadedPages[this.pageIndex].getOffsetX(0);
        this.spriteOffsetY = GameData.loadedPages[this.pageIndex].getOffsetY(0);
        // Steering starts on pathIds[0], and flag 1024 lets update run it.
        this.pathId = this.params[6];
        this.timer = 0;
        this.moving = false;
        this.pathIndex = 0;
        this.setFlag(1024);
        this.stepX = 0;
        this.stepY = 0;
    }

    @Override
    public final boolean update() {
        // When the actor in params[2] has died, this monster switches to state 1 and counts a
        // kill, and nothing else runs that frame.
        if (this.params[2] >= 0 && GameCanvas.actors[this.params[2]].stats[0] <= 0 && this.state != 1) {
            this.changeState((byte) 1);
            GameCanvas.levelKills++;
        } else {
            if (this.params[3] == 0) {
                this.posY += GameCanvas.scrollSpeed;
            }
            this.updateMotion();
            // If super.update returns true, only applyMovement runs; transitions, steering and
            // contact checks wait.
            if (super.update()) {
                this.applyMovement();
            } else {
                if (this.moving) {
                    // After 17 moving frames the next path starts. x snaps to cameraX + 192 when
                    // there is no link, or to homeX when there is one, and that frame returns
                    // before movement and contact checks.
                    if (this.moveCounter > 16) {
                        this.moveCounter = 0;
                        this.moving = false;
                        ++this.pathIndex;
                        this.setPath(this.pathIndex);
                        this.stepX = 0;
                        this.stepY = 0;
                        if (this.params[2] < 0) {
                            this.posX = (short) (GameCanvas.cameraX + 192);
                            return true;
                        }
                        this.posX = (short) this.homeX;
                        return true;
                    }
                    ++this.moveCounter;
                    if (this.toScreenCenter) {
                        if (this.stepX == 0) {
                            // Each step is a sixteenth of the remaining distance, truncated, so a
                            // distance under 16 gives 0 and is recomputed every frame. startScreenY holds
                            // the screen-relative y saved when the first path started.
                            this.stepX = (GameCanvas.cameraX + 192 - this.posX) / 16;
                        }
                        if (this.stepY == 0) {
                            this.stepY = (this.startScreenY - (this.posY - GameCanvas.cameraY)) / 16;
                        }
                    } else {
                        if (this.stepX == 0) {
                            // With posX 100 and homeX 196 the step is 6, so 17 frames cover 102
                            // before the snap back to 196.
                            this.stepX = (this.homeX - this.posX) / 16;
                        }
                        if (this.stepY == 0) {
                            this.stepY = (this.startScreenY - (this.posY - GameCanvas.cameraY)) / 16;
                        }
                    }
                    this.posX = (short) (this.posX + this.stepX);
                    this.posY = (short) (this.posY + this.stepY);
                } else if (this.isFlagSet(1024)) {
                    if (this.pathIndex <= 0) {
                        // The first path starts only after the opening action reports done, and only
                        // if there is a path. The screen position at that moment is recorded.
                        if (this.steer(true) && this.stageCount > 0) {
                            this.setPath((byte) 1);
                            this.startScreenY = (short) (this.posY - GameCanvas.cameraY);
                            this.startScreenX = (short) (this.posX - GameCanvas.cameraX);
                        }
                    } else {
                        this.steer(true);
                    }
                }
                this.applyMovement();
                // On contact the monster takes -3, which is -1 after quartering. Without a shield
                // the player loses all energy and takes damage equal to their full maximum.
                if (GameCanvas.player.state != 1 && this.hitBox[0] - this.hitBox[2] != 0 && this.checkCooldown(1) && this.collidesWith(GameCanvas.player)) {
                    this.damage(-3);
                    // With a shield the frame ends here, so the barrier damage below is skipped.
                    if (BattleUnit.usingShield) {
                        return true;
                    }
                    GameMenu.energy = 0;
                    GameCanvas.player.damage(-GameCanvas.player.stats[1]);
                }
                // While the barrier is up, low health costs -800 a frame, which is -200 after
                // quartering. The in-range hit with a skill percentage of 50 is 30, so -8 after
                // flooring.
                if (BattleUnit.sceneActive && BattleUnit.barrierBlocks) {
                    if (GameCanvas.lowHealthTriggered) {
                        this.damage(-800);
                    }
                    if (this.stats[0] > 0 && BattleUnit.isInRange(this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY)) {
                        this.damage(-(BattleUnit.skillPercents[GameMenu.skillLevels[4]] * 60 / 100));
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void activate() {
        // Waking passes to the linked actor.
        if (this.params[2] >= 0) {
            GameCanvas.actors[this.params[2]].activate();
        }
        this.setFlag(4096);
    }

    @Override
    public final void updateAnimation() {
        this.setAction(this.actionAnims[this.state][0]);
    }

    /**
     * A level-3 combo resets the combo, plays the die sound, notifies the plugin and queues a
     * screen effect of 120 / speedDivisor and 20. The player cooldown of 200 is set on every call,
     * but rewards wait until lifeTimer is positive and the animation is done.
     */
    @Override
    public final void onDefeated() {
        if (this.isComboRunning() && this.getComboLevel() == 3) {
            this.resetCombo();
            SoundManager.soundEffects.playSound(SoundIds.die, 1);
            PluginBridge.instance.onCombo();
            int[] eff = new int[4];
            eff[1] = 120 / GameCanvas.speedDivisor;
            eff[2] = 20;
            GameCanvas.addScreenEffect(eff);
        }
        GameCanvas.player.setCooldown((short) 200);
        this.resetCounter = 0;
        if (this.lifeTimer > 0 && this.isAnimationDone()) {
            GameCanvas.levelScore += this.stats[11];
            GameCanvas.player.pendingScore += this.stats[11];
            BattleUnit.resetAll();
            GameCanvas.clearBullets();
            // Slots params[23] to params[24] are each copied once near this monster, offset by
            // randomShort(-100, 100) in x and randomShort(-75, 75) in y. Each copy gets mode 1 and
            // the template's params[4] and action params[2]; both bounds are then set to -1 so
            // later calls skip this.
            if (this.params[23] > 0 && this.params[24] > 0 && this.params[24] > this.params[23]) {
                for (int i = this.params[23]; i <= this.params[24]; i++) {
                    if (GameCanvas.actors[i] == null) continue;
                    ActorController ctrl = GameCanvas.createActor(GameCanvas.actors[i], (short) (this.posX + GraphicsUtil.randomShort(-100, 100)), (short) (this.posY + GraphicsUtil.randomShort(-75, 75)));
                    ctrl.setFlag(16);
                    ctrl.setFlag(8);
                    ctrl.params[0] = 1;
                    ctrl.params[4] = GameCanvas.actors[i].params[4];
                    ctrl.setAction(GameCanvas.actors[i].params[2]);
                }
                this.params[23] = -1;
                this.params[24] = -1;
            }
            // A positive params[22] starts the boss intro with a timer of 100.
            if (this.params[22] > 0) {
                GameCanvas.bossIntro = true;
                GameCanvas.bossIntroTimer = 100;
                GameCanvas.startIntro();
            }
            this.finishAction();
            // effectPlayed is static, so pattern 139 fires and enemy bullets convert only once
            // across all PathMonsters until the next load.
            if (this.params[25] > 0 && !effectPlayed) {
                Bullet.firePattern(this, (short) 139, false);
                GameCanvas.convertEnemyBullets();
                effectPlayed = true;
            }
        }
    }
}
