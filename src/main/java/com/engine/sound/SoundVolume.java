package com.engine.sound;

import android.media.AudioManager;

/**
 * The game's volume steps, taken from the system music volume at start (GameCanvas). Effects play
 * at level / maxLevel.
 */
public final class SoundVolume {
	public static int			levelCount;		// number of steps the system volume maps onto
	public static int			maxLevel;		// highest step
	public static int			defaultLevel;
	public static int			level;			// current step
	public static int			streamMax;		// system music stream: maximum and current volume
	public static int			streamVolume;
	public static AudioManager	audioManager;
}
