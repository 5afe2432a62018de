/*
 * Lists the jobs, with a menu order that puts NONE first, plus id and translation-key lookups. The
 * static block builds MENU_ORDER once and step cycles through it, while byId wraps ids by
 * declaration order.
 */
package com.dorratra.entity;

/** The jobs a Dorratra can be given; {@link #NONE} means it doesn't work. */
public enum JobType {
    LUMBERJACK,
    DIGGER,
    QUARRY,
    FARMER,
    MINER,
    COLLECTOR,
    BUILDER,
    COURIER,
    GUARD,
    RANCHER,
    DUMMY,
    NONE;

    private static final JobType[] MENU_ORDER;

    static {
        JobType[] all = values();
        MENU_ORDER = new JobType[all.length];
        // NONE is declared last, so copying the first length-1 values after it gives NONE,
        // LUMBERJACK and so on up to DUMMY.
        MENU_ORDER[0] = NONE;
        System.arraycopy(all, 0, MENU_ORDER, 1, all.length - 1);
    }

    public boolean works() {
        return this != NONE;
    }

    /**
     * The next job in menu order, wrapping around. NONE comes first in the menu, followed by
     * the other jobs in declaration order.
     */
    public JobType step(int dir) {
        for (int i = 0; i < MENU_ORDER.length; i++) {
            if (MENU_ORDER[i] == this) {
                // Example: NONE.step(-1) finds index 0, and floorMod(-1, 12) = 11 gives DUMMY;
                // DUMMY.step(1) wraps back to NONE.
                return MENU_ORDER[Math.floorMod(i + dir, MENU_ORDER.length)];
            }
        }
        return this;
    }

    /** Whether this is one of the advanced jobs. */
    public boolean advanced() {
        return this == MINER || this == BUILDER || this == COURIER || this == GUARD;
    }

    public static JobType byId(int id) {
        JobType[] values = values();
        // Wraps by declaration order, not menu order: ids 11 and -1 both give NONE.
        return values[Math.floorMod(id, values.length)];
    }

    public String key() {
        return "dorratra.job." + name().toLowerCase();
    }

    public String descriptionKey() {
        return key() + ".desc";
    }
}
