// Stand-in for Minecraft's SwingAnimation: only what the Dorratra mod calls.
package net.minecraft.world.item.component;

public record SwingAnimation(SwingAnimationType type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(SwingAnimationType.WHACK, 6);
}
