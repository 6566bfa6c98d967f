/*
 * Sets gold, a skill level, a wing plane, a medal, an achievement, a ranked score and an item
 * count, then exits through the main menu so they are saved. forget resets those values in memory,
 * and loadAll must restore each one. After clearAll, the same reset and load must leave gold and
 * the wing at their reset values.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SaveData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the menu's exit saves comes back when the app starts again (simulated here as the
 * program's start does it: the values in memory reset, then SaveData.loadAll); clearAll wipes it.
 */
public class SavingTest extends AppHost {

	/**
	 * Resets every saved value the test checks, including a nine-entry rank table, so a passing
	 * load cannot come from memory.
	 */
	private static void forget() {
		GameCanvas.gold = 0;
		GameMenu.skillLevels[2] = 0;
		GameMenu.wingOwned[1] = false;
		GameCanvas.levelMedals[0][1] = false;
		GameMenu.achievementUnlocked[2][1] = false;
		GameCanvas.rankIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
		GameCanvas.rankScores = new int[] {100000, 90000, 70000, 50000, 30000, 10000, 5000, 1000, 0};
		BattleUnit.itemCounts[4] = 0;
	}

	@Test
	public void progressSurvivesARestart() throws Exception {
		Menus.toMainMenu();
		GameCanvas.gold = 12345;
		GameMenu.skillLevels[2] = 3;
		GameMenu.wingOwned[1] = true;
		GameCanvas.levelMedals[0][1] = true;
		GameMenu.achievementUnlocked[2][1] = true;
		GameCanvas.submitScore(60000);
		BattleUnit.itemCounts[4] = 7;
		// The first tap only highlights entry 6, which is object 4 + 6; the second runs it.
		MenuHost.tapObject(0, 4 + 6);                      // Exit saves, then asks
		MenuHost.tapObject(0, 4 + 6);
		run(1000);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		forget();
		SaveData.loadAll();
		assertEquals(12345, GameCanvas.gold);
		assertEquals(3, GameMenu.skillLevels[2]);
		assertTrue(GameMenu.wingOwned[1]);
		assertTrue(GameCanvas.levelMedals[0][1]);
		assertTrue(GameMenu.achievementUnlocked[2][1]);
		// 60000 sits at index 3, below 70000 and above 50000 in forget's order; id 8 moves there
		// and ids 3 to 7 shift one place down.
		assertArrayEquals(new int[] {0, 1, 2, 8, 3, 4, 5, 6, 7}, GameCanvas.rankIds);
		assertEquals(60000, GameCanvas.rankScores[3]);
		assertEquals(7, BattleUnit.itemCounts[4]);

		SaveData.clearAll();
		forget();
		SaveData.loadAll();
		assertEquals(0, GameCanvas.gold);
		assertFalse(GameMenu.wingOwned[1]);
	}
}
