/*
 * Chooses ripe crops as targets and harvests them, then replants crops, nether wart and cocoa from
 * a carried seed. isTarget judges ripeness for each kind of plant. perform first tries using a
 * crop, falls back to the base break, and replants only when the spot is left as air. keep holds
 * back seeds so there is something to replant with.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Status;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Harvests mature crops and replants from what it is carrying. */
public class FarmJob extends Job {

    public FarmJob(DorratraEntity dorratra, WorkArea area) {
        super(dorratra, area);
    }

    @Override
    public boolean plugsFluids() {
        return false;
    }

    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();

        // Crops count only at their final age.
        if (block instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        if (block instanceof NetherWartBlock) {
            // Nether wart is ripe at AGE 3, cocoa at AGE 2, and berry bushes at AGE 3.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        if (block instanceof CocoaBlock) {
            return state.getValue(CocoaBlock.AGE) >= 2;
        }
        if (block instanceof SweetBerryBushBlock) {
            return state.getValue(SweetBerryBushBlock.AGE) >= 3;
        }
        // In a column three high with its base at y, only the block at y+1 qualifies, because the
        // block at y+2 has a matching block two below it.
        if (state.is(Blocks.SUGAR_CANE) || state.is(Blocks.CACTUS) || state.is(Blocks.BAMBOO)) {
            // Cut the second block from the bottom, so the base stays to regrow.
            return level.getBlockState(pos.below()).is(block)
                    && !level.getBlockState(pos.below(2)).is(block);
        }
        if (state.is(Blocks.PUMPKIN) || state.is(Blocks.MELON)) {
            // A pumpkin or melon counts only if a neighbouring attached stem faces back at it, so
            // placed blocks with no stem are left alone.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockState side = level.getBlockState(pos.relative(dir));
                if (side.getBlock() instanceof AttachedStemBlock
                        && side.getValue(AttachedStemBlock.FACING) == dir.getOpposite()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Berry bushes are the only plant treated as a harvest.
     */
    @Override
    public boolean isHarvest(BlockState state) {
        // Berry bushes are picked, not broken.
        return state.getBlock() instanceof SweetBerryBushBlock;
    }

    @Override
    public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        Block block = state.getBlock();

        // Using a crop can harvest it without breaking it. Any change of state at the position
        // counts as done and skips both the break and the replant.
        if (block instanceof CropBlock) {
            // Try harvesting by using the crop first.
            if (BlockBreaker.useBlock(dorratra, pos)) {
                // Done if using it changed the crop.
                if (level.getBlockState(pos) != state) {
                    return true;
                }
            }
        }

        // Falls back to the base break, and a failed break fails the whole action.
        if (!super.perform(level, pos, state, tool)) {
            return false;
        }

        BlockState replant = null;

        // Crops replant at age 0 and nether wart in its default state. Other plants, such as cane
        // or pumpkins, get no replant.
        if (block instanceof CropBlock crop) {
            replant = crop.getStateForAge(0);
        } else if (block instanceof NetherWartBlock) {
            replant = block.defaultBlockState();
        } else if (block instanceof CocoaBlock) {
            // Keeps its facing; canSurvive() below checks it can go back.
            replant = state.setValue(CocoaBlock.AGE, 0);
        }

        // A block still standing after the break means nothing was removed, so nothing is planted
        // over it.
        if (replant == null || !level.getBlockState(pos).isAir()) {
            // Nothing to plant, or the break was refused and the block is still there.
            return true;
        }

        // The seed is what picking the block gives, or else the block's own item.
        Item fromPick = state.getCloneItemStack(level, pos, false).getItem();
        // Falls back to the block's own item when picking yields air; if that is air too, there is
        // nothing to plant.
        Item seed = fromPick != Items.AIR ? fromPick : block.asItem();
        if (seed == Items.AIR) {
            return true;
        }

        ItemStack one = dorratra.takeOne(s -> s.is(seed));
        if (one.isEmpty()) {
            // The harvest still counts as done, and the spot stays empty with NO_SEEDS set on the
            // Dorratra.
            dorratra.setStatus(Status.NO_SEEDS);
            return true;
        }

        // If the plant cannot survive here, the seed is given back, since takeOne has already
        // removed it from storage.
        if (replant.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, replant);
        } else {
            // Cannot be planted here; keep the seed.
            dorratra.insert(one);
        }
        return true;
    }

    @Override
    public int keep(ItemStack stack) {
        // Holds back 16 of any block item that places a crop, stem, nether wart or cocoa, so
        // replanting has seeds; everything else gets 0.
        if (stack.getItem() instanceof net.minecraft.world.item.BlockItem item) {
            Block block = item.getBlock();
            // Keep some seeds for replanting.
            if (block instanceof CropBlock || block instanceof StemBlock
                    || block instanceof NetherWartBlock || block instanceof CocoaBlock) {
                return 16;
            }
        }
        return 0;
    }
}
