/*
 * Chooses main menu entry 7, which must log the SDK's more-games call, then sets a 500 free-coin
 * answer and chooses entry 8. Gold must rise by exactly 500. Zeroing it and then reloading the
 * SCORE record shows that the new total was saved.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.SaveData;
import com.hlsdk.HualeFacade;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** More games asks the SDK; a free-coin answer is added to the gold and saved. */
public class FreeCoinsTest extends MenuHost {

	@Test
	public void moreGamesAskedAndFreeCoinsAddedAndSaved() throws Exception {
		toMainMenu();
		choose(7);
		assertTrue(ShadowLog.getLogsForTag("HualeFacade").stream().anyMatch(l -> l.msg.equals("showMoreGame")));
		int gold = GameCanvas.gold;
		HualeFacade.setFreeCoinsForTest(500);
		choose(8);
		assertTrue(runUntil(() -> GameCanvas.gold == gold + 500, 10000));
		GameCanvas.gold = 0;
		SaveData.load(SaveData.SCORE);
		assertEquals(gold + 500, GameCanvas.gold);
	}
}
