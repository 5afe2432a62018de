// Stand-in for Minecraft's CropBlock: only what the Dorratra mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop on farmland; its item is the seed, ripe it also gives the product Blocks declares. */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    public int getMaxAge() { return 7; }

    public int getAge(BlockState state) { return state.getValue(AGE); }

    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(AGE, age); }

    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        // Only the block below is checked here, whereas Minecraft's crop also needs enough light
        // to survive.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    @Override
    protected List<ItemStack> drops(BlockState state, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        if (!isMaxAge(state)) {
            out.add(new ItemStack(asItem()));
            return out;
        }
        ItemStack product = Blocks.dropOf(this);
        if (product != null) out.add(product);
        // The counts are fixed here, whereas Minecraft rolls a ripe crop's seed count from its
        // loot table.
        out.add(new ItemStack(asItem(), product != null ? 2 : 3));
        return out;
    }
}
