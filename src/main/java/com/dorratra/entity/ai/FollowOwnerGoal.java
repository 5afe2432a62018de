/*
 * Moves a Dorratra in FOLLOW mode toward its owner. canUse stores the owner once they are more than
 * 3.5 blocks away, and the goal keeps running until the Dorratra is within 2 blocks, so it does not
 * flicker on and off at one distance. Each tick it looks at the owner and tries to place a torch
 * on a timer. Every 10 ticks it either paths toward the owner or, beyond 20 blocks, teleports near
 * them if they stand on the ground.
 */
package com.dorratra.entity.ai;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.job.BlockBreaker;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;

/** FOLLOW mode: keep up with the owner, teleport if far away, and light dark spots around them. */
public class FollowOwnerGoal extends Goal {

    /**
     * These are squared thresholds, 12.25 and 4: a Dorratra 3 blocks away (9) neither starts
     * following nor stops once it has started.
     */
    private static final double START = 3.5 * 3.5; // start following beyond this squared distance
    private static final double STOP  = 2.0 * 2.0; // stop close to the owner
    private static final double TELEPORT = 20.0 * 20.0;

    private final DorratraEntity dorratra;
    /**
     * Set by canUse and cleared by stop; tick relies on it being non-null while the goal runs.
     */
    private LivingEntity owner;
    private int recalc;
    private int torchCooldown;

    public FollowOwnerGoal(DorratraEntity dorratra) {
        this.dorratra = dorratra;
        // Claiming MOVE and LOOK keeps other goals that need those flags from steering the Dorratra
        // while it follows.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (dorratra.getMode() != Mode.FOLLOW) return false;
        LivingEntity o = dorratra.getOwner();
        if (o == null || !o.isAlive() || o.isSpectator()) return false;
        if (dorratra.distanceToSqr(o) < START) return false;
        owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return dorratra.getMode() == Mode.FOLLOW && owner != null && owner.isAlive()
                && owner.level() == dorratra.level() && dorratra.distanceToSqr(owner) > STOP;
    }

    @Override
    public void start() {
        // With recalc at 0, the first tick paths immediately, because --recalc drops below 1.
        recalc = 0;
        torchCooldown = 0;
        dorratra.setStatus(Status.FOLLOWING);
    }

    @Override
    public void stop() {
        owner = null;
        dorratra.getNavigation().stop();
    }

    @Override
    public void tick() {
        dorratra.getLookControl().setLookAt(owner, 10.0F, dorratra.getMaxHeadXRot());
        if (torchCooldown > 0) torchCooldown--;
        if (torchCooldown == 0) {
            // After a torch is placed, the next try waits 60 ticks; after a miss it waits 20.
            torchCooldown = placeTorch(dorratra, owner.blockPosition()) ? 60 : 20;
        }

        // Paths are refreshed only every 10 ticks instead of on every tick.
        if (--recalc > 0) return;
        recalc = 10;

        if (dorratra.distanceToSqr(owner) > TELEPORT) {
            // An owner in mid-air is not teleported to; a later 10-tick check retries once they
            // land.
            if (owner.onGround()) dorratra.teleportNear(owner.blockPosition());
        } else {
            dorratra.getNavigation().moveTo(owner, 1.25D);
        }
    }

    /** Place one torch from the Dorratra's inventory at its own position if that is dark, otherwise at {@code fallback} if that is dark. Returns true if placed. */
    public static boolean placeTorch(DorratraEntity dorratra, @Nullable BlockPos fallback) {
        // On the client this always returns false, so torches are placed only on the server.
        if (!(dorratra.level() instanceof ServerLevel server)) return false;
        if (!dorratra.hasEnergy()) return false;
        if (dorratra.count(Items.TORCH) <= 0) return false;
        // The Dorratra's own block wins over the fallback; if neither is dark, nothing is taken from
        // the inventory.
        BlockPos target = darkSpot(server, dorratra.blockPosition()) ? dorratra.blockPosition()
                : (fallback != null && darkSpot(server, fallback)) ? fallback : null;
        if (target == null) return false;

        ItemStack one = dorratra.takeOne(s -> s.is(Items.TORCH));
        // An empty stack means no torch was taken, so nothing is placed.
        if (one.isEmpty()) return false;
        if (!BlockBreaker.place(dorratra, target, one)) return false;
        server.playSound(null, target, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.5F, 1.1F);
        // Energy is charged only after a successful placement.
        dorratra.spendEnergy(10.0);
        dorratra.showMood(Face.HAPPY, 20);
        return true;
    }

    private static boolean darkSpot(ServerLevel server, BlockPos pos) {
        // A spot needs block light of 5 or less, no fluid, air, and ground a standing torch can
        // survive on; sky light is ignored, so open ground lit only by daylight still counts as
        // dark.
        return server.getBrightness(LightLayer.BLOCK, pos) <= 5
                && server.getFluidState(pos).isEmpty()
                && server.getBlockState(pos).isAir()
                && Blocks.TORCH.defaultBlockState().canSurvive(server, pos);
    }
}
