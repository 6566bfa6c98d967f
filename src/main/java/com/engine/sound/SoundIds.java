package com.engine.sound;

/**
 * Keys of the sound effects that SoundManager.initSoundEffects loads; SoundEffects.playSound
 * takes one of them.
 */
public final class SoundIds {
	public static final int	appName		= 0;
	public static final int	fire		= 1;
	public static final int	die			= 2;
	public static final int	money		= 3;
	public static final int	daodan		= 4;
	public static final int	warning		= 5;
	public static final int	hello		= 6;
	public static final int	goumai		= 7;
	public static final int	menu		= 8;
	public static final int	shengji		= 9;
	public static final int	summary		= 10;
	public static final int	uiClose		= 11;
	public static final int	uiOpen		= 12;
	public static final int	select		= 13;
}
