package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;

/**
 * Skill levels bought with gold at rising costs, the shortage dialog, the 10000-gold full
 * upgrade; a full upgrade cancelled leaves the shop's purchases as they are.
 */
public class UpgradesTest extends AppHost {

	@Test
	public void skillsAreBoughtWithGold() throws Exception {
		Menus.toMainMenu();
		Menus.fromFighterSelect(13, 4);

		GameCanvas.gold = 3000;
		MenuHost.tapObject(4, 11);                         // Up on skill 0: 1000, then 2000
		MenuHost.tapObject(4, 11);
		assertEquals(2, GameMenu.skillLevels[0]);
		assertEquals(0, GameCanvas.gold);
		MenuHost.tapObject(4, 11);                         // 3000 wanted: the shortage dialog
		assertEquals(2, GameMenu.skillLevels[0]);
		assertTrue("shortage dialog", runUntil(() -> GameMenu.screen == 13, 5000));
		MenuHost.tapObject(13, 3);
		assertTrue(runUntil(() -> GameMenu.screen == 4, 5000));

		GameCanvas.gold = 10000;
		MenuHost.tapObject(4, 7);                          // select skill 1, open its page
		MenuHost.tapObject(4, 17);
		assertTrue("skill page", runUntil(() -> GameMenu.screen == 5 && !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(5, 6);                          // the full upgrade, cancelled
		assertTrue(runUntil(() -> GameMenu.screen == 13, 5000));
		MenuHost.tapObject(13, 3);
		assertTrue(runUntil(() -> GameMenu.screen == 5, 5000));
		MenuHost.tapObject(5, 7);                          // upgrades, its shop, three bombs
		assertTrue(runUntil(() -> GameMenu.screen == 4 && !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(4, 16);
		assertTrue("shop", runUntil(() -> GameMenu.screen == 7 && !GameMenu.fadeActive, 15000));
		int bombs = BattleUnit.itemCounts[8];
		MenuHost.tapObject(7, 9);
		MenuHost.tapObject(7, 9);
		assertTrue(runUntil(() -> GameMenu.screen == 13, 5000));
		MenuHost.tapObject(13, 2);
		assertEquals(bombs + 3, BattleUnit.itemCounts[8]);
		assertTrue("no full upgrade", GameMenu.skillLevels[1] < 5);
		assertEquals(7000, GameCanvas.gold);

		GameCanvas.gold = 10000;
		MenuHost.tapObject(7, 15);                         // back to upgrades, skill 1's page again
		assertTrue(runUntil(() -> GameMenu.screen == 4 && !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(4, 17);
		assertTrue("skill page", runUntil(() -> GameMenu.screen == 5 && !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(5, 6);
		assertTrue(runUntil(() -> GameMenu.screen == 13, 5000));
		MenuHost.tapObject(13, 2);
		assertEquals(5, GameMenu.skillLevels[1]);
		assertEquals(0, GameCanvas.gold);
	}
}
