/*
 * Four dig families, each mapped to one bit of an int mask.
 */
package com.dorratra.entity;

/** Which block families a digger is allowed to dig, as a bit set. */
public enum DigFilter {
    SAND,
    GRAVEL,
    DIRT,
    CLAY;

    /** Every bit set. */
    public static final int ALL = (1 << values().length) - 1;

    public int bit() {
        // The ordinal picks the bit: SAND 1, GRAVEL 2, DIRT 4, CLAY 8, so ALL is 15; reordering
        // constants changes the bits.
        return 1 << ordinal();
    }

    public String key() {
        return "dorratra.filter." + name().toLowerCase();
    }
}
