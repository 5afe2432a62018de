// Stand-in for NeoForge's ItemStacksResourceHandler: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Item slots held as a list of stacks, changed through transactions. */
public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    private final ItemStack[] stacks;

    public ItemStacksResourceHandler(int size) {
        stacks = new ItemStack[size];
        java.util.Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int size() { return stacks.length; }

    @Override
    public ItemResource getResource(int slot) { return ItemResource.of(stacks[slot]); }

    @Override
    public long getAmountAsLong(int slot) { return stacks[slot].getCount(); }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        return resource.isEmpty() ? 99 : resource.getMaxStackSize();
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) { return true; }

    public void set(int slot, ItemResource resource, int amount) {
        ItemStack previous = stacks[slot];
        stacks[slot] = resource.toStack(amount);
        onContentsChanged(slot, previous);
    }

    protected void onContentsChanged(int slot, ItemStack previousContents) {}

    private void change(int slot, ItemStack now, TransactionContext tx) {
        ItemStack previous = stacks[slot];
        stacks[slot] = now;
        tx.onClose(() -> stacks[slot] = previous, () -> onContentsChanged(slot, previous));
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
        if (resource.isEmpty() || amount <= 0 || !isValid(slot, resource)) return 0;
        ItemStack current = stacks[slot];
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        int room = (int) Math.min(getCapacityAsLong(slot, resource), resource.getMaxStackSize()) - current.getCount();
        int moved = Math.min(room, amount);
        if (moved <= 0) return 0;
        change(slot, resource.toStack(current.getCount() + moved), tx);
        return moved;
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
        ItemStack current = stacks[slot];
        if (resource.isEmpty() || amount <= 0 || current.isEmpty() || !resource.matches(current)) return 0;
        int moved = Math.min(amount, current.getCount());
        change(slot, current.getCount() == moved ? ItemStack.EMPTY : resource.toStack(current.getCount() - moved), tx);
        return moved;
    }
}
