/*
 * Holds shared static tables and flags with their default values; there are no methods, so other
 * code reads and sets these fields directly.
 */
package com.classic.game.core;

public final class GameConfig {
    public static byte[][]   dataTable       = null;
    public static byte       dataMode        = 0;
    public static boolean    enabledFlag     = true;
    public static boolean    pausedFlag      = false;
    public static short[][]  shortTable      = null;
    public static short      shortValue      = 0;
    public static byte[]     byteData        = null;
    public static String[]   stringTable     = null;
    public static String[]   extraStringTable = null;
}
