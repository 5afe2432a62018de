// Stand-in for Minecraft's player Inventory: only what the Dorratra mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's 36 slots; 0 to 8 are the hotbar, and its first slot, always the selected one, is the main hand. */
public class Inventory implements Container {
    public static final int SIZE = 36, SELECTED = 0;
    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() { return items[SELECTED]; }

    /** Merges into matching stacks, then fills empty slots; shrinks the given stack by what went in. True when all of it fit. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int n = Math.min(stack.getCount(), Math.min(getMaxStackSize(), here.getMaxStackSize()) - here.getCount());
                if (n > 0) { here.grow(n); stack.shrink(n); }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++)
            if (items[i].isEmpty()) items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        return stack.isEmpty();
    }

    @Override public int getContainerSize() { return SIZE; }
    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public ItemStack removeItem(int slot, int amount) { return items[slot].isEmpty() ? ItemStack.EMPTY : items[slot].split(amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack was = items[slot];
        items[slot] = ItemStack.EMPTY;
        return was;
    }

    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
