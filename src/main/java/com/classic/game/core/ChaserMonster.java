/*
 * Drives actors of unit type 109, which either home in on the player or drift around the screen,
 * and pay out on contact. load copies six config shorts into params and sets the path and bounce
 * limit. update then picks one movement mode per frame and ends with applyMovement. On contact the
 * actor adds params[1] to score and coins, sets flag 64 and rides on the player until its next
 * animation ends, after which finishAction runs.
 */
package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;

public final class ChaserMonster extends ActorController {
    /**
     * The drift speeds are static, so changing them affects every chaser; speedY is the upward
     * step and descentSpeed the downward one.
     */
    public static int speedX = 3;
    public static int speedY = 6;
    public static int descentSpeed = 4;
    private int gapY;
    /**
     * Number of edge bounces allowed while drifting; load replaces the default 5 with params[3]
     * when that is positive.
     */
    private int patrolLimit = 5;
    /**
     * Drift heading from 5 to 8: 5 is right and up, 6 left and up, 7 right and down, 8 left and
     * down.
     */
    private short driftDirection;
    private boolean driftChosen;

    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        super.render(g, offsetX, offsetY);
    }

    @Override
    public final void load(short[] data) {
        super.load(data);
        switch (this.unitType) {
            case 109: {
                // params holds data[15] to data[20]: params[0] is the mode, params[1] the amount
                // paid on contact (cleared to 0 here), params[2] the item and start action,
                // params[3] the bounce limit, params[4] a path override and params[5] a scroll
                // flag.
                this.params = new short[6];
                System.arraycopy(data, 15, this.params, 0, this.params.length);
                // pathId starts as data[15], the same value as the mode in params[0], and
                // params[4] replaces it unless it is -1.
                this.pathId = data[15];
                this.params[1] = 0;
                if (this.params[4] != -1) {
                    this.pathId = this.params[4];
                }
                if (this.params[3] > 0) {
                    this.patrolLimit = this.params[3];
                }
                // From here on params[3] counts the bounces made, so the limit must already be
                // copied into patrolLimit.
                this.params[3] = 0;
                if (this.params[2] == -1) break;
                this.setAction(this.params[2]);
            }
        }
    }

    @Override
    public final boolean update() {
        switch (this.unitType) {
            case 109: {
                int dx;
                int dy;
                // While flag 64 is set the actor is pinned to the player and skips every other
                // branch, including applyMovement, until the current animation ends.
                if (this.isFlagSet(64)) {
                    this.posX = GameCanvas.player.posX;
                    this.posY = GameCanvas.player.posY;
                    if (this.isAnimationDone()) {
                        this.clearFlag(64);
                        this.finishAction();
                    }
                    break;
                }
                // Modes 0 and 1 play the money sound, and mode 1 also applies the item in
                // params[2]; any mode adds params[1] to both score and coins. The action after
                // animType then plays while flag 64 holds.
                if (this.collidesWith(GameCanvas.player)) {
                    GameCanvas.levelScore += this.params[1];
                    GameCanvas.levelCoins += this.params[1];
                    if (this.params[0] == 0) {
                        SoundManager.soundEffects.playSound(SoundIds.money, 1);
                    } else if (this.params[0] == 1) {
                        SoundManager.soundEffects.playSound(SoundIds.money, 1);
                        GameCanvas.player.applyItem(this.params[2]);
                    }
                    this.setAction((short) (this.animType + 1));
                    this.gapY = this.posY - GameCanvas.cameraY;
                    this.lifeTimer = -1;
                    this.setFlag(64);
                    break;
                }
                // With timedBuff set every mode homes in, and each axis steps a sixteenth of the
                // gap plus one, away from zero: dx 40 gives 2 + 1 = 3, dx -40 gives -3 - 1 = -4,
                // and within 2 px x snaps to the player.
                if (BattleUnit.timedBuff) {
                    dx = GameCanvas.player.posX - this.posX;
                    dy = GameCanvas.player.posY - this.posY;
                    if (dx > 2 || dx < -2) {
                        this.posX = (short) (this.posX + (dx > 0 ? (dx >> 4) + 1 : (dx >> 4) - 1));
                    } else {
                        this.posX = GameCanvas.player.posX;
                    }
                    if (dy > 4 || dy < -4) {
                        // The vertical step also offsets the scroll. It snaps once within 4 px.
                        this.posY = (short) (this.posY + (dy > 0 ? (dy + 15 >> 4) - GameCanvas.scrollSpeed + 1 : (dy >> 4) + GameCanvas.scrollSpeed - 1));
                    } else {
                        this.posY = GameCanvas.player.posY;
                    }
                } else {
                    // A positive params[5] carries the actor down with the scroll before any mode
                    // moves it.
                    if (this.params[5] > 0) {
                        this.posY += GameCanvas.scrollSpeed;
                    }
                    if (this.params[0] == 0) {
                        this.steer(false);
                        dx = GameCanvas.player.posX - this.posX;
                        dy = GameCanvas.player.posY - this.posY;
                        // x over 60 is clamped to 20 while 41 to 60 is kept, so dx 50 moves 53>>1
                        // = 26 but dx 100 moves 11. Positive gaps close by half and negative ones
                        // by a quarter, floored: dx -100 becomes -20 and moves -23>>2 = -6.
                        if (dx > 60) {
                            dx = 20;
                        }
                        if (dx < -60) {
                            dx = -20;
                        }
                        if (dy > 40) {
                            dy = 40;
                        }
                        if (dy < -40) {
                            dy = -40;
                        }
                        this.posX = (short) (this.posX + (dx > 0 ? dx + 3 >> 1 : dx - 3 >> 2));
                        this.posY = (short) (this.posY + (dy > 0 ? dy + 3 >> 1 : dy - 3 >> 2));
                    }
                    if (this.params[0] == 1) {
                        // Mode 1 with a positive pathId only follows its path. Without one it is
                        // pulled only within 200 px of the player, since 200 squared is 40000, and
                        // drifts otherwise.
                        if (this.pathId > 0) {
                            this.steer(false);
                        } else if ((GameCanvas.player.posX - this.posX) * (GameCanvas.player.posX - this.posX) + (GameCanvas.player.posY - this.posY) * (GameCanvas.player.posY - this.posY) <= 40000) {
                            this.steer(false);
                            dx = GameCanvas.player.posX - this.posX;
                            dy = GameCanvas.player.posY - this.posY;
                            if (dx > 60) {
                                dx = 20;
                            }
                            if (dx < -60) {
                                dx = -20;
                            }
                            if (dy > 40) {
                                dy = 40;
                            }
                            if (dy < -40) {
                                dy = -40;
                            }
                            // Here both signs close a quarter of the clamped gap, so dx 20 moves
                            // 23>>2 = 5 and dx -20 moves -6.
                            this.posX = (short) (this.posX + (dx > 0 ? dx + 3 >> 2 : dx - 3 >> 2));
                            this.posY = (short) (this.posY + (dy > 0 ? dy + 3 >> 2 : dy - 3 >> 2));
                        } else {
                            if (!this.driftChosen) {
                                // The heading is drawn once and kept until a bounce changes it; a
                                // value outside 5 to 8 matches no case and the actor does not
                                // drift.
                                this.driftDirection = GraphicsUtil.randomShort(5, 8);
                                this.driftChosen = true;
                            }
                            switch (this.driftDirection) {
                                case 5: {
                                    this.posX += speedX;
                                    this.posY -= speedY;
                                    // Turns happen only while the counter is below patrolLimit;
                                    // after that the actor keeps its heading past the
                                    // camera-relative bounds of x 12 to 372 and y 0 to 580. Both
                                    // edges can trip in one frame, adding 2 to the counter and
                                    // keeping the vertical turn.
                                    if (this.params[3] < this.patrolLimit) {
                                        if (this.posX - GameCanvas.cameraX >= 372) {
                                            this.driftDirection = 6;
                                            this.params[3] = (short) (this.params[3] + 1);
                                        }
                                        if (this.posY - GameCanvas.cameraY <= 0) {
                                            this.driftDirection = 7;
                                            this.params[3] = (short) (this.params[3] + 1);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                }
                                case 6: {
                                    this.posX -= speedX;
                                    this.posY -= speedY;
                                    if (this.params[3] < this.patrolLimit) {
                                        if (this.posX - GameCanvas.cameraX <= 12) {
                                            this.driftDirection = 5;
                                            this.params[3] = (short) (this.params[3] + 1);
                                        }
                                        // Heading left and up turns at 60 px below the camera top,
                                        // not at 0 as heading right and up does.
                                        if (this.posY - GameCanvas.cameraY <= 60) {
                                            this.driftDirection = 8;
                                            this.params[3] = (short) (this.params[3] + 1);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                }
                                case 7: {
                                    this.posX += speedX;
                                    this.posY += descentSpeed;
                                    if (this.params[3] < this.patrolLimit) {
                                        if (this.posX - GameCanvas.cameraX >= 372) {
                                            this.driftDirection = 8;
                                            this.params[3] = (short) (this.params[3] + 1);
                                        }
                                        if (this.posY - GameCanvas.cameraY >= 580) {
                                            this.driftDirection = 5;
                                            this.params[3] = (short) (this.params[3] + 1);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                }
                                case 8: {
                                    this.posX -= speedX;
                                    this.posY += descentSpeed;
                                    if (this.params[3] < this.patrolLimit) {
                                        if (this.posX - GameCanvas.cameraX <= 12) {
                                            this.driftDirection = 7;
                                            this.params[3] = (short) (this.params[3] + 1);
                                        }
                                        if (this.posY - GameCanvas.cameraY >= 580) {
                                            this.driftDirection = 6;
                                            this.params[3] = (short) (this.params[3] + 1);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                this.applyMovement();
            }
        }
        return true;
    }
}
