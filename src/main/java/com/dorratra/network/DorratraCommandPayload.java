/*
 * Carries one control-panel action from client to server as three variable-length ints: the target
 * entity id, a command number from the constants below and one argument. The handler runs on the
 * server's main thread and finds the id in the sender's level. It checks that the sender may
 * command the dorratra and stands within 12 blocks, then calls a single setter or action on the
 * entity for that command number. Any command number not listed in the switch is ignored.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.DigFilter;
import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Mode;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Every control-panel action in one payload. {@code command} picks the
 * operation, {@code value} carries its argument. Handled server-side through
 * the entity itself.
 */
public record DorratraCommandPayload(int entityId, int command, int value) implements CustomPacketPayload {

    /**
     * Command numbers are wire values shared with the sending side, so renumbering one changes
     * which action a sent packet triggers; numbers between these have no case and fall to the
     * default.
     */
    public static final int SET_MODE = 0;
    public static final int SET_JOB = 1;
    public static final int TOGGLE_FILTER = 2;
    public static final int SET_MINE_MODE = 3;
    public static final int CLEAR_AREA = 4;
    public static final int CLEAR_CHEST = 5;
    public static final int CLEAR_HOME = 6;
    public static final int SET_LOOK = 7;
    public static final int DJ_TOGGLE = 8;
    public static final int DJ_VOLUME = 11;
    public static final int SET_RADIUS = 14;
    public static final int SET_COURIER_MODE = 15;
    public static final int DELIVER_HOME = 16;
    public static final int CLEAR_DUMMY_LOG = 17;

    public static final Type<DorratraCommandPayload> TYPE = new Type<>(Dorratra.id("command"));

    /**
     * Fields are written and read in declaration order; VarInt keeps ids and arguments up to 127
     * to one byte.
     */
    public static final StreamCodec<ByteBuf, DorratraCommandPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DorratraCommandPayload::entityId,
            ByteBufCodecs.VAR_INT, DorratraCommandPayload::command,
            ByteBufCodecs.VAR_INT, DorratraCommandPayload::value,
            DorratraCommandPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DorratraCommandPayload payload, IPayloadContext context) {
        // Lookup and changes to the entity run inside enqueueWork, so they happen on the main
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player.level().getEntity(payload.entityId()) instanceof DorratraEntity dorratra)) {
                return;
            }
            int value = payload.value();
            // The squared distance is compared to 144, 12 squared, which avoids a square root; a
            // player 13 blocks away (169) is ignored.
            if (!dorratra.canCommand(player) || dorratra.distanceToSqr(player) > 12 * 12) {
                return;
            }
            switch (payload.command()) {
                case SET_MODE -> dorratra.setMode(Mode.byId(value));
                case SET_JOB -> {
                    // Builder only when its API is present; otherwise step past it.
                    var next = JobType.byId(value);
                    // With builder picked but BlueprintCompat not loaded, the direction of travel
                    // is inferred: if one step forward from the current job lands on builder, the
                    // panel was cycling forward, so the job moves one past builder; otherwise it
                    // moves one back from builder.
                    if (next == JobType.BUILDER && !BlueprintCompat.loaded()) {
                        next = next.step(dorratra.getJob().step(1) == JobType.BUILDER ? 1 : -1);
                    }
                    dorratra.setJob(next);
                }
                case TOGGLE_FILTER -> {
                    // value indexes DigFilter, and out-of-range values are dropped. XOR flips only
                    // that filter's bit, so mask 0b0101 with bit 0b0100 becomes 0b0001, and a
                    // second toggle restores it.
                    if (value >= 0 && value < DigFilter.values().length) {
                        dorratra.setDigFilter(dorratra.getDigFilter() ^ DigFilter.values()[value].bit());
                    }
                }
                case SET_MINE_MODE -> dorratra.setMineMode(MineMode.byId(value));
                case CLEAR_AREA -> dorratra.setArea(null);
                case CLEAR_CHEST -> dorratra.setChest(null);
                case CLEAR_HOME -> dorratra.setHome(null);
                case SET_RADIUS -> dorratra.setWorkRadius(value);
                case SET_COURIER_MODE -> dorratra.setCourierMode(CourierMode.byId(value));
                case DELIVER_HOME -> dorratra.deliverLootHome(player);
                case CLEAR_DUMMY_LOG -> dorratra.damageLog().clear();
                case SET_LOOK -> {
                    dorratra.setLook(Look.unpack(value));
                    dorratra.showMood(Face.HAPPY, 60);
                    dorratra.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8f, 1.6f);
                }
                case DJ_TOGGLE -> dorratra.dj().toggle();
                case DJ_VOLUME -> dorratra.setDjVolume(value);
                default -> { }
            }
        });
    }
}
