// Stand-in for Minecraft's DoubleBlockHalf: only what the Dorratra mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
