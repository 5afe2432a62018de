/*
 * Game tests for job behaviour set up through DorratraGameTests.dorratra, which takes a spawn cell, a
 * job, a tool and two corners of a work area. The first test leaves a Guard among a zombie and a
 * creeper that both have no AI, and waits until the zombie is dead while the creeper is untouched.
 * The second turns on ADVANCED_JOBS_NEED_CHIP, checks that a Miner waits for a Program Chip while
 * a Lumberjack does not, then adds the chip. That test resets the shared setting on both its
 * passing path and its failing path.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.DorratraConfig;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Status;
import com.dorratra.item.ChipType;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Dorratra the Guard fights.
 *
 * A Guard strikes down monsters in its area but leaves Creepers alone.
 */
public class GuardGameTests {

    /** A zombie is struck down, the creeper beside it is not touched. */
    @DorratraTest(template = "field", timeoutTicks = 600)
    public static void guardFightsTheZombieButNotTheCreeper(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        // The work area runs from (1, 1, 1) to (14, 3, 14), which holds both the zombie and the
        // creeper.
        DorratraEntity guard = DorratraGameTests.dorratra(helper, new BlockPos(4, 1, 4), JobType.GUARD,
                new ItemStack(Items.IRON_SWORD), new BlockPos(1, 1, 1),
                new BlockPos(14, 3, 14));

        // (11, 1, 11) lies well away from the Guard at (4, 1, 4), so the Guard has to go to it.
        Zombie zombie
                = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(11, 1, 11));
        // No target of its own: it is the Guard that is meant to find it.
        zombie.setNoAi(true);
        Creeper creeper
                = helper.spawn(EntityTypes.CREEPER, new BlockPos(3, 1, 12));
        // With no AI the creeper stays where it was put and does nothing by itself, so any harm to
        // it would come from the Guard.
        creeper.setNoAi(true);

        // Retried each tick until every assertion holds; the 600-tick timeout gives the Guard time
        // to walk over and fight.
        helper.succeedWhen(() -> {
            helper.assertTrue(!zombie.isAlive(), "the zombie is down; guard "
                    + guard.getStatus() + ", zombie hp " + zombie.getHealth());
            helper.assertTrue(creeper.isAlive() && creeper.getHealth() == creeper.getMaxHealth(),
                    "the creeper is left alone");
            helper.assertTrue(guard.isAlive(), "the guard is fine");
            // Sword wear proves the Guard struck with its tool, not that the zombie died some
            // other way.
            helper.assertTrue(guard.getTool().getDamageValue() > 0, "the sword was used");
        });
    }

    /**
     * With the setting on, a Miner waits for a Program Chip before it works;
     * a Lumberjack needs none.
     */
    @DorratraTest(template = "field", timeoutTicks = 200)
    public static void advancedJobsWaitForAProgramChip(GameTestHelper helper) {
        // Turn the setting on for this test.
        DorratraConfig.ADVANCED_JOBS_NEED_CHIP.set(true);
        // The try covers only the setup that runs now; the two callbacks below run on later ticks.
        try {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity miner = DorratraGameTests.dorratra(helper, new BlockPos(4, 1, 4), JobType.MINER,
                new ItemStack(Items.IRON_PICKAXE), new BlockPos(6, 1, 6), new BlockPos(10, 2, 10));
        DorratraEntity lumber = DorratraGameTests.dorratra(helper, new BlockPos(2, 1, 8), JobType.LUMBERJACK,
                new ItemStack(Items.IRON_AXE), new BlockPos(6, 1, 6), new BlockPos(10, 2, 10));

        // At 10 ticks the Miner must already show NEEDS_PROGRAM while the Lumberjack does not. The
        // Program Chip then goes into chip slot 1.
        helper.runAfterDelay(10L, () -> {
            try {
            helper.assertTrue(miner.getStatus() == Status.NEEDS_PROGRAM,
                    "the miner waits for the chip, is " + miner.getStatus());
            helper.assertTrue(lumber.getStatus() != Status.NEEDS_PROGRAM,
                    "the lumberjack needs no chip");

            miner.extra().setItem(1, new ItemStack(Dorratra.CHIPS.get(ChipType.PROGRAM).get()));
            } catch (RuntimeException e) {
                DorratraConfig.ADVANCED_JOBS_NEED_CHIP.set(false);
                throw e;
            }
        });
        // Counted from the test's start, this leaves 20 ticks after the chip was added for the
        // Miner to leave NEEDS_PROGRAM.
        helper.runAfterDelay(30L, () -> {
            try {
            helper.assertTrue(miner.getStatus() != Status.NEEDS_PROGRAM,
                    "with the chip it works, is " + miner.getStatus());
            } finally {
            // Turn the setting back off.
            DorratraConfig.ADVANCED_JOBS_NEED_CHIP.set(false);
            }
            helper.succeed();
        });
        } catch (RuntimeException e) {
            // The setting is reset before the exception is rethrown, so the failure is still
            // reported and the shared config is not left on.
            DorratraConfig.ADVANCED_JOBS_NEED_CHIP.set(false);
            throw e;
        }
    }
}
