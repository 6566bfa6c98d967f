package com.classic.game.core;

// short holder
public final class ShortBox {
    public short value = 0;
}
