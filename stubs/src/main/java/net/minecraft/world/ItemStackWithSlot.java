// Stand-in for Minecraft's ItemStackWithSlot: only what the Dorratra mod calls.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {
    /**
     * An unreadable stack loads as empty here; Minecraft's codec fails instead.
     */
    public static final Codec<ItemStackWithSlot> CODEC = CompoundTag.CODEC.xmap(
            tag -> new ItemStackWithSlot(tag.getByteOr("Slot", (byte) 0) & 0xFF,
                    ItemStack.CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(ItemStack.EMPTY)),
            e -> {
                CompoundTag tag = (CompoundTag) ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, e.stack()).getOrThrow();
                tag.putByte("Slot", (byte) e.slot());
                return tag;
            });
}
