/*
 * Walks a new player from the stage select into stage 1 and checks each screen on the way. A tap
 * on a locked slot keeps screen 1 and sets a message. The first slot opens the fighter select.
 * Start passes through loading state 2 into play state 3. The player then carries the chosen
 * fighter's id and its wing plane.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.engine.sound.SoundManager;

import org.junit.Test;

/** Stage select (a locked stage says so), fighter select with its wing plane, loading, music. */
public class StartGameTest extends StageWalk {

	@Test
	public void aStageStartsWithTheChosenFighterAndItsMusic() throws Exception {
		toStageSelect();
		tap(277, 210);
		assertEquals("a locked stage stays on the stage select", 1, GameMenu.screen);
		assertTrue(GameCanvas.messageText.startsWith("Locked"));
		tap(107, 210);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		tap(192, 445);
		assertEquals(1, GameMenu.selectedFighter);
		// Start is pressed with a raw down and up 100 ms apart, the way StartApp's tap step does
		// it.
		touch(MotionEvent.ACTION_DOWN, 317, 602);
		run(100);
		touch(MotionEvent.ACTION_UP, 317, 602);
		assertTrue("the loading screen", runUntil(() -> GameCanvas.gameState == 2, 10000));
		assertTrue(runUntil(() -> GameCanvas.gameState == 3, 30000));
		assertEquals(0, GameCanvas.stageId);
		assertEquals(1, GameCanvas.player.characterId);
		assertTrue("stage 1 flies with the fighter's wing plane", GameCanvas.player.petActive);
		assertEquals(1, GameCanvas.player.pet.animType);
		for (int i = 0; i < 4 && GameCanvas.tutorialStep < 4; i++) {
			tap(192, 200);
		}
		assertTrue("the stage's music plays", runUntil(() -> SoundManager.currentScene == 0
				&& SoundManager.scenePlayer != null && SoundManager.scenePlayer.isPlaying(), 20000));
	}
}
