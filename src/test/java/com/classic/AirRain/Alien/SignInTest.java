package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.CalendarClock;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SaveData;
import com.classic.game.core.SignInReward;

import org.junit.Test;

/** The sign-in screen after the title gives day 1's 100 gold once, records the day and saves. */
public class SignInTest extends AppHost {

	@Test
	public void dayOneRewardIsClaimedOnceAndSaved() throws Exception {
		tap(344, 622);
		run(1500);
		tap(192, 570);
		assertTrue("sign-in screen", runUntil(() -> GameCanvas.gameState == 1 && GameCanvas.menuMode == 8
				&& !GameMenu.fadeActive, 15000));
		int gold = GameCanvas.gold;

		MenuHost.tapObject(6, 11 + SignInReward.dayIndex);
		assertEquals(gold + 100, GameCanvas.gold);
		assertEquals(1, SignInReward.dayIndex);
		assertTrue(SignInReward.rewardClaimed);
		assertEquals(Integer.parseInt(new CalendarClock().getDay()), SignInReward.lastDay);
		tap(192, 320);                                  // closes the reward notice
		MenuHost.tapObject(6, 11 + SignInReward.dayIndex);       // day 2 is not for today
		assertEquals(gold + 100, GameCanvas.gold);
		assertEquals(1, SignInReward.dayIndex);

		GameCanvas.gold = 0;                            // the record kept the claim
		SignInReward.dayIndex = 0;
		SaveData.load(SaveData.SCORE);
		assertEquals(gold + 100, GameCanvas.gold);
		assertEquals(1, SignInReward.dayIndex);

		MenuHost.tapObject(6, 25);
		assertTrue("main menu", runUntil(() -> GameCanvas.menuMode == 0, 15000));
	}
}
