// Stand-in for NeoForge's item handler over a vanilla Container (chests, barrels, furnaces by face).
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ContainerWrapper implements ResourceHandler<ItemResource> {
    private final Container container;
    private final Direction side;
    private final int[] slots;

    public ContainerWrapper(Container container, Direction side) {
        this.container = container;
        this.side = side;
        if (side != null && container instanceof WorldlyContainer w) slots = w.getSlotsForFace(side);
        else slots = java.util.stream.IntStream.range(0, container.getContainerSize()).toArray();
    }

    @Override
    public int size() { return slots.length; }

    @Override
    public ItemResource getResource(int slot) { return ItemResource.of(container.getItem(slots[slot])); }

    @Override
    public long getAmountAsLong(int slot) { return container.getItem(slots[slot]).getCount(); }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize()
                : Math.min(container.getMaxStackSize(), resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        ItemStack stack = resource.toStack();
        return container.canPlaceItem(slots[slot], stack) && (side == null
                || !(container instanceof WorldlyContainer w) || w.canPlaceItemThroughFace(slots[slot], stack, side));
    }

    private void change(int slot, ItemStack now, TransactionContext tx) {
        int real = slots[slot];
        ItemStack previous = container.getItem(real).copy();
        container.setItem(real, now);
        tx.onClose(() -> container.setItem(real, previous), container::setChanged);
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
        if (resource.isEmpty() || amount <= 0 || !isValid(slot, resource)) return 0;
        ItemStack current = container.getItem(slots[slot]);
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        int moved = (int) Math.min(amount, getCapacityAsLong(slot, resource) - current.getCount());
        if (moved <= 0) return 0;
        change(slot, resource.toStack(current.getCount() + moved), tx);
        return moved;
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
        ItemStack current = container.getItem(slots[slot]);
        if (amount <= 0 || current.isEmpty() || !resource.matches(current)) return 0;
        if (side != null && container instanceof WorldlyContainer w
                && !w.canTakeItemThroughFace(slots[slot], current, side)) return 0;
        int moved = Math.min(amount, current.getCount());
        change(slot, current.getCount() == moved ? ItemStack.EMPTY : resource.toStack(current.getCount() - moved), tx);
        return moved;
    }
}
