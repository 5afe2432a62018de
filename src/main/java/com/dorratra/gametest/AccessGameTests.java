/*
 * Game tests for a Dorratra that must cut its way through solid blocks, or pass through a closed
 * door, to reach its work and its chest. Each test builds its scene in the test's relative
 * coordinates with fill and setBlock, then spawns a Dorratra with a job and an area. It then hands
 * helper.succeedWhen a check that is rerun every tick until no assertion fails or the timeout runs
 * out. holes is the shared measure of the tidy-up rule: any air cell left in the scene's stone box
 * outside the allowed set counts as a scar still to close. The save-and-load test keeps state
 * across those reruns in one-element arrays, which the lambda can change.
 */
package com.dorratra.gametest;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AccessGameTests {
    /**
     * Sets every cell of the box from (x0,y0,z0) to (x1,y1,z1) to block, with both corners
     * included. For example, 4..12 by 1..7 by 4..12 covers 9×9×7 = 567 cells. Corners must be
     * given low to high, because a reversed range sets nothing.
     */
    private static void fill(GameTestHelper helper, int x0, int y0, int z0,
                             int x1, int y1, int z1, net.minecraft.world.level.block.Block block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    helper.setBlock(new BlockPos(x, y, z), block);
    }

    /**
     * Counts the air cells of the inclusive box that are not in open, so 0 means every dug cell
     * has been filled again. Any non-air block counts as filled; only air is a hole. For the
     * quarry plug, 567 cells minus the 7 shaft cells in open leaves 560 cells that must not be
     * air.
     */
    private static int holes(GameTestHelper helper, int x0, int y0, int z0,
                             int x1, int y1, int z1, java.util.Set<BlockPos> open) {
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!open.contains(p) && helper.getBlockState(p).isAir()) n++;
                }
        return n;
    }

    // A quarry whose area is a single column digs that shaft through a solid
    // stone block, goes back to its chest and fills every hole it made
    // outside the shaft on its way out.
    @DorratraTest(template = "field", timeoutTicks = 3600)
    public static void quarryDigsANarrowShaftAndClosesItsWayOut(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        fill(helper, 4, 1, 4, 12, 7, 12, Blocks.STONE); // a tight 9×9×7 plug
        // The Dorratra spawns at y=8, right on top of the plug. Its two corners span the single
        // column x=8, z=8 from y=1 to y=7, so its whole area is one shaft seven blocks deep.
        var dorratra = DorratraGameTests.dorratra(helper, new BlockPos(8, 8, 7),
                JobType.QUARRY, new ItemStack(Items.IRON_PICKAXE),
                new BlockPos(8, 1, 8), new BlockPos(8, 7, 8));

        // The shaft itself stays open; every other cell of the plug must be
        // filled again.
        java.util.Set<BlockPos> shaft = new java.util.HashSet<>();
        // These seven positions are the same column as the area corners; they are left out of the
        // hole count because digging them is the job itself.
        for (int y = 1; y <= 7; y++) shaft.add(new BlockPos(8, y, 8));

        // All three checks run on every tick. The test passes on the first tick when the shaft is
        // open, the Dorratra is back and no other hole remains. Each failure message carries the
        // Dorratra's status and relative position.
        helper.succeedWhen(() -> {
            for (BlockPos p : shaft)
                helper.assertTrue(helper.getBlockState(p).isAir(),
                        "shaft dug at " + p + "; "
                                + dorratra.getStatus() + " at "
                                + helper.relativePos(dorratra.blockPosition()));
            // distanceToSqr compares squared distance, so 36 lets the Dorratra stand up to 6 blocks
            // from the centre of the chest's block.
            helper.assertTrue(
                    dorratra.distanceToSqr(Vec3.atCenterOf(
                            helper.absolutePos(DorratraGameTests.CHEST))) <= 36,
                    "back at its chest; " + dorratra.getStatus() + " at "
                            + helper.relativePos(dorratra.blockPosition()));
            int left = holes(helper, 4, 1, 4, 12, 7, 12, shaft);
            helper.assertTrue(left == 0,
                    left + " holes left outside the area; "
                            + dorratra.getStatus() + " at "
                            + helper.relativePos(dorratra.blockPosition()));
        });
    }

    // A tree stands on top of a five-block stone cliff: the lumberjack cuts
    // steps up, fells the trunk, brings the logs to the chest and fills the
    // steps again.
    @DorratraTest(template = "field", timeoutTicks = 3600)
    public static void lumberjackCutsStepsUpACliff(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.GRASS_BLOCK);
        fill(helper, 0, 1, 10, 15, 5, 15, Blocks.STONE); // cliff top at y=6
        // The stone fills x 0..15, y 1..5 and z 10..15, so the trunk at y=6 stands on the cliff
        // top, three rows in from its north face at z=10.
        BlockPos trunk = new BlockPos(8, 6, 13);
        // This cell lies inside the counted stone box, but holes only counts air, so the grass
        // never reads as a hole.
        helper.setBlock(trunk.below(), Blocks.GRASS_BLOCK); // grass under the trunk
        // The three logs sit at y=6, 7 and 8, which puts the leaf block at y=9, still inside the
        // top layer of the Dorratra's area.
        for (int y = 0; y < 3; y++)
            helper.setBlock(trunk.above(y), Blocks.OAK_LOG);
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1); // natural, not decay-marked
        helper.setBlock(trunk.above(3), leaves); // a single leaf block on top
        // The Dorratra starts on the floor at z=5, north of the cliff face, with an iron pickaxe. Its
        // area from (1,1,1) to (14,9,14) takes in both the cliff and the whole tree.
        var dorratra = DorratraGameTests.dorratra(helper, new BlockPos(8, 1, 5),
                JobType.LUMBERJACK, new ItemStack(Items.IRON_PICKAXE),
                new BlockPos(1, 1, 1), new BlockPos(14, 9, 14));

        helper.succeedWhen(() -> {
            for (int y = 0; y < 3; y++)
                helper.assertTrue(
                        !helper.getBlockState(trunk.above(y)).is(Blocks.OAK_LOG),
                        "log " + y + " felled; " + dorratra.getStatus() + " at "
                                + helper.relativePos(dorratra.blockPosition()));
            // At least three logs are wanted, one for each log placed in the trunk.
            helper.assertTrue(DorratraGameTests.inChest(helper, Items.OAK_LOG) >= 3,
                    "logs in the chest; " + dorratra.getStatus());
            // Set.of() allows no exceptions, so every air cell anywhere in the stone cliff is a
            // step that was not filled again.
            int left = holes(helper, 0, 1, 10, 15, 5, 15, java.util.Set.of());
            helper.assertTrue(left == 0,
                    left + " steps still cut in the cliff; "
                            + dorratra.getStatus() + " at "
                            + helper.relativePos(dorratra.blockPosition()));
        });
    }

    // The steps cut in the cliff are still filled again after the Dorratra has
    // been saved and loaded while they were open.
    @DorratraTest(template = "field", timeoutTicks = 3600)
    public static void scarsSurviveEntitySaveAndLoad(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.GRASS_BLOCK);
        fill(helper, 0, 1, 10, 15, 5, 15, Blocks.STONE);
        BlockPos trunk = new BlockPos(8, 6, 13);
        helper.setBlock(trunk.below(), Blocks.GRASS_BLOCK);
        for (int y = 0; y < 3; y++)
            helper.setBlock(trunk.above(y), Blocks.OAK_LOG);
        helper.setBlock(trunk.above(3),
                Blocks.OAK_LEAVES.defaultBlockState()
                        .setValue(LeavesBlock.DISTANCE, 1));
        // This is the same scene as the lumberjack test. Only this first Dorratra is ever saved; the
        // arrays below let the polled lambda swap in its reloaded copy.
        DorratraEntity first = DorratraGameTests.dorratra(helper, new BlockPos(8, 1, 5),
                JobType.LUMBERJACK, new ItemStack(Items.IRON_PICKAXE),
                new BlockPos(1, 1, 1), new BlockPos(14, 9, 14));

        // reloaded makes the save-and-load happen at most once. After it, every rerun skips
        // straight to the final checks on active[0].
        boolean[] reloaded = {false};
        DorratraEntity[] active = {first};
        helper.succeedWhen(() -> {
            // Until the reload, any failing assertion here fails the tick, and the phase is
            // retried on the next one. The reload therefore happens on the first tick when the
            // trunk is gone and at least one hole is open. If the steps are already closed when
            // the trunk is gone, opened stays 0 and this phase keeps failing until the timeout.
            if (!reloaded[0]) {
                for (int y = 0; y < 3; y++)
                    helper.assertTrue(
                            !helper.getBlockState(trunk.above(y)).is(Blocks.OAK_LOG),
                            "waiting for tree to be felled");
                // open scars exist: save, delete the Dorratra, reload
                int opened = holes(helper, 0, 1, 10, 15, 5, 15, java.util.Set.of());
                helper.assertTrue(opened > 0,
                        "expected open scars on the cliff before reload");
                net.minecraft.world.level.storage.TagValueOutput out =
                        net.minecraft.world.level.storage.TagValueOutput
                                .createWithContext(
                                        net.minecraft.util.ProblemReporter.DISCARDING,
                                        helper.getLevel().registryAccess());
                // saveWithoutId writes the entity's data without its type id; the copy is spawned
                // as a Dorratra directly, so the type is not needed to load it.
                first.saveWithoutId(out);
                net.minecraft.nbt.CompoundTag saved = out.buildResult();
                net.minecraft.world.phys.Vec3 pos = first.position();
                // The original is removed before the copy is spawned, so only the reloaded Dorratra
                // can go on with the work.
                first.discard();

                // helper.spawn takes a relative position, so the saved block position is converted
                // back. snapTo then places the copy at the exact saved coordinates with the
                // original's rotation.
                DorratraEntity copy = helper.spawn(
                        com.dorratra.Dorratra.DORRATRA_ENTITY.get(),
                        helper.relativePos(first.blockPosition()));
                // load replaces the freshly spawned copy's state with the saved tag, which is read
                // with the level's registry access.
                copy.load(net.minecraft.world.level.storage.TagValueInput.create(
                        net.minecraft.util.ProblemReporter.DISCARDING,
                        helper.getLevel().registryAccess(), saved));
                copy.snapTo(pos.x, pos.y, pos.z, first.getYRot(), first.getXRot());
                active[0] = copy;
                reloaded[0] = true;
            }
            // These checks also run on the reload tick. They fail and are retried until the copy
            // has delivered the logs and closed every step.
            helper.assertTrue(
                    DorratraGameTests.inChest(helper, Items.OAK_LOG) >= 3,
                    "logs in the chest; " + active[0].getStatus());
            int left = holes(helper, 0, 1, 10, 15, 5, 15, java.util.Set.of());
            helper.assertTrue(left == 0,
                    left + " scars still open after reload; "
                            + active[0].getStatus() + " at "
                            + helper.relativePos(active[0].blockPosition()));
        });
    }

    // A closed oak door is the only way to the chest: the Dorratra opens it to
    // deposit its logs and closes it again behind it.
    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void dorratraOpensWoodenDoorToDeposit(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.BEDROCK);
        // cobblestone shell with a one-block doorway at (8,1..2,11)
        for (int x = 6; x <= 10; x++)
            for (int z = 11; z <= 15; z++)
                for (int y = 1; y <= 3; y++) {
                    // The shell spans x 6..10, z 11..15 and y 1..3. The cells at x 7..9, z 12..14,
                    // y 1..2 are not set and form the room, while y=3 is set as its roof. For
                    // example, (8,3,13) becomes cobblestone while (8,2,13) is left alone.
                    boolean inside = x >= 7 && x <= 9 && z >= 12 && z <= 14
                            && y <= 2;
                    // The doorway is at x=8, z=11, y 1 and 2 in the north wall; the two door
                    // halves fill it next.
                    boolean doorway = x == 8 && z == 11 && y <= 2;
                    if (!inside && !doorway)
                        helper.setBlock(new BlockPos(x, y, z), Blocks.COBBLESTONE);
                }
        BlockPos door = new BlockPos(8, 1, 11);
        // The upper half is the lower state with only HALF changed, so both halves share the same
        // facing and closed state.
        BlockState lower = Blocks.OAK_DOOR.defaultBlockState()
                .setValue(net.minecraft.world.level.block.DoorBlock.FACING,
                        net.minecraft.core.Direction.NORTH)
                .setValue(net.minecraft.world.level.block.DoorBlock.HALF,
                        net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER)
                .setValue(net.minecraft.world.level.block.DoorBlock.OPEN, false);
        helper.setBlock(door, lower);
        helper.setBlock(door.above(), lower.setValue(
                net.minecraft.world.level.block.DoorBlock.HALF,
                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));

        BlockPos chest = new BlockPos(8, 1, 14); // inside the shell
        helper.setBlock(chest, Blocks.CHEST);
        // The Dorratra starts at z=6, north of the shell, so the doorway at z=11 is its way in to the
        // chest at z=14.
        DorratraEntity dorratra = helper.spawn(
                com.dorratra.Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 6));
        // This Dorratra is set up by hand. setChest and setArea take absolute positions, while spawn
        // and setBlock take relative ones. The area from (1,1,1) to (14,6,15) takes in the whole
        // shell.
        dorratra.setEnergy(40000);
        dorratra.setJob(JobType.COLLECTOR);
        dorratra.setChest(helper.absolutePos(chest));
        dorratra.setArea(WorkArea.of(
                helper.absolutePos(new BlockPos(1, 1, 1)),
                helper.absolutePos(new BlockPos(14, 6, 15))));
        // The Dorratra already carries four logs, so the COLLECTOR only has to deliver them; the
        // chest check below wants all four.
        dorratra.insert(new ItemStack(Items.OAK_LOG, 4));
        dorratra.setMode(com.dorratra.entity.Mode.WORK);

        // opened latches: once the door has been seen open on any tick, it counts, even if the
        // door is shut again by a later check.
        boolean[] opened = {false};
        int[] ticksAfterDeposit = {-1};
        helper.succeedWhen(() -> {
            if (helper.getBlockState(door)
                    .getValue(net.minecraft.world.level.block.DoorBlock.OPEN))
                opened[0] = true;
            helper.assertTrue(opened[0],
                    "the Dorratra opens the door to get in; "
                            + dorratra.getStatus() + " at "
                            + helper.relativePos(dorratra.blockPosition()));
            int logs = DorratraGameTests.inChestAt(helper, chest, Items.OAK_LOG);
            if (logs < 4)
                helper.assertTrue(false, "logs in the chest, it has " + logs + "; "
                        + dorratra.getStatus() + " at "
                        + helper.relativePos(dorratra.blockPosition()));
            // after the deposit: the door must be closed again behind it
            if (ticksAfterDeposit[0] < 0) ticksAfterDeposit[0] = 0;
            else ticksAfterDeposit[0]++;
            helper.assertTrue(ticksAfterDeposit[0] > 80, "waiting after the deposit");
            helper.assertTrue(!helper.getBlockState(door)
                            .getValue(net.minecraft.world.level.block.DoorBlock.OPEN),
                    "the door is closed again behind it");
        });
    }
}
