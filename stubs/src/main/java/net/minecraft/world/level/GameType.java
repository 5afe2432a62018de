// Stand-in for Minecraft's GameType: only what the Dorratra mod calls.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE }
