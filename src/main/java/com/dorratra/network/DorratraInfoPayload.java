/*
 * Packs a dorratra's panel data (appearance, activity, energy, health, position, dimension and gear)
 * into one server-to-client message with a hand-written codec. The server builds it either from a
 * loaded entity, copying every stack, or from a registry sighting, which keeps appearance and
 * state but has empty gear and fixed maxima. The writer and reader lambdas must handle fields in
 * exactly the same order and with mirrored transforms, so a field added to one must go at the same
 * spot in the other. On the client the handler stores the newest message in latest for the screen
 * to read.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.data.DorratraRegistry;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The dossier of a dorratra for its screen panel — or, with {@code online == false},
 * the last registry sighting of an unloaded dorratra (the gear is not shipped then).
 */
public record DorratraInfoPayload(
        UUID uuid,
        boolean online,
        String name,
        int look,
        int face,
        int doing,
        int status,
        int energy,
        int maxEnergy,
        float health,
        float maxHealth,
        long pos,
        String dimension,
        int unlockedSlots,
        ItemStack tool,
        ItemStack drive,
        ItemStack fuel,
        ItemStack disc,
        List<ItemStack> chips,
        List<ItemStack> storage) implements CustomPacketPayload {

    /**
     * MAX_NAME and MAX_DIM are the string length limits given to Utf8String on both sides;
     * MAX_STORAGE, 36, caps storage stacks.
     */
    private static final int MAX_NAME = 64;
    private static final int MAX_DIM = 128;
    private static final int MAX_STORAGE = 9 * 4;

    public static final Type<DorratraInfoPayload> TYPE = new Type<>(Dorratra.id("dorratra_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DorratraInfoPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The UUID goes out as its high then low long, and the reader rebuilds it from two
                // reads in that same order.
                buf.writeLong(p.uuid.getMostSignificantBits());
                buf.writeLong(p.uuid.getLeastSignificantBits());
                buf.writeBoolean(p.online);
                Utf8String.write(buf, p.name, MAX_NAME);
                buf.writeInt(p.look);
                VarInt.write(buf, p.face);
                // Modes are negative, and VarInt spends five bytes on any negative number; adding
                // 16 shifts mode codes -1 to -16 into 15 down to 0 so they stay small and
                // non-negative, and the reader subtracts 16 again.
                VarInt.write(buf, p.doing + 16); // job ordinals are >= 0, modes < 0
                VarInt.write(buf, p.status);
                VarInt.write(buf, p.energy);
                VarInt.write(buf, p.maxEnergy);
                buf.writeFloat(p.health);
                buf.writeFloat(p.maxHealth);
                buf.writeLong(p.pos);
                Utf8String.write(buf, p.dimension, MAX_DIM);
                VarInt.write(buf, p.unlockedSlots);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.tool);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.drive);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.fuel);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.disc);
                // Each list is written as a count followed by that many optional stacks, so empty
                // slots keep their position.
                VarInt.write(buf, p.chips.size());
                for (ItemStack s : p.chips) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
                }
                VarInt.write(buf, p.storage.size());
                for (ItemStack s : p.storage) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
                }
            },
            buf -> {
                UUID uuid = new UUID(buf.readLong(), buf.readLong());
                boolean online = buf.readBoolean();
                String name = Utf8String.read(buf, MAX_NAME);
                int look = buf.readInt();
                int face = VarInt.read(buf);
                int doing = VarInt.read(buf) - 16;
                int status = VarInt.read(buf);
                int energy = VarInt.read(buf);
                int maxEnergy = VarInt.read(buf);
                float health = buf.readFloat();
                float maxHealth = buf.readFloat();
                long pos = buf.readLong();
                String dimension = Utf8String.read(buf, MAX_DIM);
                int unlocked = VarInt.read(buf);
                ItemStack tool = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                ItemStack drive = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                ItemStack fuel = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                ItemStack disc = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                // Counts read from the buffer are clamped, chips to 0..4 and storage to 0..36,
                // before they size the lists; fromEntity always sends exactly 4 chips and at most
                // 36 storage stacks.
                int chipCount = Math.min(4, Math.max(0, VarInt.read(buf)));
                List<ItemStack> chips = new ArrayList<>(chipCount);
                for (int i = 0; i < chipCount; i++) {
                    chips.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                }
                int storageCount = Math.min(MAX_STORAGE, Math.max(0, VarInt.read(buf)));
                List<ItemStack> storage = new ArrayList<>(storageCount);
                for (int i = 0; i < storageCount; i++) {
                    storage.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                }
                return new DorratraInfoPayload(uuid, online, name, look, face, doing, status,
                        energy, maxEnergy, health, maxHealth, pos, dimension, unlocked,
                        tool, drive, fuel, disc, chips, storage);
            });

    /** The latest dossier received on the client. */
    @Nullable
    public static volatile DorratraInfoPayload latest;

    /** The dorratra's last-known position. */
    public BlockPos blockPos() {
        // pos holds the BlockPos.asLong packing, so BlockPos.of unpacks it to the same
        // coordinates.
        return BlockPos.of(pos);
    }

    /** Builds a dossier from a loaded dorratra — server side. */
    public static DorratraInfoPayload fromEntity(DorratraEntity dorratra) {
        // Names longer than MAX_NAME are cut to 64 characters so the writer's length limit is met.
        String name = dorratra.getName().getString();
        if (name.length() > MAX_NAME) {
            name = name.substring(0, MAX_NAME);
        }
        // A working dorratra reports its job ordinal, 0 and up; any other mode is sent as -1 minus
        // its ordinal, so mode ordinal 0 gives -1 and ordinal 2 gives -3, keeping the two ranges
        // apart.
        int doing = dorratra.getMode() == Mode.WORK
                ? dorratra.getJob().ordinal() : -1 - dorratra.getMode().ordinal();
        List<ItemStack> chips = new ArrayList<>(4);
        // Extra slots 1 to 4 are the chips, and slot 0 of the same container is sent as fuel
        // below. Each stack is copied, so later changes to the entity's inventory don't alter the
        // queued message.
        for (int i = 1; i <= 4; i++) {
            chips.add(dorratra.extra().getItem(i).copy());
        }
        // Only the first 36 storage slots are sent, matching the reader's cap.
        int slots = Math.min(MAX_STORAGE, dorratra.storage().getContainerSize());
        List<ItemStack> storage = new ArrayList<>(slots);
        for (int i = 0; i < slots; i++) {
            storage.add(dorratra.storage().getItem(i).copy());
        }
        // Maximum energy and health are raised to at least 1, so the panel never receives a zero
        // maximum.
        return new DorratraInfoPayload(dorratra.getUUID(), true, name, dorratra.getLook().pack(),
                dorratra.getFace().ordinal(), doing, dorratra.getStatus().ordinal(),
                dorratra.getEnergy(), Math.max(1, dorratra.getMaxEnergy()),
                dorratra.getHealth(), Math.max(1f, dorratra.getMaxHealth()),
                dorratra.blockPosition().asLong(),
                dorratra.level().dimension().identifier().toString(),
                dorratra.getUnlockedSlots(),
                dorratra.getMainHandItem().copy(),
                dorratra.drive().getItem(0).copy(),
                dorratra.extra().getItem(0).copy(),
                dorratra.disc().getItem(0).copy(),
                chips,
                storage);
    }

    /** Builds an appearance-only dossier from a registry sighting — server side. */
    public static DorratraInfoPayload fromSighting(UUID uuid, DorratraRegistry.Sighting s) {
        // The offline dossier trims the name the same way. It fixes max energy at 100 and health
        // at 0 of 20, and reports no unlocked slots, gear, chips or storage.
        String name = s.name().length() > MAX_NAME ? s.name().substring(0, MAX_NAME) : s.name();
        return new DorratraInfoPayload(uuid, false, name, s.look(), s.face(), s.doing(),
                s.status(), s.energy(), 100, 0f, 20f, s.pos(), s.dimension(),
                0, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                List.of(), List.of());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DorratraInfoPayload payload, IPayloadContext context) {
        // The assignment runs on the client's main thread; volatile makes the new value visible to
        // any other thread that reads latest.
        context.enqueueWork(() -> latest = payload);
    }
}
