package com.yc.framework.plugin;

/**
 * Stand-in for the J2ME-on-Android framework's plugin bridge (com.yc.framework.plugin), which is
 * not available. The game reports a kill combo through onCombo; no plugin is installed to take
 * the report, so it goes to the log only.
 */
public final class PluginBridge {

	public static final PluginBridge instance = new PluginBridge();

	public void onCombo() {
		android.util.Log.d("PluginBridge", "onCombo");
	}
}
