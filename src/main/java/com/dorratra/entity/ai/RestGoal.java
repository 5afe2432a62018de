/*
 * Sends a working Dorratra back to its station when energy falls under 5 percent of maximum, and
 * keeps it there until it reaches 95 percent. start pauses the job runner, then tick walks or
 * teleports the Dorratra home and watches whether energy is rising. If energy stays unchanged for
 * over 100 ticks while not empty, the goal quits and blocks restarting for 400 ticks, so a station
 * giving no power does not hold the Dorratra forever. With energy not required, lowBattery is always
 * false and the goal never starts.
 */
package com.dorratra.entity.ai;

import com.dorratra.Dorratra;
import com.dorratra.DorratraConfig;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Gesture;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/** In WORK mode, goes to the station block in this dimension when energy is low and charges there. */
public class RestGoal extends Goal {
    private static final float COME_HOME = 0.05F;
    private static final float CHARGED = 0.95F;
    private static final int NO_POWER_TICKS = 100;
    private static final int NO_POWER_COOLDOWN = 400;

    private final DorratraEntity dorratra;
    private BlockPos home;
    private int ticks;
    private int lastEnergy;
    private int sameEnergyTicks;
    /**
     * Game time before which canUse refuses to start again; set when charging stalls.
     */
    private long noPowerUntil;

    public RestGoal(DorratraEntity dorratra) {
        this.dorratra = dorratra;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean lowBattery(float below) {
        return DorratraConfig.REQUIRE_ENERGY.get() && dorratra.energyFraction() < below;
    }

    private boolean homeExists() {
        BlockPos h = dorratra.getHome();
        // The station block itself must still be present and loaded in this level, so a broken or
        // unloaded station ends the rest.
        return h != null && dorratra.isHomeInThisDimension() && dorratra.level().isLoaded(h)
                && dorratra.level().getBlockState(h).is(Dorratra.STATION.get());
    }

    @Override
    public boolean canUse() {
        if (dorratra.getMode() != Mode.WORK || !homeExists()) return false;
        if (dorratra.level().getGameTime() < noPowerUntil) return false;
        return lowBattery(COME_HOME);
    }

    @Override
    public boolean canContinueToUse() {
        if (dorratra.getMode() != Mode.WORK || !homeExists()) return false;
        if (dorratra.energyFraction() >= CHARGED) return false;
        if (sameEnergyTicks > NO_POWER_TICKS) {
            // At zero energy a stall does not end the goal; the Dorratra waits at the station showing
            // NO_ENERGY.
            if (dorratra.getEnergy() == 0) return true;
            // Example: a stall detected at game time 5000 keeps canUse false until 5400.
            noPowerUntil = dorratra.level().getGameTime() + NO_POWER_COOLDOWN;
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        // Home is read once here; tick keeps using this position even if the home changes, while
        // homeExists checks the current one.
        home = dorratra.getHome();
        ticks = 0;
        sameEnergyTicks = 0;
        // Seeding with the current energy makes the stall count start from the moment the goal
        // begins.
        lastEnergy = dorratra.getEnergy();
        dorratra.runner().pause();
    }

    @Override
    public void stop() {
        dorratra.getNavigation().stop();
        // The stretch plays only when the goal ends fully charged within 3 blocks of the station
        // centre (9 is 3 squared).
        if (home != null && dorratra.energyFraction() >= CHARGED
                && dorratra.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) <= 9.0) {
            dorratra.playGesture(Gesture.STRETCH);
        }
    }

    @Override
    public void tick() {
        ticks++;
        double dist = dorratra.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        // Farther than about 2.6 blocks the Dorratra keeps travelling; inside that it counts as
        // arrived.
        if (dist > 2.6 * 2.6) {
            dorratra.setStatus(Status.GOING_HOME);
            // A new path is requested on ticks 1, 21, 41 and so on, not every tick.
            if (ticks % 20 == 1) dorratra.getNavigation().moveTo(dorratra.getNavigation().createPath(home, 1), 1.0D);
            if (ticks > 400 && DorratraConfig.TELEPORT_WHEN_STUCK.get()) {
                // After more than 400 ticks away, and if the config allows, it teleports and
                // resets ticks, so another 400 ticks must pass before the next jump.
                dorratra.teleportNear(home);
                ticks = 0;
            }
            return;
        }

        dorratra.getNavigation().stop();
        dorratra.getLookControl().setLookAt(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5);
        int energy = dorratra.getEnergy();
        if (energy != lastEnergy) {
            sameEnergyTicks = 0;
            lastEnergy = energy;
        } else {
            // The stall count advances only at the station, since the travel branch returns
            // earlier.
            sameEnergyTicks++;
        }

        if (lowBattery(CHARGED)) {
            // Below 95 percent it shows CHARGING, switching to NO_ENERGY once it has sat empty for
            // over 100 ticks; lowBattery is false when energy is not required, which shows
            // RESTING.
            dorratra.setStatus(energy == 0 && sameEnergyTicks > NO_POWER_TICKS ? Status.NO_ENERGY : Status.CHARGING);
        } else {
            dorratra.setStatus(Status.RESTING);
        }
    }
}
