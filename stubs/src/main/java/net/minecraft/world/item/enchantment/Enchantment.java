// Stand-in for Minecraft's Enchantment: only what the Dorratra mod calls.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
