// Stand-in for Minecraft's Pose: only what the Dorratra mod calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
