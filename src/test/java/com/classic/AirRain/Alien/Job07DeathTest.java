package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;

/** Job 7: death opens the revive offer; gold revives, giving up goes to the stage select. */
public class Job07DeathTest extends StageWalk {

	/** A deadly hit in play (the stage's script holds HP at 1 while it runs; its choice waits for fire). */
	private void die() throws InterruptedException {
		for (int t = 0; t < 60 && !(GameCanvas.gameState == 11 && GameMenu.screen == 12); t++) {
			if (GameCanvas.gameState == 13) {
				key("DPAD_CENTER");
			} else if (GameCanvas.gameState == 3 && GameCanvas.player.state != 1) {
				GameCanvas.player.damage(-GameCanvas.player.stats[1]);
			}
			run(500);
		}
		assertTrue("the revive offer: state " + GameCanvas.gameState + " screen " + GameMenu.screen + " player "
				+ GameCanvas.player.state + " hp " + GameCanvas.player.stats[0] + " cooldown " + GameCanvas.player.hitCooldown,
				GameCanvas.gameState == 11 && GameMenu.screen == 12);
	}

	@Test
	public void giveUpThenReviveForGold() throws Exception {
		toStageSelect();
		tap(107, 210);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		BattleUnit.tutorialDone = true;                 // the tutorial is job 19's
		startFromFighterSelect();
		die();
		tap(267, 425);
		assertTrue("giving up leads to the stage select", runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 1, 20000));
		tap(107, 210);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		startFromFighterSelect();
		die();
		GameCanvas.gold = 10000;
		tap(117, 425);
		assertTrue("revived", runUntil(() -> GameCanvas.gameState == 3, 20000));
		assertEquals(7000, GameCanvas.gold);
		assertEquals(GameCanvas.player.stats[1], GameCanvas.player.stats[0]);
	}
}
