/*
 * Digs in one of two modes. VEIN defers to the area scan and targets only ores touching air or
 * fluid. TUNNEL builds a fixed cell list from TunnelPlan at construction and walks it with
 * planIndex, while perform queues ores found beside each broken block. In TUNNEL mode, next serves
 * that ore queue before the plan and places torches at planned spots once they are clear. The job
 * reports done only in TUNNEL mode, after the plan is walked and the ore queue is drained.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.WorkArea;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/** Mining: in VEIN mode exposed ores from the area scan, in TUNNEL mode a planned
* two-high tunnel plus the ores found along its walls, with torches at set spots. */
public class MinerJob extends Job {
/**
 * Cap on queued wall ores; neighbours found while the queue holds this many are not queued.
 */
private static final int MAX_VEIN_QUEUE = 128;

private final MineMode mode;
private final List<BlockPos> plan = new ArrayList<>();
/**
 * Mirrors plan for constant-time lookups and to avoid adding a cell twice.
 */
private final Set<BlockPos> planned = new HashSet<>();
private final Set<BlockPos> torchSpots = new HashSet<>();
private final ArrayDeque<BlockPos> ores = new ArrayDeque<>();
/**
 * Index of the first plan cell not yet found clear; it only ever increases.
 */
private int planIndex;

public MinerJob(DorratraEntity dorratra, WorkArea area, MineMode mode) {
	super(dorratra, area);
	this.mode = mode;
	// The plan must exist before next or isTarget run, since both read plan and planned.
	if (mode == MineMode.TUNNEL) buildPlan();
}

@Override public boolean isDone() {return tunnelDone();}

/** Whether the whole tunnel plan is dug and no found ores remain. */
public boolean tunnelDone() {
	return mode == MineMode.TUNNEL && planIndex >= plan.size() && ores.isEmpty();
}

private void buildPlan() {
	TunnelPlan tunnel = TunnelPlan.of(area, dorratra.getTunnelDir());
	for (BlockPos floor : tunnel.floors()) addCell(floor);
	torchSpots.addAll(tunnel.torches());
}

/** Headroom first, then the floor. */
private void addCell(BlockPos floor) {
	// planned.add rejects cells already in the plan, so cells shared by overlapping floors are dug
	// once.
	for (BlockPos pos : new BlockPos[] {floor.above(), floor})
		if (planned.add(pos)) plan.add(pos);
}

private static boolean isOre(BlockState state) {
	return state.is(Tags.BlockItems.ORES.block());
}

private boolean exposed(ServerLevel level, BlockPos pos) {
	for (Direction dir : Direction.values()) {
		BlockState side = level.getBlockState(pos.relative(dir));
		if (side.isAir() || !side.getFluidState().isEmpty()) return true;
	}
	return false;
}

@Override
public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
	// A negative destroy speed marks an unbreakable block.
	if (state.isAir() || !state.getFluidState().isEmpty() || state.getDestroySpeed(level, pos) < 0) return false;
	// In TUNNEL mode any ore qualifies; in VEIN mode an ore counts only when one face touches air
	// or fluid.
	if (isOre(state)) return mode == MineMode.TUNNEL || exposed(level, pos);
	// Besides ores, only solid cells of the tunnel plan.
	return mode == MineMode.TUNNEL && planned.contains(pos) && !state.hasBlockEntity()
			&& !state.getCollisionShape(level, pos).isEmpty();
}

@Override
public BlockPos next(JobRunner runner) {
	if (mode == MineMode.VEIN) return runner.scanNext();
	ServerLevel level = (ServerLevel) dorratra.level();
	// Ores found along the way come before the tunnel plan.
	while (!ores.isEmpty()) {
		BlockPos ore = ores.peek();
		// Ores that are gone or blacklisted are dropped; a valid head is returned without removal
		// and stays queued until perform removes it.
		if (isOre(level.getBlockState(ore)) && !runner.isBlacklisted(ore)) return ore;
		ores.poll();
	}
	while (planIndex < plan.size()) {
		BlockPos pos = plan.get(planIndex);
		if (isTarget(level, pos, level.getBlockState(pos)))
			return runner.isBlacklisted(pos) ? JobRunner.NOTHING : pos;
		// Already clear: move on, lighting the spot if a torch belongs there.
		planIndex++;
		lightUp(level, pos);
	}
	return JobRunner.NOTHING;
}

@Override
public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
	// On failure the position leaves the ore queue, so next does not offer it again; plan cells
	// are unaffected.
	if (!super.perform(level, pos, state, tool)) {
		ores.remove(pos);
		return false;
	}
	if (mode == MineMode.TUNNEL) {
		ores.remove(pos);
		for (Direction dir : Direction.values()) {
			BlockPos side = pos.relative(dir);
			// The six neighbours of every broken block are checked, so a vein is followed one
			// block at a time as each mined ore exposes the next.
			if (ores.size() < MAX_VEIN_QUEUE && !ores.contains(side) && isOre(level.getBlockState(side))) ores.add(side);
		}
		lightUp(level, pos);
	}
	return true;
}

private void lightUp(ServerLevel level, BlockPos pos) {
	if (!torchSpots.contains(pos)) return;
	// A torch needs both this cell and the one above to be air.
	if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return;
	ItemStack torch = dorratra.takeOne(s -> s.is(Items.TORCH));
	if (!torch.isEmpty()) BlockBreaker.place(dorratra, pos, torch);
	torchSpots.remove(pos); // tried once, with or without a torch
}

@Override public boolean keepsTools() {return true;}

@Override public int keep(ItemStack stack) {
	if (stack.is(Items.TORCH)) return 64;
	// Keeps up to 64 torches and 64 of each filler stack.
	return isFiller(stack) ? 64 : 0;
}
}
