/*
 * Static fields for a two-element int array, flag and name arrays that start null, and a short
 * that starts at 0.
 */
package com.classic.game.core;

public final class SharedState {
    public static int[] ints = new int[2];
    public static boolean[] flags = null;
    public static String[] names = null;
    public static short shortValue = 0;

    public static final void reset() {
    }
}
