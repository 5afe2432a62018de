// Stand-in for Minecraft's EntitySpawnReason: only what the Dorratra mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, COMMAND, LOAD, SPAWN_ITEM_USE
}
