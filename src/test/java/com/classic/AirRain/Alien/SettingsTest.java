/*
 * Waits for the menu music on the main menu, opens settings (entry 5, screen 17) and taps the
 * music switch, object 2, which must clear soundEnabled and stop the player at once. After leaving
 * through object 4 and a further second on the main menu, the music must still be silent. A second
 * tap on the switch restores both.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.engine.sound.SoundManager;

import org.junit.Test;

/** The settings' music switch turns the menu music off, silent on the next screen, and on again. */
public class SettingsTest extends MenuHost {

	@Test
	public void musicOffStaysOffOnNextScreenAndComesBack() throws Exception {
		toMainMenu();
		assertTrue(runUntil(() -> SoundManager.menuPlayer != null && SoundManager.menuPlayer.isPlaying(), 10000));
		choose(5);
		assertTrue(runUntil(() -> GameMenu.screen == 17 && !GameMenu.fadeActive, 15000));
		tapObject(17, 2);
		assertFalse(SoundManager.soundEnabled);
		assertFalse(SoundManager.menuPlayer.isPlaying());
		tapObject(17, 4);
		assertTrue(runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
		// The extra second gives the main menu time to start its music if it were going to.
		run(1000);
		assertFalse(SoundManager.menuPlayer.isPlaying());
		choose(5);
		assertTrue(runUntil(() -> GameMenu.screen == 17 && !GameMenu.fadeActive, 15000));
		tapObject(17, 2);
		assertTrue(SoundManager.soundEnabled);
		assertTrue(SoundManager.menuPlayer.isPlaying());
	}
}
