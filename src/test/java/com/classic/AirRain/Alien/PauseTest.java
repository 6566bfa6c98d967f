package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.engine.sound.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * In play the pause button and the back soft key open the pause menu (with an
 * interstitial), resume returns to play; going to the background pauses game and music, and
 * coming back shows the pause screen.
 */
public class PauseTest extends MenuHost {

	@Test
	public void pauseButtonBackKeyAndBackground() throws Exception {
		toMainMenu();
		toPlay();
		tapObject(8, 3);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 9 && !GameMenu.fadeActive, 15000));
		assertTrue(ShadowLog.getLogsForTag("HualeFacade").stream()
				.anyMatch(l -> l.msg.equals("showAd INTERSTITIAL GAME_PAUSE")));
		tapObject(9, 3);
		assertTrue(runUntil(() -> GameCanvas.gameState == 3 && !GameMenu.fadeActive, 15000));
		key("SOFT_RIGHT");
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 9 && !GameMenu.fadeActive, 15000));
		tapObject(9, 3);
		assertTrue(runUntil(() -> GameCanvas.gameState == 3 && !GameMenu.fadeActive, 15000));

		controller.pause().stop();
		assertTrue(GameCanvas.paused);
		assertFalse(SoundManager.menuPlayer.isPlaying());
		assertFalse(SoundManager.scenePlayer != null && SoundManager.scenePlayer.isPlaying());
		controller.restart().resume();
		run(1000);
		assertTrue(GameCanvas.paused);
		// the pause screen: black around the pause picture
		assertEquals(0xff000000, screen().getRGB(5, 5));
	}
}
