package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.yc.framework.plugin.cz.CzPlugin;

import org.junit.Test;

import app.reward.RewardState;

/** Item packs and wing planes for gold; a coin pack goes to billing, which answers unpaid. */
public class ShopTest extends AppHost {

	private static void buy(int item) throws InterruptedException {
		MenuHost.tapObject(7, 6 + item);
		MenuHost.tapObject(7, 6 + item);
		assertTrue("purchase dialog", runUntil(() -> GameMenu.screen == 13, 5000));
		MenuHost.tapObject(13, 2);
	}

	@Test
	public void packsAndPlanesForGoldCoinPacksThroughBilling() throws Exception {
		Menus.toMainMenu();
		Menus.fromFighterSelect(14, 7);

		GameCanvas.gold = 13000;
		int bombs = BattleUnit.itemCounts[8];
		buy(3);
		assertEquals(bombs + 3, BattleUnit.itemCounts[8]);
		assertEquals(10000, GameCanvas.gold);
		assertTrue(runUntil(() -> GameMenu.screen == 7, 5000));
		buy(6);
		assertTrue(GameMenu.wingOwned[0]);
		assertEquals(0, GameCanvas.gold);

		buy(0);                                         // a coin pack: billing answers unpaid
		run(2000);
		assertEquals(0, GameCanvas.gold);
		assertEquals(0, RewardState.state);
		CzPlugin.setPaidForTest(true);                  // a paid answer grants the pack's 10000 gold
		MenuHost.tapObject(13, 2);
		assertTrue("paid pack", runUntil(() -> GameCanvas.gold == 10000, 5000));
		CzPlugin.setPaidForTest(false);

		MenuHost.tapObject(13, 3);                         // back to fighter select, into stage 1
		MenuHost.tapObject(7, 15);
		assertTrue(runUntil(() -> GameMenu.screen == 3 && !GameMenu.fadeActive, 15000));
		BattleUnit.tutorialDone = true;                 // the tutorial is TutorialTest's
		MenuHost.tapObject(3, 7);
		MenuHost.tapObject(3, 16);
		assertTrue("stage 1 plays", runUntil(() -> GameCanvas.gameState == 3 && !GameMenu.fadeActive, 30000));
		GameCanvas.player.stats[0] = (short) (GameCanvas.player.stats[1] * 30 / 100);   // badly hit
		assertTrue("the offer", runUntil(() -> BattleUnit.offerShown, 30000));
		bombs = BattleUnit.itemCounts[8];
		MenuHost.tapObject(19, 1);                         // the offer pack: billing answers unpaid
		assertEquals(bombs, BattleUnit.itemCounts[8]);
		assertEquals(10000, GameCanvas.gold);
		assertTrue(BattleUnit.offerShown);
	}
}
