package com.classic.AirRain.Alien;

import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;

/**
 * The way into a stage that the play tests share, as a new player takes it: the main menu's Start
 * (MenuHost), a stage slot, the tutorial's hints and the fighter select's Start.
 */
public abstract class StageWalk extends MenuHost {

	/** From the intro to the stage select (menu screen 1). */
	protected void toStageSelect() throws InterruptedException {
		toMainMenu();
		choose(0);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 1 && !GameMenu.fadeActive, 15000));
	}

	/** From the intro into stage 1: the stage select, its first slot, the fighter select's Start. */
	protected void toFirstStage() throws InterruptedException {
		toStageSelect();
		tap(107, 210);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		startFromFighterSelect();
	}

	/** On stage 1: the four hints (a tap each), then the button hints, each on its button. */
	protected void passTutorial() throws InterruptedException {
		for (int i = 0; i < 4 && GameCanvas.tutorialStep < 4; i++) {
			tap(192, 200);
		}
		int[][] hints = {{4, 348, 570}, {5, 40, 600}, {6, 40, 600}, {7, 112, 600}};
		for (int[] hint : hints) {
			runUntil(() -> GameCanvas.tutorialActive && GameCanvas.tutorialIndex == hint[0], 20000);
			tap(hint[1], hint[2]);
		}
		runUntil(() -> !GameCanvas.tutorialActive, 10000);
	}

	/** From the fighter select (screen 3), its Start: loading, then play (state 3). */
	protected void startFromFighterSelect() throws InterruptedException {
		runUntil(() -> !GameMenu.fadeActive, 10000);
		tapObject(3, 16);
		assertTrue(runUntil(() -> GameCanvas.gameState == 3, 30000));
	}
}
