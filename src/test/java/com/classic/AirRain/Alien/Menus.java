package com.classic.AirRain.Alien;

import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SignInReward;

/** Taps a new player makes to reach the menus of the tests (button places from the UI layout, MenuHost). */
final class Menus {

	/** Skips the intro, taps the title, takes the day's sign-in reward and closes the sign-in screen. */
	static void toMainMenu() throws InterruptedException {
		AppHost.tap(344, 622);
		AppHost.run(1500);
		AppHost.tap(192, 570);
		assertTrue("sign-in", AppHost.runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 8
				&& !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(6, 11 + SignInReward.dayIndex);
		AppHost.tap(192, 320);
		MenuHost.tapObject(6, 25);
		assertTrue("main menu", AppHost.runUntil(() -> GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
	}

	/** From the main menu: a menu button tapped twice, until the menu screen opens. */
	static void openFromMainMenu(int index, int screen) throws InterruptedException {
		MenuHost.choose(index);
		assertTrue("screen " + screen, AppHost.runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == screen
				&& !GameMenu.fadeActive, 15000));
	}

	/** Main menu, Start, the first stage slot, then the fighter select button at (3, object). */
	static void fromFighterSelect(int object, int screen) throws InterruptedException {
		openFromMainMenu(0, 1);
		MenuHost.tapObject(1, 6);
		assertTrue("fighter select", AppHost.runUntil(() -> GameMenu.screen == 3 && !GameMenu.fadeActive, 15000));
		MenuHost.tapObject(3, object);
		assertTrue("screen " + screen, AppHost.runUntil(() -> GameMenu.screen == screen && !GameMenu.fadeActive, 15000));
	}
}
