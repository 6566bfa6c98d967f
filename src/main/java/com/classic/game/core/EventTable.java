package com.classic.game.core;

/**
 * One story event of script.bin: the stage it belongs to, the script it runs there, and its state
 * (0 waiting, 1 started). The table is read once at boot; a new game sets every state back to 0,
 * a stage jump keeps them, so an event plays once per game.
 */
public final class EventTable {
    public static EventTable[] events;
    public byte stage;
    public short script;
    public int state;
}
