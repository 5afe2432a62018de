/*
 * Checks that a collector Dorratra walks to diamonds that lie beyond its vacuum reach. Each test
 * spawns a collector on stone, pins or frees it through its movement speed, and drops one diamond
 * a set distance along x. It passes once the drop is gone and exactly one diamond is counted.
 */
package com.dorratra.gametest;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * A collector Dorratra has to walk to drops that lie outside its vacuum:
 * one right in front of it, and one it could not reach before.
 */
public class PickupGameTests {

    private static final BlockPos START = new BlockPos(4, 1, 4);

    private static DorratraEntity collector(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        return DorratraGameTests.dorratra(h, START, JobType.COLLECTOR, ItemStack.EMPTY,
                new BlockPos(1, 1, 1), new BlockPos(12, 2, 12));
    }

    private static ItemEntity drop(GameTestHelper h, DorratraEntity dorratra, double dx) {
        ItemEntity drop = new ItemEntity(h.getLevel(), dorratra.getX() + dx, dorratra.getY(),
                dorratra.getZ(), new ItemStack(Items.DIAMOND));
        // The ItemEntity constructor gives the item a small random toss, so zeroing it keeps the
        // drop exactly dx away.
        drop.setDeltaMovement(Vec3.ZERO);
        // Lets the drop be taken the moment it is reached.
        drop.setNoPickUpDelay();
        h.getLevel().addFreshEntity(drop);
        return drop;
    }

    /** A movement speed of 0 pins the Dorratra in place; otherwise it walks at 0.28. */
    private static void hold(DorratraEntity dorratra, boolean still) {
        dorratra.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(still ? 0.0 : 0.28);
    }

    /**
     * Counts held and deposited diamonds together, so both keeping and unloading the diamond give
     * 1.
     */
    private static int taken(GameTestHelper h, DorratraEntity dorratra) {
        return dorratra.count(Items.DIAMOND) + DorratraGameTests.inChest(h, Items.DIAMOND);
    }

    /** Distance 1.5, outside the 1.0/0.5 vacuum pickup: the walk has to
     * reach it. */
    @DorratraTest(template = "field", timeoutTicks = 300)
    public static void dropRightInFrontIsTaken(GameTestHelper h) {
        DorratraEntity dorratra = collector(h);
        hold(dorratra, true);
        ItemEntity drop = drop(h, dorratra, 1.5);
        // With dx 1.5, the drop must miss the Dorratra's box grown by 1.0 sideways and 0.5
        // vertically; otherwise the vacuum alone would pass the test.
        h.assertTrue(!dorratra.getBoundingBox().inflate(1.0, 0.5, 1.0)
                .intersects(drop.getBoundingBox()), "setup: the drop lies just outside the vacuum");
        h.succeedWhen(() -> h.assertTrue(!drop.isAlive() && taken(h, dorratra) == 1,
                "the diamond right in front of the Dorratra is still on the ground (" + dorratra.getStatus() + ")"));
    }

    /** The Dorratra is held still next to a drop 3.5 away, so it cannot
     * reach it. After 230 ticks it is released and the drop moved 4 blocks
     * away from it: it has to be tried again. */
    @DorratraTest(template = "field", timeoutTicks = 1200)
    public static void dropItGaveUpOnIsTriedAgain(GameTestHelper h) {
        DorratraEntity dorratra = collector(h);
        hold(dorratra, true);
        // At 3.5 blocks the pinned Dorratra can neither vacuum the drop nor walk to it during the 230
        // held ticks.
        ItemEntity drop = drop(h, dorratra, 3.5);
        h.startSequence()
                .thenExecuteAfter(230, () -> {
                    h.assertTrue(drop.isAlive(), "setup: the Dorratra could not reach the drop yet");
                    hold(dorratra, false);
                    // The position is measured from the Dorratra's own position, so the drop lands
                    // 4.0 blocks away on the same side, half a block further than before.
                    drop.setPos(dorratra.getX() + 4.0, dorratra.getY(), dorratra.getZ());
                })
                .thenWaitUntil(() -> h.assertTrue(!drop.isAlive() && taken(h, dorratra) == 1,
                        "the Dorratra never went back for the diamond it gave up on (" + dorratra.getStatus() + ")"))
                .thenSucceed();
    }
}
