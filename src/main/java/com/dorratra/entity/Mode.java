/*
 * What a Dorratra does when it has no job running: follow its owner, stay put, or work. FOLLOW is
 * declared first because a new Dorratra, and a save without a mode byte, start at ordinal 0.
 * byId wraps any integer onto a mode, since the value arrives over the network.
 */
package com.dorratra.entity;

/** The Dorratra's mode: follow the owner, stay in place, or work its job. */
public enum Mode {
    FOLLOW,
    STAY,
    WORK;

    public static Mode byId(int id) {
        Mode[] values = values();
        return values[Math.floorMod(id, values.length)];
    }

    public String key() {
        return "dorratra.mode." + name().toLowerCase();
    }
}
