package com.classic.AirRain.Alien;

import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.LevelData;

/**
 * The way a new player goes from the start: skips the intro, taps the title, claims the day's
 * sign-in reward, closes the sign-in screen and reaches the main menu; from there into the first
 * stage. Taps go to the middle of the layout's objects.
 */
abstract class MenuHost extends AppHost {

	/** A tap on the middle of object obj of layout layer. */
	protected static void tapObject(int layer, int obj) throws InterruptedException {
		short[] r = LevelData.getBounds(layer, obj);
		tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** A first tap highlights main menu button i, a second confirms it. */
	protected static void choose(int i) throws InterruptedException {
		tapObject(0, i + 4);
		tapObject(0, i + 4);
	}

	protected static void toMainMenu() throws InterruptedException {
		tap(344, 622);
		assertTrue(runUntil(() -> GameCanvas.introSkipped && GameCanvas.introTitlePhase == 1, 15000));
		tap(192, 570);
		assertTrue(runUntil(() -> GameCanvas.menuMode == 8 && !GameMenu.fadeActive, 15000));
		tap(62, 200);
		assertTrue(runUntil(() -> GameCanvas.messageType == 1, 5000));
		tap(192, 320);
		assertTrue(runUntil(() -> GameCanvas.messageType != 1, 5000));
		tap(317, 542);
		assertTrue(runUntil(() -> GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
	}

	/**
	 * From the main menu: start, the first stage, the first fighter, until the stage plays; as a
	 * player who has been through the tutorial (TutorialTest's).
	 */
	protected static void toPlay() throws InterruptedException {
		BattleUnit.tutorialDone = true;
		choose(0);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 1 && !GameMenu.fadeActive, 15000));
		tapObject(1, 6);
		assertTrue(runUntil(() -> GameMenu.screen == 3 && !GameMenu.fadeActive, 15000));
		tapObject(3, 7);
		tapObject(3, 16);
		assertTrue(runUntil(() -> GameCanvas.gameState == 3 && !GameMenu.fadeActive, 30000));
	}
}
