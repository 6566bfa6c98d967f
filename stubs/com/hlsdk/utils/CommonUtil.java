package com.hlsdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.hlsdk.HualeFacade;

/**
 * Stand-in for the SDK's helpers (com.hlsdk.utils.CommonUtil), which are not available. Toast
 * shows a real toast on the SDK's activity, posted to the main thread.
 */
public final class CommonUtil {

	public static void Toast(final String msg, final boolean longTime) {
		final Activity activity = HualeFacade.Instance().activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
