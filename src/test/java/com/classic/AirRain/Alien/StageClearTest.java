package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SaveData;

import org.junit.Test;

/**
 * A played stage that ends (its exit flown at once instead of after minutes) opens the
 * result screen, which counts kills and coins, records the stars, spins the prize reel once, and
 * unlocks and starts the next stage, having saved.
 */
public class StageClearTest extends AppHost {

	@Test
	public void clearedStageCountsAwardsAndUnlocksTheNext() throws Exception {
		Menus.toMainMenu();
		Menus.fromFighterSelect(7, 3);                  // F1 stays on fighter select
		BattleUnit.tutorialDone = true;                 // the tutorial is TutorialTest's
		MenuHost.tapObject(3, 16);
		assertTrue("stage 1 plays", runUntil(() -> GameCanvas.gameState == 3 && !GameMenu.fadeActive, 30000));
		run(3000);
		assertFalse(GameMenu.stageUnlocked[1]);
		GameCanvas.exitingStage = true;
		assertTrue("result screen", runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 10
				&& !GameMenu.fadeActive, 20000));
		assertEquals(GameCanvas.levelKills, GameCanvas.totalKills);
		assertEquals(GameCanvas.levelCoins, GameCanvas.lastCoins);
		assertEquals("full health star", GameCanvas.player.stats[0] == GameCanvas.player.stats[1],
				GameCanvas.levelMedals[0][2]);
		for (int i = 0; i < 3; i++) {
			assertEquals(GameCanvas.newLevelMedals[0][i], GameCanvas.levelMedals[0][i]);
		}

		int gold = GameCanvas.gold;
		int items = BattleUnit.itemCounts[4] + BattleUnit.itemCounts[8] + BattleUnit.itemCounts[12];
		MenuHost.tapObject(10, 10);                        // the prize reel
		int prize = GameCanvas.gold - gold + BattleUnit.itemCounts[4] + BattleUnit.itemCounts[8]
				+ BattleUnit.itemCounts[12] - items;
		assertTrue("a prize", prize > 0);
		assertTrue("reel stops, the prize is said", runUntil(() -> GameMenu.reelStopped && GameCanvas.messageType == 1, 20000));
		gold = GameCanvas.gold;
		MenuHost.tapObject(10, 10);                        // closes the notice; the reel runs once only
		MenuHost.tapObject(10, 10);
		assertEquals(gold, GameCanvas.gold);

		MenuHost.tapObject(10, 15);
		assertTrue(GameMenu.stageUnlocked[1]);
		GameMenu.stageUnlocked[1] = false;
		SaveData.load(SaveData.SCORE);
		assertTrue("saved", GameMenu.stageUnlocked[1]);
		assertTrue("next stage", runUntil(() -> GameCanvas.stageId == 1 && GameCanvas.gameState == 3, 30000));
	}
}
