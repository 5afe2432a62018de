// Stand-in for Minecraft's RegistryOps: only what the Dorratra mod calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

/** A format used with the registries at hand. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) { this.delegate = delegate; }

    /** The registries here are the built-in ones every codec reaches directly, so only the format is kept. */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        // The registries argument is dropped here; Minecraft's RegistryOps keeps the lookup so
        // registry-aware codecs can resolve entries and tags through it.
        return new RegistryOps<>(delegate);
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number v) { return delegate.createNumeric(v); }
    @Override public T createString(String v) { return delegate.createString(v); }
    @Override public T createBoolean(boolean v) { return delegate.createBoolean(v); }
    @Override public T createList(Stream<T> v) { return delegate.createList(v); }
    @Override public T createIntList(IntStream v) { return delegate.createIntList(v); }
    @Override public T createMap(Stream<Pair<T, T>> v) { return delegate.createMap(v); }
    @Override public DataResult<Number> getNumberValue(T in) { return delegate.getNumberValue(in); }
    @Override public DataResult<String> getStringValue(T in) { return delegate.getStringValue(in); }
    @Override public DataResult<Boolean> getBooleanValue(T in) { return delegate.getBooleanValue(in); }
    @Override public DataResult<Stream<T>> getStream(T in) { return delegate.getStream(in); }
    @Override public DataResult<IntStream> getIntStream(T in) { return delegate.getIntStream(in); }
    @Override public DataResult<MapLike<T>> getMap(T in) { return delegate.getMap(in); }
    @Override public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
    @Override public <U> U convertTo(DynamicOps<U> out, T in) { return delegate.convertTo(out instanceof RegistryOps<U> r ? r.delegate : out, in); }
}
