// Stand-in for Minecraft's CompoundTag: only what the Dorratra mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

/** Named tags; the typed getters fall back to the given default when the entry is absent or of another kind. */
public class CompoundTag implements Tag {
    /** Encoding into a map prefix adds the compound's entries to it. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CompoundTag tag, DynamicOps<T> ops, T prefix) {
            if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(NbtOps.INSTANCE.convertTo(ops, tag));
            DataResult<T> out = DataResult.success(prefix);
            for (String key : tag.keySet())
                out = out.flatMap(m -> ops.mergeToMap(m, ops.createString(key), NbtOps.INSTANCE.convertTo(ops, tag.get(key))));
            return out;
        }

        @Override
        public <T> DataResult<CompoundTag> decode(DynamicOps<T> ops, T input) { return CompoundTag.decode(ops, input); }
    };
    /**
     * Entries keep insertion order here, so keySet and toString follow it, whereas Minecraft's
     * CompoundTag is backed by a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private static <T> DataResult<CompoundTag> decode(DynamicOps<T> ops, T input) {
        return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag c ? DataResult.success(c)
                : DataResult.error(() -> "Not a compound: " + input);
    }

    /**
     * A null tag is stored here, while Minecraft's put throws on a null value.
     */
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void putInt(String key, int v) { put(key, new NumericTag(v)); }
    public void putByte(String key, byte v) { put(key, new NumericTag(v)); }
    public void putLong(String key, long v) { put(key, new NumericTag(v)); }
    public void putFloat(String key, float v) { put(key, new NumericTag(v)); }
    public void putDouble(String key, double v) { put(key, new NumericTag(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { put(key, new StringTag(v)); }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag remove(String key) { return tags.remove(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value()) : Optional.empty();
    }

    public int getIntOr(String key, int d) { return number(key).map(Number::intValue).orElse(d); }
    public byte getByteOr(String key, byte d) { return number(key).map(Number::byteValue).orElse(d); }
    public long getLongOr(String key, long d) { return number(key).map(Number::longValue).orElse(d); }
    public float getFloatOr(String key, float d) { return number(key).map(Number::floatValue).orElse(d); }
    public double getDoubleOr(String key, double d) { return number(key).map(Number::doubleValue).orElse(d); }
    public boolean getBooleanOr(String key, boolean d) { return number(key).map(n -> n.byteValue() != 0).orElse(d); }

    public String getStringOr(String key, String d) { return tags.get(key) instanceof StringTag s ? s.value() : d; }

    public CompoundTag getCompoundOrEmpty(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getListOrEmpty(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

    /** Encodes the value with the codec into NBT under key. */
    public <T> void store(String key, Codec<T> codec, T value) {
        put(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    /** Decodes the entry under key with the codec; empty when absent or unreadable. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = tags.get(key);
        // Any decoding error gives empty here, with nothing logged and no partial result, whereas
        // Minecraft's read logs the error and keeps a partial result when the codec gives one.
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag).result();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> out.add(k + ":" + v));
        return out.toString();
    }
}
