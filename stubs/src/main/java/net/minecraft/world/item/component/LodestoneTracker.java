// Stand-in for Minecraft's LodestoneTracker: only what the Dorratra mod calls.
package net.minecraft.world.item.component;

import java.util.Optional;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record LodestoneTracker(Optional<GlobalPos> target, boolean tracked) {
    /**
     * Stores dimension and a packed long pos at the top level; Minecraft nests them under target,
     * with pos as three ints.
     */
    public static final Codec<LodestoneTracker> CODEC = CompoundTag.CODEC.xmap(tag -> new LodestoneTracker(
            tag.contains("dimension") ? Optional.of(GlobalPos.of(
                    ResourceKey.create(Registries.DIMENSION, Identifier.parse(tag.getStringOr("dimension", ""))),
                    BlockPos.of(tag.getLongOr("pos", 0L)))) : Optional.empty(),
            tag.getBooleanOr("tracked", true)), t -> {
        CompoundTag tag = new CompoundTag();
        t.target().ifPresent(g -> {
            tag.putString("dimension", g.dimension().identifier().toString());
            tag.putLong("pos", g.pos().asLong());
        });
        tag.putBoolean("tracked", t.tracked());
        return tag;
    });
}
