package com.hlsdk.ad;

/**
 * Stand-in for the ad SDK's ad types (com.hlsdk.ad.IAd), which are not available: the modes and
 * positions the game asks for.
 */
public interface IAd {

	enum AD_MODE {
		BANNER, INTERSTITIAL
	}

	enum AD_POS {
		MIDDLE_TOP, GAME_START, GAME_PAUSE, GAME_PASSLEVEL
	}
}
