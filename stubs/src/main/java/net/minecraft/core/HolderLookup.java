// Stand-in for Minecraft's HolderLookup: only what the Dorratra mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public interface HolderLookup<T> {
    Optional<T> getOptional(Identifier id);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);
    }
}
