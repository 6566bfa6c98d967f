package com.classic.game.core;

/**
 * 动画播放器的播放列表
 */
public final class PlayList {

    /**
     * Each row holds {animationId, action, x, y, flags}, and null means the slot is free.
     * Assign both arrays with equal length before use.
     */
    public short[][] slots = null;
    public byte[][] frameCounters = null;

    /**
     * 放入第一个空位，返回其序号；列表已满时返回 -1。
     */
    public final byte add(short animationId, short action, short x, short y, short flags) {
        // Byte index: in a full list longer than 127, i wraps to -128 and throws.
        for (byte i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new short[5];
                frameCounters[i] = new byte[2];

                slots[i][0] = animationId;
                slots[i][1] = action;
                slots[i][2] = x;
                slots[i][3] = y;
                slots[i][4] = flags;
                return i;
            }
        }
        Logger.error("AniPlayer >> playList 已满!");
        return -1;
    }

    public final void clear() {
        for (byte i = 0; i < slots.length; i++) {
            slots[i] = null;
            frameCounters[i] = null;
        }
    }

    public final void remove(int index) {
        if (index >= 0 && index < slots.length) {
            slots[index] = null;
            frameCounters[index] = null;
        }
    }
}
