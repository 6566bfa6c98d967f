/*
 * Builds a SoundEffects by hand with a Robolectric SoundPool that holds only the select sound,
 * then reads each playback's volume from the pool's shadow.
 */
package com.engine.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.classic.AirRain.Alien.R;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Effects play at the volume step over the highest step, and not at all with effects off. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {

	/**
	 * effectsEnabled is static, so it is restored for tests that run later in the same JVM.
	 */
	@After
	public void effectsOn() {
		SoundManager.effectsEnabled = true;
	}

	@Test
	public void volumeIsStepOverMaxAndEffectsOffIsSilent() {
		SoundEffects effects = new SoundEffects();
		// Stream type 3 is AudioManager.STREAM_MUSIC.
		effects.soundPool = new SoundPool(4, 3, 0);
		effects.soundIds = new HashMap<>();
		effects.soundIds.put(SoundIds.select, effects.soundPool.load(RuntimeEnvironment.getApplication(), R.raw.xuanz, 1));
		ShadowSoundPool pool = shadowOf(effects.soundPool);
		SoundVolume.maxLevel = 6;
		SoundVolume.level = 3;
		effects.playSound(SoundIds.select, 1);
		// Volume is level over maxLevel: 3 / 6 = 0.5.
		assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.xuanz).get(0).leftVolume, 0.001f);
		pool.clearPlayed();
		SoundManager.effectsEnabled = false;
		effects.playSound(SoundIds.select, 1);
		// With effects off, playSound reaches no pool play, so the cleared list stays empty.
		assertTrue(pool.getResourcePlaybacks(R.raw.xuanz).isEmpty());
	}
}
