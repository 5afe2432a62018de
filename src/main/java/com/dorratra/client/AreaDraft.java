/*
 * Holds client-side state for the single work area being drawn, all of it static. begin seeds the
 * state from a dorratra's marked area or work area. press, drag and release then follow the mouse to
 * set two ground corners, and step changes the depth or the tunnel Y. area() builds the cuboid
 * from the corners, the ground Y and the vertical extent, or from the tunnel Y in a MINER tunnel
 * draft, and plan() and oreHint read that result. touched controls whether a new press keeps a
 * stepped value or goes back to the job's defaults.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.WorkArea;
import com.dorratra.job.TunnelPlan;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Client-side state of a work area being drawn. The ground rectangle is dragged
 * corner to opposite corner, clamped to the side limit; the vertical extent is
 * given as blocks below and above the ground level. A MINER in TUNNEL mode instead
 * draws a one-Y tunnel with a face direction. BUILDER and non-working jobs cannot
 * draw.
 */
public final class AreaDraft {

    /** How far below the pressed ground a tunnel starts by default. */
    private static final int TUNNEL_BELOW = 24;

    /** Vertical extent below and above ground, and the i18n key of its editable row
     *  (null when fixed). */
    public record Vertical(int below, int above, @Nullable String key) {

        public boolean editable() { return key != null; }
        public Vertical withBelow(int value) { return new Vertical(value, above, key); }
    }

    /** Default vertical extent per job. */
    public static Vertical defaults(JobType job) {
        return switch (job) {
            // Only QUARRY and DIGGER carry a key, so only their depth can be stepped; every other
            // job has a fixed extent.
            case QUARRY -> new Vertical(16, 1, "dorratra.ui.view.depth");
            case DIGGER -> new Vertical(6, 4, "dorratra.ui.view.depth");
            case LUMBERJACK -> new Vertical(3, 24, null);
            case MINER -> new Vertical(24, 4, null);
            default -> new Vertical(3, 5, null);
        };
    }

    /** Every working job except BUILDER can draw an area. */
    public static boolean drawable(JobType job) {
        return job != JobType.BUILDER && job.works();
    }

    /**
     * The two ground corners, both stored at Y 0; first is where a drag starts and second follows
     * the cursor.
     */
    private static @Nullable BlockPos first, second;
    /** The ground Y of the current draft, taken at press or from the existing area. */
    private static int ground;
    /** The live vertical state. */
    private static Vertical vertical = defaults(JobType.COLLECTOR);
    /** The current job's defaults; a press resets {@link #vertical} to it unless the
     *  vertical has been stepped. */
    private static Vertical base = vertical;
    /** Whether this is a MINER tunnel draft: a single Y and a face direction. */
    private static boolean tunnel;
    /** The tunnel Y and the range it is clamped to. */
    private static int tunnelY, minY = -64, maxY = 320;
    /** The tunnel face; taken from the dorratra at begin and updated by dragging. */
    private static @Nullable Direction tunnelDir;
    private static boolean dragging;
    /** Whether the vertical was stepped since {@link #begin}; a press then keeps it. */
    private static boolean touched;
    /** Cap on ground side length (blocks), set at {@link #begin}. */
    private static int maxSide = 32;

    private AreaDraft() {}

    /** Starts a draft from the dorratra's marked area, or else its work area, when its
     *  job can draw one; otherwise the draft is empty. */
    public static void begin(DorratraEntity dorratra, int maxAreaSide) {
        // Side limits below 4 are raised to 4.
        maxSide = Math.max(4, maxAreaSide);
        dragging = false;
        touched = false;
        JobType job = dorratra.getJob();
        tunnel = job == JobType.MINER && dorratra.getMineMode() == MineMode.TUNNEL;
        var level = dorratra.level();
        // The tunnel Y range leaves a one-block margin above the level's minimum and a two-block
        // margin below its maximum.
        minY = level.getMinY() + 1;
        maxY = level.getMaxY() - 2;
        base = vertical = defaults(job);
        tunnelDir = dorratra.getTunnelDir();
        WorkArea current = dorratra.getMarkedArea();
        if (current == null) current = dorratra.getWorkArea();
        // A job that cannot draw, or a dorratra with no area, leaves the draft empty even if an area
        // exists.
        if (current == null || !drawable(job)) { first = null; second = null; return; }
        first = new BlockPos(current.min().getX(), 0, current.min().getZ());
        second = new BlockPos(current.max().getX(), 0, current.max().getZ());
        if (tunnel) {
            tunnelY = Mth.clamp(current.min().getY(), minY, maxY);
            // Ground is placed 24 above the tunnel, so it agrees with how press derives the tunnel
            // Y.
            ground = tunnelY + TUNNEL_BELOW;
            // Put the start corner first for tunnels facing a negative direction.
            if (tunnelDir != null && tunnelDir.getAxisDirection() == Direction.AxisDirection.NEGATIVE) {
                // Swapping puts the start corner in first, so a later drag or plan begins from the
                // tunnel's entry side.
                BlockPos t = first; first = second; second = t;
            }
        } else {
            // The saved area is turned back into ground and depth. For example, a QUARRY area
            // spanning Y 50–70 with above 1 gives ground 69 and below 69 − 50 + 1 = 20.
            ground = current.max().getY() - vertical.above();
            int below = Math.max(1, ground - current.min().getY() + 1);
            vertical = vertical.withBelow(below);
            // Only editable depths are clamped; a fixed job keeps the depth it was derived with.
            if (vertical.editable()) vertical = vertical.withBelow(clampBelow(below));
        }
    }

    /** Discards the draft. */
    public static void end() {
        first = null;
        second = null;
        dragging = false;
    }

    public static boolean exists() { return first != null && second != null; }

    public static boolean dragging() { return dragging; }

    public static boolean isTunnel() { return tunnel; }

    public static boolean editable() { return tunnel || vertical.editable(); }

    /** i18n key for the vertical row: depth or the tunnel Y. null = not editable. */
    public static @Nullable String key() {
        return tunnel ? "dorratra.ui.view.tunnel_y" : vertical.key();
    }

    public static int value() { return tunnel ? tunnelY : vertical.below(); }

    /** The tunnel face, or null outside a tunnel draft. */
    public static @Nullable Direction tunnelDir() {
        return tunnel ? tunnelDir : null;
    }

    public static int maxSide() { return maxSide; }

    /** Starts a new drag at a column; unless the vertical has been stepped, it resets
     *  to the job's defaults (or the tunnel Y to below the pressed ground). */
    public static void press(BlockPos at) {
        // Both corners start on the pressed column, so the first drawn area is a single column
        // until a drag moves second.
        first = second = at.atY(0);
        ground = at.getY();
        dragging = true;
        // A stepped value survives new presses until the next begin.
        if (touched) return;
        if (tunnel) tunnelY = Mth.clamp(ground - TUNNEL_BELOW, minY, maxY);
        else {
            vertical = base;
            if (vertical.editable()) vertical = vertical.withBelow(clampBelow(base.below()));
        }
    }

    /** Moves the opposite corner, clamped to the side limit; in a tunnel draft this
     *  also sets the face. */
    public static void drag(BlockPos at) {
        if (!dragging || first == null) return;
        // Offsets are clamped to ±(maxSide − 1), so with maxSide 32 a side spans at most 32
        // blocks, both ends counted.
        int m = maxSide - 1;
        int dx = Mth.clamp(at.getX() - first.getX(), -m, m);
        int dz = Mth.clamp(at.getZ() - first.getZ(), -m, m);
        second = new BlockPos(first.getX() + dx, 0, first.getZ() + dz);
        if (tunnel) {
            // In a tunnel draft, the face is recomputed on every drag from the two corners.
            tunnelDir = TunnelPlan.dragDirection(first, second);
        }
    }

    public static void release() { dragging = false; }

    /** Adjust depth or tunnel Y by [delta]. Returns false when nothing changed (not
     *  editable or at a limit). */
    public static boolean step(int delta) {
        if (tunnel) {
            // A step that would leave the minY..maxY range is clamped, and a step that changes
            // nothing returns false and leaves touched unchanged.
            int ny = Mth.clamp(tunnelY + delta, minY, maxY);
            if (ny == tunnelY) return false;
            tunnelY = ny;
        } else {
            if (!vertical.editable()) return false;
            int ny = clampBelow(vertical.below() + delta);
            if (ny == vertical.below()) return false;
            vertical = vertical.withBelow(ny);
        }
        touched = true;
        return true;
    }

    /** Keeps the depth between 1 and the side limit minus the height above ground. */
    private static int clampBelow(int b) {
        // With maxSide 32 and above 1, depth is kept within 1–31. The upper bound never drops
        // below 1.
        return Mth.clamp(b, 1, Math.max(1, maxSide - vertical.above()));
    }

    /** The pending cuboid, or null until the first press. */
    public static @Nullable WorkArea area() {
        if (first == null || second == null) return null;
        // For example, ground 64, below 16 and above 1 give bottom 49 and top 65, while a tunnel
        // spans tunnelY to tunnelY + 1.
        int bottom = tunnel ? tunnelY : ground - vertical.below() + 1;
        int top = tunnel ? tunnelY + 1 : ground + vertical.above();
        return WorkArea.of(
                new BlockPos(first.getX(), bottom, first.getZ()),
                new BlockPos(second.getX(), top, second.getZ()));
    }

    /** The tunnel plan of the current draft ({@code null} when not a tunnel draft,
     *  or nothing pressed yet). */
    public static @Nullable TunnelPlan plan() {
        WorkArea area = area();
        return tunnel && area != null ? TunnelPlan.of(area, tunnelDir) : null;
    }

    /** Which ore band the tunnel Y lies in; null outside a tunnel draft or outside
     *  the overworld. */
    public static @Nullable Component oreHint(Level level) {
        if (!tunnel || level.dimension() != Level.OVERWORLD) return null;
        // Thresholds are checked in order, so −20 falls in "gold" and exactly −40 falls in "deep".
        String band = tunnelY <= -40 ? "deep" : tunnelY <= -8 ? "gold"
                : tunnelY <= 8 ? "lapis" : tunnelY <= 32 ? "iron"
                : tunnelY <= 64 ? "copper" : "coal";
        return Component.translatable("dorratra.ui.view.ores." + band);
    }
}
