// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    /**
     * The ProblemReporter is ignored in this stub, while Minecraft's TagValueInput keeps it and
     * reports values that fail to decode.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(RegistryOps.create(NbtOps.INSTANCE, registries), tag);
    }

    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }


    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }

    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }

    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }


    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }


    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        // A value that fails to parse gives an empty Optional and goes unreported. Minecraft
        // reports such failures to the input's ProblemReporter.
        return t == null ? Optional.empty() : codec.parse(ops, t).result();
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        MapLike<Tag> map = new MapLike<>() {
            @Override public Tag get(String key) { return tag.get(key); }

            @Override public Stream<Pair<Tag, Tag>> entries() {
                return tag.keySet().stream().map(k -> new Pair<>(ops.createString(k), tag.get(k)));
            }
        };
        return codec.decode(ops, map).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.get(key) instanceof CompoundTag c ? Optional.of(new TagValueInput(ops, c)) : Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(ops, new CompoundTag()));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        if (tag.get(key) instanceof ListTag list)
            for (Tag t : list) codec.parse(ops, t).result().ifPresent(values::add);
        return new TypedInputList<>() {
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }
}
