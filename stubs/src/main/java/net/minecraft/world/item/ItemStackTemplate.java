// Stand-in for Minecraft's ItemStackTemplate: only what the Dorratra mod calls.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
