/*
 * Eight screen faces, looked up by id with IDLE as the fallback, each naming its texture by its
 * lower-case name.
 */
package com.dorratra.entity;

/** Dorratra's screen face; {@link #texture()} names its texture. */
public enum Face {
    IDLE,
    HAPPY,
    WORK,
    ERROR,
    SLEEP,
    HURT,
    MUSIC,
    LOST;

    public static Face byId(int id) {
        Face[] values = values();
        // Out-of-range ids, negative ones included, fall back to IDLE rather than wrapping.
        return id >= 0 && id < values.length ? values[id] : IDLE;
    }

    public String texture() {
        return name().toLowerCase();
    }
}
