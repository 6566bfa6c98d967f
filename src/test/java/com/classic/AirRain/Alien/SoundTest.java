package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.engine.sound.SoundIds;
import com.engine.sound.SoundManager;
import com.engine.sound.SoundVolume;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Menu music on the menu, the select effect on a tap, at the volume step taken from the
 * system music volume; every effect the game loads is a sound. (A stage's music comes from its
 * story script, StoryTest.)
 */
public class SoundTest extends MenuHost {

	{
		// the system music volume the game finds at its start: 7 of 15
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
	}

	@Test
	public void menuMusicAndEffectsAtTheVolumeStep() throws Exception {
		// 7 / 15 of six steps is 2.8: step 2
		assertEquals(2, SoundVolume.level);
		toMainMenu();
		assertTrue(runUntil(() -> SoundManager.menuPlayer.isPlaying(), 10000));
		Field pool = SoundManager.soundEffects.getClass().getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool effects = shadowOf((SoundPool) pool.get(SoundManager.soundEffects));
		effects.clearPlayed();
		tapObject(0, 5);
		ShadowSoundPool.Playback select = effects.getResourcePlaybacks(R.raw.xuanz).get(0);
		assertEquals(2 / 6f, select.leftVolume, 0.001f);
		for (int key = SoundIds.appName; key <= SoundIds.select; key++) {
			effects.clearPlayed();
			SoundManager.soundEffects.playSound(key, 1);
			boolean sound = false;
			for (Field raw : R.raw.class.getFields()) {
				sound |= effects.wasResourcePlayed(raw.getInt(null));
			}
			assertTrue("effect " + key + " plays a raw sound", sound);
		}
	}
}
