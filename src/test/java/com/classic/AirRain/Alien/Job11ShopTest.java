package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.yc.framework.plugin.cz.CzPlugin;

import org.junit.Test;

import app.reward.RewardState;

/** Job 11: item packs and wing planes for gold; a coin pack goes to billing, which answers unpaid. */
public class Job11ShopTest extends AppHost {

	private static void buy(int item) throws InterruptedException {
		Menus.tapObject(7, 6 + item);
		Menus.tapObject(7, 6 + item);
		assertTrue("purchase dialog", runUntil(() -> GameMenu.screen == 13, 5000));
		Menus.tapObject(13, 2);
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
		Menus.tapObject(13, 2);
		assertTrue("paid pack", runUntil(() -> GameCanvas.gold == 10000, 5000));
	}
}
