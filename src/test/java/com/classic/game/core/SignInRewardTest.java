/*
 * Checks SignInReward's date rules without the host. The private daysSince, reached by reflection,
 * must count calendar days so that neighbouring dates differ by one. updateStreak must compare the
 * stored last claim with today to keep, cap or restart dayIndex.
 */
package com.classic.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The sign-in streak: day numbers across month and year ends, and how a new day moves dayIndex. */
public class SignInRewardTest {

	private static int dayNumber(int year, int month, int day) throws Exception {
		Method daysSince = SignInReward.class.getDeclaredMethod("daysSince", int.class, int.class, int.class);
		daysSince.setAccessible(true);
		// A null target works because daysSince is static; its result comes back boxed.
		return (Integer) daysSince.invoke(null, year, month, day);
	}

	@Test
	public void consecutiveDaysAcrossMonthAndYearEndsAreOneApart() throws Exception {
		assertEquals(1, dayNumber(2027, 1, 1) - dayNumber(2026, 12, 31));
		assertEquals(1, dayNumber(2026, 3, 1) - dayNumber(2026, 2, 28));
		// 2024 is a leap year, so February 29 lies between and the gap is 2; from June 2026 to
		// June 2027 no February 29 falls, giving 365.
		assertEquals(2, dayNumber(2024, 3, 1) - dayNumber(2024, 2, 28));    // leap year
		assertEquals(1, dayNumber(2026, 5, 1) - dayNumber(2026, 4, 30));
		assertEquals(365, dayNumber(2027, 6, 10) - dayNumber(2026, 6, 10));
	}

	/** Records a claim made days ago (0 = today), in the zone the game's clock uses. */
	private static void claimed(int daysAgo, int dayIndex) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// Adding to DAY_OF_MONTH rolls back across month and year ends.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		SignInReward.lastDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, so 1 is added to store months 1 to 12.
		SignInReward.lastMonth = c.get(Calendar.MONTH) + 1;
		SignInReward.lastYear = c.get(Calendar.YEAR);
		SignInReward.dayIndex = dayIndex;
	}

	@Test
	public void aNewDayKeepsOrRestartsTheStreak() {
		claimed(0, 3);
		// True means today is already claimed and dayIndex stays; a claim one day old returns
		// false with the streak kept.
		assertTrue("claimed today", SignInReward.updateStreak());
		assertEquals(3, SignInReward.dayIndex);

		claimed(1, 3);
		assertFalse(SignInReward.updateStreak());
		assertEquals("the day after goes on", 3, SignInReward.dayIndex);

		claimed(1, 7);
		SignInReward.updateStreak();
		assertEquals("after a full week the last reward repeats", 6, SignInReward.dayIndex);

		claimed(2, 4);
		SignInReward.updateStreak();
		assertEquals("a missed day restarts", 0, SignInReward.dayIndex);

		SignInReward.lastDay = 0;
		SignInReward.lastMonth = 0;
		SignInReward.dayIndex = 5;
		assertFalse("never claimed", SignInReward.updateStreak());
		assertEquals(0, SignInReward.dayIndex);
	}
}
