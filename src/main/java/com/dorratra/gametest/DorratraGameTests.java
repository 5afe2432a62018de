/*
 * Builds small scenes on the "field" template, spawns a Dorratra with a job, a tool, a work area and
 * a chest, and then checks that the world reaches the expected state. Most tests follow one
 * pattern: floor lays a 16 by 16 base at y 0, dorratra(...) configures the entity and places the
 * shared chest at CHEST, and succeedWhen re-runs the assertions each tick until they all pass or
 * the timeout ends the test. inChest and inChestAt add up matching stacks across every chest slot,
 * so a deposit counts no matter which slots it landed in. Some tests skip the world loop entirely:
 * they call entity methods or static helpers directly and call succeed at once.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * End-to-end tests through the real code paths: each one spawns a Dorratra in a
 * scripted field, hands it a job, and then watches the world react through
 * breaks, drops and item sweeps until the loop has closed - fell tree, replanted,
 * logs in the chest.
 */
public class DorratraGameTests {

    /**
     * Template name used by every test, so every BlockPos written here is relative to that
     * structure; the 0..15 loops in floor and the bounds in countTorches assume a 16 by 16
     * footprint.
     */
    static final String FIELD = "field";

    /** A solid floor across the field. */
    static void floor(GameTestHelper helper, Block block) {
        // Covers x and z 0..15 at y 0, which is 256 blocks; GameTestHelper.setBlock turns these
        // relative positions into world positions.
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                helper.setBlock(new BlockPos(x, 0, z), block);
    }

    /** Spawns a Dorratra with an energy pack and hands it to Work. */
    static DorratraEntity dorratra(GameTestHelper helper, BlockPos at, JobType job, ItemStack tool,
                             BlockPos areaFrom, BlockPos areaTo) {
        // The returned entity is kept so the configuration calls below, and the assertions, act on
        // this same Dorratra.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), at);
        // A fixed 40,000 units of energy. A test that needs another level, such as
        // burnsFuelWhenTheBatteryIsEmpty setting 0, overrides it after this call returns.
        dorratra.setEnergy(40_000);
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, tool);
        dorratra.setJob(job);
        // WorkArea receives world coordinates, so both corners go through absolutePos; passing
        // template-relative corners would point the area somewhere else in the level.
        dorratra.setArea(WorkArea.of(helper.absolutePos(areaFrom), helper.absolutePos(areaTo)));
        // The chest block is placed before setChest, so the stored position already holds a chest.
        // Every test that uses this helper shares the cell at CHEST, so a scene must not build
        // over (2,1,2).
        helper.setBlock(CHEST, Blocks.CHEST);
        dorratra.setChest(helper.absolutePos(CHEST));
        // Mode is switched last, so when the Dorratra enters WORK its job, tool, area and chest are
        // already set.
        dorratra.setMode(Mode.WORK);
        return dorratra;
    }

    /**
     * Template-relative position shared by dorratra(), for placing the chest, and by inChest, for
     * reading it; changing it moves both together.
     */
    static final BlockPos CHEST = new BlockPos(2, 1, 2);

    /**
     * Counts one item type in the default chest at CHEST.
     */
    static int inChest(GameTestHelper helper, Item item) {
        return inChestAt(helper, CHEST, item);
    }

    /**
     * Walks every slot and adds up the counts of matching stacks. For example, 2 wheat in slot 0
     * and 1 in slot 4 give 3. The position is template-relative, like every other helper call
     * here.
     */
    static int inChestAt(GameTestHelper helper, BlockPos pos, Item item) {
        ChestBlockEntity chest = helper.getBlockEntity(pos, ChestBlockEntity.class);
        int n = 0;
        for (int i = 0; i < chest.getContainerSize(); i++)
            if (chest.getItem(i).is(item)) n += chest.getItem(i).getCount();
        return n;
    }

    /**
     * The full lumberjack loop: fell every log, replant the base with the carried sapling, and
     * deposit at least five logs, all within 1600 ticks.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1600)
    public static void lumberjackFellsTheTreeAndReplants(GameTestHelper helper) {
        floor(helper, Blocks.GRASS_BLOCK);
        // Relative y 1, just above the grass floor; the loop below stacks five logs, filling y 1
        // to 5.
        BlockPos trunk = new BlockPos(8, 1, 8);
        for (int y = 0; y < 5; y++) helper.setBlock(trunk.above(y), Blocks.OAK_LOG);
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1); // decays unless a log is near - it is
        // Canopy layers at offsets 3 to 5 above the base, which are y 4 to 6, over a 5 by 5 square
        // around the trunk.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int y = 3; y <= 5; y++) {
                    BlockPos p = trunk.offset(dx, y, dz);
                    // The centre column is skipped except at offset 5. At offsets 3 and 4 that
                    // cell is a log, so the isAir check would also refuse it; offset 5 is y 6, the
                    // cap leaf directly above the top log.
                    if ((dx != 0 || dz != 0 || y == 5) && helper.getBlockState(p).isAir())
                        helper.setBlock(p, leaves);
                }

        // Spawns three blocks west of the trunk. The area (4,1,4) to (12,8,12) holds the whole
        // tree, since the canopy reaches x and z 6..10 and y 6.
        DorratraEntity dorratra = dorratra(helper, new BlockPos(5, 1, 8), JobType.LUMBERJACK,
                new ItemStack(Items.IRON_AXE), new BlockPos(4, 1, 4), new BlockPos(12, 8, 12));
        // One sapling in storage, the only source for the sapling the assertions expect at the
        // trunk base.
        dorratra.insert(new ItemStack(Items.OAK_SAPLING)); // for the replanting

        // Polled every tick, so the assertions must hold all at once at some tick before the
        // timeout.
        helper.succeedWhen(() -> {
            // Checks y 2 to 5; the base log at the trunk position is checked by the sapling
            // assertion below, so together all five logs must be gone.
            for (int y = 1; y < 5; y++) helper.assertBlockNotPresent(Blocks.OAK_LOG, trunk.above(y));
            helper.assertBlockPresent(Blocks.OAK_SAPLING, trunk); // replanted ...
            // At least five means every felled log reached the chest. The message collects the
            // status, what is carried, the first two chest slots and the number of loose item
            // entities within 8 blocks of the trunk, so a timeout shows where the logs are.
            helper.assertTrue(inChest(helper, Items.OAK_LOG) >= 5,
                    "5 logs in the chest; status " + dorratra.getStatus()
                            + ", carrying " + dorratra.storage().getItems()
                            + ", chest " + helper.getBlockEntity(CHEST, ChestBlockEntity.class).getItem(0)
                            + "," + helper.getBlockEntity(CHEST, ChestBlockEntity.class).getItem(1)
                            + ", loose items " + helper
                            .getLevel().getEntitiesOfClass(ItemEntity.class,
                                    new net.minecraft.world.phys.AABB(helper.absolutePos(trunk)).inflate(8))
                            .size()); // ... and refilled
        });
    }

    /**
     * Three ripe wheat plants must be harvested, replanted and their wheat deposited within 800
     * ticks.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 800)
    public static void farmerHarvestsAndReplants(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        for (int x = 6; x <= 8; x++) {
            // Farmland goes into the floor layer at y 0 so the crops above sit on it.
            helper.setBlock(new BlockPos(x, 0, 8), Blocks.FARMLAND);
            // AGE 7 is the ripe stage, so each crop can be harvested straight away.
            helper.setBlock(new BlockPos(x, 1, 8), Blocks.WHEAT.defaultBlockState()
                    .setValue(CropBlock.AGE, 7));
        }
        // No tool in the hand. The area (5,1,7) to (9,2,9) encloses the row at x 6..8, z 8 with
        // one block to spare on each side.
        dorratra(helper, new BlockPos(4, 1, 8), JobType.FARMER, ItemStack.EMPTY,
                new BlockPos(5, 1, 7), new BlockPos(9, 2, 9));

        helper.succeedWhen(() -> {
            for (int x = 6; x <= 8; x++) {
                BlockState crop = helper.getBlockState(new BlockPos(x, 1, 8));
                // AGE 0 can only come from a fresh replant; a crop left alone would still be at 7,
                // so this tells harvesting apart from doing nothing.
                helper.assertTrue(crop.is(Blocks.WHEAT) && crop.getValue(CropBlock.AGE) == 0,
                        "wheat replanted at " + x);
            }
            // Three wheat, one per plant; seeds are not checked.
            helper.assertTrue(inChest(helper, Items.WHEAT) >= 3, "3 wheat in the chest");
        });
    }

    /**
     * Two layers of sand over a 3 by 3 square, 9 columns times 2 = 18 blocks.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1200)
    public static void diggerTakesSandLayerByLayer(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        for (int x = 6; x <= 8; x++)
            for (int z = 6; z <= 8; z++)
                for (int y = 1; y <= 2; y++)
                    helper.setBlock(new BlockPos(x, y, z), Blocks.SAND);
        // The area matches the sand block exactly, (6,1,6) to (8,2,8), so the stone floor and the
        // surroundings lie outside it.
        dorratra(helper, new BlockPos(4, 1, 7), JobType.DIGGER,
                new ItemStack(Items.IRON_SHOVEL), new BlockPos(6, 1, 6), new BlockPos(8, 2, 8));

        // Exactly 18: every sand block was dug and all of them were deposited, none still carried
        // or lying loose.
        helper.succeedWhen(() -> helper.assertTrue(inChest(helper, Items.SAND) == 18,
                "18 sand in the chest"));
    }

    /**
     * Quarry of a 3 by 3 by 2 stone block next to a water pocket: it must plug the water with
     * cobblestone, leave a two-block staircase, and finish with DONE.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1600)
    public static void quarryPlugsWaterAndLeavesStairs(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        // The stone placed here is what gets mined; the floor stone at y 0 lies outside the area.
        for (int x = 6; x <= 8; x++)
            for (int z = 6; z <= 8; z++)
                for (int y = 1; y <= 2; y++)
                    helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
        // A lip so a wall block can be water-tested, and the water to plug
        for (BlockPos p : new BlockPos[]{
                new BlockPos(9, 1, 7), new BlockPos(10, 2, 7),
                new BlockPos(9, 2, 6), new BlockPos(9, 2, 8)})
            helper.setBlock(p, Blocks.STONE);
        // The water at (9,2,7) is boxed in by the lip: stone below at (9,1,7), east at (10,2,7)
        // and on both sides at (9,2,6) and (9,2,8). Its only neighbour left open is west, the
        // quarry block at (8,2,7), so mining that block opens the pit to the water.
        helper.setBlock(new BlockPos(9, 2, 7), Blocks.WATER);

        // Same area as the stone block, so the water and the lip lie just outside it.
        DorratraEntity dorratra = dorratra(helper, new BlockPos(4, 1, 7), JobType.QUARRY,
                new ItemStack(Items.STONE_PICKAXE), new BlockPos(6, 1, 6), new BlockPos(8, 2, 8));
        // Eight cobblestone, the only cobblestone the Dorratra has, so finding cobblestone at (9,2,7)
        // shows it placed one.
        dorratra.insert(new ItemStack(Items.COBBLESTONE, 8)); // the plug

        helper.succeedWhen(() -> {
            helper.assertBlockPresent(Blocks.COBBLESTONE, new BlockPos(9, 2, 7)); // plugged
            // The stairs up to the rim stay; every other block is mined
            helper.assertBlockPresent(Blocks.STONE, new BlockPos(6, 2, 6)); // step
            helper.assertBlockPresent(Blocks.STONE, new BlockPos(7, 1, 6)); // landing
            for (int x = 6; x <= 8; x++)
                for (int z = 6; z <= 8; z++)
                    for (int y = 1; y <= 2; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        // Every cell except the two stair cells must no longer be stone; the test
                        // does not care what replaced them.
                        if (!p.equals(new BlockPos(6, 2, 6)) && !p.equals(new BlockPos(7, 1, 6)))
                            helper.assertBlockNotPresent(Blocks.STONE, p);
                    }
            // DONE in addition to the block checks, so a Dorratra that cleared the pit but still
            // counts as working fails.
            helper.assertTrue(dorratra.getStatus() == com.dorratra.entity.Status.DONE,
                    "quarry reports done, is " + dorratra.getStatus());
        });
    }

    /**
     * A single exposed iron ore block at (7,1,7), mined with a stone pickaxe, must end up as raw
     * iron in the chest.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 800)
    public static void minerTakesExposedOre(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.IRON_ORE);
        // The area starts at y 0, so it takes in the stone floor as well; the assertions only ask
        // about the ore.
        dorratra(helper, new BlockPos(4, 1, 7), JobType.MINER,
                new ItemStack(Items.STONE_PICKAXE), new BlockPos(5, 0, 5), new BlockPos(9, 2, 9));

        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(Blocks.IRON_ORE, new BlockPos(7, 1, 7));
            // Raw iron is the plain drop of iron ore in the game, so finding it shows the block
            // was harvested rather than just removed.
            helper.assertTrue(inChest(helper, Items.RAW_IRON) >= 1, "raw iron in the chest");
        });
    }

    /**
     * With a wooden pickaxe, which cannot harvest iron ore in the game, the Dorratra must report
     * NO_TOOL and leave the ore alone.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 400)
    public static void minerWaitsForABetterPickaxe(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.IRON_ORE);
        DorratraEntity dorratra = dorratra(helper, new BlockPos(4, 1, 7), JobType.MINER,
                new ItemStack(Items.WOODEN_PICKAXE), new BlockPos(5, 0, 5), new BlockPos(9, 2, 9));

        helper.succeedWhen(() -> {
            helper.assertTrue(dorratra.getStatus() == com.dorratra.entity.Status.NO_TOOL,
                    "status should be NO_TOOL, is " + dorratra.getStatus());
            // Checked together with the status so a Dorratra that breaks the ore for nothing and then
            // reports NO_TOOL still fails.
            helper.assertBlockPresent(Blocks.IRON_ORE, new BlockPos(7, 1, 7)); // untouched
        });
    }

    /**
     * Tunnel mode in a solid stone block: a trunk along z 7, side branches, and ore next to the
     * tunnel are all expected.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1600)
    public static void tunnelMinerDigsBranchesAndTakesOre(GameTestHelper helper) {
        // The stone block built next fills x 3..13, z 4..10, y 1..3 on top of this floor.
        floor(helper, Blocks.STONE);
        // A solid block of stone with a 2-high entrance on its west side
        for (int x = 3; x <= 13; x++)
            for (int z = 4; z <= 10; z++)
                for (int y = 1; y <= 3; y++)
                    helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
        // The opening is cut in the west face at x 3, z 7, two blocks high, lined up with the
        // trunk row.
        helper.setBlock(new BlockPos(3, 1, 7), Blocks.AIR);  // the entrance
        helper.setBlock(new BlockPos(3, 2, 7), Blocks.AIR);
        // y 3 lies above the area's top at y 2, so this coal can only be taken as ore uncovered by
        // the tunnel, not as part of the area.
        helper.setBlock(new BlockPos(9, 3, 7), Blocks.COAL_ORE); // just above the trunk

        // Spawns at x 2, outside the stone, facing the entrance. The area (4,1,5) to (12,2,9)
        // starts one block inside the entrance face.
        DorratraEntity dorratra = dorratra(helper, new BlockPos(2, 1, 7), JobType.MINER,
                new ItemStack(Items.IRON_PICKAXE), new BlockPos(4, 1, 5), new BlockPos(12, 2, 9));
        // Set after dorratra() has already switched to WORK, so the mode is changed while the Dorratra
        // is already working.
        dorratra.setMineMode(MineMode.TUNNEL);

        helper.succeedWhen(() -> {
            // The trunk through the middle is open end to end
            for (int x = 4; x <= 12; x++) {
                // The trunk runs the area's full length, x 4 to 12, at both y 1 and y 2.
                helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, 1, 7));
                helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, 2, 7));
            }
            // Both sides of a branch are cleared
            helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(8, 1, 5));
            // z 5 and z 9 are the area's edges on either side of x 8, so a branch at x 8 must
            // reach both edges.
            helper.assertBlockNotPresent(Blocks.STONE, new BlockPos(8, 1, 9));
            // The exposed coal is taken too
            helper.assertBlockNotPresent(Blocks.COAL_ORE, new BlockPos(9, 3, 7));
            // DONE shows the tunnel job saw its own end and did not stop partway.
            helper.assertTrue(dorratra.getStatus() == com.dorratra.entity.Status.DONE,
                    "tunnel done, is " + dorratra.getStatus());
        });
    }

    /**
     * Killing the Dorratra must drop its item, and that item must carry the storage and the look in
     * its custom data.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 100)
    public static void shutsDownIntoItsItemKeepingItsThings(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        // Spawned directly instead of through dorratra(), so it has no job, area or chest, only what
        // the next two lines give it.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.insert(new ItemStack(Items.DIAMOND, 3));
        // The five-argument Look has no outfit argument; the same values are checked again after
        // the round trip.
        dorratra.setLook(new Look(1, 3, 2, 6, 1));

        // Killed in the same tick it was spawned; the drop is searched for in the polled block
        // below.
        dorratra.kill(helper.getLevel());

        helper.succeedWhen(() -> {
            // A box around the spawn block, grown by 3 on every side, to find the dropped item
            // entity.
            var box = new net.minecraft.world.phys.AABB(helper.absolutePos(new BlockPos(7, 1, 7))).inflate(3);
            // Only the stack of the Dorratra item counts; null is turned into a readable assertion
            // failure on the next line.
            ItemEntity drop = helper.getLevel().getEntitiesOfClass(ItemEntity.class, box).stream()
                    .filter(e -> e.getItem().is(Dorratra.DORRATRA_ITEM.get()))
                    .findFirst().orElse(null);
            helper.assertTrue(drop != null, "the Dorratra item dropped");
            net.minecraft.world.item.component.CustomData data =
                    drop.getItem().get(DataComponents.CUSTOM_DATA);
            // The three diamonds form one stack, so Storage must hold exactly one entry.
            // getCompoundOrEmpty and getListOrEmpty return empty values for a missing key, so
            // missing data fails this check with size 0 instead of throwing.
            helper.assertTrue(data != null && data.copyTag().getCompoundOrEmpty("Dorratra")
                    .getListOrEmpty("Storage").size() == 1, "the item keeps the diamonds");
            // Reads the look back from the same nested "Dorratra" compound under the "Look" key.
            Look saved = Look.load(data.copyTag().getCompoundOrEmpty("Dorratra")
                    .getCompoundOrEmpty("Look"));
            helper.assertTrue(saved.equals(new Look(1, 3, 2, 6, 1)),
                    "the item keeps the look, got " + saved);
            // Checks the packed-int form as well as the NBT form of the same look.
            helper.assertTrue(Look.unpack(saved.pack()).equals(saved), "look packs and unpacks");
        });
    }

    /**
     * A worn pickaxe must be swapped for the iron pickaxe in the chest, and the ore must still be
     * mined and its drop deposited.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 2400)
    public static void dorratraFetchesReplacementToolFromChest(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        BlockPos ore = new BlockPos(7, 1, 7);
        helper.setBlock(ore, Blocks.IRON_ORE);

        ItemStack worn = new ItemStack(Items.STONE_PICKAXE);
        // Damage of max minus 2 leaves two uses before the stone pickaxe breaks.
        worn.setDamageValue(worn.getMaxDamage() - 2);
        DorratraEntity dorratra = dorratra(helper, new BlockPos(4, 1, 7), JobType.MINER, worn,
                new BlockPos(5, 0, 5), new BlockPos(9, 2, 9));
        // Done after dorratra(), because dorratra() is what places the chest; slot 0 then holds the
        // replacement.
        helper.getBlockEntity(CHEST, ChestBlockEntity.class)
                .setItem(0, new ItemStack(Items.IRON_PICKAXE));

        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(Blocks.IRON_ORE, ore);
            // The hand must hold the iron pickaxe by the end, not just any pickaxe.
            helper.assertTrue(dorratra.getTool().is(Items.IRON_PICKAXE),
                    "it swapped to the iron pickaxe, holding " + dorratra.getTool()
                            + "; " + dorratra.getStatus());
            helper.assertTrue(inChest(helper, Items.RAW_IRON) >= 1,
                    "raw iron in the chest; " + dorratra.getStatus());
        });
    }

    /**
     * An idle Dorratra at 4% energy must walk to its Station and charge to at least 90% of its
     * maximum.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 2400)
    public static void idleDorratraChargesAtStationWhenAlmostEmpty(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        BlockPos station = new BlockPos(11, 1, 11);
        helper.setBlock(station, Dorratra.STATION.get());
        com.dorratra.block.StationBlockEntity be =
                helper.getBlockEntity(station, com.dorratra.block.StationBlockEntity.class);
        // Four redstone blocks go in slot 27, beyond the 0..26 range that the storage count in
        // deliverHomeDepositsStorageAndReturnsToFollow reads.
        be.setStack(27, new ItemStack(Items.REDSTONE_BLOCK, 4));

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(3, 1, 3));
        // A farmer without an area, so it has no work to do and stays idle.
        dorratra.setJob(JobType.FARMER);                 // no fields: nothing to do
        dorratra.setHome(helper.absolutePos(station));
        // Integer maths: with a maximum of 50,000, for example, 50,000 * 4 / 100 = 2,000.
        dorratra.setEnergy(dorratra.getMaxEnergy() * 4 / 100); // 4%
        dorratra.setMode(Mode.WORK);

        helper.succeedWhen(() -> {
            // 0.9 of the maximum, not a full battery, so the check passes before charging quite
            // ends.
            helper.assertTrue(dorratra.energyFraction() >= 0.9f,
                    "topped up at the Station, energy " + dorratra.getEnergy()
                            + " of " + dorratra.getMaxEnergy()
                            + "; " + dorratra.getStatus()
                            + " at " + helper.relativePos(dorratra.blockPosition()));
            // A squared distance of 9 or less puts the Dorratra within 3 blocks of the Station
            // block's centre.
            helper.assertTrue(dorratra.distanceToSqr(
                    net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(station))) <= 9,
                    "at the Station; " + dorratra.getStatus()
                            + " at " + helper.relativePos(dorratra.blockPosition()));
        });
    }

    /**
     * Calls RestGoal.canUse directly at three energy levels and checks the result, without letting
     * any ticks pass.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 20)
    public static void workingDorratraChargesOnlyUnderFivePercent(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        BlockPos station = new BlockPos(11, 1, 11);
        helper.setBlock(station, Dorratra.STATION.get());
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(3, 1, 3));
        dorratra.setJob(JobType.MINER);
        dorratra.setHome(helper.absolutePos(station));
        dorratra.setMode(Mode.WORK);
        // A separate RestGoal built on this Dorratra; canUse is read right after each status or
        // energy change below.
        var rest = new com.dorratra.entity.ai.RestGoal(dorratra);
        int max = dorratra.getMaxEnergy();

        // Working, at 8%: keep digging
        dorratra.setStatus(com.dorratra.entity.Status.WORKING);
        // With a maximum of 50,000, for example, 8% is 4,000, above the 5% threshold named in the
        // method.
        dorratra.setEnergy(max * 8 / 100);
        helper.assertTrue(!rest.canUse(), "at 8% it keeps working");

        // Working, under 5%: time to head home
        dorratra.setEnergy(max * 4 / 100);
        // 4% is the first whole percent under five used here, so the answer must change from false
        // to true.
        helper.assertTrue(rest.canUse(), "at 4% it goes home to charge");

        // NOTHING_TO_DO with half a battery: it stays put
        dorratra.setStatus(com.dorratra.entity.Status.NOTHING_TO_DO);
        // Half a battery under NOTHING_TO_DO must not send it home; only the low case above does.
        dorratra.setEnergy(max / 2);
        helper.assertTrue(!rest.canUse(), "with nothing to do and half a battery it stays where it is");
        // Every check already ran in this tick, so the test passes at once.
        helper.succeed();
    }

    /**
     * Checks which item getCarriedPreview returns as the carried load, the job and the hand
     * change.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 40)
    public static void carriedPreviewShowsWhatItCarries(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));

        // Five coal go in; the preview must be a single coal, not the stack of five.
        dorratra.insert(new ItemStack(Items.COAL, 5));
        helper.assertTrue(dorratra.getCarriedPreview().is(Items.COAL),
                "one of the coal it carries, got " + dorratra.getCarriedPreview());
        helper.assertTrue(dorratra.getCarriedPreview().getCount() == 1, "one of them, not the whole stack");

        // The tool in the hand outranks the load
        dorratra.setJob(JobType.MINER);
        // The test always marks storage changed after changing the hand or the job and before it
        // reads the preview again.
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        dorratra.storage().setChanged();
        helper.assertTrue(dorratra.getCarriedPreview().isEmpty(),
                "a tool in the hand hides it, got " + dorratra.getCarriedPreview());

        // A Courier does not use its hand: its load shows again
        dorratra.setJob(JobType.COURIER);
        // Only the job changes here, with the pickaxe still in the hand; the load must show again.
        dorratra.storage().setChanged();
        helper.assertTrue(dorratra.getCarriedPreview().is(Items.COAL), "a Courier shows its load again");

        // Clearing slot 0 empties the storage completely, so all five coal must sit in that one
        // slot.
        dorratra.storage().setItem(0, ItemStack.EMPTY);
        dorratra.storage().setChanged();
        helper.assertTrue(dorratra.getCarriedPreview().isEmpty(), "nothing carried, nothing shown");
        helper.succeed();
    }

    @DorratraTest(template = FIELD, timeoutTicks = 400)
    public static void pathRetriesBackOffWhenTheDorratraIsBoxedIn(GameTestHelper helper) {
        // A bedrock floor, so the sealed pocket cannot be dug out from below.
        floor(helper, Blocks.BEDROCK);
        // A sealed pocket 1 wide and 2 tall: the Dorratra fits, so the chest
        // outside draws paths that can never complete
        for (int x = 2; x <= 4; x++)
            for (int y = 1; y <= 3; y++)
                for (int z = 8; z <= 10; z++) {
                    // The walls fill x 2..4, y 1..3, z 8..10 except the two cells at (3,1,9) and
                    // (3,2,9). The cell at (3,3,9) has y 3, so it is filled too and seals the top.
                    boolean pocket = (x == 3 && z == 9 && y <= 2);
                    if (!pocket) helper.setBlock(new BlockPos(x, y, z), Blocks.BEDROCK);
                }
        BlockPos chest = new BlockPos(11, 1, 9);
        helper.setBlock(chest, Blocks.CHEST);

        // Spawned inside the pocket, where no path can reach the chest at (11,1,9).
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(3, 1, 9));
        dorratra.setEnergy(40_000);
        dorratra.setJob(JobType.COLLECTOR);
        dorratra.setChest(helper.absolutePos(chest));
        // Eight sand give it something to deliver, so it keeps trying to path to the chest.
        dorratra.insert(new ItemStack(Items.SAND, 8)); // something to deliver, so it tries
        dorratra.setMode(Mode.WORK);

        helper.succeedWhen(() -> {
            // The retry interval must have grown past 10 ticks but must not go beyond 80; both
            // bounds are checked on every poll until one poll passes.
            int interval = dorratra.runner().pathIntervalTicks();
            helper.assertTrue(interval > 10, "the path retries back off, the interval is "
                    + interval + "; " + dorratra.getStatus()
                    + " at " + helper.relativePos(dorratra.blockPosition()));
            helper.assertTrue(interval <= 80, "and they stop at the cap, got " + interval);
        });
    }

    /**
     * Static checks on fuel values; no timeout is given, so the annotation's default applies.
     */
    @DorratraTest(template = FIELD)
    public static void runsOnRedstoneNotCoal(GameTestHelper helper) {
        helper.assertTrue(!DorratraEntity.isFuel(new ItemStack(Items.COAL)), "coal is not fuel");
        helper.assertTrue(!DorratraEntity.isFuel(new ItemStack(Items.OAK_LOG)), "wood is not fuel");
        helper.assertTrue(DorratraEntity.isFuel(new ItemStack(Items.REDSTONE)), "redstone is");
        // A redstone block must be worth exactly nine times a dust.
        helper.assertTrue(DorratraEntity.fuelValue(new ItemStack(Items.REDSTONE_BLOCK))
                == 9 * DorratraEntity.fuelValue(new ItemStack(Items.REDSTONE)), "a block is nine dusts");
        helper.assertTrue(!com.dorratra.block.StationBlockEntity.isStationFuel(new ItemStack(Items.COAL)),
                "nor for the station");
        helper.succeed();
    }

    /**
     * With an empty battery the status must become NO_ENERGY, and after one redstone is put in the
     * extra slot it must be burnt.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 200)
    public static void burnsFuelWhenTheBatteryIsEmpty(GameTestHelper helper) {
        floor(helper, Blocks.GRASS_BLOCK);
        DorratraEntity dorratra = dorratra(helper, new BlockPos(7, 1, 7), JobType.FARMER, ItemStack.EMPTY,
                new BlockPos(5, 1, 5), new BlockPos(9, 2, 9)); // an area to work in
        // Set after dorratra(), replacing the 40,000 it gave.
        dorratra.setEnergy(0);
        // After 30 ticks the status is checked, and only then is redstone added, so NO_ENERGY is
        // checked before any fuel exists. A failed check here fails the test.
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(dorratra.getStatus() == com.dorratra.entity.Status.NO_ENERGY,
                    "no energy, is " + dorratra.getStatus());
            // Two dusts, so burning exactly one leaves a count of one to check.
            dorratra.extra().setItem(0, new ItemStack(Items.REDSTONE, 2));
        });
        helper.succeedWhen(() -> {
            // Each dust is worth 6,000 energy, per the inline note. The count of one left shows
            // only one dust was used, not both.
            helper.assertTrue(dorratra.getEnergy() >= 6_000 /* one dust */, "one redstone burnt, energy " + dorratra.getEnergy());
            helper.assertTrue(dorratra.extra().getItem(0).getCount() == 1, "one redstone left");
        });
    }

    /**
     * Checks rename trimming, formatting stripping, the 32-character cut, carrying the name to the
     * item and clearing the name.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 20)
    public static void renameFromTheMenu(GameTestHelper helper) {
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));

        // The section-sign formatting code and the spaces on both sides must all be removed,
        // leaving "Digger".
        dorratra.rename("  §cDigger  ");
        helper.assertTrue(dorratra.hasCustomName() && dorratra.getCustomName().getString().equals("Digger"),
                "formatting and spaces stripped, got " + dorratra.getCustomName());
        // The name only shows when a player looks at it, like a name tag
        helper.assertTrue(!dorratra.isCustomNameVisible(), "the name shows when looked at, like a name tag");

        // 60 characters in, 32 kept.
        dorratra.rename("A".repeat(60));
        helper.assertTrue(dorratra.getCustomName().getString().length() == 32, "cut to 32");

        dorratra.rename("Miner of the north");
        // capture builds the item from the live entity; its hover name must match the custom name.
        net.minecraft.world.item.ItemStack item = com.dorratra.item.DorratraItem.capture(dorratra);
        helper.assertTrue(item.getHoverName().getString().equals("Miner of the north"),
                "the item keeps the name, got " + item.getHoverName().getString());

        // A name of only spaces leaves nothing after trimming, so the custom name is removed.
        dorratra.rename("   ");
        helper.assertTrue(!dorratra.hasCustomName(), "an empty name clears it");
        helper.succeed();
    }

    /**
     * Every outfit must survive packing and NBT, and a missing, empty or unknown outfit must load
     * as NONE.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 20)
    public static void outfitsPackSaveAndSurviveTheItem(GameTestHelper helper) {
        // Every outfit packs and round-trips through NBT
        for (com.dorratra.entity.Outfit outfit : com.dorratra.entity.Outfit.values()) {
            // The six-argument Look adds the outfit's ordinal to the same five values used in the
            // other tests.
            Look look = new Look(1, 3, 2, 6, 1, outfit.ordinal());
            helper.assertTrue(Look.unpack(look.pack()).equals(look), "pack/unpack keeps " + outfit);

            // NBT keeps the outfit by name, not by index
            net.minecraft.nbt.CompoundTag tag = look.save();
            // The tag stores the outfit's id string, read with an empty-string default for a
            // missing key.
            helper.assertTrue(tag.getStringOr("Outfit", "").equals(outfit.id()),
                    "NBT saves the outfit by name, got " + tag.getStringOr("Outfit", ""));
            helper.assertTrue(Look.load(tag).equals(look), "NBT round-trip keeps " + outfit);
        }

        // Outfit bits do not disturb the colours or the face
        com.dorratra.entity.Outfit busy = com.dorratra.entity.Outfit.ELF;
        // Larger values in every field than elsewhere here, packed together with the ELF outfit
        // bits, to check they still unpack to the same Look.
        Look busyLook = new Look(7, 11, 7, 17, 9, busy.ordinal());
        helper.assertTrue(Look.unpack(busyLook.pack()).equals(busyLook), "outfit bits do not disturb the colours or face");

        // A save without an outfit reads as the bare hoodie
        Look santa = new Look(1, 3, 2, 6, 1, com.dorratra.entity.Outfit.SANTA.ordinal());
        net.minecraft.nbt.CompoundTag legacy = santa.save();
        // The Outfit key is removed from a SANTA save, so only the missing key can account for a
        // NONE result.
        legacy.remove("Outfit");
        helper.assertTrue(Look.load(legacy).outfitType() == com.dorratra.entity.Outfit.NONE,
                "a save without Outfit is the bare hoodie");
        int oldPacked = 156209; // a packed look without outfit bits
        helper.assertTrue(Look.unpack(oldPacked).outfitType() == com.dorratra.entity.Outfit.NONE,
                "an old packed look is the bare hoodie");
        // A tag with no keys at all must still load, with NONE as the outfit.
        helper.assertTrue(Look.load(new net.minecraft.nbt.CompoundTag()).outfitType()
                == com.dorratra.entity.Outfit.NONE, "an empty tag is the bare hoodie");
        // An unknown id degrades to the bare hoodie instead of inventing an outfit
        net.minecraft.nbt.CompoundTag unknown = santa.save();
        // An id that names no outfit must load as NONE rather than some other outfit.
        unknown.putString("Outfit", "reindeer");
        helper.assertTrue(Look.load(unknown).outfitType() == com.dorratra.entity.Outfit.NONE,
                "an unknown outfit id falls back to the bare hoodie");

        // And the look rides the item like every other part of the Dorratra
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        // Ties the look checks to the item: the SANTA outfit must survive capture.
        dorratra.setLook(santa);
        net.minecraft.world.item.ItemStack item = com.dorratra.item.DorratraItem.capture(dorratra);
        net.minecraft.world.item.component.CustomData data = item.get(DataComponents.CUSTOM_DATA);
        helper.assertTrue(data != null, "the item carries the Dorratra data");
        // The same "Dorratra" then "Look" path as in the shutdown test.
        Look saved = Look.load(data.copyTag().getCompoundOrEmpty("Dorratra").getCompoundOrEmpty("Look"));
        helper.assertTrue(saved.equals(santa), "the item keeps the outfit, got " + saved);
        helper.succeed();
    }

    /**
     * Two trees, one walled in with bedrock. Logs from the reachable tree must still reach the
     * chest.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1600)
    public static void lumberjackDepositsEvenWithBlacklistedTree(GameTestHelper helper) {
        // Tree at {6,1,6}: 4 logs, all reachable.
        // Tree at {12,1,12}: 4 logs sealed in by a bedrock ring and cap, so
        // the Dorratra can never reach it; the logs of the first tree must
        // still reach the chest.
        floor(helper, Blocks.GRASS_BLOCK);
        net.minecraft.world.level.block.state.BlockState leaves = Blocks.OAK_LEAVES
                .defaultBlockState().setValue(net.minecraft.world.level.block.LeavesBlock.DISTANCE, 1);

        // Reachable tree: 4 logs (y=0..3), 1 leaf at the crown (y=4)
        BlockPos good = new BlockPos(6, 1, 6);
        // Four logs at y 1 to 4, and a single leaf above them at y 5.
        for (int y = 0; y < 4; y++) helper.setBlock(good.above(y), Blocks.OAK_LOG);
        helper.setBlock(good.above(4), leaves);

        // Blacklisted tree: 4 logs, sealed in by a 3×3 bedrock ring
        BlockPos bad = new BlockPos(12, 1, 12);
        // The same shape as the first tree, four logs and one leaf, at (12,1,12).
        for (int y = 0; y < 4; y++) helper.setBlock(bad.above(y), Blocks.OAK_LOG);
        helper.setBlock(bad.above(4), leaves);              // canopy leaf
        // Bedrock fills the 8 columns around the trunk from y 1 to 5, 40 blocks, leaving the trunk
        // column itself open.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int y = 1; y <= 5; y++)
                    if (dx != 0 || dz != 0)
                        helper.setBlock(new BlockPos(12 + dx, y, 12 + dz), Blocks.BEDROCK);
        // The cap at y 6 sits directly above the leaf at y 5, closing the only open side.
        helper.setBlock(new BlockPos(12, 6, 12), Blocks.BEDROCK); // cap

        // The area (4,1,4) to (13,8,13) covers both trees, so the walled tree is in the work list
        // too.
        DorratraEntity dorratra = dorratra(helper, new BlockPos(4, 1, 6), JobType.LUMBERJACK,
                new ItemStack(Items.IRON_AXE), new BlockPos(4, 1, 4), new BlockPos(13, 8, 13));

        // Four logs is the reachable tree's whole yield; the walled tree cannot add any.
        helper.succeedWhen(() ->
                helper.assertTrue(inChest(helper, Items.OAK_LOG) >= 4,
                        "4 logs deposited despite unreachable tree; status=" + dorratra.getStatus()
                                + ", carrying=" + dorratra.storage().getItems()));
    }

    @DorratraTest(template = FIELD, timeoutTicks = 20)
    public static void outfitsShipTheirTextures(GameTestHelper helper) {
        // Every non-bare outfit names both texture layers, and both must be
        // on the classloader.
        ClassLoader resources = com.dorratra.Dorratra.class.getClassLoader();
        // Each outfit other than NONE must name both textures, and both files must exist on the
        // mod's class loader.
        for (com.dorratra.entity.Outfit outfit : com.dorratra.entity.Outfit.values()) {
            if (outfit == com.dorratra.entity.Outfit.NONE) continue;
            helper.assertTrue(outfit.bodyTexture() != null && outfit.texture3d() != null,
                    outfit + " names its textures");
            for (String kind : new String[]{"_body.png", "_3d.png"}) {
                // The path is built from the outfit id and each of the two suffixes.
                String path = "assets/dorratra/textures/entity/outfit/" + outfit.id() + kind;
                helper.assertTrue(resources.getResource(path) != null,
                        path + " ships with the mod");
            }
        }
        // The Maid is a set of her own
        helper.assertTrue(com.dorratra.entity.Outfit.of(com.dorratra.entity.OutfitSet.MAID).length == 1
                        && com.dorratra.entity.Outfit.of(com.dorratra.entity.OutfitSet.MAID)[0]
                        == com.dorratra.entity.Outfit.MAID,
                "the Maid outfit is its own set");
        // Reached only when the MAID set also holds exactly the MAID outfit, alone.
        helper.succeed();
    }

    /**
     * In FOLLOW mode, placeTorch called directly must put a torch at the Dorratra's feet once and
     * skip the spot a second time.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 200)
    public static void followModePlacesTorchInDarkness(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.setEnergy(40_000);
        dorratra.insert(new ItemStack(Items.TORCH, 4));
        dorratra.setMode(Mode.FOLLOW);

        // The second argument is null in both calls; a true return means a torch was placed.
        helper.assertTrue(com.dorratra.entity.ai.FollowOwnerGoal.placeTorch(dorratra, null),
                "a torch was placed");
        helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 7)).is(Blocks.TORCH),
                "the torch stands at its feet");
        // Four torches in storage, so three left means exactly one was spent.
        helper.assertTrue(dorratra.count(Items.TORCH) == 3,
                "one torch was spent, it has " + dorratra.count(Items.TORCH));

        // Standing on the spot it already lit: no second torch
        helper.assertTrue(!com.dorratra.entity.ai.FollowOwnerGoal.placeTorch(dorratra, null),
                "the spot it lit is skipped, not lit twice");
        // The count is checked again so a second placement elsewhere would also fail.
        helper.assertTrue(dorratra.count(Items.TORCH) == 3, "and no second torch was spent");
        helper.succeed();
    }

    /**
     * Sending loot home must empty the storage into the Station and put the Dorratra back into
     * FOLLOW.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 1200)
    public static void deliverHomeDepositsStorageAndReturnsToFollow(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        BlockPos station = new BlockPos(11, 1, 11);
        helper.setBlock(station, Dorratra.STATION.get());
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(4, 1, 4));
        dorratra.setEnergy(40_000);
        dorratra.setHome(helper.absolutePos(station));
        dorratra.insert(new ItemStack(Items.OAK_LOG, 5)); // loot from the field
        dorratra.setMode(Mode.FOLLOW);
        // A precondition: with a home Station and five logs, delivery must be allowed before it is
        // started.
        helper.assertTrue(dorratra.canDeliverHome(), "there is a Station and something to carry");

        // Called once with null; the polled block then waits for the walk and the unload to
        // finish.
        dorratra.deliverLootHome(null);

        helper.succeedWhen(() -> {
            helper.assertTrue(!dorratra.hasStoredItems(), "the storage was unloaded; "
                    + dorratra.getStatus() + " at " + helper.relativePos(dorratra.blockPosition()));
            com.dorratra.block.StationBlockEntity be =
                    helper.getBlockEntity(station, com.dorratra.block.StationBlockEntity.class);
            int logs = 0;
            // Slots 0 to 26 are the Station storage read through stackIn; every log found there is
            // counted.
            for (int i = 0; i < 27; i++) {
                net.minecraft.world.item.ItemStack stack = be.stackIn(i);
                if (stack.is(Items.OAK_LOG)) logs += stack.getCount();
            }
            helper.assertTrue(logs == 5, "5 logs in the Station, found " + logs);
            // The mode must go back to FOLLOW after the delivery.
            helper.assertTrue(dorratra.getMode() == Mode.FOLLOW, "back to following, it is " + dorratra.getMode());
        });
    }

    /**
     * A rancher must shear the sheep, milk the cow and feed the pigs, with wool and milk deposited
     * in the chest.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 2400)
    public static void rancherShearsSheepMilksCowAndBreeds(GameTestHelper helper) {
        floor(helper, Blocks.GRASS_BLOCK);
        net.minecraft.world.entity.animal.sheep.Sheep sheep =
                helper.spawn(net.minecraft.world.entity.EntityTypes.SHEEP, new BlockPos(6, 1, 4));
        net.minecraft.world.entity.animal.cow.Cow cow =
                helper.spawn(net.minecraft.world.entity.EntityTypes.COW, new BlockPos(6, 1, 11));
        net.minecraft.world.entity.animal.pig.Pig pig1 =
                helper.spawn(net.minecraft.world.entity.EntityTypes.PIG, new BlockPos(12, 1, 4));
        net.minecraft.world.entity.animal.pig.Pig pig2 =
                helper.spawn(net.minecraft.world.entity.EntityTypes.PIG, new BlockPos(12, 1, 11));
        // The four animals sit inside the area (1,0,1) to (14,4,14), spread out around the Dorratra
        // at (8,1,7).
        for (net.minecraft.world.entity.Mob animal : List.of(sheep, cow, pig1, pig2)) {
            animal.setNoAi(true);          // the Dorratra does all the moving here
            animal.setPersistenceRequired(); // nobody despawns them in the test
        }
        // A precondition: shearing is only proven if the sheep had wool to begin with.
        helper.assertTrue(sheep.readyForShearing(), "a fresh sheep has wool");

        DorratraEntity dorratra = dorratra(helper, new BlockPos(8, 1, 7), JobType.RANCHER,
                new ItemStack(Items.SHEARS), new BlockPos(1, 0, 1), new BlockPos(14, 4, 14));
        // The bucket is needed for milking, and the four carrots are enough for the two pigs.
        dorratra.insert(new ItemStack(Items.BUCKET));       // for the cow
        dorratra.insert(new ItemStack(Items.CARROT, 4));    // for the pigs
        // A one-element array, because the lambda can only capture effectively final locals; the
        // flag stays set between polls once any pig was seen courting.
        boolean[] courted = {false};

        helper.succeedWhen(() -> {
            // Courting can start at any time: remember it once seen instead
            // of catching it in the lucky instant
            if (pig1.isInLove() || pig2.isInLove() || pig1.isBaby() || pig2.isBaby()) courted[0] = true;
            helper.assertTrue(!sheep.readyForShearing(), "the sheep was sheared; "
                    + dorratra.getStatus() + " at " + helper.relativePos(dorratra.blockPosition()));
            // Wool and milk are checked in the chest, so each product also had to be delivered,
            // not just made.
            helper.assertTrue(inChest(helper, net.minecraft.world.item.Items.WOOL.white()) >= 1,
                    "wool in the chest, it has " + inChest(helper, net.minecraft.world.item.Items.WOOL.white()));
            helper.assertTrue(inChest(helper, Items.MILK_BUCKET) >= 1,
                    "milk in the chest, it has " + inChest(helper, Items.MILK_BUCKET) + "; " + dorratra.getStatus());
            helper.assertTrue(courted[0], "the pigs were fed and are courting");
        });
    }

    /** Two pigs side by side and two carrots: the rancher feeds both, so they make a piglet. */
    @DorratraTest(template = FIELD, timeoutTicks = 1200)
    public static void rancherFeedsBothPigsOfAPair(GameTestHelper helper) {
        floor(helper, Blocks.GRASS_BLOCK);
        for (BlockPos at : List.of(new BlockPos(10, 1, 7), new BlockPos(11, 1, 7))) {
            net.minecraft.world.entity.animal.pig.Pig pig =
                    helper.spawn(net.minecraft.world.entity.EntityTypes.PIG, at);
            pig.setNoAi(true);
            pig.setPersistenceRequired();
        }
        DorratraEntity dorratra = dorratra(helper, new BlockPos(8, 1, 7), JobType.RANCHER,
                ItemStack.EMPTY, new BlockPos(1, 0, 1), new BlockPos(14, 4, 14));
        dorratra.insert(new ItemStack(Items.CARROT, 2));
        helper.succeedWhen(() -> helper.assertTrue(helper.getLevel().getEntitiesOfClass(
                        net.minecraft.world.entity.animal.pig.Pig.class,
                        new net.minecraft.world.phys.AABB(helper.absolutePos(new BlockPos(10, 1, 7))).inflate(4),
                        net.minecraft.world.entity.animal.pig.Pig::isBaby).size() == 1,
                "a piglet was born; carrots left " + dorratra.count(Items.CARROT)));
    }

    /**
     * Counts torches in a box around a point: r blocks either way on x and z, 2 on y. Cells
     * outside x and z 0..15 or y 1..9 are skipped, so the count stays inside the field.
     */
    private static int countTorches(GameTestHelper helper, BlockPos around, int r) {
        int n = 0;
        for (int x = -r; x <= r; x++)
            for (int y = -2; y <= 2; y++)
                for (int z = -r; z <= r; z++) {
                    BlockPos p = around.offset(x, y, z);
                    // For example, around (1,1,1) with r 3, x runs -2..4 and the cells at x -2 and
                    // -1 are skipped.
                    if (p.getX() < 0 || p.getX() > 15 || p.getZ() < 0 || p.getZ() > 15
                            || p.getY() < 1 || p.getY() > 9) continue;
                    if (helper.getBlockState(p).is(Blocks.TORCH)) n++;
                }
        return n;
    }

    /**
     * Damage from a player must be refused and leave the health unchanged, while magic damage from
     * the world must still be taken.
     */
    @DorratraTest(template = FIELD, timeoutTicks = 100)
    public static void playersCannotHurtTheDorratra(GameTestHelper helper) {
        floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        // A NeoForge fake player for this level, so the damage source counts as a player attack
        // without a real player.
        net.minecraft.server.level.ServerPlayer player =
                net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(helper.getLevel());
        // The health is read before any hit, to compare against after both the refused and the
        // accepted damage.
        float before = dorratra.getHealth();

        // false from hurtServer means the hit was refused, even at 100 damage.
        helper.assertTrue(!dorratra.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 100f), "a player's sword does nothing");
        // The refused hit is sent again and the health compared with before. After that, a 3-point
        // magic hit must return true and lower the health.
        helper.assertTrue(!dorratra.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 100f) && dorratra.getHealth() == before,
                "and it keeps its health");

        // The world is not a player: that still shuts it down
        helper.assertTrue(dorratra.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().magic(), 3f) && dorratra.getHealth() < before,
                "the world can still hurt it, so it still shuts down into its item");
        helper.succeed();
    }
}
