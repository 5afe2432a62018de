/*
 * Sends a new name for a dorratra from the control panel; the server applies it through
 * DorratraEntity.rename only when the sender may command the dorratra and stands within 12 blocks.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: rename a dorratra from the control panel. */
public record RenamePayload(int entityId, String name) implements CustomPacketPayload {

    public static final Type<RenamePayload> TYPE = new Type<>(Dorratra.id("rename"));

    /**
     * stringUtf8(256) limits the name's length when it is written and read, so a longer string
     * fails to encode or decode instead of reaching rename.
     */
    public static final StreamCodec<ByteBuf, RenamePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RenamePayload::entityId,
            ByteBufCodecs.stringUtf8(256), RenamePayload::name,
            RenamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RenamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player.level().getEntity(payload.entityId()) instanceof DorratraEntity dorratra)) {
                return;
            }
            // 144 is 12 squared, compared against the squared distance; a failed check drops the
            // rename with no reply.
            if (dorratra.canCommand(player) && dorratra.distanceToSqr(player) <= 12 * 12) {
                dorratra.rename(payload.name());
            }
        });
    }
}
