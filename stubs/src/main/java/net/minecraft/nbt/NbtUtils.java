// Stand-in for Minecraft's NbtUtils: only what the Dorratra mod calls.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** {Name: block id, Properties: {name: value}}, enum values in lower case. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), v instanceof Enum<?> e ? e.name().toLowerCase() : v.toString()));
            tag.put("Properties", props);
        }
        return tag;
    }

    /** The block's default state with the saved properties set; air for an unknown block, defaults for unreadable values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        Block block = blocks.getOptional(Identifier.parse(tag.getStringOr("Name", "minecraft:air"))).orElse(Blocks.AIR);
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            String saved = props.getStringOr(e.getKey().getName(), null);
            if (saved == null) continue;
            Comparable<?> now = e.getValue();
            try {
                Comparable<?> value = now instanceof Integer ? Integer.valueOf(saved) : now instanceof Boolean ? Boolean.valueOf(saved)
                        : now instanceof Enum<?> en ? Enum.valueOf(en.getDeclaringClass(), saved.toUpperCase()) : now;
                state = state.setValue((Property) e.getKey(), (Comparable) value);
            } catch (IllegalArgumentException ignored) {
                // an unreadable value keeps the default
            }
        }
        return state;
    }
}
