package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

import org.junit.Test;

/**
 * The back key's depth rule (GameMenu.handleBack), with the game running on its intro: a depth
 * whose open screen has no back button is left alone; on the stage path the depth picks the
 * screen's back button and goes one up, and while that button is still pressed a second back does
 * nothing.
 */
public class BackKeyDepthTest extends AppHost {

	@Test
	public void depthGoesUpOncePerPressedButtonAndOnlyWhereTheScreenHasOne() {
		GameCanvas.menuIndex = 0;
		GameMenu.screen = 5;
		GameCanvas.menuDepth = 3;
		GameMenu.handleBack();
		assertEquals(3, GameCanvas.menuDepth);
		GameMenu.screen = 3;
		GameCanvas.menuDepth = 2;
		GameMenu.handleBack();
		assertEquals(1, GameCanvas.menuDepth);
		GameMenu.handleBack();
		assertEquals(1, GameCanvas.menuDepth);
	}
}
