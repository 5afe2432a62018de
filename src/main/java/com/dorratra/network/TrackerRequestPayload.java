/*
 * Defines an empty client-to-server request. When the server gets it, it answers with a
 * StationBubiesPayload for the station linked to the item the player holds.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.item.WirelessStationItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrackerRequestPayload() implements CustomPacketPayload {

    public static final Type<TrackerRequestPayload> TYPE = new Type<>(Dorratra.id("tracker_request"));
    /**
     * The unit codec writes no bytes, and decoding always yields this one instance.
     */
    public static final StreamCodec<ByteBuf, TrackerRequestPayload> STREAM_CODEC = StreamCodec.unit(new TrackerRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TrackerRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Answer only on the server, about the station the player is holding.
            if (!(context.player() instanceof ServerPlayer sp)) {
                return;
            }
            // No linked station is held, so the request is dropped without a reply.
            WirelessStationItem.Link link = WirelessStationItem.held(sp);
            if (link == null) {
                return;
            }
            // The station's dimension comes from the link, while the viewer's dimension is where
            // the player is now, so each entry's elsewhere flag is relative to the player.
            PacketDistributor.sendToPlayer(sp, StationBubiesPayload.of(
                    sp.level().getServer(), link.dimension(), link.pos(), sp.level().dimension()));
        });
    }
}
