// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueOutput(DynamicOps<Tag> ops, CompoundTag tag) {
        this.ops = ops;
        this.tag = tag;
    }

    /**
     * The ProblemReporter is ignored here, while Minecraft's TagValueOutput reports values its
     * codecs fail to encode.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(RegistryOps.create(NbtOps.INSTANCE, registries), new CompoundTag());
    }

    public CompoundTag buildResult() { return tag; }

    @Override public void putInt(String key, int value) { tag.putInt(key, value); }


    @Override public void putLong(String key, long value) { tag.putLong(key, value); }

    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }

    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }

    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }


    @Override public void putString(String key, String value) { tag.putString(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // A value that fails to encode is left out without any report.
        codec.encodeStart(ops, value).result().ifPresent(t -> tag.put(key, t));
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, ops, ops.mapBuilder()).build(ops.emptyMap()).result().ifPresent(t -> {
            if (t instanceof CompoundTag c) for (String k : c.keySet()) tag.put(k, c.get(k));
        });
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag c = new CompoundTag();
        tag.put(key, c);
        return new TagValueOutput(ops, c);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new TypedOutputList<>() {
            @Override public void add(T value) { codec.encodeStart(ops, value).result().ifPresent(list::add); }
        };
    }

}
