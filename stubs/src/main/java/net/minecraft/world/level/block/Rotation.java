// Stand-in for Minecraft's Rotation: only what the Dorratra mod calls.
package net.minecraft.world.level.block;

public enum Rotation { NONE }
