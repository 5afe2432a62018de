/*
 * Checks FTB Teams membership entirely through reflection. The first call binds four Method
 * handles and caches them; later calls reuse them. Any throwable during binding or invocation sets
 * broken, after which every call returns false.
 */
package com.dorratra.compat;

import java.lang.reflect.Method;
import java.util.UUID;

import net.neoforged.fml.ModList;

/**
 * Optional FTB Teams support through reflection, so there is no hard
 * dependency. The API is resolved lazily once; any reflective failure turns
 * the check off for the rest of the session.
 */
public final class Teams {

    /**
     * Set only after all four methods are found, so a partial bind leaves it false and trips
     * broken instead.
     */
    private static boolean ready;
    private static boolean broken;
    private static Method api, isLoaded, getManager, sameTeam;

    private Teams() {}

    /** Whether the two players share an FTB team. False whenever FTB Teams is
     *  absent, its manager is not loaded, or the API cannot be bound. */
    public static boolean sameTeam(UUID a, UUID b) {
        // These early exits do not set broken, so a missing argument or an absent mod is rechecked
        // on the next call.
        if (broken || a == null || b == null || !ModList.get().isLoaded("ftbteams")) return false;
        try {
            if (!ready) {
                Class<?> cls = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                api = cls.getMethod("api");
                Class<?> apiCls = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
                isLoaded = apiCls.getMethod("isManagerLoaded");
                getManager = apiCls.getMethod("getManager");
                sameTeam = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager")
                        .getMethod("arePlayersInSameTeam", UUID.class, UUID.class);
                ready = true;
            }
            Object instance = api.invoke(null);
            // An unloaded manager returns false without setting broken, so the lookup is retried
            // on later calls.
            if (!(boolean) isLoaded.invoke(instance)) return false;
            Object manager = getManager.invoke(instance);
            return (boolean) sameTeam.invoke(manager, a, b);
        } catch (Throwable t) { // disable the check for the rest of the session
            broken = true;
            return false;
        }
    }
}
