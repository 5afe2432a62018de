// Stand-in for Minecraft's HumanoidArm: only what the Dorratra mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
