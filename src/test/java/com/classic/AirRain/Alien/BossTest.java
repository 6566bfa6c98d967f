/*
 * Picks the boss entry from the main menu, checks that the page of the boss preview sprite is
 * loaded, and starts the boss stage from fighter select. It waits for a real hit on the boss, then
 * passes the negated remaining stats[0] to damage so the stage ends, and checks a boss medal.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.ActorController;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameData;
import com.classic.game.core.GameMenu;
import com.classic.game.core.PathMonster;

import org.junit.Test;

/** Boss select with its preview, the boss stage, and the boss medals at its end. */
public class BossTest extends StageWalk {

	@Test
	public void theFirstBossIsFoughtAndGivesMedals() throws Exception {
		toMainMenu();
		choose(1);
		assertTrue("boss select", runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 2, 10000));
		assertNotNull("the boss preview's page", GameData.loadedPages[GameMenu.bossSpriteIds[0]]);
		runUntil(() -> !GameMenu.fadeActive, 10000);
		tap(317, 602);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		startFromFighterSelect();
		assertEquals(8, GameCanvas.stageId);
		ActorController boss = null;
		// Keeps the last PathMonster in the actor list as the boss.
		for (ActorController actor : GameCanvas.actors) {
			if (actor instanceof PathMonster) {
				boss = actor;
			}
		}
		assertNotNull(boss);
		ActorController fought = boss;
		// stats[0] dropping below stats[1] shows that play reached the boss before the shortcut.
		assertTrue("the boss is hit", runUntil(() -> fought.stats[0] < fought.stats[1], 60000));
		fought.damage(-fought.stats[0]);
		assertTrue("the stage ends", runUntil(() -> GameCanvas.gameState == 4, 60000));
		assertTrue(GameMenu.bossStars[0][0] || GameMenu.bossStars[0][2]);
	}
}
