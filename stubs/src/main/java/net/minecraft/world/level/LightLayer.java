// Stand-in for Minecraft's LightLayer: only what the Dorratra mod calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
