// Stand-in for Minecraft's ItemContainerContents: only what the Dorratra mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.CODEC.listOf().xmap(ItemContainerContents::fromItems, c -> c.items);
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        // Keeps trailing empty stacks, unlike Minecraft, which trims them, so contents that differ
        // only in trailing empties are unequal here.
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }

    /** Fills the list from its start, one copy per stored slot. */
    public void copyInto(List<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) into.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }
}
