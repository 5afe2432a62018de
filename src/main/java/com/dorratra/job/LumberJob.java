/*
 * Targets only the base log of a tree, found by flooding connected logs with tree; the same flood
 * drives effort and perform, and perform recomputes it so the list matches the current world.
 * perform breaks the logs top down, switching to the worker's current tool after each break. It
 * then replants saplings on base-level spots that now stand empty over natural ground. Saplings
 * are matched to the log type by registry name, with any sapling as fallback.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/** Walks the area, chops whole trees and then plants their saplings back where
* they grew. */
public class LumberJob extends Job {
/**
 * Cap on the flood size; a connected set larger than this is not treated as a tree, and tree
 * returns null.
 */
private static final int MAX_LOGS = 256;

public LumberJob(DorratraEntity dorratra, WorkArea area) {
	super(dorratra, area);
}

@Override public boolean plugsFluids() {return false;}
@Override public int claimRadius() {return 2;}

@Override
public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
	if (!state.is(BlockTags.LOGS)) return false;
	// Only the bottom log of a tree standing on natural ground.
	BlockState below = level.getBlockState(pos.below());
	// A log resting on another log is a trunk piece, not a base, so only one position per trunk
	// becomes a target.
	if (below.is(BlockTags.LOGS)) return false;
	if (!below.is(BlockTags.SUBSTRATE_OVERWORLD) && !below.is(Tags.BlockItems.STONES.block())
			&& !below.is(BlockTags.SAND)) return false;
	return tree(level, pos) != null;
}

@Override
public float effort(ServerLevel level, BlockPos pos) {
	List<BlockPos> logs = tree(level, pos);
	// Effort grows by 0.2 per extra log and caps at 8: a 21-log tree gives 1 + 0.2 * 20 = 5, and
	// 36 or more logs give 8.
	return logs == null ? 1 : Math.min(8, 1 + 0.2f * (logs.size() - 1));
}

/** The logs connected to a base log (diagonals included, never below the base),
* highest first. Null if there are too many, if it touches building blocks or
* block entities, or if no natural leaves are found. */
static List<BlockPos> tree(ServerLevel level, BlockPos base) {
	Set<BlockPos> seen = new HashSet<>();
	ArrayDeque<BlockPos> queue = new ArrayDeque<>();
	List<BlockPos> logs = new ArrayList<>();
	queue.add(base);
	seen.add(base);
	boolean leaves = false;
	while (!queue.isEmpty()) {
		BlockPos pos = queue.poll();
		logs.add(pos);
		if (logs.size() > MAX_LOGS) return null;
		// Checks the 17 neighbours on the same level or one above, since dy is never negative, so
		// the flood climbs and spreads sideways but never descends.
		for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
			if (dx == 0 && dy == 0 && dz == 0) continue;
			BlockPos n = pos.offset(dx, dy, dz);
			// Limits the search to the base's layer and above and to 12 blocks horizontally from
			// the base.
			if (n.getY() < base.getY() || Math.abs(n.getX() - base.getX()) > 12 || Math.abs(n.getZ() - base.getZ()) > 12) continue;
			// seen.add returns false for positions already visited, so each position is read once
			// and queued at most once.
			if (!seen.add(n)) continue;
			BlockState s = level.getBlockState(n);
			if (s.is(BlockTags.LOGS)) queue.add(n);
			else if (s.getBlock() instanceof LeavesBlock && !s.getValue(LeavesBlock.PERSISTENT)) leaves = true;
		}
		// A player's build is not a tree.
		for (Direction dir : Direction.values()) {
			BlockPos n = pos.relative(dir);
			BlockState s = level.getBlockState(n);
			if (s.is(BlockTags.PLANKS) || s.is(Tags.BlockItems.GLASS_BLOCKS.block()) || s.is(BlockTags.DOORS)
					|| level.getBlockEntity(n) != null) return null;
		}
	}
	if (!leaves) return null; // a fallen log, not a living tree
	// Sorting by Y descending means perform breaks from the top down.
	logs.sort(Comparator.<BlockPos>comparingInt(p -> p.getY()).reversed());
	return logs;
}

@Override
public boolean perform(ServerLevel level, BlockPos base, BlockState state, ItemStack tool) {
	List<BlockPos> logs = tree(level, base);
	if (logs == null) return false;
	Item sapling = saplingFor(state.getBlock());
	List<BlockPos> ground = new ArrayList<>();
	// Replant spots are base-layer logs over overworld substrate, collected before breaking while
	// the logs are still there.
	for (BlockPos log : logs)
		if (log.getY() == base.getY() && level.getBlockState(log.below()).is(BlockTags.SUBSTRATE_OVERWORLD))
			ground.add(log);
	boolean any = false;
	for (BlockPos log : logs) {
		// Spare a tool that is about to break.
		ItemStack use = tool;
		// A tool with two or fewer uses left is swapped for an empty hand, so it is not used up on
		// this log.
		if (!use.isEmpty() && use.isDamageableItem() && use.getMaxDamage() - use.getDamageValue() <= 2) use = ItemStack.EMPTY;
		// Positions that no longer hold a log since tree was computed are skipped.
		if (!level.getBlockState(log).is(BlockTags.LOGS)) {
			continue;
		}
		if (BlockBreaker.breakBlock(dorratra, log, use)) {
			any = true;
			tool = dorratra.getTool(); // the held tool may have changed
		} else if (!any) {
			return false; // nothing could be broken
		} else break;
	}
	for (BlockPos spot : ground) {
		if (!level.getBlockState(spot).isAir()) continue;
		// Prefers the sapling matching this log type; when none is on hand, or saplingFor gave
		// null, any item tagged as a sapling is used.
		ItemStack one = dorratra.takeOne(s -> sapling != null && s.is(sapling));
		if (one.isEmpty()) one = dorratra.takeOne(s -> s.is(ItemTags.SAPLINGS));
		// Replanting stops as soon as the worker has no sapling left.
		if (one.isEmpty()) break;
		BlockBreaker.place(dorratra, spot, one);
	}
	return true;
}

static Item saplingFor(Block log) {
	Identifier id = BuiltInRegistries.BLOCK.getKey(log);
	// Stripped variants map to the same sapling as their plain log.
	String path = id.getPath().replace("stripped_", "");
	// Suffix swaps are tried in order: oak_log becomes oak_sapling, and crimson_stem becomes
	// crimson_fungus.
	for (String[] swap : new String[][] {{"_log", "_sapling"}, {"_wood", "_sapling"}, {"_stem", "_fungus"}, {"_hyphae", "_fungus"}}) {
		if (!path.endsWith(swap[0])) continue;
		String name = path.substring(0, path.length() - swap[0].length()) + swap[1];
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(id.getNamespace(), name));
		// An unknown id resolves to air, meaning no such item; mangrove has no mangrove_sapling,
		// so its propagule is returned instead.
		if (item != Items.AIR) return item;
		if (name.startsWith("mangrove")) return Items.MANGROVE_PROPAGULE;
	}
	return null;
}

@Override public boolean keepsTools() {return true;}
/**
 * Holds up to 16 saplings for replanting; nothing else is kept.
 */
@Override public int keep(ItemStack stack) {return stack.is(ItemTags.SAPLINGS) ? 16 : 0;}
}
