// Stand-in for Minecraft's AvoidEntityGoal: only what the Dorratra mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Runs from the nearest visible entity of a kind within range, faster while it is close. */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> type;
    private final float maxDist;
    private final double walkSpeed, sprintSpeed;
    @Nullable protected T toAvoid;
    @Nullable private Path path;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, float maxDist, double walkSpeed, double sprintSpeed) {
        this.mob = mob;
        this.type = type;
        this.maxDist = maxDist;
        this.walkSpeed = walkSpeed;
        this.sprintSpeed = sprintSpeed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = mob.level().getEntitiesOfClass(type, mob.getBoundingBox().inflate(maxDist, 3, maxDist),
                        e -> e.isAlive() && mob.getSensing().hasLineOfSight(e))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (toAvoid == null) return false;
        // Minecraft picks a random spot up to 16 blocks away from the threat; here the goal is
        // always the cell 8 blocks straight away, so the goal fails whenever that single path
        // cannot be found.
        Vec3 away = mob.position().subtract(toAvoid.position()).multiply(1, 0, 1).normalize();
        if (away.lengthSqr() == 0) away = new Vec3(1, 0, 0);
        Vec3 to = mob.position().add(away.scale(8));
        path = mob.getNavigation().createPath(BlockPos.containing(to.x, mob.getY(), to.z), 2);
        return path != null && path.getEndNode() != null
                && path.getEndNode().asBlockPos().distSqr(toAvoid.blockPosition()) > toAvoid.distanceToSqr(mob);
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void start() { mob.getNavigation().moveTo(path, walkSpeed); }
    @Override public void stop() { toAvoid = null; }

    @Override
    public void tick() {
        mob.getNavigation().setSpeedModifier(toAvoid != null && mob.distanceToSqr(toAvoid) < 49 ? sprintSpeed : walkSpeed);
    }
}
