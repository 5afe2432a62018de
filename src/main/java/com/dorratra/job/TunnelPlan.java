/*
 * Lays out a tunnel in a work area as plain data. of() picks a walking direction and places the
 * entrance on the area's floor at the middle of its width. It then walks the main corridor cell by
 * cell, adding side branches out to both edges and torch spots as it goes. Branch cells are added
 * right after their junction, so floors runs outward from the entrance, and segments gets one
 * two-high box for the corridor followed by one per branch side. dragDirection() turns two marked
 * positions into a horizontal direction.
 */
package com.dorratra.job;

import com.dorratra.entity.WorkArea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * The shape of a marked tunnel — a horizontal main corridor with a side branch to either hand
 * every few blocks and torches along the corridor — built from a work area. {@link #floors()} is
 * ordered outward from the entrance; {@link #segments()} holds one box for the corridor and one
 * per branch.
 */
public record TunnelPlan(List<BlockPos> floors, Set<BlockPos> torches, List<AABB> segments,
                         Direction forward) {
    /** A side branch every this many blocks along the main corridor. */
    public static final int BRANCH_EVERY = 4;
    /** A torch every this many main-corridor blocks. */
    public static final int TORCH_EVERY = 8;

    /**
     * The tunnel cut into {@code area}, walking {@code direction} if it is horizontal, otherwise
     * along the longer horizontal side of the area.
     */
    public static TunnelPlan of(WorkArea area, @Nullable Direction direction) {
        // A vertical or missing direction falls back to the area's longer horizontal side, with
        // ties going to EAST.
        Direction dir = direction != null && direction.getAxis().isHorizontal() ? direction
                : area.sizeX() >= area.sizeZ() ? Direction.EAST : Direction.SOUTH;
        boolean xAxis = dir.getAxis() == Direction.Axis.X;
        int main = xAxis ? area.sizeX() : area.sizeZ();
        int span = xAxis ? area.sizeZ() : area.sizeX();
        // The centre column rounds down: a span of 5 gives 2, and a span of 4 gives 1.
        int mid = (span - 1) / 2;
        int floorY = area.min().getY();
        BlockPos min = area.min();
        BlockPos max = area.max();
        // Walking the positive way starts at the min edge and the negative way at the max edge, so
        // the corridor always covers the whole length.
        int start = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? (xAxis ? min.getX() : min.getZ())
                : (xAxis ? max.getX() : max.getZ());
        BlockPos entrance = xAxis
                ? new BlockPos(start, floorY, min.getZ() + mid)
                : new BlockPos(min.getX() + mid, floorY, start);
        Direction left = dir.getCounterClockWise();
        Direction right = dir.getClockWise();
        // the two branches together reach both edges of the area
        int leftReach = left.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? span - 1 - mid : mid;
        int rightReach = right.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? span - 1 - mid : mid;

        List<BlockPos> floors = new ArrayList<>();
        Set<BlockPos> torches = new HashSet<>();
        List<AABB> segments = new ArrayList<>();
        // With main 0, the corridor box shrinks to the entrance cell rather than reaching
        // backward.
        segments.add(cells(entrance, entrance.relative(dir, Math.max(0, main - 1))));
        for (int i = 0; i < main; i++) {
            BlockPos at = entrance.relative(dir, i);
            floors.add(at);
            // Torches fall at 4, 12, 20 and so on, which is every other branch junction.
            if (i % TORCH_EVERY == BRANCH_EVERY) torches.add(at);
            // Branches sit at every multiple of BRANCH_EVERY except the entrance itself.
            if (i == 0 || i % BRANCH_EVERY != 0) continue;
            for (int d = 1; d <= leftReach; d++) floors.add(at.relative(left, d));
            for (int d = 1; d <= rightReach; d++) floors.add(at.relative(right, d));
            // A zero reach, as with span 1, adds no branch box on that side.
            if (leftReach > 0)
                segments.add(cells(at.relative(left, 1), at.relative(left, leftReach)));
            if (rightReach > 0)
                segments.add(cells(at.relative(right, 1), at.relative(right, rightReach)));
        }
        return new TunnelPlan(floors, torches, segments, dir);
    }

    /** A two-block-high box covering the cells from {@code a} to {@code b}. */
    private static AABB cells(BlockPos a, BlockPos b) {
        // The box starts at a's height and adds one to each maximum, so whole blocks are covered.
        return new AABB(Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, a.getY() + 2,
                Math.max(a.getZ(), b.getZ()) + 1);
    }

    /** The horizontal direction from {@code from} to {@code to}, along the larger difference. */
    public static Direction dragDirection(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();
        // Ties go to the X axis: dx 3 with dz -3 gives EAST, and identical positions also give
        // EAST.
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
