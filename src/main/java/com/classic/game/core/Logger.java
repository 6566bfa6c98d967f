/*
 * Writes error messages to standard output with an ERROR prefix.
 */
package com.classic.game.core;

public final class Logger {
    public static void error(String message) {
        System.out.println("ERROR >> " + message);
    }
}
