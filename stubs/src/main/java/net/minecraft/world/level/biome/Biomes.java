// Stand-in for Minecraft's Biomes: the biome keys the Dorratra mod names.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    private Biomes() {}

    /** A holder of a fresh biome under the key. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return new Holder.Reference<>(key, new Biome());
    }
}
