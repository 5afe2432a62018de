/*
 * Places blueprint blocks one at a time: each next call rebuilds the step map from
 * BlueprintCompat.plan and picks the lowest reachable step, and perform sets that block from one
 * item taken from Dorratra's inventory. Because the map is rebuilt on every next, a step removed by
 * perform stays gone only if the plan no longer lists it. isTarget, requiredItem and the shopping
 * list all read this same map.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Builder: places the blocks of a blueprint, lowest first.
 *
 * <p>Its targets are replaceable positions that still have a step:
 * {@code #isTarget(ServerLevel, BlockPos, BlockState)} is true there, and
 * {@code #requiredItem(BlockPos)} names the item placed there.
 */
public class BuilderJob extends Job {
    // The remaining steps, block per position, in plan order.
    private java.util.Map<BlockPos, net.minecraft.world.level.block.Block> steps = java.util.Map.of();
    private boolean done;

    public BuilderJob(DorratraEntity dorratra, WorkArea area) {
        super(dorratra, area);
    }

    // Rebuilds the step list from the current blueprint plan.
    private void refresh() {
        var plan = com.dorratra.compat.BlueprintCompat.plan(dorratra);
        // A LinkedHashMap keeps plan order; a position listed twice keeps its first slot but takes
        // the later block.
        var sorted = new java.util.LinkedHashMap<BlockPos, net.minecraft.world.level.block.Block>();
        for (var s : plan) sorted.put(s.pos(), s.block());
        steps = sorted;
    }

    public int remaining() {
        return steps.size();
    }

    @Override
    public boolean placesBlocks() {
        return true;
    }

    @Override
    public boolean collectsItems() {
        return false;
    }

    @Override
    public boolean plugsFluids() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * Positions within 8 blocks horizontally of the {@link DorratraEntity#getBuildOrigin() build origin},
     * from one block below it upwards, are protected.
     */
    @Override
    public boolean isProtected(BlockPos pos) {
        var origin = dorratra.getBuildOrigin();
        // With origin (0, 64, 0), (8, 63, -8) is protected while (9, 64, 0) and (0, 62, 0) are
        // not; with no origin nothing is.
        return origin != null
                && Math.abs(pos.getX() - origin.getX()) <= 8
                && Math.abs(pos.getZ() - origin.getZ()) <= 8
                && pos.getY() >= origin.getY() - 1;
    }

    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        // Only positions a block can be placed into count, so a step already filled by a solid
        // block is not a target.
        return steps.containsKey(pos) && state.canBeReplaced();
    }

    @Nullable
    @Override
    public BlockPos next(JobRunner runner) {
        refresh();
        done = steps.isEmpty();
        // done is only updated here, so it stays false until the first call after the last block
        // is placed.
        if (done) return JobRunner.NOTHING;

        // The lowest step first; among those, the nearest.
        BlockPos best = null;
        var bestScore = Double.MAX_VALUE;
        var at = dorratra.position();
        for (var pos : steps.keySet()) {
            if (runner.isBlacklisted(pos)) continue;
            // Height outweighs distance: a step at y 64 three blocks away scores 6,400,009 and
            // beats one at y 65 next to Dorratra at 6,500,001, unless the squared-distance gap
            // exceeds 100,000.
            var score = pos.getY() * 100_000.0 + at.distanceToSqr(Vec3.atCenterOf(pos));
            if (score < bestScore) { bestScore = score; best = pos; }
        }
        // Also NOTHING when every step is blacklisted, though done stays false then.
        return best == null ? JobRunner.NOTHING : best;
    }

    // The item of the block planned at this position, or null if there is no step.
    @Nullable
    @Override
    public Item requiredItem(BlockPos pos) {
        var block = steps.get(pos);
        return block == null ? null : block.asItem();
    }

    /**
     * The items the remaining steps need, one per step.
     */
    @Override
    public java.util.Map<Item, Integer> shoppingList() {
        var list = new java.util.HashMap<Item, Integer>();
        // One item per step: four stone steps give stone with a count of 4.
        for (var block : steps.values()) list.merge(block.asItem(), 1, Integer::sum);
        return list;
    }

    /** Keeps as many of an item as the remaining steps need. */
    @Override
    public int keep(ItemStack stack) {
        // Items no remaining step needs get 0.
        return shoppingList().getOrDefault(stack.getItem(), 0);
    }

    @Override
    public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        var block = steps.get(pos);
        if (block == null) return false;
        // Take a single matching item from Dorratra's inventory.
        var one = dorratra.takeOne(s -> s.is(block.asItem()));
        // Without a matching item nothing changes and the step waits.
        if (one.isEmpty()) return false;

        // The empty-handed fake player only stands in as the placer for the place event.
        var player = BlockBreaker.player(dorratra, ItemStack.EMPTY);
        var snapshot = net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(), level, pos);
        // Set the block, then let the place event veto it; on a veto the snapshot
        // is restored and the item goes back to Dorratra.
        if (level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)
                && !net.neoforged.neoforge.event.EventHooks.onBlockPlace(player, snapshot, net.minecraft.core.Direction.UP)) {
            var sound = block.defaultBlockState().getSoundType(level, pos, dorratra);
            // Volume is averaged with 1 and pitch lowered by a fifth: volume 1.0 and pitch 1.0
            // play at 1.0 and 0.8.
            level.playSound(null, pos, sound.getPlaceSound(), net.minecraft.sounds.SoundSource.BLOCKS,
                    (sound.getVolume() + 1) / 2, sound.getPitch() * 0.8F);
            // The step is dropped only after a successful place.
            steps.remove(pos);
            return true;
        }
        // Also reached when setBlock itself fails, not only on a veto.
        snapshot.restore(Block.UPDATE_ALL);
        dorratra.insert(one);
        return false;
    }

}
