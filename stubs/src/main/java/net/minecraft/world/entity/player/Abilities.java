// Stand-in for Minecraft's player Abilities: only what the Dorratra mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild, flying, mayfly;
}
