/*
 * Two courier modes, with a lookup that wraps any integer id and translation-key helpers.
 */
package com.dorratra.entity;

/** What the courier job does. */
public enum CourierMode {
    GATHER,
    SORT;

    public static CourierMode byId(int id) {
        CourierMode[] values = values();
        // floorMod wraps any id, so -1 gives SORT and 2 gives GATHER.
        return values[Math.floorMod(id, values.length)];
    }

    public String key() {
        return "dorratra.courier." + name().toLowerCase();
    }

    /** Translation key of the mode's tooltip. */
    public String tipKey() {
        return key() + ".tip";
    }
}
