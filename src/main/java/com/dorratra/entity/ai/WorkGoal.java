/*
 * Keeps the Dorratra's job runner ticking on every game tick while it is in WORK mode or carrying out
 * a delivery, and pauses the runner whenever the goal ends. Because the goal claims MOVE and LOOK,
 * a goal that takes those flags from it ends it through stop, which pauses the runner.
 */
package com.dorratra.entity.ai;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Mode;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/** Runs while in WORK mode or while a delivery is in progress.
 *  The AI goal is just a conduit; the Dorratra's job runner does all the actual behaviour. */
public class WorkGoal extends Goal {
    private final DorratraEntity dorratra;

    public WorkGoal(DorratraEntity dorratra) {
        this.dorratra = dorratra;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean canUse() {
        return dorratra.getMode() == Mode.WORK || dorratra.runner().isDelivering();
    }

    @Override public boolean canContinueToUse() {
        return dorratra.getMode() == Mode.WORK || dorratra.runner().isDelivering();
    }

    /**
     * Without this, the goal selector would tick the running goal only every other tick, halving
     * the runner's rate.
     */
    @Override public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override public void tick() {
        dorratra.runner().tick();
    }

    @Override public void stop() {
        dorratra.runner().pause();
    }
}
