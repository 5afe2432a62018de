/*
 * Lets a client ask for one dorratra's dossier by UUID. The server searches every loaded level for a
 * live dorratra with that id. If the sender may command it or is in creative mode, the server replies
 * with a full DorratraInfoPayload built from the entity. If no loaded dorratra matches, it falls back to
 * the DorratraRegistry sighting and replies with the offline form without gear; with no sighting
 * either, nothing is sent.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.data.DorratraRegistry;
import com.dorratra.entity.DorratraEntity;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: "send this dorratra's dossier to me". */
public record DorratraInfoRequestPayload(UUID dorratraUuid) implements CustomPacketPayload {

    public static final Type<DorratraInfoRequestPayload> TYPE = new Type<>(Dorratra.id("dorratra_info_request"));

    public static final StreamCodec<ByteBuf, DorratraInfoRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Written as high then low long, matching the order of the reader's two readLong
                // calls.
                buf.writeLong(p.dorratraUuid.getMostSignificantBits());
                buf.writeLong(p.dorratraUuid.getLeastSignificantBits());
            },
            buf -> new DorratraInfoRequestPayload(new UUID(buf.readLong(), buf.readLong())));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DorratraInfoRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // The reply needs a ServerPlayer for PacketDistributor, so any other player type ends
            // the handler.
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            // Resolve the uuid without knowing its level: walk every loaded level.
            for (ServerLevel level : player.level().getServer().getAllLevels()) {
                Entity entity = level.getEntity(payload.dorratraUuid);
                // Removed entities and non-bubies are skipped, so the search continues in the next
                // level.
                if (!(entity instanceof DorratraEntity dorratra) || dorratra.isRemoved()) {
                    continue;
                }
                // Only those who may command it (or creative players) get the dossier.
                if (!dorratra.canCommand(player) && !player.isCreative()) {
                    // A refused sender gets no reply at all, and the registry fallback below is
                    // not tried.
                    return;
                }
                PacketDistributor.sendToPlayer(player, DorratraInfoPayload.fromEntity(dorratra));
                return;
            }
            // Not loaded: send the registry's last sighting, if any.
            DorratraRegistry.Sighting s = DorratraRegistry.get(player.level().getServer())
                    .sighting(payload.dorratraUuid);
            if (s != null) {
                PacketDistributor.sendToPlayer(player,
                        DorratraInfoPayload.fromSighting(payload.dorratraUuid, s));
            }
        });
    }
}
