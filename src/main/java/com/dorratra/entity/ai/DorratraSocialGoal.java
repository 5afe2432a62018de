/*
 * Gives an idle or staying Dorratra short look-around moments without setting any goal flags, so it
 * can run alongside goals that move or look. canUse samples only once every 60 ticks on the
 * server. start picks one target in priority order and sets lookTicks. tick keeps re-aiming at the
 * held target while counting down, and canContinueToUse ends the moment when the count reaches
 * zero or the Dorratra stops being idle. The greeting cooldown is kept per goal instance in game
 * time.
 */
package com.dorratra.entity.ai;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every few seconds, while the Dorratra is staying or idle (done, nothing to do, resting), makes it
 * look around: greets its owner if near, otherwise glances at another Dorratra standing close by,
 * otherwise looks at its station while resting. Only ever looks, never moves. {@code lookTicks}
 * counts down to 0 to end the social moment; {@code lookEntity}/{@code lookBlock} hold the
 * current look target.
 */
public class DorratraSocialGoal extends Goal {
    private static final int CHECK_EVERY = 60; // ~once every 3s
    private static final int GREET_COOLDOWN = 400; // ~20s minimum between two greetings from the same Dorratra
    private static final double OWNER_RANGE = 5.0;
    private static final double OTHER_RANGE = 6.0;
    private static final double STATION_RANGE = 6.0;
    private static final int LOOK_TICKS = 40; // ~2s per beat

    private final DorratraEntity dorratra;
    private int lookTicks;
    /**
     * Starting at minus the cooldown lets the first greeting happen right away: at game time 0, 0
     * - (-400) = 400, which is not below 400.
     */
    private long lastGreetTick = -GREET_COOLDOWN;
    private LivingEntity lookEntity;
    private BlockPos lookBlock;

    public DorratraSocialGoal(DorratraEntity dorratra) {
        this.dorratra = dorratra;
    }

    private boolean idle() {
        // Staying counts as idle whatever the status; otherwise only the three resting-style
        // statuses do.
        if (dorratra.getMode() == Mode.STAY) return true;
        var status = dorratra.getStatus();
        return status == Status.DONE
                || status == Status.NOTHING_TO_DO
                || status == Status.RESTING;
    }

    @Override public boolean canUse() {
        // The modulo check passes on one tick in 60, offset by each entity's own tickCount, so
        // Bubies do not all check on the same tick.
        return !dorratra.level().isClientSide()
                && dorratra.tickCount % CHECK_EVERY == 0
                && idle();
    }

    @Override public boolean canContinueToUse() {
        // Re-check idleness so a Dorratra that just got given a job stops mid-beat.
        return lookTicks > 0 && idle();
    }

    @Override public void start() {
        // Clearing old targets first keeps a stale entity or block from carrying over; lookTicks
        // staying 0 is how start knows that no target was chosen.
        lookTicks = 0;
        lookEntity = null;
        lookBlock = null;
        // Priority is owner, then the nearest other Dorratra, then the station; the other Dorratra is
        // tried only when no greeting happened.
        if (!greetOwner()) lookAtOtherDorratra();
        // If nothing sets lookTicks, it stays 0, so canContinueToUse fails and the goal stops at
        // once.
        if (lookTicks == 0) lookAtStation();
    }

    @Override public void tick() {
        if (lookTicks > 0) lookTicks--;
        // A removed entity target is dropped without a fallback; lookBlock is set only when no
        // entity was chosen, so at most one branch ever applies.
        if (lookEntity != null && !lookEntity.isRemoved()) {
            dorratra.getLookControl().setLookAt(lookEntity, 10.0F, 30.0F);
        } else if (lookBlock != null) {
            dorratra.lookAtBlock(lookBlock);
        }
    }

    @Override public void stop() {
        lookTicks = 0;
        lookEntity = null;
        lookBlock = null;
    }

    private boolean greetOwner() {
        LivingEntity owner = dorratra.getOwner();
        if (owner == null || owner.isRemoved()) return false;
        // Squared distances are compared, so the 5-block range means 25.
        if (dorratra.distanceToSqr(owner) > OWNER_RANGE * OWNER_RANGE) return false;
        long now = dorratra.level().getGameTime();
        // Example: after a greeting at tick 1000, the next one is possible from tick 1400; earlier
        // checks fall through to another Dorratra or the station.
        if (now - lastGreetTick < GREET_COOLDOWN) return false;
        lastGreetTick = now;
        lookEntity = owner;
        dorratra.getLookControl().setLookAt(owner, 30.0F, 30.0F);
        dorratra.showMood(Face.HAPPY, LOOK_TICKS);
        // A null player in playSound sends the sound to every nearby player, the owner included.
        if (dorratra.level() instanceof ServerLevel server) {
            server.playSound(null, dorratra.blockPosition(), SoundEvents.NOTE_BLOCK_BIT.value(),
                    SoundSource.NEUTRAL, 0.25F, 1.9F);
        }
        // A greeting lasts 20 ticks, half the 40-tick glance at another Dorratra, while the happy
        // face shows for 40.
        lookTicks = 20;
        return true;
    }

    private void lookAtOtherDorratra() {
        // The box grows 6 blocks on every side, so candidates come from a cube rather than a
        // sphere.
        AABB range = dorratra.getBoundingBox().inflate(OTHER_RANGE);
        DorratraEntity other = dorratra.level()
                .getEntitiesOfClass(DorratraEntity.class, range, b -> b != dorratra
                        // Skip Bubies that are busy working or collecting.
                        && b.getStatus() != Status.WORKING && b.getStatus() != Status.COLLECTING)
                .stream()
                .min(Comparator.comparingDouble(dorratra::distanceToSqr))
                .orElse(null);
        if (other == null) return;
        lookEntity = other;
        dorratra.getLookControl().setLookAt(other, 10.0F, 30.0F);
        lookTicks = LOOK_TICKS;
    }

    private void lookAtStation() {
        // Only a RESTING Dorratra looks at its station; staying or DONE Bubies skip this step.
        if (dorratra.getStatus() != Status.RESTING) return;
        BlockPos home = dorratra.getHome();
        if (home == null) return;
        // Distance is measured to the block centre, so 6 blocks means 36 squared.
        if (dorratra.distanceToSqr(Vec3.atCenterOf(home)) > STATION_RANGE * STATION_RANGE) return;
        lookBlock = home;
        dorratra.lookAtBlock(home);
        lookTicks = 20;
    }
}
