// Stand-in for Minecraft's ResourceKey: only what the Dorratra mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/** A registry name plus an entry id; interned, so equal keys are the same object. */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> ALL = new ConcurrentHashMap<>();
    private final Identifier registry, id;

    private ResourceKey(Identifier registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return (ResourceKey<T>) ALL.computeIfAbsent(registry.id + " / " + id, k -> new ResourceKey<>(registry.id, id));
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return (ResourceKey<Registry<T>>) ALL.computeIfAbsent("minecraft:root / " + id,
                k -> new ResourceKey<>(Identifier.withDefaultNamespace("root"), id));
    }

    public Identifier identifier() { return id; }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + id + "]"; }
}
