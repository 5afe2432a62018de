// Stand-in for Minecraft's TagKey: only what the Dorratra mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A tag: a registry key plus an id. Which values it holds is declared in code beside the host's constants
 * (Blocks, Items, EntityTypes...) with add(...), and read with contains(...).
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Declares values as members of this tag; returns the tag so declarations can chain. */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (T value : values) set.add(value);
        return this;
    }

    public boolean contains(T value) { return MEMBERS.getOrDefault(this, Set.of()).contains(value); }
}
