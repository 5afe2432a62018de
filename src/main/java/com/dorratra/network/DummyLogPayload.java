/*
 * Delivers the damage hits recorded for one dummy entity to the client. There the handler keeps
 * only the newest log in latest, and hitsOf returns its hits for a matching entity id. Hit
 * encoding is left to DamageLog.write and DamageLog.read, after the VarInt entity id.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.entity.DamageLog;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: one dorratra-dummy's damage log. */
public record DummyLogPayload(int entityId, List<DamageLog.Hit> hits) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DummyLogPayload> TYPE =
            new CustomPacketPayload.Type<>(Dorratra.id("dummy_log"));

    public static final StreamCodec<FriendlyByteBuf, DummyLogPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.entityId());
                DamageLog.write(buf, payload.hits());
            },
            buf -> new DummyLogPayload(buf.readVarInt(), DamageLog.read(buf)));

    /**
     * The most recently delivered log. It keeps the dummy's id, so one dummy's
     * log is never shown for a different one.
     */
    public static DummyLogPayload latest = new DummyLogPayload(-1, List.of());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The entity's current log, or an empty one — client side. */
    public static List<DamageLog.Hit> hitsOf(int entityId) {
        // A log stored for another entity yields an empty list; the starting value with id -1
        // gives the same result until a log arrives.
        return latest.entityId() == entityId ? latest.hits() : List.of();
    }

    public static void handle(DummyLogPayload payload, IPayloadContext context) {
        // Each delivery replaces the previous log whole, so only one dummy's hits are held at a
        // time.
        context.enqueueWork(() -> latest = payload);
    }
}
