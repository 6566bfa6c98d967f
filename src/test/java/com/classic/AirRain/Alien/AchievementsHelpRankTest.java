/*
 * Opens the achievements, help and rank screens from the main menu in turn, going back after each.
 * The totals set first must unlock only the thresholds they reach. The rank check grabs the screen
 * and counts pixels of one colour inside the fourth row's bounds.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.LevelData;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Achievements granted on opening by their thresholds, help pages, the rank table with the player's row. */
public class AchievementsHelpRankTest extends AppHost {

	/**
	 * Object 6 of each screen's layer acts as its back button. Waiting for the fade to end keeps
	 * the next double tap from landing mid-transition.
	 */
	private static void back(int layer) throws InterruptedException {
		MenuHost.tapObject(layer, 6);
		assertTrue("main menu", runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 0
				&& !GameMenu.fadeActive, 15000));
	}

	@Test
	public void achievementsHelpPagesAndRank() throws Exception {
		Menus.toMainMenu();
		// Set before the screen opens, so the unlock check sees these totals.
		GameCanvas.totalCoins = 50000;
		GameCanvas.lifetimeScore = 10000;
		Menus.openFromMainMenu(4, 14);
		boolean[] golds = GameMenu.achievementUnlocked[1];
		assertTrue(golds[0] && golds[1] && !golds[2]);  // 10k and 50k gold, not 100k
		assertTrue(golds[3] && !golds[4]);              // score 10k, not 50k
		assertFalse(GameMenu.achievementUnlocked[2][0]);
		MenuHost.tapObject(14, 7);
		assertEquals(1, GameMenu.achievementPage);
		back(14);

		Menus.openFromMainMenu(2, 15);
		// Two taps on the next button still leave page 1, the last of two pages.
		MenuHost.tapObject(15, 8);
		MenuHost.tapObject(15, 8);
		assertEquals("two help pages", 1, GameMenu.helpPage);
		MenuHost.tapObject(15, 9);
		assertEquals(0, GameMenu.helpPage);
		back(15);

		GameCanvas.submitScore(60000);
		Menus.openFromMainMenu(3, 16);
		short[] row = LevelData.getBounds(16, 16 + 3);  // fourth row: "ME", drawn in its own colour
		BufferedImage screen = screen();
		int me = 0;
		// Scans every pixel of the row's rectangle, with alpha masked off before comparing; one
		// match is enough.
		for (int y = row[1]; y < row[1] + row[3]; y++) {
			for (int x = row[0]; x < row[0] + row[2]; x++) {
				me += (screen.getRGB(x, y) & 0xFFFFFF) == 15156268 ? 1 : 0;
			}
		}
		assertTrue("the player's row", me > 0);
	}
}
