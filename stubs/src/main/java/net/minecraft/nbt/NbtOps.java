// Stand-in for Minecraft's NbtOps: only what the Dorratra mod calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** NBT tags as a DynamicOps format. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    /** Keeps the boxed kind; other Number classes (parsed JSON) become an int or long when whole, else a double. */
    @Override
    public Tag createNumeric(Number v) {
        // Minecraft's NbtOps turns every number passed here into a double tag; this stub builds
        // other kinds, so an int written through a codec reads back as an int tag, not a double.
        if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long || v instanceof Float || v instanceof Double)
            return new NumericTag(v);
        double d = v.doubleValue();
        if (d != Math.rint(d) || Math.abs(d) > Long.MAX_VALUE) return new NumericTag(d);
        long n = v.longValue();
        return new NumericTag(n == (int) n ? (Number) (int) n : (Number) n);
    }

    @Override
    public Tag createString(String value) { return new StringTag(value); }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createIntList(IntStream values) { return new IntArrayTag(values.toArray()); }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(e -> tag.put(((StringTag) e.getFirst()).value(), e.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(this::createNumeric));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(Arrays.stream(a.getAsIntArray())) : DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(String key) { return c.get(key); }

            @Override
            public Stream<Pair<Tag, Tag>> entries() { return c.keySet().stream().map(k -> new Pair<>(createString(k), c.get(k))); }
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) return DataResult.error(() -> "Not a compound: " + map);
        if (!(key instanceof StringTag s)) return DataResult.error(() -> "Key is not a string: " + key);
        CompoundTag out = new CompoundTag();
        if (map instanceof CompoundTag old) old.keySet().forEach(k -> out.put(k, old.get(k)));
        out.put(s.value(), value);
        return DataResult.success(out);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        return out == this ? (U) input.copy() : DynamicOps.super.convertTo(out, input);
    }
}
