/*
 * Drives the static Input state directly through setKeys, press, poll and clear, so every case
 * first resets it.
 */
package com.classic.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Input's rules: key codes to bits, a held key presses once, taps survive a clear. */
public class InputTest {

	@Before
	public void reset() {
		Input.reset();
	}

	@Test
	public void softKeysAndKeypadMapToTheirBits() {
		// 53 and 56 are the J2ME keypad codes for 5 and 8; codes 7 and 8 share one bit, and 9 maps
		// to none.
		assertEquals(4096, Input.keyMask(6));
		assertEquals(8192, Input.keyMask(7));
		assertEquals(8192, Input.keyMask(8));
		assertEquals(16384, Input.keyMask(5));
		assertEquals(128, Input.keyMask(53));
		assertEquals(2, Input.keyMask(56));
		assertEquals(0, Input.keyMask(9));
	}

	@Test
	public void aHeldKeyIsPressedOnlyOnItsFirstFrame() {
		Input.setKeys(128);
		Input.poll();
		// pressed is true when any bit of its mask was newly pressed: 16512 is 16384 | 128, and
		// only 128 is down.
		assertTrue(Input.pressed(16512));
		assertTrue(Input.isDown(128));
		Input.setKeys(128 | 1);
		Input.poll();
		assertFalse(Input.pressed(128));
		assertTrue(Input.pressed(1));
		Input.poll();
		assertFalse(Input.anyPressed());
	}

	@Test
	public void clearDropsFrameAndHeldKeysButKeepsAPendingTap() {
		Input.setKeys(4);
		Input.poll();
		Input.press(8192);
		Input.clear();
		assertFalse(Input.pressed(4));
		assertFalse(Input.isDown(4));
		// The tap queued by press before clear comes through on the next poll.
		Input.poll();
		assertTrue(Input.pressed(8192));
		assertFalse(Input.pressed(4));
	}
}
