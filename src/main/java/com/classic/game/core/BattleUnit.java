/*
 * Runs the player's fighter. Each update checks for low HP, turns the keys into a move or action
 * code, moves and clamps the unit, then steps a state machine: 1 defeated, 2 halted, 3 playing, 4
 * attacking, 5 entering. Hits and heals go through damage, and a hit can cost the first slot an
 * upgrade level. applyItem handles pickups and adds to the static item counts, which useItem then
 * spends; items 4 and 8 start a screen-wide sweep through resetScene, which drawScene draws and
 * isInRange tests. Most effect state is static and so shared by every instance.
 */
package com.classic.game.core;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;

public final class BattleUnit extends ActorController {
   public static int STATE_IDLE = 0;
   public static int STATE_RUN = 1;
   public static int STATE_JUMP = 3;
   /**
    * Index into subSprites and GameMenu.armorBase of the shield overlay that item 6 drives.
    */
   public static int SHIELD_SPRITE = 4;
   public int offsetX;
   public int offsetY;
   public int score;
   /**
    * Created by pickups 22 and 24. In state 3 it animates in place of mainSprite while needsReload
    * is set.
    */
   public static SpriteAnimator specialSprite = null;
   /**
    * Set to 150 by pickups 22 and 24 and reset to 0 by initUnit.
    */
   public static int specialTimer = 0;
   public SpriteAnimator mainSprite = null;
   /**
    * Indices 0 and 1 are armour overlays that follow GameMenu.armorLevels, and index 4 is the
    * shield. initUnit leaves index 2 empty.
    */
   public SpriteAnimator[] subSprites = new SpriteAnimator[5];
   /**
    * Follows the unit in state 3 while petActive is set, is drawn by render, and its phase,
    * animation type and entry index are written by saveState.
    */
   public Follower pet = null;
   public boolean petActive = false;
   public byte actionState;
   public short unitId;
   /**
    * Set by updateControl on every unlocked tick: 0 idle, 1 to 8 movement, 9 to 11 actions.
    */
   public short currentAnim;
   /**
    * Three upgrade slots whose value is a row in GameDataLoader.nodeLinksD; null means empty. A
    * hit lowers slot 0 by one level.
    */
   public ShortBox[] slots = null;
   /**
    * currentAnim as it stood at the end of the previous updateState, used to detect a change of
    * animation.
    */
   public short lastAnim;
   /**
    * Percent per upgrade level 0 to 5; for example, level 2 gives 140 and so a max HP of
    * 140*10*20/100 = 280.
    */
   public static short[] skillPercents = new short[]{100, 120, 140, 160, 180, 200};
   public static boolean sceneActive;
   public static short attackPercent;
   public static short bonusPercent;
   /**
    * Frame count of the first animation on page GameData.fourthIndex, set by onEnterStage. It is
    * used as the cooldown after the special attack.
    */
   public static short attackCooldown;
   public static boolean warningShown;
   public static boolean hurtFlashLeft;
   /**
    * Two-byte animation position of the hurt flash. The flash ends when this returns to 0,0, and
    * setCooldown zeroes it to restart.
    */
   private byte[] hurtFrame = new byte[2];
   public static boolean shieldShown;
   private byte[] flashFrame = new byte[2];
   public static boolean lockFlag = false;
   /**
    * Starting length of the current shield timer, kept alongside lastItemTimer.
    */
   public static int itemTimerTotal = 100;
   public static boolean usingShield;
   public static boolean hitFlash;
   public static boolean sceneScrolling;
   public static short sceneX = 0;
   public static short sceneY = 0;
   /**
    * Half-width of the sweep gap; drawScene adds sweepSpeed after every draw.
    */
   public static int sceneOffset = 0;
   /**
    * Animation positions of the four sweep pieces, zeroed by resetScene so each piece starts from
    * its first frame.
    */
   public static byte[][] slotFrames = new byte[][]{new byte[2], new byte[2], new byte[2], new byte[2]};
   /**
    * Runs from 0 to 599 and advances once per recalcStats call; it picks the 200-tick phase.
    */
   public static int frameTick;
   public static byte[][] extraFrames = new byte[][]{new byte[2], new byte[2]};
   private static boolean itemFlash = false;
   private byte[] hitFlashFrame = new byte[2];
   public static boolean shopBlocked = false;
   public static boolean lowHpWarn = false;
   public int pendingScore;
   /**
    * Ticks of hit immunity. damage ignores hits while it is above 0, updateState counts it down
    * and render draws an overlay during it.
    */
   public short hitCooldown;
   /**
    * Cleared by power-ups 10 and 20. While it is set and specialSprite exists, specialSprite
    * animates instead of mainSprite.
    */
   public boolean needsReload;
   public static int drawTick = 0;
   public static Image[] overlayImages = null;
   public static int tiltDirection = 0;
   public static int sweepSpeed = 0;
   /**
    * -1 until resetScene first runs, 0 for a horizontal sweep and 1 for a vertical one. drawScene
    * and isInRange do nothing for other values.
    */
   public static int sceneMode = -1;
   public boolean isDead = false;
   /**
    * Set while item 4's vertical sweep runs and cleared when it finishes. While it is set, item 8
    * cannot be used.
    */
   public static boolean barrierBlocks = false;
   /**
    * Set while item 8's horizontal sweep runs and cleared when it finishes. While it is set, item
    * 4 cannot be used.
    */
   public static boolean barrierConverts = false;
   /**
    * Highest mainSprite animation id that power-ups raise the unit to.
    */
   public static int maxLevel = 0;
   /**
    * Stock, active flag and remaining ticks per item id. Here only ids 4, 8 and 12 are stocked and
    * only 6 is timed.
    */
   public static int[] itemCounts = new int[36];
   public static boolean[] itemActive = new boolean[36];
   public static int[] itemTimers = new int[36];
   public static int lastItemTimer = 0;

   /**
    * Spends one stocked item by id: 4 and 8 start sweeps, 6 starts the shield timer and 12 heals.
    * With GameCanvas.freeItems set, items 4, 8 and 12 work without touching the stock. An empty
    * stock shows a shop message, and a negative count is reset to 0.
    */
   public final void useItem(int itemId) {
      switch(itemId) {
      case 4:
         if (!barrierConverts) {
            if (GameCanvas.freeItems) {
               barrierBlocks = true;
               // Vertical sweep (mode 1) at 20 px per draw, opening from y 320, the middle of the
               // 640-high area that drawScene uses.
               resetScene(1, 20, (short)320);
            } else {
               if (itemCounts[4] > 0) {
                  SoundManager.soundEffects.playSound(SoundIds.daodan, 1);
                  barrierBlocks = true;
                  resetScene(1, 20, (short)320);
                  --itemCounts[4];
                  // The break skips the shop message after a successful use.
                  break;
               }

               if (itemCounts[4] < 0) {
                  itemCounts[4] = 0;
               }

               GameCanvas.showMessage((byte)0, "Go to the shop to purchase energy crystals when there is none!");
            }
         }
         break;
      case 6:
         if (itemCounts[6] > 0) {
            usingShield = true;
            GameCanvas.shieldFrame = 0;
            itemActive[6] = true;
            --itemCounts[6];
            // Used from stock, the shield lasts a fixed 70 ticks. Picked up, its length depends on
            // the skill level (applyItem).
            itemTimers[6] = 70;
            lastItemTimer = itemTimers[6];
            itemTimerTotal = itemTimers[6];
         } else if (itemCounts[6] < 0) {
            itemCounts[6] = 0;
         }
         break;
      case 8:
         if (!barrierBlocks) {
            if (GameCanvas.freeItems) {
               barrierConverts = true;
               GameCanvas.convertEnemyBullets();
               // Enemy bullets are converted first, then the horizontal sweep (mode 0) opens from
               // sceneX 192 at 8 px per draw.
               resetScene(0, 8, (short)(320 - GameCanvas.cameraY));
            } else {
               if (itemCounts[8] > 0) {
                  SoundManager.soundEffects.playSound(SoundIds.daodan, 1);
                  --itemCounts[8];
                  barrierConverts = true;
                  GameCanvas.convertEnemyBullets();
                  resetScene(0, 8, (short)(320 - GameCanvas.cameraY));
                  break;
               }

               if (itemCounts[8] < 0) {
                  itemCounts[8] = 0;
               }

               GameCanvas.showMessage((byte)0, "Go to the shop to purchase flammable galaxy when there is none!");
            }
         }
         break;
      case 12:
         if (GameCanvas.freeItems) {
            itemFlash = true;
            // stats[0] is current HP and stats[1] max HP, so this adds one full bar.
            this.stats[0] += this.stats[1];
            this.onHealed();
         } else if (itemCounts[12] > 0) {
            // Stock is spent only when HP is below max and above 0. At full HP the unit gets a
            // message instead, and a unit at 0 gets nothing.
            if (this.stats[0] != this.stats[1]) {
               if (this.stats[0] > 0) {
                  --itemCounts[12];
                  itemFlash = true;
                  this.stats[0] += this.stats[1];
                  this.onHealed();
               }
            } else {
               GameCanvas.showMessage((byte)0, "The HP is full!");
            }
         } else if (itemCounts[12] <= 0) {
            itemCounts[12] = 0;
            GameCanvas.showMessage((byte)0, "Go to the shop to purchase HP recovery when there is none!");
         }
      }

   }

   public static final BattleUnit createEmpty() throws Exception {
      return null;
   }

   public static boolean holdFlag = false;
   public static boolean controlLocked = false;
   public static int tiltTimer = 0;
   public static int tiltFrames = 5;
   public static boolean lowHpLatched = false;
   // The low-HP offer is showing: GameCanvas draws overlayImage under layer 19 and its buttons
   // take the taps until one closes it.
   public static boolean offerShown = false;
   public static boolean tutorialDone = false;
   public static boolean advanced = false;
   // Timed buffs that GameCanvas ends after 200 frames and boostDuration frames; timedBuff pulls
   // pickups to the player.
   public static boolean timedBuff = false;
   public static boolean timedBoost = false;
   public static int boostDuration;
   public static boolean bombRequested = false;
   // The record "mrwj_ROL" as last read back; dropped when a stage starts loading.
   public static byte[] savedState = null;
   public int tilt;
   public boolean levelDone;
   public byte purchaseFlag;

   /**
    * Writes the unit as a fixed sequence of shorts, bytes and an int; any reader must take them
    * back in exactly this order. slots and pet must be non-null.
    */
   public static final void saveState(BattleUnit unit, DataOutputStream stream) throws Exception {
      stream.writeShort(unit.unitId);
      stream.writeByte(unit.actionState);
      stream.writeInt(unit.score);
      stream.writeShort(unit.spawnId);
      stream.writeShort(unit.pageIndex);
      stream.writeShort(unit.facing);
      stream.writeShort(unit.groupId);
      stream.writeShort(unit.velX);
      stream.writeShort(unit.velY);
      stream.writeShort(unit.phase);
      stream.writeShort(unit.facing);
      stream.writeShort(unit.characterId);
      GraphicsUtil.writeShortArray(stream, unit.stats);
      stream.writeByte(unit.slots.length);

      for(byte i = 0; i < unit.slots.length; ++i) {
         ShortBox slot = unit.slots[i];
         if (slot == null) {
            // -1 stands for an empty slot, so each slot still takes one short.
            stream.writeShort(-1);
         } else {
            stream.writeShort(slot.value);
         }
      }

      stream.writeShort(unit.pet.animType);
      stream.writeShort(unit.pet.phase);
      stream.writeShort(unit.pet.entryIndex);
   }

   /**
    * Mode 0 splits horizontally outward from sceneX and mode 1 vertically from sceneY. The gap
    * grows by sweepSpeed on every draw.
    */
   public static void drawScene(Graphics graphics) {
      switch(sceneMode) {
      case 0:
         // Mode 0 ends once both halves are off-screen. From sceneX 192 at speed 8, 30 draws give
         // an offset of 240 and the check fails (192-240+50 = 2), while 31 draws give 248:
         // 192-248+50 = -6 and 192+248-50 = 390, so it ends.
         if (sceneX - sceneOffset + 50 <= 0 && sceneX + sceneOffset - 50 >= 384) {
            sceneActive = false;
            sceneScrolling = false;
            barrierConverts = false;
         }

         // Each half is two pieces, at y 160 and y 480, placed 18 px outside the gap edge; the
         // right pair is mirrored.
         GameData.loadedPages[55].drawFrame(graphics, 0, slotFrames[0], sceneX - sceneOffset - 18, 160, false);
         GameData.loadedPages[55].drawFrame(graphics, 1, slotFrames[1], sceneX - sceneOffset - 18, 480, false);
         GameData.loadedPages[55].drawFrame(graphics, 0, slotFrames[2], sceneX + sceneOffset + 18, 160, true);
         GameData.loadedPages[55].drawFrame(graphics, 1, slotFrames[3], sceneX + sceneOffset + 18, 480, true);
         break;
      case 1:
         // Mode 1 ends when the pieces reach 0 and 640; from 320 at speed 20 that takes an offset
         // of 320, or 16 draws.
         if (sceneY - sceneOffset <= 0 && sceneY + sceneOffset >= 640) {
            sceneActive = false;
            sceneScrolling = false;
            barrierBlocks = false;
         }

         // Frame 3 moves down from sceneY and frame 2 moves up.
         GameData.loadedPages[55].drawFrame(graphics, 3, slotFrames[0], 192, sceneY + sceneOffset, false);
         GameData.loadedPages[55].drawFrame(graphics, 2, slotFrames[1], 192, sceneY - sceneOffset, false);
      }

      // The offset grows after drawing, so the first frame shows a gap of 0.
      sceneOffset += sweepSpeed;
      // Resets the clip to the whole 384 by 640 area for whatever is drawn next.
      graphics.setClip(0, 0, 384, 640);
   }

   public static void resetAll() {
   }

   // Keeps the unit inside the play area unless it is leaving the stage.
   private void clampPosition() {
      if (!GameCanvas.exitingStage) {
         // Margins are 15 px at the sides and 25 px at top and bottom; with a screenRect of
         // 0,0,384,640, x stays between 15 and 369.
         short minX = (short)(GameCanvas.screenRect[0] + 15);
         short maxX = (short)(GameCanvas.screenRect[2] - 15);
         short minY = (short)(GameCanvas.screenRect[1] + 25);
         short maxY = (short)(GameCanvas.screenRect[3] - 25);
         if (this.posX < minX) {
            this.posX = minX;
         } else if (this.posX > maxX) {
            this.posX = maxX;
         }

         if (this.posY < minY) {
            this.posY = minY;
         } else if (this.posY > maxY) {
            this.posY = maxY;
         }
      }

   }

   // Starts the full-screen sweep effect in the given mode.
   private static void resetScene(int mode, int speed, short startY) {
      sceneMode = mode;
      sweepSpeed = speed;
      sceneOffset = 0;
      sceneActive = true;
      sceneScrolling = true;
      // The horizontal sweep is centred at x 192, half of the 384-wide area.
      sceneX = 192;
      sceneY = startY;

      int row;
      int col;
      for(row = 0; row < slotFrames.length; ++row) {
         for(col = 0; col < slotFrames[0].length; ++col) {
            slotFrames[row][col] = 0;
         }
      }

      for(row = 0; row < extraFrames.length; ++row) {
         for(col = 0; col < extraFrames[0].length; ++col) {
            extraFrames[row][col] = 0;
         }
      }

   }

   /**
    * selectedFighter is set before recalcStats because recalcStats reads it to choose the
    * fighter's sprite.
    */
   public final void setCharacter(byte character) {
      GameMenu.selectedFighter = character;
      this.characterId = character;
      this.pageIndex = GameCanvas.PLAYER_ANIMS[character];
      this.recalcStats();
   }

   @Override
   public final void damage(int amount) {
      if (amount < 0) {
         if (this.hitCooldown > 0) {
            return;
         }

         GameCanvas.addScreenEffect(new int[]{6, 6, 6});
         this.stats[0] = (short)(this.stats[0] + amount);
         // Subtracting a negative amount adds the damage to the running total.
         GameCanvas.damageTaken -= amount;
         this.actionState = 2;
         boolean petDowngraded = false;
         boolean slotDowngraded = false;
         // actionState has just been set to 2, so this runs case 2: slot 0 loses one level, and if
         // it had one the stats are recalculated and actionState goes back to 0.
         switch(this.actionState) {
         case 2:
            ShortBox firstSlot = this.slots[0];
            if (firstSlot != null && firstSlot.value > 0) {
               --firstSlot.value;
               slotDowngraded = true;
            }

            if (slotDowngraded) {
               this.recalcStats();
               this.actionState = 0;
            }
            break;
         case 4:
            if (this.pet.phase > 0) {
               --this.pet.phase;
               this.pet.entryIndex = -1;
               // The pet's timers are resized to the emitter list for its new phase, at index
               // animType*3 + 16 + phase.
               this.pet.timers = new short[BulletData.emitters[this.pet.animType * 3 + 16 + this.pet.phase].length];
               petDowngraded = true;
            }

            if (petDowngraded) {
               this.actionState = 0;
            }
         }

         // In game states 8 and 9 the unit cannot die: HP is held at 1.
         if (this.stats[0] <= 0) {
            if (GameCanvas.gameState != 8 && GameCanvas.gameState != 9) {
               this.stats[0] = 0;
               this.changeState((byte)1);
            } else {
               this.stats[0] = 1;
            }
         }
      } else {
         this.stats[0] = (short)(this.stats[0] + amount);
         if (this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
         }
      }

      // Reached after every applied hit or heal. A hit skipped for hitCooldown returns before this
      // point.
      GameMenu.setScaleRatio(this, (byte)0);
   }

   @Override
   public final void render(Graphics graphics, int x, int y) {
      if (GameData.loadedPages[5] != null && itemFlash) {
         // The flash ends once its two-byte animation state is back at 0,0.
         GameData.loadedPages[5].drawFrame(graphics, 36, this.flashFrame, x, y, false);
         if (this.flashFrame[0] == 0 && this.flashFrame[1] == 0) {
            itemFlash = false;
         }
      }

      // Every 20th draw adds one energy, up to 300. The counter wraps at 30000 so it never
      // overflows.
      ++drawTick;
      if (GameMenu.energy < 300 && drawTick % 20 == 0) {
         ++GameMenu.energy;
      }

      if (drawTick > 30000) {
         drawTick = 0;
      }

      super.render(graphics, x, y);
      if (this.state != 1) {
         if (hurtFlashLeft) {
            GameData.loadedPages[6].drawFrame(graphics, 19, this.hurtFrame, x, y, false);
            if (this.hurtFrame[0] == 0 && this.hurtFrame[1] == 0) {
               hurtFlashLeft = false;
            }
         }

         if (hitFlash) {
            GameData.loadedPages[6].drawFrame(graphics, 20, this.hitFlashFrame, x, y, false);
            if (this.hitFlashFrame[0] == 0 && this.hitFlashFrame[1] == 0) {
               hitFlash = false;
            }
         }

         if (this.petActive) {
            // The pet is drawn at its world position minus the camera, before the main sprite, so
            // the fighter sits on top.
            GameData.loadedPages[this.pet.pageIndex].drawFrame(graphics, this.pet.animType, this.pet.animState[0], this.pet.posX - GameCanvas.cameraX, this.pet.posY - GameCanvas.cameraY, false);
         }

         this.mainSprite.draw(graphics, x, y);
         if (this.hitCooldown > 0) {
            // Shares hurtFrame with the hurt flash, which setCooldown resets.
            GameData.loadedPages[6].drawFrame(graphics, 1, this.hurtFrame, x, y, false);
         }

         if (this.isHighlighted() && GameCanvas.gameState == 3) {
            this.drawHighlight(graphics, x, y);
         }

      }
   }

   /**
    * Only lengthens the immunity: with 10 ticks left, a request for 5 keeps 10 and leaves the
    * overlay running.
    */
   public final void setCooldown(short cooldown) {
      if (this.hitCooldown < cooldown) {
         this.hitCooldown = cooldown;
         this.hurtFrame[0] = 0;
         this.hurtFrame[1] = 0;
      }

   }

   /**
    * Target 0 replaces mainSprite with a new animator for that id unless it already shows it,
    * releasing the old one first. Target 1 only stores the id in stats[3]. Other targets do
    * nothing.
    */
   public final void setSprite(short value, byte target) {
      switch(target) {
      case 0:
         if (this.mainSprite != null) {
            if (this.mainSprite.animId == value) {
               break;
            }

            this.mainSprite.release();
            this.mainSprite = null;
         }

         this.mainSprite = SpriteAnimator.create(value, this);
         GameData.loadPage(this.mainSprite.spriteIndex);
         break;
      case 1:
         this.stats[3] = value;
      }

   }

   @Override
   public final boolean update() {
      // Integer percentage of max HP, e.g. 36 of 120 gives 30 and triggers. The free-item offer
      // opens only once, because shopBlocked stays set after it, and only on the normal stages
      // (below the boss stages 8-13) while the unit is alive.
      if (this.stats[0] * 100 / this.stats[1] <= 30 && GameCanvas.screenEffects[0] == null) {
         // The warning effect is added only while effect slot 0 is empty, so it does not stack
         // each tick.
         GameCanvas.addScreenEffect(new int[]{6, 6, 15});
         if (!shopBlocked && GameCanvas.stageId < 8 && this.stats[0] > 0) {
            GameCanvas.freeItems = true;
            offerShown = true;
            GameCanvas.overlayImage = GraphicsUtil.loadImage("offer");
            shopBlocked = true;
            GameCanvas.offerHandled = false;
            SoundManager.soundEffects.playSound(SoundIds.warning, 1);
         }
      }

      // For example, with max HP 200 the warning holds from 60 down to 1.
      if (this.stats[0] <= this.stats[1] * 30 / 100 && this.stats[0] > 0) {
         lowHpWarn = true;
      } else {
         // Above the threshold, or at 0 HP, both the warning and the latch clear.
         lowHpLatched = false;
         lowHpWarn = false;
      }

      // Control runs first so that updateState sees this tick's currentAnim. updateState returns
      // true.
      this.updateControl();
      return this.updateState();
   }

   /**
    * Turns the keys into currentAnim and moves the unit. Runs inside update, and alone while
    * GameCanvas runs only the player's control.
    */
   public final void updateControl() {
      // Maps the pressed and held keys to a move direction or an action.
      if (!controlLocked) {
         // Direction pairs take priority over single directions. Key 32, or 1 with 4, gives 5; key
         // 64, or 1 with 8, gives 6; key 256, or 2 with 4, gives 7; key 512, or 2 with 8, gives 8.
         // Keys 1, 2, 4 and 8 alone give 1 to 4.
         if (!Input.pressed(32) && !Input.isDown(32) && (!Input.pressed(1) || !Input.pressed(4)) && (!Input.isDown(1) || !Input.isDown(4))) {
            if (!Input.pressed(64) && !Input.isDown(64) && (!Input.pressed(1) || !Input.pressed(8)) && (!Input.isDown(1) || !Input.isDown(8))) {
               if (!Input.pressed(256) && !Input.isDown(256) && (!Input.pressed(2) || !Input.pressed(4)) && (!Input.isDown(2) || !Input.isDown(4))) {
                  if (!Input.pressed(512) && !Input.isDown(512) && (!Input.pressed(2) || !Input.pressed(8)) && (!Input.isDown(2) || !Input.isDown(8))) {
                     if (!Input.pressed(1) && !Input.isDown(1)) {
                        if (!Input.pressed(2) && !Input.isDown(2)) {
                           if (!Input.pressed(4) && !Input.isDown(4)) {
                              if (!Input.pressed(8) && !Input.isDown(8)) {
                                 // Actions react only to a fresh press, not to a held key: 128
                                 // gives 9, 2048 gives 10 and 1024 gives 11.
                                 if (Input.pressed(128)) {
                                    this.currentAnim = 9;
                                 } else if (Input.pressed(2048)) {
                                    this.currentAnim = 10;
                                 } else if (Input.pressed(1024)) {
                                    this.currentAnim = 11;
                                 } else {
                                    this.currentAnim = 0;
                                 }
                              } else {
                                 this.currentAnim = 4;
                              }
                           } else {
                              this.currentAnim = 3;
                           }
                        } else {
                           this.currentAnim = 2;
                        }
                     } else {
                        this.currentAnim = 1;
                     }
                  } else {
                     this.currentAnim = 8;
                  }
               } else {
                  this.currentAnim = 7;
               }
            } else {
               this.currentAnim = 6;
            }
         } else {
            this.currentAnim = 5;
         }
      } else if (tiltTimer > 0) {
         --tiltTimer;
      } else {
         tiltTimer = 0;
         controlLocked = false;
         tiltDirection = 0;
      }

      // Action 9 is ignored in game state 9.
      if (this.currentAnim == 9 && GameCanvas.gameState == 9) {
         this.currentAnim = 0;
      }

      // Movement is applied on every call, locked or not.
      this.applyPhysics();
   }

   private boolean updateState() {
      // Saturates at Short.MAX_VALUE instead of wrapping.
      if (this.stateTicks < Short.MAX_VALUE) {
         ++this.stateTicks;
      }

      if (this.hitCooldown > 0) {
         --this.hitCooldown;
      }

      this.tickCommon();
      switch(this.state) {
      case 1:
         this.clampPosition();
         this.onDefeated();
         break;
      case 2:
         this.clampPosition();
         if (this.currentAnim != this.lastAnim) {
            this.updateAnimation();
         }
         break;
      case 3:
         Input.pressed(16);
         if (this.petActive) {
            this.pet.follow();
         }

         this.clampPosition();
         if (this.needsReload && specialSprite != null) {
            specialSprite.update();
         } else {
            this.mainSprite.update();
         }

         // Armour overlays 0 and 1 animate only when their level is above 0, showing animation
         // armorBase + level - 1.
         for(int i = 0; i < 2; ++i) {
            if (GameMenu.armorLevels[i] > 0) {
               if (this.subSprites[i].animId != GameMenu.armorBase[i] + GameMenu.armorLevels[i] - 1) {
                  this.subSprites[i].animId = (short)(GameMenu.armorBase[i] + GameMenu.armorLevels[i] - 1);
               }

               this.subSprites[i].update();
            }
         }

         // The shield timer counts down only in state 3; at 0 the shield ends.
         if (itemActive[6] && itemTimers[6] > 0) {
            --itemTimers[6];
            if (itemTimers[6] == 0) {
               usingShield = false;
               itemActive[6] = false;
            }

            if (this.subSprites[SHIELD_SPRITE].animId != GameMenu.armorBase[SHIELD_SPRITE] + GameMenu.skillLevels[3]) {
               this.subSprites[SHIELD_SPRITE].animId = (short)(GameMenu.armorBase[SHIELD_SPRITE] + GameMenu.skillLevels[3]);
            }

            this.subSprites[SHIELD_SPRITE].update();
         }

         switch(this.currentAnim) {
         case 9:
            // The special attack needs at least one charge in stats[5]. The charge is spent when
            // the attack ends (updateAttack).
            if (this.stats[5] > 0) {
               GameCanvas.clearBullets();
               this.setCooldown(attackCooldown);
               this.changeState((byte)4);
            }
         case 10:
         case 11:
            break;
         default:
            short anim = this.currentAnim;
            // Anim 5 rolls into 3 when it finishes and 7 into 4. Going back to 0 from 3 or 4 plays
            // 6 or 8 first, and those fall back to 0 when they finish. Input of 5 just after 3, or
            // 7 just after 4, leaves the running animation alone.
            if ((anim != 5 || this.lastAnim != 3) && (anim != 7 || this.lastAnim != 4)) {
               if (anim == 0 && (this.lastAnim == 3 || this.lastAnim == 4)) {
                  if (this.lastAnim == 3) {
                     this.currentAnim = 6;
                  } else {
                     this.currentAnim = 8;
                  }

                  this.updateAnimation();
               } else {
                  if (anim == 5 && this.isAnimationDone()) {
                     this.currentAnim = 3;
                     this.updateAnimation();
                     break;
                  }

                  if (anim == 7 && this.isAnimationDone()) {
                     this.currentAnim = 4;
                     this.updateAnimation();
                     break;
                  }

                  if ((anim == 6 || anim == 8) && this.isAnimationDone()) {
                     this.currentAnim = 0;
                     this.updateAnimation();
                     break;
                  }

                  if (this.currentAnim != this.lastAnim) {
                     this.updateAnimation();
                  }
               }
            }
         }
         break;
      case 4:
         this.clampPosition();
         this.updateAttack();
         break;
      case 5:
         // The entry animation must finish before play starts.
         if (this.isAnimationDone()) {
            this.changeState((byte)3);
         }
      }

      // Stored last, so the next tick compares against this tick's final animation.
      this.lastAnim = this.currentAnim;
      return true;
   }

   @Override
   public final void onDefeated() {
      this.advanceFrame();
      if (this.stateTicks == 0) {
         this.setFlag(64);
      } else if (this.stateTicks > 0 && this.isAnimationDone()) {
         this.setSprite((short)0, (byte)0);
         GameMenu.enter();
      }

   }

   /**
    * True when the point lies inside the opened gap. With sceneX 192 and an offset of 100, mode 0
    * covers x from 92 to 292. For any other mode it returns false.
    */
   public static boolean isInRange(int x, int y) {
      switch(sceneMode) {
      case 0:
         if (Math.abs(x - sceneX) <= sceneOffset) {
            return true;
         }
         break;
      case 1:
         if (Math.abs(y - sceneY) <= sceneOffset) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final void initUnit() {
      byte character = (byte)this.characterId;
      ShortBox[] newSlots = new ShortBox[3];

      for(byte i = 0; i < 3; ++i) {
         // Column 3 decides every slot together: when it is negative, all three stay empty. Slot i
         // takes its level from column i*2+3, so columns 3, 5 and 7.
         if (GameDataLoader.itemStats[character][3] >= 0) {
            ShortBox slot = new ShortBox();
            slot.value = GameDataLoader.itemStats[character][i * 2 + 3];
            newSlots[i] = slot;
         }
      }

      this.slots = newSlots;
      this.stats = this.getBaseStats(this.phase, this.characterId);
      this.recalcStats();
      attackPercent = skillPercents[GameMenu.skillLevels[1]];
      bonusPercent = skillPercents[GameMenu.skillLevels[0]];
      short maxHp = (short)(skillPercents[GameMenu.skillLevels[2]] * 10 * 20 / 100);
      this.stats[0] = maxHp;
      this.stats[1] = maxHp;
      // A positive amount is a heal capped at max, so HP stays full; this also runs the scale
      // update at the end of damage.
      this.damage(this.stats[1]);

      for(int i = 0; i < this.subSprites.length; ++i) {
         // Index 2 is skipped and existing animators are kept. An unlevelled overlay starts at its
         // base animation.
         if (this.subSprites[i] == null && i != 2) {
            byte baseLevel = GameMenu.armorBase[i];
            int progress;
            if (GameMenu.armorLevels[i] > 0) {
               progress = GameMenu.armorLevels[i] - 1;
            } else {
               progress = 0;
            }

            this.subSprites[i] = SpriteAnimator.create(progress + baseLevel, this);
         }
      }

      specialTimer = 0;
   }

   public final void applyPhysics() {
      this.posX += this.velX;
      // The stage scroll is added on top of the unit's own velocity.
      this.posY += this.velY + GameCanvas.scrollSpeed;
      if (GameCanvas.exitingStage) {
         this.posY -= 16;
      }

      // Once the exiting unit is 50 px above the camera top, the fade starts, and clearing
      // exitingStage makes this fire only once.
      if (this.posY < GameCanvas.cameraY - 50) {
         GameCanvas.exitingStage = false;
         GameMenu.startFade(4, 4);
      }

      this.updateBounds();
   }

   public final void updateAttack() {
      // Finishing the attack spends one charge of stats[5], returns to state 3 and grants a
      // cooldown of attackCooldown ticks.
      this.mainSprite.tick = 0;
      if (this.isAnimationDone()) {
         --this.stats[5];
         this.changeState((byte)3);
         this.setCooldown(attackCooldown);
      }

      this.advanceFrame();
      if (!GameCanvas.attackPaused) {
         // hitCooldown grows by one on each unpaused tick, so hits stay ignored throughout the
         // attack.
         ++this.hitCooldown;
         switch(this.currentAnim) {
         case 9:
         case 10:
         case 11:
            break;
         default:
            if (this.currentAnim != this.lastAnim) {
               // The frame position is saved and restored, so steering during the attack does not
               // restart the animation.
               byte savedSecond = this.animState[1];
               byte savedFirst = this.animState[0];
               this.updateAnimation();
               this.animState[1] = savedSecond;
               this.animState[0] = savedFirst;
            }
         }
      }

   }

   /**
    * Puts the unit into the entry state 5 and takes its starting velocity from the page. It makes
    * sure animState and hitBox exist and reads attackCooldown.
    */
   public final void onEnterStage() {
      GameCanvas.attackPaused = false;
      this.changeState((byte)5);
      this.updateBounds();
      if (GameData.loadedPages[this.pageIndex] != null) {
         this.velX = GameData.loadedPages[this.pageIndex].getDeltaX(this.animType);
         this.velY = GameData.loadedPages[this.pageIndex].getDeltaY(this.animType);
      }

      if (this.animState == null) {
         this.animState = new byte[2];
      }

      if (this.hitBox == null) {
         this.hitBox = new short[4];
      }

      // Bounds are recomputed again now that hitBox is sure to exist.
      this.updateBounds();
      attackCooldown = (short)GameData.loadedPages[GameData.fourthIndex].getFrameCount(0);
   }

   public final boolean isActive() {
      return this.state != 1;
   }

   // The stage is won: the unit stops taking input (state 2) and the level counts as done.
   public final void playVictory() {
      if (!this.levelDone) {
         this.levelDone = true;
         this.changeState((byte)2);
      }
   }

   // Ends the one-shot flashes that render plays, so the hangar preview shows the plain fighter.
   public final void clearSprites() {
      itemFlash = false;
      hurtFlashLeft = false;
      hitFlash = false;
   }

   public final void recalcStats() {
      // Copies base stats 1 to 4 only, so current HP in stats[0] is kept.
      System.arraycopy(this.getBaseStats(this.phase, this.characterId), 1, this.stats, 1, 4);

      for(byte i = 0; i < this.slots.length; ++i) {
         ShortBox slot = this.slots[i];
         // A slot stays empty when the character's column 3 is negative (initUnit).
         if (slot == null) {
            continue;
         }
         // The slot's level selects the bonus row; columns 1 to 4 are added to the matching stats.
         short[] bonus = GameDataLoader.nodeLinksD[slot.value];
         this.stats[1] += bonus[1];
         this.stats[2] += bonus[2];
         this.stats[3] += bonus[3];
         this.stats[4] += bonus[4];
      }

      // Max HP is the upgrade-based value and current HP is kept within it. For example, upgrade
      // level 0 gives 100*10*20/100 = 200, and level 5 gives 400.
      this.stats[1] = (short)(skillPercents[GameMenu.skillLevels[2]] * 10 * 20 / 100);
      if (this.stats[0] > this.stats[1]) {
         this.stats[0] = this.stats[1];
      }
      // The frame counter cycles through three 200-tick phases.
      if (GameMenu.player != null && GameMenu.player.pet != null) {
         if (frameTick < 200) {
            GameMenu.player.pet.setStage((short)0);
         }

         if (frameTick > 200 && frameTick < 400) {
            GameMenu.player.pet.setStage((short)1);
         }

         if (frameTick > 400 && frameTick < 600) {
            GameMenu.player.pet.setStage((short)2);
         }
      }

      // Fighter n shows animation 3n + phase: fighter 1 at tick 250 shows 4.
      if (GameMenu.selectedFighter == 0) {
         if (frameTick < 200) {
            this.stats[2] = 0;
         }

         if (frameTick > 200 && frameTick < 400) {
            this.stats[2] = 1;
         }

         if (frameTick > 400 && frameTick < 600) {
            this.stats[2] = 2;
         }
      }

      if (GameMenu.selectedFighter == 1) {
         if (frameTick < 200) {
            this.stats[2] = 3;
         }

         if (frameTick > 200 && frameTick < 400) {
            this.stats[2] = 4;
         }

         if (frameTick > 400 && frameTick < 600) {
            this.stats[2] = 5;
         }
      }

      if (GameMenu.selectedFighter == 2) {
         if (frameTick < 200) {
            this.stats[2] = 6;
         }

         if (frameTick > 200 && frameTick < 400) {
            this.stats[2] = 7;
         }

         if (frameTick > 400 && frameTick < 600) {
            this.stats[2] = 8;
         }
      }

      // It advances once per call, so the phase depends on how often recalcStats runs.
      ++frameTick;
      if (frameTick >= 600) {
         frameTick = 0;
      }

      // In game state 3 the main sprite mirrors the player's current animation instead of
      // stats[2].
      if (GameCanvas.gameState == 3 && GameCanvas.player != null) {
         this.setSprite(GameCanvas.player.mainSprite.animId, (byte)0);
         this.setSprite(this.stats[3], (byte)1);
      } else {
         this.setSprite(this.stats[2], (byte)0);
         this.setSprite(this.stats[3], (byte)1);
      }
   }

   public final void onTouch() {
      // Touch resumes play only from the halted state 2.
      if (this.state == 2) {
         this.changeState((byte)3);
      }

   }

   public final void onLeaveStage() {
      // Every state but defeated (1) and entering (5) is halted to 2.
      switch(this.state) {
      case 1:
      case 5:
         break;
      default:
         this.changeState((byte)2);
      }

      this.mainSprite.tick = 0;
   }

   /**
    * Applies a picked-up item. Ids 4, 8 and 12 add stock for useItem, 6 starts the shield, 10 and
    * 20 are power-ups, and 22 and 24 switch on the special sprite.
    */
   public final void applyItem(int itemId) {
      switch(itemId) {
      case 4:
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         itemFlash = true;
         ++itemCounts[itemId];
         // The first pickup of each kind marks its caption, and only on normal stages below 8.
         if (!GameMenu.captionShown[2] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[2] = true;
         }
         break;
      case 6:
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         usingShield = true;
         GameCanvas.shieldFrame = 0;
         itemActive[6] = true;
         // 30 ticks plus 20 per skill level: level 0 gives 30 and level 5 gives 130.
         itemTimers[6] = GameMenu.skillLevels[3] * 20 + 30;
         lastItemTimer = itemTimers[6];
         itemTimerTotal = itemTimers[6];
         if (!GameMenu.captionShown[4] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[4] = true;
         }
         break;
      case 8:
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         itemFlash = true;
         ++itemCounts[itemId];
         if (!GameMenu.captionShown[3] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[3] = true;
         }
         break;
      case 10:
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         this.needsReload = false;
         itemFlash = true;
         this.pet.advanceStage();
         // Each power-up raises the main animation until maxLevel is reached. Beyond that, it adds
         // 100 to the player's pendingScore instead.
         if (this.mainSprite.animId < maxLevel) {
            this.setSprite((short)(this.mainSprite.animId + 1), (byte)0);
         } else {
            // The score goes to GameCanvas.player, not to this instance.
            GameCanvas.player.pendingScore += 100;
         }

         if (!GameMenu.captionShown[0] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[0] = true;
         }
         break;
      case 12:
         itemFlash = true;
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         ++itemCounts[12];
         if (!GameMenu.captionShown[5] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[5] = true;
         }
         break;
      case 20:
         SoundManager.soundEffects.playSound(SoundIds.money, 1);
         this.needsReload = false;
         itemFlash = true;
         this.pet.advanceStage();
         if (this.mainSprite.animId < maxLevel) {
            this.setSprite((short)(this.mainSprite.animId + 1), (byte)0);
         } else {
            GameCanvas.player.pendingScore += 100;
         }

         if (!GameMenu.captionShown[0] && GameCanvas.stageId < 8) {
            GameMenu.captionShown[0] = true;
         }
         break;
      case 22:
         // The special sprite is reused if it exists; its page is loaded only when it is created.
         // Each pickup restarts the 150-tick timer.
         if (specialSprite == null) {
            specialSprite = SpriteAnimator.create(26, this);
            GameData.loadPage(specialSprite.spriteIndex);
         } else {
            specialSprite.animId = 26;
         }

         specialTimer = 150;
         break;
      case 24:
         if (specialSprite == null) {
            specialSprite = SpriteAnimator.create(27, this);
            GameData.loadPage(specialSprite.spriteIndex);
         } else {
            specialSprite.animId = 27;
         }

         specialTimer = 150;
      }

   }

   @Override
   public final void updateAnimation() {
      if (this.currentAnim < 9) {
         this.mainSprite.loops = (byte)this.currentAnim;
         this.setAction(actionAnims[this.state][this.currentAnim]);
         this.velX = GameData.loadedPages[this.pageIndex].getDeltaX(this.animType);
         this.velY = GameData.loadedPages[this.pageIndex].getDeltaY(this.animType);
      } else {
         this.setAction(actionAnims[this.state][0]);
      }

   }
}
