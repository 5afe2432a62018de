// Stand-in for Minecraft's SwingAnimationType: only what the Dorratra mod calls.
package net.minecraft.world.item.component;

public enum SwingAnimationType {
    NONE, WHACK, STAB
}
