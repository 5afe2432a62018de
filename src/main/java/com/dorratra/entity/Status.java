/*
 * Lists a Dorratra's activity and blocking states, each marked as a problem or not. Constants
 * declared without an argument are not problems.
 */
package com.dorratra.entity;

/** What a Dorratra is currently doing, or what keeps it from working. */
public enum Status {
    IDLE,
    FOLLOWING,
    STAYING,
    WORKING,
    COLLECTING,
    DEPOSITING,
    GOING_HOME,
    CHARGING,
    RESTING,
    FLEEING,
    DONE,
    NOTHING_TO_DO,
    NO_AREA(true),
    AREA_TOO_BIG(true),
    NO_CHEST(true),
    INVENTORY_FULL(true),
    CHEST_FULL(true),
    NO_TOOL(true),
    TOOL_LOW(true),
    NO_ENERGY(true),
    NEED_FILLER(true),
    NO_SEEDS(true),
    FETCHING,
    NO_BLUEPRINT(true),
    NO_MATERIAL(true),
    CARRYING,
    STUCK(true),
    NEEDS_PROGRAM(true),
    GUARDING,
    ON_GUARD,
    TOOL_NO_ENERGY(true),
    TRAINING;

    /** Whether this status signals a problem. */
    public final boolean problem;

    Status() {
        this.problem = false;
    }

    Status(boolean problem) {
        this.problem = problem;
    }

    /**
     * Ids are declaration indices. A negative id or one past the last constant gives IDLE rather
     * than throwing.
     */
    public static Status byId(int id) {
        Status[] values = values();
        return id >= 0 && id < values.length ? values[id] : IDLE;
    }

    /**
     * Builds a lowercase key from the constant name, for example dorratra.status.no_chest.
     */
    public String key() {
        return "dorratra.status." + name().toLowerCase();
    }
}
