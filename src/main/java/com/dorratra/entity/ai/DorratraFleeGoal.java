/*
 * Makes a Dorratra run from nearby hostile monsters using the vanilla avoid-entity movement, except
 * when it is told to stay, is a dummy, or is a healthy guard at work. Starting the flight pauses
 * the job runner and shows a fleeing status, and stopping sets the status back to idle.
 */
package com.dorratra.entity.ai;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.Monster;

/** Flee hostile mobs unless staying; a working guard only flees when badly hurt. */
public class DorratraFleeGoal extends AvoidEntityGoal<Monster> {

    private final DorratraEntity dorratra;

    public DorratraFleeGoal(DorratraEntity dorratra) {
        // Watches for monsters within 6 blocks; 1.1 is the walking speed multiplier and 1.4 the
        // faster one used when the threat is close.
        super(dorratra, Monster.class, 6.0f, 1.1D, 1.4D);
        this.dorratra = dorratra;
    }

    @Override
    public boolean canUse() {
        // With 20 max health a working guard holds its ground above 5 health and flees at 5 or
        // less.
        boolean guardingHealthy =
                dorratra.getMode() == Mode.WORK && dorratra.getJob() == JobType.GUARD
                        && dorratra.getHealth() > dorratra.getMaxHealth() * 0.25f;
        return dorratra.getMode() != Mode.STAY && !guardingHealthy && !dorratra.isDummy() && super.canUse();
    }

    @Override
    public void start() {
        dorratra.runner().pause();
        super.start();
        dorratra.setStatus(Status.FLEEING);
    }

    @Override
    public void stop() {
        super.stop();
        dorratra.setStatus(Status.IDLE);
    }
}
