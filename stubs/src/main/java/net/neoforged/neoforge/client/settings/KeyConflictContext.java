// Stand-in for NeoForge's KeyConflictContext: only what the Dorratra mod calls.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME
}
