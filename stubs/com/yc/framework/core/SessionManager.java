package com.yc.framework.core;

import android.app.Activity;

/**
 * Stand-in for the J2ME-on-Android framework's session manager (com.yc.framework.core), which is
 * not available. It only holds the activity between init and release.
 */
public final class SessionManager {

	public static SessionManager instance;

	private Activity activity;

	public static void init(Activity activity) {
		instance = new SessionManager();
		instance.activity = activity;
	}

	public void release() {
		activity = null;
	}
}
