/*
 * Checks Page frame timing on a page built in memory and ActorController health limits on a bare
 * actor, neither needing the Android host.
 */
package com.classic.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Rules that play rests on, without the host: frame counters and health. */
public class RulesTest {

	/** One action of two frames lasting 2 and 1 ticks, no pieces. */
	private static Page twoFramePage() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		out.writeShort(1);
		for (int k = 0; k < 8; k++) {
			out.writeShort(0);
		}
		out.writeByte(2);
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(0);
		return Page.readPage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void pageAdvanceHoldsEachFrameForItsTicksThenWraps() throws Exception {
		Page page = twoFramePage();
		// counter holds the frame, then the tick within it. Frame 0 lasts 2 ticks, so {0,0} goes
		// to {0,1}, then to frame 1 at {1,0}, whose single tick wraps to {0,0}.
		byte[] counter = new byte[2];
		page.advance(0, counter);
		assertArrayEquals(new byte[] {0, 1}, counter);
		page.advance(0, counter);
		assertArrayEquals(new byte[] {1, 0}, counter);
		page.advance(0, counter);
		assertArrayEquals("the action ends back at 0,0", new byte[] {0, 0}, counter);
	}

	@Test
	public void healingStopsAtMaximumAndDamageStopsAtZeroWithDeath() {
		ActorController actor = new ActorController();
		actor.stats = new short[12];
		actor.stats[0] = 10;
		actor.stats[1] = 20;
		// The argument is added to health stats[0] and clamped to stats[1]: 10 + 50 = 60 becomes
		// 20, then 20 - 25 = -5 becomes 0 and sets state 1.
		actor.damage(50);
		assertEquals(20, actor.stats[0]);
		assertEquals(0, actor.state);
		actor.damage(-25);
		assertEquals(0, actor.stats[0]);
		assertEquals("no health left: state 1 (dying)", 1, actor.state);
	}
}
