/*
 * A box of blocks a Dorratra works in, given by its two inclusive corners with min on every axis
 * below or equal to max. Being a record, two areas with the same corners are equal, which is how
 * the job runner notices that its area changed. Saved under the entity's "Area" tag.
 */
package com.dorratra.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

/** An inclusive box of blocks, min corner to max corner. */
public record WorkArea(BlockPos min, BlockPos max) {

    /** The box spanned by two corners in any order, sorted axis by axis. */
    public static WorkArea of(BlockPos a, BlockPos b) {
        return new WorkArea(
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())));
    }

    /** radius blocks each way horizontally, down blocks below and up blocks above the centre. */
    public static WorkArea around(BlockPos center, int radius, int down, int up) {
        return of(center.offset(-radius, -down, -radius), center.offset(radius, up, radius));
    }

    // Both ends count: an area from x 0 to x 6 is 7 wide.
    public int sizeX() { return max.getX() - min.getX() + 1; }

    public int sizeY() { return max.getY() - min.getY() + 1; }

    public int sizeZ() { return max.getZ() - min.getZ() + 1; }

    /** The longest side, height included. */
    public int largestSide() { return Math.max(sizeX(), Math.max(sizeY(), sizeZ())); }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /** The middle block, rounded down on even sides. */
    public BlockPos center() {
        return new BlockPos(Math.floorDiv(min.getX() + max.getX(), 2), Math.floorDiv(min.getY() + max.getY(), 2),
                Math.floorDiv(min.getZ() + max.getZ(), 2));
    }

    /** The box around whole blocks, so the max corner's block is inside it too. */
    public AABB box() {
        return new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1, max.getY() + 1, max.getZ() + 1);
    }

    /** Width x depth x height, short enough for a narrow panel. */
    public String describe() {
        return sizeX() + "x" + sizeZ() + "x" + sizeY();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Min", min.asLong());
        tag.putLong("Max", max.asLong());
        return tag;
    }

    public static WorkArea load(CompoundTag tag) {
        return of(BlockPos.of(tag.getLongOr("Min", 0L)), BlockPos.of(tag.getLongOr("Max", 0L)));
    }
}
