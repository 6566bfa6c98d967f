/*
 * Reaches the main menu and checks the failure toast left by the banner request. It then enters
 * play and taps the pause button, object 3 of layer 8. Once the pause menu, screen 9, shows, the
 * SDK log must hold the interstitial request.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The ad listener hears the banner request (its toast shows); pausing asks an interstitial. */
public class AdsTest extends MenuHost {

	@Test
	public void listenerToastsAndPauseInterstitial() throws Exception {
		toMainMenu();
		assertEquals("On Ad failed!", ShadowToast.getTextOfLatestToast());
		toPlay();
		tapObject(8, 3);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 9, 15000));
		assertTrue(ShadowLog.getLogsForTag("HualeFacade").stream()
				.anyMatch(l -> l.msg.equals("showAd INTERSTITIAL GAME_PAUSE")));
	}
}
