/*
 * Follows the stage 1 tutorial: up to four taps clear the opening hints, stopping once
 * tutorialStep reaches 4. Then button hints 4 to 7 each wait for a tap on their own button, and
 * the item counts show which button acted.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.BattleUnit;
import com.classic.game.core.GameCanvas;

import org.junit.Test;

/** On the first stage the hints show, then each button hint waits for its button. */
public class TutorialTest extends StageWalk {

	@Test
	public void hintsAdvanceOnTheHighlightedButtons() throws Exception {
		toFirstStage();
		assertTrue("the tutorial starts on stage 1", GameCanvas.tutorialActive);
		for (int i = 0; i < 4 && GameCanvas.tutorialStep < 4; i++) {
			tap(192, 200);
		}
		assertTrue(runUntil(() -> GameCanvas.tutorialActive && GameCanvas.tutorialIndex == 4, 20000));
		// Both counts are read before any tap, so the bombs check shows the off-hint tap used
		// nothing and the energy check shows exactly one use.
		int energy = BattleUnit.itemCounts[4], bombs = BattleUnit.itemCounts[8];
		tap(40, 600);
		assertEquals("a button that is not highlighted does nothing", 4, GameCanvas.tutorialIndex);
		assertEquals(bombs, BattleUnit.itemCounts[8]);
		tap(348, 570);
		assertEquals("the energy button was used", energy - 1, BattleUnit.itemCounts[4]);
		int[][] next = {{5, 40, 600}, {6, 40, 600}, {7, 112, 600}};
		for (int[] hint : next) {
			assertTrue("hint " + hint[0], runUntil(() -> GameCanvas.tutorialActive && GameCanvas.tutorialIndex == hint[0], 20000));
			tap(hint[1], hint[2]);
		}
		assertTrue(runUntil(() -> BattleUnit.tutorialDone && !GameCanvas.tutorialActive, 10000));
	}
}
