/*
 * Sends one picked block and a kind number for a dorratra to the server. The handler finds the dorratra
 * by entity id in the sender's level and forwards the kind and position unchanged to
 * WorldTargets.apply. What each kind means, and how it is checked, is decided there.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.job.WorldTargets;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: which {@link WorldTargets} slot this pick fills, and the block. */
public record PickTargetPayload(int entityId, int kind, BlockPos pos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PickTargetPayload> TYPE =
            new CustomPacketPayload.Type<>(Dorratra.id("pick_target"));

    /**
     * The entity id and kind travel as VarInts and the position through BlockPos.STREAM_CODEC, and
     * they are read back in the same order.
     */
    public static final StreamCodec<ByteBuf, PickTargetPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PickTargetPayload::entityId,
            ByteBufCodecs.VAR_INT, PickTargetPayload::kind,
            BlockPos.STREAM_CODEC, PickTargetPayload::pos,
            PickTargetPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PickTargetPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a ServerPlayer continues, since WorldTargets.apply takes one.
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            Entity entity = player.level().getEntity(payload.entityId());
            // Ids that are not a dorratra in this level are dropped with no reply.
            if (entity instanceof DorratraEntity dorratra) {
                WorldTargets.apply(player, dorratra, payload.kind(), payload.pos());
            }
        });
    }
}
