// Stand-in for NeoForge's EnergyHandler: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    int insert(int amount, TransactionContext tx);

    int extract(int amount, TransactionContext tx);
}
