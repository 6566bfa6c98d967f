package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;

/** A first tap on a main menu button highlights it, a second opens its screen. */
public class MainMenuTest extends MenuHost {

	@Test
	public void firstTapHighlightsSecondConfirms() throws Exception {
		toMainMenu();
		tapObject(0, 6);
		assertEquals(2, GameCanvas.menuIndex);
		run(1000);
		assertEquals(1, GameCanvas.gameState);
		// the highlight frame moved from the first button to the third
		assertEquals(0xffffff00, screen().getRGB(192, 288));
		tapObject(0, 6);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 15 && !GameMenu.fadeActive, 15000));
		assertEquals(1, GameCanvas.menuDepth);
	}
}
