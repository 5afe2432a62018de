// Stand-in for Minecraft's Holder: only what the Dorratra mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A value, with its registry key when it has one. */
public interface Holder<T> {
    T value();

    default boolean is(ResourceKey<T> key) { return false; }

    /** The registry id as text, "unregistered" for a bare value. */
    default String getRegisteredName() { return "unregistered"; }

    default boolean is(TagKey<T> tag) { return tag.contains(value()); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> other) { return key == other; }

        @Override
        public String getRegisteredName() { return key.identifier().toString(); }
    }
}
