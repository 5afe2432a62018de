// Stand-in for NeoForge's ModConfig: only what the Dorratra mod calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config a mod registered: its type and spec. */
public record ModConfig(Type type, ModConfigSpec spec) {
    public enum Type { COMMON, CLIENT, SERVER, SYNCED }
}
