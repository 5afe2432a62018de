// Stand-in for Minecraft's Registry: only what the Dorratra mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A plain map from id to value with the reverse lookup; a defaulted one answers unknown ids with its default entry. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate " + id + " in " + registry.key);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    /** The id of the value, or the default id (null when not defaulted) for an unregistered value. */
    public Identifier getKey(T value) { return byValue.getOrDefault(value, defaultId); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
