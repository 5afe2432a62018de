// Stand-in for NeoForge's ResourceHandler: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    T getResource(int slot);

    long getAmountAsLong(int slot);

    long getCapacityAsLong(int slot, T resource);

    boolean isValid(int slot, T resource);

    int insert(int slot, T resource, int amount, TransactionContext tx);

    int extract(int slot, T resource, int amount, TransactionContext tx);
}
