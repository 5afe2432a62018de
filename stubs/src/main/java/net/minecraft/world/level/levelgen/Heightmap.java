// Stand-in for Minecraft's Heightmap: which blocks count when finding a column's surface.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES;

        /** Blocks that stop motion or hold fluid, leaves excepted. */
        public boolean isOpaque(BlockState state) {
            return (state.getBlock().properties().hasCollision || !state.getFluidState().isEmpty())
                    && !(state.getBlock() instanceof LeavesBlock);
        }
    }
}
