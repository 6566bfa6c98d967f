package com.classic.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * One shot of a BulletData pattern, kept in GameCanvas.bullets[slot]. Positions and bounds are in
 * world coordinates. State 1 is flying and 2 plays the hit animation; GameCanvas.updateBullets
 * drives both.
 */
public final class Bullet {
    public short x;
    public short y;
    /**
     * Frames before launch. Until then the shot only rides the scroll and is neither drawn nor
     * tested for hits.
     */
    public short delay;
    public short age;
    public boolean convertOnEnd;
    /**
     * {left, top, right, bottom}: spanX and spanY on each side of the position.
     */
    public short[] bounds;
    public byte state;
    public boolean fromPlayer;
    public ActorController owner;
    public Page animation;
    public short currentAnim;
    public short flyAnim;
    public short hitAnim;
    public short damage;
    public short offsetX;
    public short offsetY;
    public short spanX;
    public short spanY;
    /**
     * Option bits: 1 plays flyAnim - 1 as an intro, 2 pierces (flies on after a hit), 16 never
     * expires at the end of its animation.
     */
    public short options;
    public short childPattern;
    public short slot;
    /**
     * 0 straight, 1 homing on the player, 5 aimed at (targetX, targetY), 6 straight from the
     * screen centre.
     */
    public short moveType;
    public short speedX;
    public short speedY;
    public short speed;
    public boolean homing;
    /**
     * 1 when the shot starts above the player, 2 below. Homing stops once it crosses the player's
     * line.
     */
    public byte homingSide;
    public int homingTime;
    /**
     * targetX is in world and targetY in screen coordinates.
     */
    public int targetX;
    public int targetY;
    public boolean option1;
    public boolean option2;
    public boolean option4;
    public boolean option8;
    public boolean option16;
    public boolean option32;
    /**
     * Frame counter {frame, tick} of currentAnim.
     */
    public byte[] frame;
    private boolean looped;

    /**
     * Fires pattern from the owner's position.
     */
    public static void firePattern(ActorController owner, short pattern, boolean fromPlayer) {
        firePattern(owner, pattern, fromPlayer, owner.posX, owner.posY);
    }

    /**
     * One bullet is made per shot row of the pattern, with the row's base damage plus the owner's
     * stats[4]. Player bullets fill slots from 499 down and enemy bullets from 299 down. With no
     * free slot the bullet's slot is -1.
     */
    public static void firePattern(ActorController owner, short patternId, boolean fromPlayer, int originX, int originY) {
        short[][] pattern = BulletData.patterns[patternId];
        for (short shotIndex = 0; shotIndex < pattern.length; shotIndex++) {
            short[] shot = pattern[shotIndex];
            Bullet child = new Bullet();
            child.owner = owner;
            child.fromPlayer = fromPlayer;
            child.animation = GameData.loadedPages[shot[1]];
            child.damage = (short) (shot[3] + owner.stats[4]);
            child.flyAnim = shot[2];
            child.hitAnim = shot[6];
            child.delay = shot[12];
            child.offsetX = shot[9];
            child.offsetY = shot[10];
            child.spanX = shot[7];
            child.spanY = shot[8];
            child.options = shot[11];
            child.childPattern = shot[13];
            child.currentAnim = (child.options & 1) == 0 ? child.flyAnim : (short) (child.flyAnim - 1);
            child.option32 = (shot[11] & 0x20) != 0;
            child.option16 = (shot[11] & 0x10) != 0;
            child.option8 = (shot[11] & 8) != 0;
            child.option4 = (shot[11] & 4) != 0;
            child.option2 = (shot[11] & 2) != 0;
            child.option1 = (shot[11] & 1) != 0;
            child.state = 1;
            child.frame = new byte[2];
            child.slot = (short) GameCanvas.addBullet(child, fromPlayer ? 499 : 299);
            child.moveType = shot[0];
            switch (shot[0]) {
                case 0:
                    child.x = (short) (child.offsetX + originX);
                    child.y = (short) (child.offsetY + originY);
                    child.speedX = (short) GraphicsUtil.scaledCos(shot[5], shot[4]);
                    child.speedY = (short) GraphicsUtil.scaledSin(shot[5], shot[4]);
                    // Adding scrollSpeed makes the velocity relative to the scrolling screen.
                    child.speedY += GameCanvas.scrollSpeed;
                    break;
                case 1:
                    child.x = (short) (child.offsetX + originX);
                    child.y = (short) (child.offsetY + originY);
                    child.speedX = shot[5];
                    child.speedY = shot[5];
                    child.speed = shot[5];
                    child.homing = true;
                    if (child.y > GameCanvas.player.posY) {
                        child.homingSide = 2;
                    } else {
                        child.homingSide = 1;
                    }
                    child.homingTime = 20;
                    break;
                case 5: {
                    child.x = (short) (child.offsetX + originX);
                    child.y = (short) (child.offsetY + originY);
                    child.speedX = (short) GraphicsUtil.scaledCos(shot[5], shot[4]);
                    child.speedY = (short) GraphicsUtil.scaledSin(shot[5], shot[4]);
                    child.speedY += GameCanvas.scrollSpeed;
                    child.speed = shot[5];
                    child.homing = true;
                    // The preview unit's shots aim 500 px above their start. Others aim at the
                    // nearest targetable actor in the draw list within 640 px, falling back to
                    // 640 px straight up.
                    if (owner == GameMenu.player) {
                        child.targetX = child.x;
                        child.targetY = child.y - GameCanvas.cameraY - 500;
                        break;
                    }
                    // aim at the nearest targetable actor
                    int nearest = 640;
                    int drawIndex = GameCanvas.drawCount - 1;
                    while (drawIndex >= 0) {
                        ActorController target = GameCanvas.actors[GameCanvas.drawList[drawIndex]];
                        int distance;
                        if (target.isTargetable(1) && GameCanvas.gameState != 11) {
                            int dx = Math.abs(child.x - target.posX);
                            int dy = Math.abs(child.y - target.posY);
                            distance = (int) Math.sqrt(dx * dx + dy * dy);
                            if (distance < nearest) {
                                child.targetX = target.posX;
                                child.targetY = target.posY - GameCanvas.cameraY;
                            } else {
                                distance = nearest;
                            }
                        } else {
                            if (child.targetX == 0 && child.targetY == 0) {
                                child.targetX = child.x;
                                child.targetY = child.y - GameCanvas.cameraY - 640;
                            }
                            distance = nearest;
                        }
                        drawIndex--;
                        nearest = distance;
                    }
                    // With at most one drawn actor the target is always straight up.
                    if (GameCanvas.drawCount <= 1) {
                        child.targetX = child.x;
                        child.targetY = child.y - GameCanvas.cameraY - 640;
                    }
                    break;
                }
                case 6:
                    child.x = (short) (child.offsetX + GameCanvas.cameraX + 192);
                    child.y = (short) (child.offsetY + GameCanvas.cameraY + 320);
                    child.speedX = (short) GraphicsUtil.scaledCos(shot[5], shot[4]);
                    child.speedY = (short) GraphicsUtil.scaledSin(shot[5], shot[4]);
                    child.speedY += GameCanvas.scrollSpeed;
                    break;
                default:
                    break;
            }
            child.bounds = new short[4];
            child.update();
        }
    }

    public final boolean hasFlag(int option) {
        return (options & option) != 0;
    }

    /**
     * Steers homing shots, then recomputes bounds. Type 1 turns toward the player while
     * homingTime lasts and until it crosses the player's line; type 5 heads for its target until
     * it is within one step of it.
     */
    public final void update() {
        if (homing) {
            int dx;
            int dy;
            if (moveType == 1) {
                dx = GameCanvas.player.posX - x;
                dy = GameCanvas.player.posY - y;
                if (homingTime <= 0 || (homingSide == 1 ? dy < 0 : dy > 0)) {
                    homing = false;
                }
            } else {
                dx = targetX - x;
                dy = targetY + GameCanvas.cameraY - y;
                if (Math.abs(dx) + Math.abs(dy) <= speed) {
                    homing = false;
                }
            }
            if (homing) {
                int angle = GraphicsUtil.atan2Degrees(dx, dy);
                speedX = (short) GraphicsUtil.scaledCos(speed, angle);
                speedY = (short) GraphicsUtil.scaledSin(speed, angle);
            }
        }
        bounds[0] = (short) (x - spanX);
        bounds[1] = (short) (y - spanY);
        bounds[2] = (short) (x + spanX);
        bounds[3] = (short) (y + spanY);
    }

    /**
     * Counts down the homing time.
     */
    public final void advance() {
        if (homingTime > 0) {
            homingTime--;
        }
    }

    /**
     * Moves by the speed, then tests for a hit: enemy shots against the living player, player
     * shots against targetable actors in the draw list. A hit deals damage and starts the hit
     * animation (state 2). The player's shield takes the hit without damage.
     */
    public final void move() {
        x += speedX;
        y += speedY;
        update();
        if (fromPlayer) {
            for (int i = GameCanvas.drawCount - 1; i >= 0; i--) {
                ActorController target = GameCanvas.actors[GameCanvas.drawList[i]];
                if (target.isTargetable(1) && overlaps(target.hitBox)) {
                    hit(target);
                    return;
                }
            }
        } else if (GameCanvas.player.isTargetable(0) && overlaps(GameCanvas.player.hitBox)) {
            if (BattleUnit.usingShield) {
                setAnimation(hitAnim);
                state = 2;
            } else {
                hit(GameCanvas.player);
            }
        }
    }

    private boolean overlaps(short[] box) {
        return bounds[0] <= box[2] && box[0] <= bounds[2] && bounds[1] <= box[3] && box[1] <= bounds[3];
    }

    private void hit(ActorController target) {
        byte before = target.state;
        target.damage(-damage);
        if (fromPlayer && before != 1 && target.state == 1) {
            GameCanvas.levelKills++;
        }
        setAnimation(hitAnim);
        state = 2;
    }

    /**
     * Advances the frame counter; wrapping back to 0,0 ends the animation.
     */
    public final void animate() {
        animation.advance(currentAnim, frame);
        if (frame[0] == 0 && frame[1] == 0) {
            looped = true;
        }
    }

    public final boolean animationDone() {
        return looped;
    }

    public final void setAnimation(short anim) {
        currentAnim = anim;
        frame[0] = 0;
        frame[1] = 0;
        looped = false;
    }

    public final void destroy() {
        GameCanvas.removeBullet(slot);
    }

    public final void draw(Graphics g) {
        if (delay <= 0) {
            animation.drawFrame(g, currentAnim, frame[0], x - GameCanvas.cameraX, y - GameCanvas.cameraY, false);
        }
    }
}
