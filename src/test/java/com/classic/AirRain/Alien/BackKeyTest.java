package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Back on an open menu runs its back button; on the main menu it asks to quit. The way
 * there goes through the pause menu's upgrades and out to the main menu first, which must leave
 * the depth back at the main menu's.
 */
public class BackKeyTest extends MenuHost {

	@Test
	public void backLeavesMenuThenAsksToQuit() throws Exception {
		toMainMenu();
		toPlay();
		tapObject(8, 3);
		assertTrue(runUntil(() -> GameMenu.screen == 9 && !GameMenu.fadeActive, 15000));
		tapObject(9, 5);
		assertTrue(runUntil(() -> GameMenu.screen == 4 && !GameMenu.fadeActive, 15000));
		tapObject(4, 18);
		assertTrue(runUntil(() -> GameMenu.screen == 9 && !GameMenu.fadeActive, 15000));
		tapObject(9, 6);
		assertTrue(runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
		choose(0);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 1 && !GameMenu.fadeActive, 15000));
		assertEquals(1, GameCanvas.menuDepth);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		key("BACK");
		assertTrue(runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
		assertEquals(0, GameCanvas.menuDepth);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		key("BACK");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(exited);
	}
}
