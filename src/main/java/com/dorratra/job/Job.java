/*
 * Base for worker jobs: a job holds its worker and area, decides which blocks are targets, and
 * answers the runner's questions through overridable defaults. By default next asks the runner's
 * area scan, and perform uses or breaks the block depending on isHarvest. Subclasses override only
 * the hooks they need. The defaults describe a job that breaks blocks, collects items, plugs
 * fluids, keeps no stock, places nothing and never finishes.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/** What a worker does with the blocks of its area. */
public abstract class Job {
protected final DorratraEntity dorratra;
protected final WorkArea area;

protected Job(DorratraEntity dorratra, WorkArea area) {
	this.dorratra = dorratra;
	this.area = area;
}

/**
 * Decides for each block whether it should be worked; subclasses may also read neighbouring blocks
 * through level.
 */
public abstract boolean isTarget(ServerLevel level, BlockPos pos, BlockState state);

/** Whether the area is worked layer by layer. */
public boolean layered() {return false;}

/** Blocks we must never remove, no matter what else matches. */
public boolean isProtected(BlockPos pos) {return false;}

public boolean collectsItems() {return true;}
public float effort(ServerLevel level, BlockPos pos) {return 1;}
public boolean placesBlocks() {return false;}
public boolean instant() {return false;}
public int claimRadius() {return 0;}
/**
 * False by default, so the job runs until stopped; MinerJob overrides it for tunnels.
 */
public boolean isDone() {return false;}

/** An item needed to work the given position, or null. */
@Nullable public Item requiredItem(BlockPos pos) {return null;}

/** Items this job wants on hand, with target counts. Empty by default. */
public Map<Item, Integer> shoppingList() {return Map.of();}

/** Whether fluids opened up while working get sealed off. */
public boolean plugsFluids() {return true;}

/** Whether the block is harvested by using it rather than by breaking it. */
public boolean isHarvest(BlockState state) {return false;}

/** What to work next: by default the next position from the area scan. */
@Nullable public BlockPos next(JobRunner runner) {return runner.scanNext();}

/**
 * Returns the BlockBreaker result; blocks for which isHarvest is true go to useBlock, which is not
 * given the tool, and all others are broken with tool.
 */
public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
	return isHarvest(state) ? BlockBreaker.useBlock(dorratra, pos) : BlockBreaker.breakBlock(dorratra, pos, tool);
}

/** How many of this stack to keep on board. */
public int keep(ItemStack stack) {return 0;}

/** Whether tools are kept on the worker. */
public boolean keepsTools() {return false;}

/** Cheap common blocks that serve as filler. */
public static boolean isFiller(ItemStack stack) {
	// Matches any item in the cobblestones tag plus a fixed set of common blocks; subclasses use
	// this in keep to hold filler stock.
	return stack.is(Tags.BlockItems.COBBLESTONES.item()) || stack.is(Items.DIRT) || stack.is(Items.NETHERRACK)
			|| stack.is(Items.COBBLED_DEEPSLATE) || stack.is(Items.STONE);
}
}
