package com.hlsdk.free;

/**
 * Stand-in for the SDK's free-coin result interface (com.hlsdk.free.IFreeResultListener), which is
 * not available. onResult gets the number of coins earned.
 */
public interface IFreeResultListener {

	void onResult(int coins);
}
