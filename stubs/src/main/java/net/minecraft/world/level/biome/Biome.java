// Stand-in for Minecraft's Biome: a named climate; the stand-in world is all plains.
package net.minecraft.world.level.biome;

public final class Biome {
}
