// Stand-in for Minecraft's ChestType: only what the Dorratra mod calls.
package net.minecraft.world.level.block.state.properties;

public enum ChestType { SINGLE, LEFT, RIGHT }
