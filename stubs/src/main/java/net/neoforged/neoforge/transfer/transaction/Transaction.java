// Stand-in for NeoForge's Transaction: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/** A root transaction: changes made under it are undone on close unless committed. */
public class Transaction implements TransactionContext, AutoCloseable {
    private final List<Runnable> undo = new ArrayList<>(), done = new ArrayList<>();
    private boolean committed;

    public static Transaction openRoot() { return new Transaction(); }

    @Override
    public void onClose(Runnable undo, Runnable done) {
        this.undo.add(undo);
        this.done.add(done);
    }

    public void commit() {
        committed = true;
        done.forEach(Runnable::run);
        undo.clear();
        done.clear();
    }

    @Override
    public void close() {
        if (!committed) for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        undo.clear();
        done.clear();
    }
}
