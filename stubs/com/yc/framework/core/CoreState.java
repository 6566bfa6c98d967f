package com.yc.framework.core;

/**
 * Stand-in for the J2ME-on-Android framework's core state (com.yc.framework.core), which is not
 * available. The host calls update() around view switches and activity results and clear() on
 * exit; this stand-in keeps no state of its own, so both have nothing to do.
 */
public final class CoreState {

	public static void clear() {
	}

	public static void update() {
	}
}
