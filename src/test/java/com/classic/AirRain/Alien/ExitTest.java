/*
 * Sets gold, chooses main menu entry 6 and confirms the quit dialog. The app's System.exit
 * surfaces as AppHost's Exit, caught here, and the activity must be finishing. Zeroing gold and
 * then loading the SCORE record proves the value was saved before quitting.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.SaveData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu's exit saves, asks through the SDK's quit, and its OK ends the app through exitApp. */
public class ExitTest extends MenuHost {

	@Test
	public void exitSavesAndQuits() throws Exception {
		toMainMenu();
		GameCanvas.gold = 4321;
		choose(6);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			run(1000);
		} catch (Exit e) {
		}
		assertTrue(exited);
		assertTrue(activity.isFinishing());
		GameCanvas.gold = 0;
		SaveData.load(SaveData.SCORE);
		assertEquals(4321, GameCanvas.gold);
	}
}
