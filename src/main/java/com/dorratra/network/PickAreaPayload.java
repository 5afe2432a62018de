/*
 * Sends a work box chosen on the client to the server as two corner positions plus a byte for a
 * tunnel direction. The handler finds the dorratra by entity id in the sender's level. It then passes
 * the corners and the decoded direction to WorldTargets.applyArea, which applies the box.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.job.WorldTargets;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the work box between two block corners, with an optional tunnel direction. */
public record PickAreaPayload(int entityId, BlockPos a, BlockPos b, byte tunnelDir)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PickAreaPayload> TYPE =
            new CustomPacketPayload.Type<>(Dorratra.id("pick_area"));

    public static final StreamCodec<ByteBuf, PickAreaPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PickAreaPayload::entityId,
            BlockPos.STREAM_CODEC, PickAreaPayload::a,
            BlockPos.STREAM_CODEC, PickAreaPayload::b,
            ByteBufCodecs.BYTE, PickAreaPayload::tunnelDir,
            PickAreaPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PickAreaPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Non-server players end the handler, since applyArea takes a ServerPlayer.
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            Entity entity = player.level().getEntity(payload.entityId());
            // An id that isn't a dorratra in this level is ignored without a reply.
            if (entity instanceof DorratraEntity dorratra) {
                // Only horizontal directions (3D data values 2..5) make a tunnel.
                byte dir = payload.tunnelDir();
                WorldTargets.applyArea(player, dorratra, payload.a(), payload.b(),
                        dir >= 2 && dir <= 5 ? Direction.from3DDataValue(dir) : null);
            }
        });
    }
}
