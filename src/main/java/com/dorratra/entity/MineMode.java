/*
 * Selects how a mining Dorratra handles each ore. byId wraps any integer onto a mode, so byId(2) is
 * VEIN and byId(-1) is TUNNEL.
 */
package com.dorratra.entity;

/** What a mining Dorratra does per ore: mine the whole vein, or mine a tunnel. */
public enum MineMode {
    /** Mine the whole connected vein. */
    VEIN,
    /** Mine a tunnel. */
    TUNNEL;

    public static MineMode byId(int id) {
        MineMode[] values = values();
        return values[Math.floorMod(id, values.length)];
    }

    public String key() {
        return "dorratra.mine_mode." + name().toLowerCase();
    }
}
