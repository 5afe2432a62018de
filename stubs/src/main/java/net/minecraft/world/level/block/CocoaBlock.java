// Stand-in for Minecraft's CocoaBlock: only what the Dorratra mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Minecraft's cocoa also ages on random ticks and needs a jungle log, but this stub overrides
 * nothing.
 */
public class CocoaBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CocoaBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0).setValue(FACING, Direction.NORTH));
    }
}
