// Stand-in for Minecraft's LeavesBlock: only what the Dorratra mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Leaves: a distance to the nearest log and a placed-by-hand flag; they drop only to shears. */
public class LeavesBlock extends Block {
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(DISTANCE, 7).setValue(PERSISTENT, false));
    }

    @Override
    protected List<ItemStack> drops(BlockState state, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        if (tool.is(Items.SHEARS)) out.add(new ItemStack(asItem()));
        return out;
    }
}
