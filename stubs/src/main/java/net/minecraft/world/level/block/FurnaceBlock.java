// Stand-in for Minecraft's FurnaceBlock: a block holding a furnace's slots.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlock extends Block implements EntityBlock {
    public FurnaceBlock(Properties properties) {
        super(properties);
    }

    /**
     * No ticker is given here, so unlike Minecraft's furnace this one never burns fuel or smelts.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return BlockEntityType.FURNACE.create(pos, state); }
}
