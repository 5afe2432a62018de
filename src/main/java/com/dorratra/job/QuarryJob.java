/*
 * Clears every breakable block in the area that is not a fluid and has no block entity, layer by
 * layer. When the area is at least 3x3 and two high, isProtected spares one edge cell per layer.
 * The spared cell steps one place along the perimeter with each layer down, so the spared blocks
 * form a spiral stair.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** Digs the area out layer by layer, leaving a staircase along its edge when the
* area is big enough. */
public class QuarryJob extends Job {
private final boolean stairs;
private final int perimeter;

public QuarryJob(DorratraEntity dorratra, WorkArea area) {
	super(dorratra, area);
	stairs = area.sizeX() >= 3 && area.sizeZ() >= 3 && area.sizeY() >= 2;
	// Number of edge cells: a 5x4 area gives 2 * (5 + 4) - 4 = 14.
	perimeter = 2 * (area.sizeX() + area.sizeZ()) - 4;
}

@Override public boolean layered() {return true;}

@Override
public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
	if (state.isAir() || !state.getFluidState().isEmpty()) return false;
	if (state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0) return false;
	return !isProtected(pos);
}

@Override
public boolean isProtected(BlockPos pos) {
	if (!stairs) return false;
	// Each layer down keeps the next cell along the perimeter, forming stairs.
	int layer = area.max().getY() - pos.getY();
	// floorMod wraps the layer count around the perimeter, so deeper layers start a new lap of the
	// spiral.
	int[] cell = perimeterCell(Math.floorMod(layer, perimeter));
	return pos.getX() == area.min().getX() + cell[0] && pos.getZ() == area.min().getZ() + cell[1];
}

/**
 * Maps a perimeter index to an offset from area.min, going along +X at z 0, up +Z on the far x
 * edge, back along the far z edge, then down x 0; for a 5x4 area p 6 gives {4, 2}.
 */
private int[] perimeterCell(int p) {
	int w = area.sizeX();
	int d = area.sizeZ();
	if (p < w) return new int[] {p, 0};
	p -= w;
	if (p < d - 1) return new int[] {w - 1, p + 1};
	p -= d - 1;
	if (p < w - 1) return new int[] {w - 2 - p, d - 1};
	p -= w - 1;
	return new int[] {0, d - 2 - p};
}

@Override public boolean keepsTools() {return true;}

@Override public int keep(ItemStack stack) {
	if (stack.is(Items.TORCH)) return 64;
	return isFiller(stack) ? 64 : 0;
}
}
