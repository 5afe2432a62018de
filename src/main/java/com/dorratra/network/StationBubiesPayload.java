/*
 * Builds, on the server, a list of the bubies the registry tracks as living at one station, and on
 * the client keeps the last list received. The server calls of() with the station and the viewer's
 * current dimension. The codec writes each Entry field by field, and the reader reads them back in
 * the same order. handle() then swaps the decoded list into the shared volatile field latest on
 * the main thread, where client code can read it.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.data.DorratraRegistry;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StationBubiesPayload(List<Entry> bubies) implements CustomPacketPayload {

    /** One dorratra as sent to the client. The job is shifted by 16 on the wire so negative values fit a VarInt. */
    public record Entry(UUID uuid, String name, int job, int status, int face, int energy, int look, long pos,
                        boolean elsewhere, int id) {
        /**
         * The writer and the reader must list the fields in the same order with the same
         * encodings: the UUID as two raw longs, look as a fixed int and pos as a long, the rest as
         * VarInts. Any change to one side must be made to the other, or every later field is
         * misread.
         */
        public static final StreamCodec<ByteBuf, Entry> CODEC = StreamCodec.of(
                (buf, e) -> {
                    buf.writeLong(e.uuid.getMostSignificantBits());
                    buf.writeLong(e.uuid.getLeastSignificantBits());
                    Utf8String.write(buf, e.name, MAX_NAME);
                    // For example, a job of -3 goes out as 13 and is read back as 13 - 16 = -3.
                    VarInt.write(buf, e.job + 16);
                    VarInt.write(buf, e.status);
                    VarInt.write(buf, e.face);
                    VarInt.write(buf, e.energy);
                    buf.writeInt(e.look);
                    buf.writeLong(e.pos);
                    buf.writeBoolean(e.elsewhere);
                    VarInt.write(buf, e.id);
                },
                buf -> new Entry(new UUID(buf.readLong(), buf.readLong()), Utf8String.read(buf, MAX_NAME),
                        VarInt.read(buf) - 16, VarInt.read(buf), VarInt.read(buf), VarInt.read(buf),
                        buf.readInt(), buf.readLong(), buf.readBoolean(), VarInt.read(buf)));

        /** The dorratra's position, unpacked from its long form. */
        public BlockPos blockPos() {
            return BlockPos.of(pos);
        }
    }

    /** Most entries sent in one packet. */
    public static final int MAX = 32;

    public static final Type<StationBubiesPayload> TYPE = new Type<>(Dorratra.id("station_bubies"));
    /**
     * The list codec is capped at MAX entries, which of() respects by stopping at MAX.
     */
    public static final StreamCodec<ByteBuf, StationBubiesPayload> STREAM_CODEC =
            StreamCodec.composite(Entry.CODEC.apply(ByteBufCodecs.list(MAX)), StationBubiesPayload::bubies,
                    StationBubiesPayload::new);

    /** Longest name sent; longer names are cut. */
    private static final int MAX_NAME = 64;

    /** The latest snapshot received on the client. Replaced whole, never edited. */
    public static volatile List<Entry> latest = List.of();

    /** A snapshot of up to {@link #MAX} bubies the registry tracks as living at {@code station}. */
    public static StationBubiesPayload of(MinecraftServer server, ResourceKey<Level> dimension, BlockPos station,
                                          ResourceKey<Level> viewer) {
        List<Entry> list = new ArrayList<>();
        // The viewer's dimension as a string, compared with each sighting's dimension to set the
        // elsewhere flag.
        String here = viewer.identifier().toString();
        for (DorratraRegistry.Tracked t : DorratraRegistry.get(server)
                .livingAtTracked(dimension.identifier().toString(), station)) {
            // Checked before adding, so the list never exceeds MAX; with 40 tracked bubies, only
            // the first 32 the registry yields are sent.
            if (list.size() >= MAX) {
                break;
            }
            DorratraRegistry.Sighting s = t.sighting();
            // Names are cut to MAX_NAME characters so the bounded write of the name accepts them;
            // a 70-character name is sent as its first 64.
            String name = s.name().length() > MAX_NAME ? s.name().substring(0, MAX_NAME) : s.name();
            // elsewhere is set against the viewer's dimension, not the station's, so it is true
            // whenever the dorratra was last seen in a dimension other than the one the player is in.
            list.add(new Entry(t.uuid(), name, s.doing(), s.status(), s.face(), s.energy(), s.look(), s.pos(),
                    !s.dimension().equals(here), s.id()));
        }
        return new StationBubiesPayload(list);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StationBubiesPayload payload, IPayloadContext context) {
        // The assignment runs as queued work, and the list is replaced rather than edited, so
        // readers of latest see either the old snapshot or the new one.
        context.enqueueWork(() -> latest = payload.bubies());
    }
}
