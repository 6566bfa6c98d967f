package com.yc.framework.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Stand-in for the J2ME-on-Android framework's activity host interface (com.yc.framework.api),
 * which is not available. The hosting activity gives the framework its services, its handler
 * and the way to end the app.
 */
public interface ActivityHost {

	Activity getActivity();

	AudioManager getAudioManager();

	TelephonyManager getTelephonyManager();

	NotificationManager getNotificationManager();

	LocationManager getLocationManager();

	ConnectivityManager getConnectivityManager();

	Handler getHandler();

	void exitApp();

	boolean openUrl(String url) throws ConnectionNotFoundException;

	void showToast(String msg, int length);
}
