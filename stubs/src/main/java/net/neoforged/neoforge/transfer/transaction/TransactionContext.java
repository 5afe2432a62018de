// Stand-in for NeoForge's TransactionContext: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Runs undo if the transaction is closed without a commit; done runs on commit. */
    void onClose(Runnable undo, Runnable done);
}
