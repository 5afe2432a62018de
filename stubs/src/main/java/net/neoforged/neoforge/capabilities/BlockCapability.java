// Stand-in for NeoForge's BlockCapability: only what the Dorratra mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block-side lookup: providers per block entity type, else the fallback (vanilla containers). */
public final class BlockCapability<T, C> {
    final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, T>> providers = new HashMap<>();
    private final BiFunction<BlockEntity, C, T> fallback;

    BlockCapability(BiFunction<BlockEntity, C, T> fallback) { this.fallback = fallback; }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity be, C context) {
        if (be == null) return null;
        BiFunction<BlockEntity, C, T> provider = providers.getOrDefault(be.getType(), fallback);
        return provider == null ? null : provider.apply(be, context);
    }
}
