// Stand-in for Minecraft's PathNavigation: finds a path and walks the mob along it through its move control.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected final NodeEvaluator nodeEvaluator = new NodeEvaluator();
    /**
     * Minecraft caps the nodes searched at the follow range times 16, 512 for the default 32; here
     * the cap is a fixed 4000.
     */
    private final PathFinder pathFinder = new PathFinder(nodeEvaluator, 4000);
    @Nullable protected Path path;
    protected double speedModifier;
    private Vec3 lastCheckPos = Vec3.ZERO;
    private int lastCheckTick;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    /** A path from the mob's feet cell to within accuracy of pos, bounded by the follow range. */
    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        double range = Math.max(16, mob.getAttributeValue(Attributes.FOLLOW_RANGE));
        BlockPos start = mob.blockPosition();
        if (start.distSqr(pos) > range * range * 4) return null;
        return pathFinder.findPath(mob, level, start, pos, accuracy, range * 2);
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed); }
    public boolean moveTo(Entity e, double speed) { return moveTo(createPath(e.blockPosition(), 1), speed); }

    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null || path.getNodeCount() == 0) { this.path = null; return false; }
        this.path = path;
        speedModifier = speed;
        lastCheckPos = mob.position();
        lastCheckTick = mob.tickCount;
        return true;
    }

    @Nullable public Path getPath() { return path; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }

    /** Steps past cells already reached, aims the move control at the next one, and gives up when stuck. */
    public void tick() {
        if (isDone()) return;
        Node next = path.getNextNode();
        double dx = next.x + 0.5 - mob.getX(), dz = next.z + 0.5 - mob.getZ(), dy = next.y - mob.getY();
        // Minecraft counts a node reached within half the width for mobs wider than 0.75, else
        // within 0.75 minus half the width; here the radius is never below 0.35.
        double close = Math.max(0.35, mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz < close * close && Math.abs(dy) < 1.0) {
            path.advance();
            if (path.isDone()) return;
            next = path.getNextNode();
        }
        mob.getMoveControl().setWantedPosition(next.x + 0.5, next.y, next.z + 0.5, speedModifier);
        if (mob.tickCount - lastCheckTick >= 60) {
            if (mob.position().distanceToSqr(lastCheckPos) < 0.25) stop();
            lastCheckPos = mob.position();
            lastCheckTick = mob.tickCount;
        }
    }
}
