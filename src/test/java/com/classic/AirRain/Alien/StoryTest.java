/*
 * Reaches stage 1's story dialog through the shared stage walk, then picks the second option of
 * the choice with the keypad. The branch is checked by the choice result and by the dialog line
 * that follows.
 */
package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.StoryScene;

import org.junit.Test;

/** Stage 1's script shows its dialog and a choice, and the branch chosen runs. */
public class StoryTest extends StageWalk {

	@Test
	public void theChoiceDecidesTheLineThatFollows() throws Exception {
		toFirstStage();
		passTutorial();
		assertTrue("the story trigger opens the dialog", runUntil(() -> GameCanvas.gameState == 9, 60000));
		assertEquals(0, GameCanvas.dialogTextId);
		assertTrue("then the choice", runUntil(() -> GameCanvas.gameState == 13 && GameCanvas.dialogReady, 20000));
		// Down moves from the first option to the second, Hold back, and fire confirms it.
		key("DPAD_DOWN");
		key("DPAD_CENTER");
		assertEquals("Hold back", 1, StoryScene.choiceResults[0]);
		assertTrue("the Hold back line", runUntil(() -> GameCanvas.gameState == 9 && GameCanvas.dialogTextId == 2, 30000));
	}
}
