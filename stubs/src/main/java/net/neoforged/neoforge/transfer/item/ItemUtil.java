// Stand-in for NeoForge's ItemUtil: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ItemUtil {
    private ItemUtil() {}

    public static ItemStack getStack(ResourceHandler<ItemResource> handler, int slot) {
        return handler.getResource(slot).toStack((int) handler.getAmountAsLong(slot));
    }

    public static ItemStack insertItemReturnRemaining(ResourceHandler<ItemResource> handler, ItemStack stack,
            boolean simulate, TransactionContext outer) {
        return insert(handler, -1, stack, simulate, outer);
    }

    public static ItemStack insertItemReturnRemaining(ResourceHandler<ItemResource> handler, int slot, ItemStack stack,
            boolean simulate, TransactionContext outer) {
        return insert(handler, slot, stack, simulate, outer);
    }

    // slot -1: stack onto matching slots first, then into empty ones.
    private static ItemStack insert(ResourceHandler<ItemResource> handler, int slot, ItemStack stack,
            boolean simulate, TransactionContext outer) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemResource resource = ItemResource.of(stack);
        int left = stack.getCount();
        // With a transaction passed in, this stub ignores simulate and leaves the inserts in it,
        // unlike NeoForge, which nests a transaction and commits it only when not simulating.
        Transaction own = outer == null ? Transaction.openRoot() : null;
        TransactionContext tx = own != null ? own : outer;
        if (slot >= 0) left -= handler.insert(slot, resource, left, tx);
        else for (int pass = 0; pass < 2 && left > 0; pass++)
            for (int i = 0; i < handler.size() && left > 0; i++)
                if (handler.getResource(i).isEmpty() == (pass == 1)) left -= handler.insert(i, resource, left, tx);
        if (own != null) {
            if (!simulate) own.commit();
            own.close();
        }
        return left <= 0 ? ItemStack.EMPTY : stack.copyWithCount(left);
    }
}
