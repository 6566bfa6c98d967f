package com.classic.game.core;

/**
 * Key input as bit sets: 1 up, 2 down, 4 left, 8 right, 32 up-left, 64 up-right, 256 down-left,
 * 512 down-right, 128 fire, 16 key 0, 1024 key *, 2048 key #, 4096 OK (left soft key), 8192 back
 * (right soft key), 16384 select. A test takes a mask of several bits and is true when any of
 * them is set, so 16512 is fire or select and 20608 also OK.
 * <p>
 * keyPressed and keyReleased keep the held keys in keyState and hand them to setKeys. Keys that
 * go down, and bits posted by press (taps), wait in pending until poll, once per loop pass, makes
 * them this frame's presses. The callbacks run on the UI thread, so every method is synchronised.
 */
public final class Input {
    /** Bits of the keys held down, kept by GameCanvas.keyPressed and keyReleased. */
    public static int keyState;
    private static int held;
    private static int pending;
    private static int frame;

    /**
     * Maps a key code, folded to its absolute value, to its bits: the game actions UP -1, DOWN -2,
     * LEFT -3, RIGHT -4, FIRE -5, the soft keys -6 and -7, CLEAR -8 (back), and the keypad
     * 0-9, * and #. Other keys give 0.
     */
    public static int keyMask(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
                return 16384;
            case 6:
                return 4096;
            case 7:
            case 8:
                return 8192;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 53:
                return 128;
            case 55:
                return 256;
            case 57:
                return 512;
            case 42:
                return 1024;
            case 35:
                return 2048;
            default:
                return 0;
        }
    }

    /**
     * Takes the keys now held. Keys that were not held before become pending presses.
     */
    public static synchronized void setKeys(int keys) {
        pending |= keys & ~held;
        held = keys;
    }

    /**
     * Makes the pending presses this frame's presses. Called once per loop pass.
     */
    public static synchronized void poll() {
        frame = pending;
        pending = 0;
    }

    public static synchronized boolean pressed(int mask) {
        return (frame & mask) != 0;
    }

    public static synchronized boolean isDown(int mask) {
        return (held & mask) != 0;
    }

    public static synchronized boolean anyPressed() {
        return frame != 0;
    }

    /**
     * Posts bits as a press for the next frame, as a tap on a button does.
     */
    public static synchronized void press(int bits) {
        pending |= bits;
    }

    /**
     * Drops this frame's presses and the held keys. Pending presses stay, so a tap posted just
     * before (pointerReleased runs right after pointerPressed) still arrives.
     */
    public static synchronized void clear() {
        frame = 0;
        held = 0;
        keyState = 0;
    }

    public static synchronized void reset() {
        frame = 0;
        held = 0;
        keyState = 0;
        pending = 0;
    }
}
