/*
 * Wraps an Android SoundPool, mapping game sound keys to pool ids; SoundManager.initSoundEffects
 * must create the pool and map first.
 */
package com.engine.sound;

import android.media.SoundPool;

import com.classic.AirRain.Alien.JoyYiCaiLibActivity;

import java.util.HashMap;

public final class SoundEffects {

	SoundPool		soundPool;
	HashMap			soundIds;
	float			volume;

	public final void loadSound(int resId, int keyId)	{
		int soundId = soundPool.load(JoyYiCaiLibActivity.sActivity.getApplicationContext(), resId, 1);
		soundIds.put(keyId, soundId);
	}

	public final void playSound(int keyid, int times)	{
		if(SoundManager.effectsEnabled){
			volume = SoundVolume.level / (float) SoundVolume.maxLevel;
			// The loop count is times - 1, so times 1 plays once.
			soundPool.play(((Integer)soundIds.get(keyid)).intValue(), volume, volume, 1, times - 1, 1.0f);
		}
	}
}
