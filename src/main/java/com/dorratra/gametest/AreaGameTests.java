/*
 * Game tests for the work area a Dorratra derives from its chest and a work radius when no corners
 * are marked. The lumberjack test runs a whole job inside such an area. The quarry test checks the
 * area's geometry directly: it calls the setters and reads getWorkArea back within one tick, then
 * succeeds, so it never waits for the Dorratra to move.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AreaGameTests {
    // Lumberjack with an area but without corners: trees are felled and the
    // logs end up in the chest.
    @DorratraTest(template = "field", timeoutTicks = 1600)
    public static void lumberjackFindsTheTreesAroundItsChest(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.GRASS_BLOCK);
        // Four logs sit at y 1..4, with the leaf at y=5. The Dorratra spawns four blocks west and
        // three north of the trunk.
        BlockPos trunk = new BlockPos(8, 1, 7);
        for (int y = 0; y < 4; y++)
            helper.setBlock(trunk.above(y), Blocks.OAK_LOG);
        helper.setBlock(trunk.above(4), Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)); // natural, not decay-marked
        helper.setBlock(DorratraGameTests.CHEST, Blocks.CHEST);

        var dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(),
                new BlockPos(4, 1, 4));
        dorratra.setEnergy(40000);
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        dorratra.setJob(JobType.LUMBERJACK);
        dorratra.setChest(helper.absolutePos(DorratraGameTests.CHEST));
        dorratra.setWorkRadius(8); // automatic area, not far from the chest
        dorratra.setMode(Mode.WORK);
        // This is checked before any work starts: setting only the radius leaves getMarkedArea
        // null while getWorkArea is filled in.
        helper.assertTrue(dorratra.getMarkedArea() == null
                        && dorratra.getWorkArea() != null,
                "it has an area without corners");

        helper.succeedWhen(() -> {
            for (int y = 0; y < 4; y++)
                helper.assertBlockNotPresent(Blocks.OAK_LOG, trunk.above(y));
            // Three logs are enough, one fewer than were placed.
            helper.assertTrue(DorratraGameTests.inChest(helper, Items.OAK_LOG) >= 3,
                    "the logs went into the chest; " + dorratra.getStatus());
        });
    }

    // A quarry without corners digs its pit in front of the chest, never
    // under it.
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void quarryPitOpensInFrontOfTheChestNeverUnderIt(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        BlockPos chestAt = new BlockPos(8, 1, 3); // pit on its south-facing front
        BlockState chest = Blocks.CHEST.defaultBlockState()
                .setValue(net.minecraft.world.level.block.ChestBlock.FACING,
                        net.minecraft.core.Direction.SOUTH);
        helper.setBlock(chestAt, chest);

        var dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(),
                new BlockPos(6, 1, 3));
        dorratra.setJob(JobType.QUARRY);
        // the Dorratra works in absolute positions
        BlockPos c = helper.absolutePos(chestAt);
        dorratra.setChest(c);
        dorratra.setWorkRadius(3);
        WorkArea pit = dorratra.getWorkArea();
        helper.assertTrue(pit != null, "a pit");
        // With the chest at c facing south, the pit must leave out the chest's own cell, the cell
        // below it and its south neighbour.
        helper.assertTrue(!pit.contains(c) && !pit.contains(c.below())
                        && !pit.contains(c.south()),
                "not under or next to the chest: " + pit);
        // These two cells fix the pit's extent. With sizeZ 6, containing both c.z+2 and c.z+7
        // means z runs exactly from c.z+2 to c.z+7. With sizeX 7, x reaches three past the chest
        // on the east, and the pit goes at least ten blocks below the chest.
        helper.assertTrue(pit.contains(c.south(2).below())
                        && pit.contains(c.south(7).east(3).below(10)),
                "in front of it: " + pit);
        helper.assertTrue(pit.min().getZ() > c.getZ(), "all of it on the front side");
        helper.assertTrue(pit.sizeX() == 7 && pit.sizeZ() == 6,
                "7 wide (radius 3 each side) and 6 long: " + pit);

        // the farmer's area lies all around the chest
        dorratra.setJob(JobType.FARMER);
        // Changing the job alone redraws the area. The farmer's area reaches three blocks north,
        // south and east of the chest, so the chest's south front no longer decides where it lies.
        WorkArea around = dorratra.getWorkArea();
        helper.assertTrue(around.contains(c.north(3)) && around.contains(c.south(3))
                && around.contains(c.east(3)), "the farmer works all around: " + around);

        // the radius is capped at the largest allowed area
        dorratra.setWorkRadius(500);
        // 500 is far over the limit, so the radius is expected to be clamped to maxWorkRadius and
        // the area's longest side to stay within maxAreaSide.
        helper.assertTrue(dorratra.getWorkRadius() == dorratra.maxWorkRadius()
                        && dorratra.getWorkArea().largestSide() <= dorratra.maxAreaSide(),
                "the radius stops at the size limit");

        // A barrel's pit opens on the side the barrel faces; an upward barrel
        // falls back to north.
        BlockPos barrelAt = new BlockPos(10, 1, 3);
        // The barrel is a second container at (10,1,3). setChest moves the Dorratra to it, and radius
        // 3 recomputes the quarry pit from the barrel's facing.
        helper.setBlock(barrelAt, Blocks.BARREL.defaultBlockState()
                .setValue(net.minecraft.world.level.block.BarrelBlock.FACING,
                        net.minecraft.core.Direction.EAST));
        BlockPos b = helper.absolutePos(barrelAt);
        dorratra.setChest(b);
        dorratra.setJob(JobType.QUARRY);
        dorratra.setWorkRadius(3);
        WorkArea barrelPit = dorratra.getWorkArea();
        helper.assertTrue(barrelPit != null && barrelPit.min().getX() > b.getX(),
                "barrel pit opens to the east: " + barrelPit);

        // Only the block is replaced here, with no new setChest or setWorkRadius call. The next
        // getWorkArea is expected to read the barrel's current UP facing and place the pit wholly
        // north of it.
        helper.setBlock(barrelAt, Blocks.BARREL.defaultBlockState()
                .setValue(net.minecraft.world.level.block.BarrelBlock.FACING,
                        net.minecraft.core.Direction.UP));
        WorkArea upBarrelPit = dorratra.getWorkArea();
        helper.assertTrue(upBarrelPit != null && upBarrelPit.max().getZ() < b.getZ(),
                "upward barrel falls back to north: " + upBarrelPit);

        // Every check above ran synchronously, so the test ends at once, well inside its 20-tick
        // timeout.
        helper.succeed();
    }
}
