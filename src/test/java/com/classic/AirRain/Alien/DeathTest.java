package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.classic.game.core.ActorController;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.PathMonster;

import org.junit.Test;

/** Death opens the revive offer; gold revives, giving up goes to the stage select. */
public class DeathTest extends StageWalk {

	/** From the main menu: Boss, Go, the fighter select's Start, until the boss stage plays. */
	private void toBossStage() throws InterruptedException {
		choose(1);
		assertTrue(runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 2 && !GameMenu.fadeActive, 10000));
		tap(317, 602);
		assertTrue(runUntil(() -> GameMenu.screen == 3, 10000));
		startFromFighterSelect();
	}

	/** The fighter is dragged onto the boss, whose contact deals the killing hit as the game deals it. */
	private void die() throws InterruptedException {
		ActorController boss = null;
		for (ActorController actor : GameCanvas.actors) {
			if (actor instanceof PathMonster) {
				boss = actor;
			}
		}
		float x = 192, y = 450;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int t = 0; t < 100 && GameCanvas.player.state != 1; t++) {
			x += Math.max(-20, Math.min(20, boss.posX - GameCanvas.player.posX));
			y += Math.max(-20, Math.min(20, boss.posY - GameCanvas.player.posY));
			touch(MotionEvent.ACTION_MOVE, x, y);
			run(100);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		assertTrue("the revive offer: state " + GameCanvas.gameState + " screen " + GameMenu.screen + " player "
				+ GameCanvas.player.state + " hp " + GameCanvas.player.stats[0],
				runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 12, 15000));
	}

	/** Giving up has led to the stage select; back to the main menu, the boss stage, and death again. */
	private void gaveUpThenDieAgain() throws InterruptedException {
		assertTrue("giving up leads to the stage select", runUntil(() -> GameCanvas.gameState == 11 && GameMenu.screen == 1, 20000));
		tapObject(1, 16);
		assertTrue(runUntil(() -> GameCanvas.menuMode == 0 && !GameMenu.fadeActive, 15000));
		toBossStage();
		die();
	}

	@Test
	public void giveUpThenReviveForGold() throws Exception {
		toMainMenu();
		toBossStage();
		die();
		tap(267, 425);
		gaveUpThenDieAgain();
		tap(117, 425);
		assertEquals("too little gold to revive: the shortage dialog", 13, GameMenu.screen);
		tap(267, 425);
		gaveUpThenDieAgain();
		GameCanvas.gold = 10000;
		tap(117, 425);
		assertTrue("revived", runUntil(() -> GameCanvas.gameState == 3, 20000));
		assertEquals(7000, GameCanvas.gold);
		assertEquals(GameCanvas.player.stats[1], GameCanvas.player.stats[0]);
	}
}
