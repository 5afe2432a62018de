/*
 * Maps each gesture to a byte entity-event id from 100 upward and back again.
 */
package com.dorratra.entity;

import javax.annotation.Nullable;

/**
 * Animated gestures, sent as entity event ids starting at {@link #EVENT_BASE}; {@code ticks}
 * is each gesture's length.
 */
public enum Gesture {
    BOOT(34),
    CELEBRATE(26),
    SHRUG(22),
    STRETCH(34),
    LOOK_AROUND(42);

    public static final int EVENT_BASE = 100;

    public final int ticks;

    Gesture(int ticks) {
        this.ticks = ticks;
    }

    public byte event() {
        // LOOK_AROUND, ordinal 4, is event 104.
        return (byte) (EVENT_BASE + ordinal());
    }

    @Nullable
    public static Gesture byEvent(byte id) {
        int i = id - EVENT_BASE;
        Gesture[] all = values();
        // Ids outside 100 to 104 give null, so other entity events are not taken for gestures.
        return i >= 0 && i < all.length ? all[i] : null;
    }
}
