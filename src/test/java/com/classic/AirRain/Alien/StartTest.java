package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.classic.game.core.GameCanvas;
import com.yc.framework.core.CoreManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app opens on the intro, SKIP ends it, the title leads to the main menu, a banner is
 * asked; a recreated activity (rotation, a restart in the same process) shows the same game.
 */
public class StartTest extends MenuHost {

	@Test
	public void introSkipsToTitleAndMainMenuWithBanner() throws Exception {
		assertEquals(1, GameCanvas.gameState);
		assertEquals(-1, GameCanvas.menuMode);
		toMainMenu();
		controller.recreate();
		activity = controller.get();
		run(1000);
		assertSame(activity, JoyYiCaiLibActivity.sActivity);
		assertSame("the game's panel in the new window", activity.getWindow().getDecorView(),
				CoreManager.getInstance().getContentPanel().getRootView());
		tap(192, 100);                                  // the game paused while the activity was remade
		assertTrue(ShadowLog.getLogsForTag("HualeFacade").stream()
				.anyMatch(l -> l.msg.equals("showAd BANNER MIDDLE_TOP")));
		// the main menu with its first button highlighted (yellow frame)
		assertEquals(0xffffff00, screen().getRGB(192, 196));
	}
}
