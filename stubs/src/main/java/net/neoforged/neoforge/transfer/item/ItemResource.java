// Stand-in for NeoForge's ItemResource: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item with its components, without a count. */
public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public boolean isEmpty() { return stack.isEmpty(); }

    public Item getItem() { return stack.getItem(); }

    public int getMaxStackSize() { return stack.getMaxStackSize(); }

    public ItemStack toStack() { return toStack(1); }

    public ItemStack toStack(int count) { return isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(count); }

    public boolean matches(ItemStack other) { return ItemStack.isSameItemSameComponents(stack, other); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource r && (isEmpty() ? r.isEmpty() : r.matches(stack));
    }

    @Override
    public int hashCode() { return isEmpty() ? 0 : getItem().hashCode(); }
}
