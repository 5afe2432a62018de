// Stand-in for NeoForge's IPayloadContext: only what the Dorratra mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's next tick. */
    void enqueueWork(Runnable work);
}
