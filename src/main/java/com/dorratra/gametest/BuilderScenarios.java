/*
 * Game-test scenarios for a builder that places a square base from a blueprint item. Each scenario
 * lays a floor and calls builder(), which places the shared chest, spawns the entity and has a
 * mock player hand it a blueprint made by blueprint(). It then polls with succeedWhen until
 * BlueprintCompat.plan reports nothing left to place. placed() counts shell blocks around the
 * build origin to confirm the result. Some scenarios change the chest contents from a tick hook,
 * or add a courier or lumberjack that feeds the same chest.
 */
package com.dorratra.gametest;

import com.baseblueprint.BaseBlueprint;
import com.baseblueprint.BlueprintSettings;
import com.baseblueprint.ModComponents;
import com.dorratra.Dorratra;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.entity.WorkArea;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class BuilderScenarios {

    /**
     * Relative position of the supply chest. builder(), the scenarios and the helper entities all
     * resolve it through absolutePos, so moving it moves the chest for every scenario at once.
     */
    private static final BlockPos CHEST = new BlockPos(2, 1, 2);

    private BuilderScenarios() {}

    /**
     * Makes a blueprint for a size-by-size square base with no roof and shell as its material.
     * flat picks a filled floor over an outline, and wall goes straight into the wall setting. For
     * example, blueprint(3, 0, true, COBBLESTONE) describes a solid 3x3 floor with no walls.
     */
    private static ItemStack blueprint(int size, int wall, boolean flat, Block shell) {
        ItemStack stack = new ItemStack(BaseBlueprint.BLUEPRINT.get());
        stack.set(ModComponents.SETTINGS.get(), new BlueprintSettings(
                BlueprintSettings.Shape.SQUARE, size, size,
                flat ? BlueprintSettings.Floor.FILLED : BlueprintSettings.Floor.OUTLINE,
                wall, true, BlueprintSettings.Roof.NONE, false, BlueprintSettings.Pick.FLOOR));
        // The material is stored beside the settings rather than inside them; placed() and the
        // plan checks compare world blocks against this block.
        stack.set(ModComponents.MATERIAL.get(), shell);
        return stack;
    }

    /**
     * Places the chest first, so setChest names a real chest. An empty blocks stack leaves the
     * chest empty for scenarios that stock it later. The plan reaches the entity only through
     * handOver from a survival mock player. The closing assert fails the test at once unless that
     * handover switched the entity to the builder job in work mode.
     */
    private static DorratraEntity builder(GameTestHelper helper, BlockPos spot, ItemStack plan, ItemStack blocks) {
        helper.setBlock(CHEST, Blocks.CHEST);
        ChestBlockEntity chest = helper.getBlockEntity(CHEST, ChestBlockEntity.class);
        if (!blocks.isEmpty()) {
            chest.setItem(0, blocks);
        }
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), spot);
        dorratra.setEnergy(40_000);
        // The entity works in world coordinates, so the relative chest position is converted
        // before it is stored.
        dorratra.setChest(helper.absolutePos(CHEST));

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        // The owner stands at the block centre six blocks south of the spawn spot when the
        // blueprint is handed over.
        BlockPos where = helper.absolutePos(spot.south(6));
        owner.setPos(where.getX() + 0.5, where.getY(), where.getZ() + 0.5);
        BlueprintCompat.handOver(dorratra, owner, plan);
        helper.assertTrue(dorratra.getJob() == JobType.BUILDER && dorratra.getMode() == Mode.WORK,
                "the Dorratra took the blueprint");
        return dorratra;
    }

    /**
     * Counts shell blocks in a 9 by 4 by 9 box, from -4 to +4 horizontally and 0 to 3 up from the
     * build origin. Blocks outside that box are not counted, and any shell block inside it counts,
     * whoever placed it.
     */
    private static int placed(GameTestHelper helper, DorratraEntity dorratra, Block shell) {
        BlockPos origin = dorratra.getBuildOrigin();
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-4, 0, -4), origin.offset(4, 3, 4))) {
            if (helper.getLevel().getBlockState(pos).is(shell)) {
                count++;
            }
        }
        return count;
    }

    /** The player built half the base. The Dorratra finishes exactly what is missing. */
    static void countsWhatThePlayerPlaced(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity dorratra = builder(
                helper, new BlockPos(9, 1, 9),
                blueprint(5, 2, true, Blocks.COBBLESTONE),
                ItemStack.EMPTY);

        // plan lists only the steps still missing, so total is captured before anything is placed.
        List<BlueprintCompat.Step> plan = BlueprintCompat.plan(dorratra);
        int total = plan.size();

        // The ghost blocks and the plan are one.
        Set<BlockPos> planned = new HashSet<>();
        for (BlueprintCompat.Step step : plan) {
            planned.add(step.pos());
        }
        Set<BlockPos> ghosts = new HashSet<>();
        for (BlueprintCompat.Step step : BlueprintCompat.ghost(dorratra)) {
            ghosts.add(step.pos());
        }
        // Comparing sets ignores order and duplicate positions; the sizes are reported so a
        // mismatch can be read from the message.
        helper.assertTrue(ghosts.equals(planned),
                "the ghost blocks are the plan: " + ghosts.size() + " ghosts, " + total + " planned");

        // Integer division, so an odd total leaves the larger half to the entity. A plan of 41
        // steps gives 20 placed here and 21 left.
        int mine = total / 2;
        for (int i = 0; i < mine; i++) {
            // Placed straight into the world in plan order, as a player would, without going
            // through the entity.
            helper.getLevel().setBlockAndUpdate(plan.get(i).pos(), plan.get(i).block().defaultBlockState());
        }
        // The plan is recomputed from the world, so blocks that already match drop out of both the
        // plan and the ghosts.
        helper.assertTrue(BlueprintCompat.plan(dorratra).size() == total - mine,
                "what the player placed is off the plan");
        helper.assertTrue(BlueprintCompat.ghost(dorratra).size() == total - mine,
                "and off the ghosts");

        // The Dorratra gets just the blocks for the part still missing.
        ChestBlockEntity chest = helper.getBlockEntity(CHEST, ChestBlockEntity.class);
        // Exactly the missing count goes in with no spare. The base can only finish if the entity
        // skips the half that already stands.
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, total - mine));

        // succeedWhen reruns the whole block every tick until all asserts pass or the test times
        // out.
        helper.succeedWhen(() -> {
            helper.assertTrue(BlueprintCompat.plan(dorratra).isEmpty(),
                    "still " + BlueprintCompat.plan(dorratra).size() + " to place; status " + dorratra.getStatus());
            // The count covers the player's half and the entity's half together, so it must equal
            // the full original total.
            helper.assertTrue(placed(helper, dorratra, Blocks.COBBLESTONE) == total, "the whole base stands");
            helper.assertTrue(dorratra.getStatus() == Status.DONE, "reports done, is " + dorratra.getStatus());
        });
    }

    /** A five-by-five base with walls, built from the blocks in the chest. */
    static void buildsFromChest(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity dorratra = builder(
                helper, new BlockPos(9, 1, 9),
                blueprint(5, 2, true, Blocks.COBBLESTONE),
                new ItemStack(Items.COBBLESTONE, 64));

        // Taken before any building, so total is the full size of the base.
        int total = BlueprintCompat.plan(dorratra).size();
        // 25 floor blocks alone, plus walls two blocks high.
        helper.assertTrue(total > 40, "a 5x5 base with walls is more than 40 blocks, plan has " + total);

        helper.succeedWhen(() -> {
            helper.assertTrue(BlueprintCompat.plan(dorratra).isEmpty(),
                    "still " + BlueprintCompat.plan(dorratra).size() + " to place; status " + dorratra.getStatus());
            helper.assertTrue(placed(helper, dorratra, Blocks.COBBLESTONE) == total,
                    "every block of the plan is cobblestone");
            helper.assertTrue(dorratra.getStatus() == Status.DONE, "reports done, is " + dorratra.getStatus());
            // The entity's own progress counters must match the plan size and reach zero, not only
            // the world state.
            helper.assertTrue(dorratra.getBuildTotal() == total && dorratra.getBuildLeft() == 0,
                    "progress " + dorratra.getBuildLeft() + " left of " + dorratra.getBuildTotal());
        });
    }

    /** Out of blocks: it stops, names what it needs, and continues the moment blocks arrive. */
    static void waitsForBlocks(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        // A solid 3x3 floor needs 9 blocks and the chest holds 4, so after placing them the entity
        // is short by 9 − 4 = 5.
        DorratraEntity dorratra = builder(
                helper, new BlockPos(9, 1, 9),
                blueprint(3, 0, true, Blocks.COBBLESTONE),
                new ItemStack(Items.COBBLESTONE, 4));

        // A one-element array lets the lambda record that the refill happened, and it keeps the
        // refill to a single time.
        boolean[] ran = {false};
        helper.onEachTick(() -> {
            // Checked every tick; the first tick that reports NO_MATERIAL must also name 5
            // cobblestone as the need.
            if (!ran[0] && dorratra.getStatus() == Status.NO_MATERIAL) {
                helper.assertTrue(dorratra.getNeed().is(Items.COBBLESTONE) && dorratra.getNeed().getCount() == 5,
                        "says it misses 5 cobblestone, says " + dorratra.getNeed());
                ChestBlockEntity chest = helper.getBlockEntity(CHEST, ChestBlockEntity.class);
                // The refill goes into slot 5 rather than slot 0, so the entity must search past
                // the first slot to resume.
                chest.setItem(5, new ItemStack(Items.COBBLESTONE, 16));
                ran[0] = true;
            }
        });

        helper.succeedWhen(() -> {
            // Without this the test could pass by finishing without ever waiting.
            helper.assertTrue(ran[0], "it waited for blocks");
            helper.assertTrue(BlueprintCompat.plan(dorratra).isEmpty(), "the 3x3 floor is done");
        });
    }

    /**
     * The courier carries blocks from the store to the builder's chest.
     */
    static void courierFeedsTheBuilder(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);

        // The store sits outside the builder's chest spot. The dirt beside the cobblestone shows
        // whether the courier moves only what is needed.
        BlockPos store = new BlockPos(13, 1, 13);
        helper.setBlock(store, Blocks.CHEST);
        ChestBlockEntity stock = helper.getBlockEntity(store, ChestBlockEntity.class);
        stock.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        stock.setItem(1, new ItemStack(Items.DIRT, 20));

        // A 3x3 floor needs nine cobblestone.
        DorratraEntity builder = builder(
                helper, new BlockPos(6, 1, 6),
                blueprint(3, 0, true, Blocks.COBBLESTONE),
                ItemStack.EMPTY);

        // The courier's area spans 11 to 15, which holds the store at 13,1,13, and its chest is
        // the builder's chest. That chest is its delivery point.
        DorratraEntity courier = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(10, 1, 10));
        courier.setEnergy(40_000);
        courier.setJob(JobType.COURIER);
        courier.setArea(WorkArea.of(
                helper.absolutePos(new BlockPos(11, 1, 11)),
                helper.absolutePos(new BlockPos(15, 2, 15))));
        courier.setChest(helper.absolutePos(CHEST));
        courier.setMode(Mode.WORK);

        helper.succeedWhen(() -> {
            helper.assertTrue(BlueprintCompat.plan(builder).isEmpty(),
                    "the floor is done; builder " + builder.getStatus() + ", courier " + courier.getStatus());

            int dirt = 0;
            int cobble = 0;
            // Totals are summed over every slot, since items may be taken from or put back into
            // any slot.
            for (int i = 0; i < stock.getContainerSize(); i++) {
                if (stock.getItem(i).is(Items.DIRT)) {
                    dirt += stock.getItem(i).getCount();
                }
                if (stock.getItem(i).is(Items.COBBLESTONE)) {
                    cobble += stock.getItem(i).getCount();
                }
            }
            helper.assertTrue(dirt == 20, "the dirt stayed in the store");
            // 64 − 9 leaves 55. The bound of 53 accepts up to 11 cobblestone taken, a small margin
            // over the 9 needed.
            helper.assertTrue(cobble >= 53,
                    "took about the 9 cobblestone needed, store has " + cobble);
        });
    }

    /** The lumberjack fells the trunks and brings the logs for the blueprint. */
    static void teamwork(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.GRASS_BLOCK);

        // A leaf distance of 1 marks the leaves as touching a log.
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1);
        // Two trunks, each five logs tall, topped by a 3x3 layer of leaves at height 5. The isAir
        // check leaves any block already there in place.
        for (BlockPos trunk : new BlockPos[] {new BlockPos(11, 1, 3), new BlockPos(13, 1, 6)}) {
            for (int y = 0; y < 5; y++) {
                helper.setBlock(trunk.above(y), Blocks.OAK_LOG);
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos leaf = trunk.offset(dx, 5, dz);
                    if (helper.getBlockState(leaf).isAir()) {
                        helper.setBlock(leaf, leaves);
                    }
                }
            }
        }

        // A 3x3 outline: eight logs.
        DorratraEntity builder = builder(
                helper, new BlockPos(5, 1, 11),
                blueprint(3, 0, false, Blocks.OAK_LOG),
                ItemStack.EMPTY);

        DorratraEntity lumberjack = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(9, 1, 5));
        lumberjack.setEnergy(40_000);
        // The axe in the main hand is what it fells the trunks with.
        lumberjack.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        lumberjack.setJob(JobType.LUMBERJACK);
        // The area spans x 9 to 15, y 1 to 8 and z 1 to 8. That covers both trunks, at x 11 and 13
        // and z 3 and 6, plus their leaf layers.
        lumberjack.setArea(WorkArea.of(
                helper.absolutePos(new BlockPos(9, 1, 1)),
                helper.absolutePos(new BlockPos(15, 8, 8))));
        // The lumberjack delivers to the builder's chest, so the logs reach the build only through
        // it.
        lumberjack.setChest(helper.absolutePos(CHEST));
        lumberjack.setMode(Mode.WORK);

        helper.succeedWhen(() -> {
            helper.assertTrue(BlueprintCompat.plan(builder).isEmpty(),
                    "the builder finished with the logs the lumberjack brought; still "
                            + BlueprintCompat.plan(builder).size()
                            + ", builder " + builder.getStatus()
                            + ", lumberjack " + lumberjack.getStatus());
            // An outline floor has no walls and no filling, so exactly the eight ring blocks must
            // be logs.
            helper.assertTrue(placed(helper, builder, Blocks.OAK_LOG) == 8, "8 logs placed");
        });
    }
}
