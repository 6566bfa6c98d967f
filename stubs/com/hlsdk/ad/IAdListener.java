package com.hlsdk.ad;

/**
 * Stand-in for the ad SDK's listener interface (com.hlsdk.ad.IAdListener), which is not available.
 */
public interface IAdListener {

	void onAdClick(Object... args);

	void onAdFailed(Object... args);

	void onAdHide(Object... args);

	void onAdShow(Object... args);
}
