// Stand-in for Minecraft's Direction: only what the Dorratra mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public int get3DDataValue() { return ordinal(); }

    /**
     * Negative values wrap with floorMod here, so from3DDataValue(-1) and from2DDataValue(-1) both
     * give EAST, while Minecraft takes the absolute remainder and gives UP and WEST.
     */
    public static Direction from3DDataValue(int v) { return values()[Math.floorMod(v, 6)]; }

    /** 0 south, 1 west, 2 north, 3 east. */
    public static Direction from2DDataValue(int v) { return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod(v, 4)]; }

    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public AxisDirection getAxisDirection() { return dx + dy + dz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /** Turns a quarter clockwise seen from above (north to east); vertical ones stay. */
    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> this; };
    }

    public Direction getCounterClockWise() { return getAxis() == Axis.Y ? this : getClockWise().getOpposite(); }

    /** The direction whose step lies closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double most = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > most) {
                most = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }

    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() { return List.of(NORTH, EAST, SOUTH, WEST).iterator(); }
    }
}
