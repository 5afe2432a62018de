// Stand-in for NeoForge's PayloadRegistrar: only what the Dorratra mod calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec, handler and direction. */
public final class PayloadRegistrar {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer) {
        void deliver(CustomPacketPayload payload, Player receiver, Executor queue) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
            @SuppressWarnings("unchecked") T sent = (T) payload;
            codec.encode(buf, sent);
            T received = codec.decode(buf);
            handler.handle(received, new IPayloadContext() {
                @Override
                public Player player() { return receiver; }

                @Override
                public void enqueueWork(Runnable work) { queue.execute(work); }
            });
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> ENTRIES = new ConcurrentHashMap<>();

    /**
     * The version is ignored here, whereas NeoForge uses it to check that both sides agree on
     * their payloads.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        ENTRIES.put(type, new Entry<>(codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        ENTRIES.put(type, new Entry<>(codec, handler, false));
        return this;
    }

    /**
     * Sends a payload across: it goes through its STREAM_CODEC into a buffer and back, and the decoded
     * copy goes to its handler with the receiving side's player and work queue.
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, Executor queue) {
        Entry<?> entry = ENTRIES.get(payload.type());
        if (entry == null || entry.toServer() != toServer)
            throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " payload " + payload.type());
        // The payload is encoded, decoded and handled inside this call on the caller's thread, not
        // sent over a connection as in NeoForge.
        entry.deliver(payload, receiver, queue);
    }
}
