/*
 * Marks sand, gravel, dirt-like blocks and clay as targets, each kind enabled by its own bit in
 * the filter mask. Brushable blocks and blocks holding a fluid are never targets, whatever the
 * mask. The job keeps its tools and holds back some filler.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.DigFilter;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/** Digs sand, gravel, dirt and clay, as the filter bits allow. */
public class DigJob extends Job {

    /**
     * Bit mask of DigFilter values; only kinds whose bit is set are dug.
     */
    private final int filter;

    public DigJob(DorratraEntity dorratra, WorkArea area, int filter) {
        super(dorratra, area);
        this.filter = filter;
    }

    @Override
    public boolean layered() {
        return true;
    }

    private boolean on(DigFilter f) {
        // Tests the one bit for f, so a mask with SAND's and CLAY's bits set digs sand and clay
        // only.
        return (filter & f.bit()) != 0;
    }

    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        // Brushable blocks are left alone.
        if (state.getBlock() instanceof BrushableBlock) {
            return false;
        }
        // A non-empty fluid state also covers waterlogged blocks.
        if (!state.getFluidState().isEmpty()) {
            // Nothing holding a fluid.
            return false;
        }

        // Matches sand through the vanilla tag or the common sands tag, so sands tagged by other
        // content count too.
        if (on(DigFilter.SAND) && (state.is(BlockTags.SAND) || state.is(Tags.BlockItems.SANDS.block()))) {
            return true;
        }
        if (on(DigFilter.GRAVEL) && (state.is(Blocks.GRAVEL) || state.is(Tags.BlockItems.GRAVELS.block()))) {
            return true;
        }
        // The overworld substrate tag covers the dirt family; dirt path is added separately.
        if (on(DigFilter.DIRT) && (state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(Blocks.DIRT_PATH))) {
            return true;
        }
        if (on(DigFilter.CLAY) && state.is(Blocks.CLAY)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean keepsTools() {
        return true;
    }

    /**
     * Holds back 32 of anything isFiller accepts and none of anything else.
     */
    @Override
    public int keep(ItemStack stack) {
        // Hold on to some filler.
        return isFiller(stack) ? 32 : 0;
    }
}
