// Stand-in for NeoForge's PacketDistributor: only what the Dorratra mod calls.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** A player's client in this JVM: its local player and its work queue. */
    public record Connection(Supplier<Player> player, Executor queue) {}

    /** Clients by the id of their server player; the client sets its entry when it joins. */
    public static final Map<UUID, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private PacketDistributor() {}

    /** Fake players and players without a client here have nowhere to receive, so nothing is sent. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Connection c = CONNECTIONS.get(player.getUUID());
        if (c != null) PayloadRegistrar.deliver(payload, false, c.player().get(), c.queue());
    }
}
