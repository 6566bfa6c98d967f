/*
 * Moves an enemy through a short chain of paths, hurts the player on contact and leaves drops when
 * defeated. Path ids sit in params[6] to params[8], with params[9] as a repeat count for
 * params[7]. update switches path each time steer reports the current one done, and clears flag
 * 1024 after the last. onDefeated pays score and creates up to three actors from the level's drop
 * template.
 */
package com.classic.game.core;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;

public final class ShooterMonster extends ActorController {
    /**
     * Index of the running path slot, counted from params[6]; 3 means the chain is finished.
     */
    private int attackIndex;

    @Override
    public final void load(short[] data) {
        super.load(data);
        this.params = new short[20];
        System.arraycopy(data, 15, this.params, 0, this.params.length);
        this.attackIndex = 0;
        this.pathId = this.params[6];
        this.setFlag(1024);
        this.phase = this.params[10];
        this.attackRange = this.params[11];
        this.spriteOffsetX = GameData.loadedPages[this.pageIndex].getOffsetX(0);
        this.spriteOffsetY = GameData.loadedPages[this.pageIndex].getOffsetY(0);
        this.patience = 5;
    }

    @Override
    public final boolean update() {
        this.updateMotion();
        // Unlike PathMonster, this checks super.update before the link test, so a true result also
        // skips the link and contact checks.
        if (super.update()) {
            this.applyMovement();
        } else if (this.params[2] >= 0 && GameCanvas.actors[this.params[2]].stats[0] <= 0 && this.state != 1) {
            this.changeState((byte) 1);
            GameCanvas.levelKills++;
        } else {
            if (this.params[3] == 0) {
                this.posY += GameCanvas.scrollSpeed;
            }
            if (this.isFlagSet(1024) && this.steer(true)) {
                // skip over unused attack slots
                while (this.attackIndex < 3 && this.params[++this.attackIndex + 6] < 0) {
                }
                // With params[9] at 2 the paths run params[6], then params[7] three times, then
                // params[8]; reaching index 3 then clears flag 1024 and finishes the action.
                if (this.attackIndex < 3) {
                    if (this.params[9] != 0 && this.attackIndex == 2) {
                        --this.params[9];
                        this.attackIndex = 1;
                        this.pathId = this.params[7];
                        this.steer(true);
                    } else {
                        this.pathId = this.params[this.attackIndex + 6];
                    }
                } else {
                    this.clearFlag(1024);
                    this.finishAction();
                }
            }
            this.applyMovement();
            // Contact hurts this monster by 50 and the player by an eighth of max health plus 2,
            // which is 14 for a max of 100; a shield ends the frame first.
            if (this.checkCooldown(1) && this.collidesWith(GameCanvas.player)) {
                this.damage(-50);
                if (BattleUnit.usingShield) {
                    return true;
                }
                if (GameMenu.energy < 0) {
                    GameMenu.energy = 0;
                }
                GameCanvas.player.damage(-(GameCanvas.player.stats[1] / 8 + 2));
                BattleUnit.hitFlash = true;
            }
            // Barrier damage is a fifth of the skill percentage, 10 for 50, and is gated by
            // cooldown slot 1.
            if (BattleUnit.sceneActive && BattleUnit.barrierBlocks && this.stats[0] > 0 && BattleUnit.isInRange(this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY) && this.checkCooldown(1)) {
                this.damage(-(BattleUnit.skillPercents[GameMenu.skillLevels[4]] * 20 / 100));
            }
        }
        return true;
    }

    @Override
    public final void activate() {
        this.setFlag(4096);
    }

    @Override
    public final void updateAnimation() {
        this.setAction(this.actionAnims[this.state][0]);
        if (this.isComboRunning()) {
            this.getComboLevel();
        }
    }

    @Override
    public final void onDefeated() {
        if (this.isComboRunning() && this.getComboLevel() == 3) {
            this.resetCombo();
            SoundManager.soundEffects.playSound(SoundIds.die, 1);
        }
        // Rewards run once lifeTimer is positive and the animation is done, and finishAction
        // always follows them.
        if (this.lifeTimer > 0 && this.isAnimationDone()) {
            GameCanvas.levelScore += this.stats[11];
            GameCanvas.player.pendingScore += this.stats[11];
            drops: {
                // The threshold is 40 with double gold and 80 without.
                if (GraphicsUtil.randomByte(100) > (GameMenu.doubleGold ? 40 : 80)) {
                    // A null from createActor leaves the labelled block, so no later drop is made,
                    // while finishAction still runs.
                    ActorController coin = GameCanvas.createActor(GameCanvas.level.dropTemplate, this.posX, this.posY);
                    if (coin == null) {
                        break drops;
                    }
                    coin.setFlag(16);
                    coin.setFlag(8);
                    coin.params[1] = this.params[5];
                    coin.params[0] = 0;
                    coin.pathId = 0;
                    // The coin's action and value depend on params[11]: 2 gives action 2 worth 20,
                    // and anything else gives action 0 worth 5.
                    if (this.params[11] == 2) {
                        coin.setAction((short) 2);
                        coin.params[1] = 20;
                    } else {
                        coin.setAction((short) 0);
                        coin.params[1] = 5;
                    }
                }
                // A non-negative params[5] adds a drop with that action, worth 20 for action 2 and
                // 5 otherwise.
                if (this.params[5] >= 0) {
                    ActorController drop = GameCanvas.createActor(GameCanvas.level.dropTemplate, this.posX, this.posY);
                    if (drop == null) {
                        break drops;
                    }
                    drop.setFlag(16);
                    drop.setFlag(8);
                    drop.params[1] = this.params[5];
                    drop.params[0] = 0;
                    drop.pathId = 0;
                    drop.setAction(this.params[5]);
                    if (this.params[5] == 2) {
                        drop.params[1] = 20;
                    } else {
                        drop.params[1] = 5;
                    }
                }
                // params[4] adds an item drop in mode 1 unless it is 22 or 24; a null here skips
                // only this drop.
                if (this.params[4] >= 0 && this.params[4] != 22 && this.params[4] != 24) {
                    ActorController drop = GameCanvas.createActor(GameCanvas.level.dropTemplate, this.posX, this.posY);
                    if (drop != null) {
                        drop.setFlag(16);
                        drop.setFlag(8);
                        drop.params[2] = this.params[4];
                        drop.params[0] = 1;
                        drop.pathId = 0;
                        drop.setAction(this.params[4]);
                    }
                }
            }
            this.finishAction();
        }
    }
}
