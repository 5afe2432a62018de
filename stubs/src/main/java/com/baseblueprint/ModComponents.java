// Stand-in for Base Blueprint's data components: only what the Dorratra mod calls.
package com.baseblueprint;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
    static final DeferredRegister<DataComponentType<?>> TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, BaseBlueprint.MOD_ID);
    private static final Codec<Block> BLOCK = Codec.STRING.xmap(
            s -> BuiltInRegistries.BLOCK.getValue(Identifier.parse(s)), b -> BuiltInRegistries.BLOCK.getKey(b).toString());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlueprintSettings>> SETTINGS =
            TYPES.register("settings", () -> DataComponentType.<BlueprintSettings>builder().persistent(BlueprintSettings.CODEC).build());
    /** The floor block, and the wall block when WALL_MATERIAL is absent. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Block>> MATERIAL =
            TYPES.register("material", () -> DataComponentType.<Block>builder().persistent(BLOCK).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Block>> WALL_MATERIAL =
            TYPES.register("wall_material", () -> DataComponentType.<Block>builder().persistent(BLOCK).build());

    private ModComponents() {}
}
