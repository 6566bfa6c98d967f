package com.yc.framework.core;

import com.yc.framework.api.CoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the J2ME-on-Android framework's listener registry (com.yc.framework.core), which is
 * not available. It keeps the listeners the host adds until shutdown; nothing here sends them
 * events.
 */
public final class FrameworkRegistry {

	private static final List<CoreListener> listeners = new ArrayList<CoreListener>();

	public static boolean isEnabled() {
		return true;
	}

	public static void addListener(CoreListener listener) {
		listeners.add(listener);
	}

	public static void shutdown() {
		listeners.clear();
	}
}
