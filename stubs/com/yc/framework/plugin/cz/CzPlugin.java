package com.yc.framework.plugin.cz;

/**
 * Stand-in for the billing plugin (com.yc.framework.plugin.cz.CzPlugin), which is not available.
 * No payment can be made here: charge answers unpaid. Only a test's own call to setPaidForTest
 * makes it answer paid; no key, setting or start passes it.
 */
public final class CzPlugin {

	private static boolean paid;

	public static void resume() {
	}

	public static void release() {
	}

	/**
	 * Asks billing to charge the item with this code; true only when it was paid.
	 */
	public static boolean charge(String code) {
		android.util.Log.d("CzPlugin", "charge " + code + (paid ? ": paid" : ": unpaid"));
		return paid;
	}

	/** For tests only: makes charge answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
