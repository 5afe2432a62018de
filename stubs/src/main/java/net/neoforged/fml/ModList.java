// Stand-in for NeoForge's ModList: only what the Dorratra mod calls.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The mods present: the host's own, the other mods it ships with, and the loaded mod. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    final Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "jade", "baseblueprint"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }
}
