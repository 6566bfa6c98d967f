/*
 * Plays the first stage after the tutorial. A leftward drag must move the fighter, then bullets
 * are awaited from the fighter, its pet and an enemy, found through anyBullet. The fighter is
 * dragged under a living ShooterMonster until a kill counts, then left still while the pet's x is
 * checked, and a HUD pixel is read.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.classic.game.core.ActorController;
import com.classic.game.core.BattleUnit;
import com.classic.game.core.Bullet;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.ShooterMonster;

import java.util.function.Predicate;

import org.junit.Test;

/** The fighter is dragged and fires, the wingman follows (and rests with it) and fires, enemies shoot and die. */
public class PlayTest extends StageWalk {

	/**
	 * Null slots in the bullet array are skipped; returns true on the first match.
	 */
	private static boolean anyBullet(Predicate<Bullet> which) {
		for (Bullet bullet : GameCanvas.bullets) {
			if (bullet != null && which.test(bullet)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aStagePlays() throws Exception {
		toFirstStage();
		passTutorial();
		BattleUnit player = GameCanvas.player;
		int x = player.posX;
		touch(MotionEvent.ACTION_DOWN, 192, 500);
		for (int i = 1; i <= 4; i++) {
			run(50);
			// Four moves of 5 units take the finger from x 192 to 172, where it lifts.
			touch(MotionEvent.ACTION_MOVE, 192 - 5 * i, 500);
		}
		touch(MotionEvent.ACTION_UP, 172, 500);
		assertTrue("the drag moves the fighter left", player.posX < x);
		assertTrue("it fires", runUntil(() -> anyBullet(b -> b.owner == player), 10000));
		assertTrue("the wingman fires", runUntil(() -> anyBullet(b -> b.owner == player.pet), 10000));
		assertTrue("and follows", Math.abs(player.pet.posX - player.posX) < 40);
		assertTrue("enemies shoot", runUntil(() -> anyBullet(b -> !b.fromPlayer), 30000));
		for (int t = 0; t < 30 && GameCanvas.levelKills == 0; t++) {     // line up under a living enemy
			for (ActorController actor : GameCanvas.actors) {
				// Only the first enemy that fits is chased on each pass, then the loop waits a
				// second.
				if (actor instanceof ShooterMonster && actor.state != 1 && actor.isFlagSet(4096)) {
					int dx = actor.posX - player.posX;
					// The finger goes halfway, then the full dx right of 192; for example, dx 40
					// ends it at 232.
					touch(MotionEvent.ACTION_DOWN, 192, 500);
					run(50);
					touch(MotionEvent.ACTION_MOVE, 192 + dx / 2, 500);
					run(50);
					touch(MotionEvent.ACTION_MOVE, 192 + dx, 500);
					touch(MotionEvent.ACTION_UP, 192 + dx, 500);
					break;
				}
			}
			run(1000);
		}
		assertTrue("kills score", runUntil(() -> GameCanvas.levelKills > 0 && GameCanvas.levelScore > 0, 20000));
		// A second with no touch lets the pet catch up before its x is checked ten times.
		run(1000);
		for (int i = 0; i < 10; i++) {
			run(50);
			assertEquals("the wingman rests on the still fighter", player.posX, player.pet.posX);
		}
		int shown = screen().getRGB(20, 12);
		assertTrue("the HUD's health bar is red", (shown >> 16 & 255) > 150 && (shown & 255) < 100);
	}
}
