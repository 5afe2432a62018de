// Stand-in for Minecraft's Enemy: only what the Dorratra mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
