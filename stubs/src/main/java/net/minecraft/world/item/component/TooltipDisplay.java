// Stand-in for Minecraft's TooltipDisplay: only what the Dorratra mod calls.
package net.minecraft.world.item.component;

public record TooltipDisplay() {
}
