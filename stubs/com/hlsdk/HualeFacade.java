package com.hlsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.hlsdk.ad.IAd;
import com.hlsdk.ad.IAdListener;
import com.hlsdk.free.IFreeResultListener;
import com.yc.framework.api.ActivityHost;

/**
 * Stand-in for the ad / free-coin / quit SDK (com.hlsdk.HualeFacade), which is not available.
 * There is no ad network here: ad and more-games requests go to the log, and the ad listener hears
 * that each ad failed. The quit prompt is a dialog whose
 * confirm ends the app through the activity's exitApp. A free-coin request answers the
 * activity's IFreeResultListener with no coins; only a test's own call to setFreeCoinsForTest
 * makes it answer a number.
 */
public final class HualeFacade {

	private static final String TAG = "HualeFacade";

	private static HualeFacade instance;

	private static int freeCoins;

	public Activity activity;

	private IAdListener adListener;

	public static HualeFacade Instance() {
		if (instance == null) {
			instance = new HualeFacade();
		}
		return instance;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Asks whether to quit; confirming ends the app through the activity's exitApp.
	 */
	public void onQuit() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("Quit the game?")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((ActivityHost) activity).exitApp();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});
	}

	/** The listener told of each ad request's outcome. */
	public void setAdListener(IAdListener listener) {
		adListener = listener;
	}

	/** No ad network here: the request goes to the log and the listener hears that it failed. */
	public void showAd(IAd.AD_MODE mode, IAd.AD_POS pos) {
		Log.i(TAG, "showAd " + mode + " " + pos);
		if (adListener != null) {
			adListener.onAdFailed(mode, pos);
		}
	}

	public void closeBanner() {
		Log.i(TAG, "closeBanner");
	}

	public void showMoreGame() {
		Log.i(TAG, "showMoreGame");
	}

	/**
	 * Answers the activity's IFreeResultListener with the coins earned: none here.
	 */
	public void showFreeCoin() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				((IFreeResultListener) activity).onResult(freeCoins);
			}
		});
	}

	/** For tests only: the number of coins the next free-coin requests answer. */
	public static void setFreeCoinsForTest(int coins) {
		freeCoins = coins;
	}
}
