// Stand-in for NeoForge's SimpleEnergyHandler: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** An energy store with a capacity and per-operation insert and extract limits. */
public class SimpleEnergyHandler implements EnergyHandler {
    protected final int capacity, maxInsert, maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    @Override
    public long getAmountAsLong() { return energy; }

    @Override
    public long getCapacityAsLong() { return capacity; }

    public void set(int amount) {
        int previous = energy;
        energy = amount;
        if (previous != amount) onEnergyChanged(previous);
    }

    protected void onEnergyChanged(int previousAmount) {}

    private int change(int delta, TransactionContext tx) {
        if (delta == 0) return 0;
        int previous = energy;
        energy += delta;
        tx.onClose(() -> energy = previous, () -> onEnergyChanged(previous));
        return Math.abs(delta);
    }

    @Override
    public int insert(int amount, TransactionContext tx) {
        // A negative amount moves nothing here, whereas NeoForge's handler rejects it with an
        // exception.
        return change(Math.max(0, Math.min(amount, Math.min(maxInsert, capacity - energy))), tx);
    }

    @Override
    public int extract(int amount, TransactionContext tx) {
        return change(-Math.max(0, Math.min(amount, Math.min(maxExtract, energy))), tx);
    }
}
