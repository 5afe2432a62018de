/*
 * Game tests for the courier job, covering sort mode and plain gathering. Each test lays a stone
 * floor and places chests, setting up item frames where needed. It spawns an entity and gives it
 * the courier job, a chest and a work area that covers every chest, setting work mode last.
 * succeedWhen then retries chest counts through DorratraGameTests.inChestAt or inChest until they
 * match or the timeout in @DorratraTest runs out.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;

public class CourierGameTests {

    /** A sorting courier at (6,1,6) that empties source into the chests of its area. */
    private static DorratraEntity sorter(GameTestHelper helper, BlockPos source) {
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(6, 1, 6));
        dorratra.setEnergy(40_000);
        dorratra.setJob(JobType.COURIER);
        dorratra.setCourierMode(CourierMode.SORT);
        // In sort mode the chest set here is the source it takes items from, not a destination.
        dorratra.setChest(helper.absolutePos(source));
        // The area runs x 1 to 13, y 1 to 4 and z 1 to 14, covering the source and every
        // destination chest.
        dorratra.setArea(WorkArea.of(
                helper.absolutePos(new BlockPos(1, 1, 1)),
                helper.absolutePos(new BlockPos(13, 4, 14))));
        dorratra.setMode(Mode.WORK);
        return dorratra;
    }

    /**
     * Sorting files an item into the chest whose item frame shows it, fills the chest that already
     * has that kind of item, and fills an empty chest otherwise.
     */
    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void courierSortsIntoFramedMatchingAndEmptyChests(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);

        // Source is the courier's own chest in sort mode, the one it empties. Each of the other
        // three chests shows one filing rule: frame, matching content, or empty.
        BlockPos source = new BlockPos(2, 1, 2);
        BlockPos framed = new BlockPos(11, 1, 2);
        BlockPos holds = new BlockPos(11, 1, 7);
        BlockPos empty = new BlockPos(11, 1, 12);
        helper.setBlock(source, Blocks.CHEST);
        helper.setBlock(framed, Blocks.CHEST);
        helper.setBlock(holds, Blocks.CHEST);
        helper.setBlock(empty, Blocks.CHEST);

        ChestBlockEntity src = helper.getBlockEntity(source, ChestBlockEntity.class);
        src.setItem(0, new ItemStack(Items.COAL, 16));
        src.setItem(1, new ItemStack(Items.IRON_INGOT, 16));
        src.setItem(2, new ItemStack(Items.OAK_LOG, 16));

        // This chest already holds one log.
        ChestBlockEntity haves = helper.getBlockEntity(holds, ChestBlockEntity.class);
        // With one log already here, the 16 moved logs should total 17.
        haves.setItem(0, new ItemStack(Items.OAK_LOG, 1));

        // A frame on the block above the chest, facing up, marks this chest for iron ingots.
        ItemFrame frame = new ItemFrame(
                helper.getLevel(), helper.absolutePos(framed).above(), Direction.UP);
        frame.setItem(new ItemStack(Items.IRON_INGOT));
        helper.getLevel().addFreshEntity(frame);

        DorratraEntity dorratra = sorter(helper, source);

        helper.succeedWhen(() -> {
            int iron = DorratraGameTests.inChestAt(helper, framed, Items.IRON_INGOT);
            int wood = DorratraGameTests.inChestAt(helper, holds, Items.OAK_LOG);
            int coal = DorratraGameTests.inChestAt(helper, empty, Items.COAL);
            // Status, relative position and first storage slot go into every failure message to
            // show where the courier stalled.
            String where = "; " + dorratra.getStatus() + " at "
                    + helper.relativePos(dorratra.blockPosition())
                    + ", carrying " + dorratra.storage().getItem(0);
            helper.assertTrue(iron == 16, "iron filed into the chest with the iron frame, it has " + iron + where);
            helper.assertTrue(wood == 17, "wood joined the chest that already had wood, it has " + wood + where);
            // Coal has no frame and no chest holding it, so it must go to the only empty chest.
            helper.assertTrue(coal == 16, "coal went to the empty chest, it has " + coal + where);
        });
    }

    /** Sorting from a double chest leaves its other half alone and fills the empty chest. */
    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void courierSortsFromADoubleChestPastItsOtherHalf(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);

        // Facing north, the left half's other half lies east of it.
        BlockPos source = new BlockPos(2, 1, 2);
        BlockPos otherHalf = source.relative(Direction.EAST);
        BlockPos empty = new BlockPos(11, 1, 12);
        var chest = Blocks.CHEST.defaultBlockState();
        helper.setBlock(source, chest.setValue(ChestBlock.TYPE, ChestType.LEFT));
        helper.setBlock(otherHalf, chest.setValue(ChestBlock.TYPE, ChestType.RIGHT));
        helper.setBlock(empty, Blocks.CHEST);
        helper.getBlockEntity(source, ChestBlockEntity.class).setItem(0, new ItemStack(Items.COAL, 16));

        DorratraEntity dorratra = sorter(helper, source);

        helper.succeedWhen(() -> {
            int coal = DorratraGameTests.inChestAt(helper, empty, Items.COAL);
            helper.assertTrue(coal == 16, "coal went to the empty chest, it has " + coal + "; "
                    + DorratraGameTests.inChestAt(helper, otherHalf, Items.COAL) + " in the other half");
        });
    }

    /** Without sort mode it gathers everything into its own chest. */
    @DorratraTest(template = "field", timeoutTicks = 1600)
    public static void courierGathersIntoItsOwnChest(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);

        // The coal sits in a chest inside the area, away from the courier's own chest.
        BlockPos source = new BlockPos(11, 1, 11);
        helper.setBlock(source, Blocks.CHEST);
        helper.getBlockEntity(source, ChestBlockEntity.class).setItem(0, new ItemStack(Items.COAL, 7));

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(6, 1, 6));
        dorratra.setEnergy(40_000);
        dorratra.setJob(JobType.COURIER);
        // The chest is placed before setChest so the stored position names a real chest.
        helper.setBlock(DorratraGameTests.CHEST, Blocks.CHEST);
        dorratra.setChest(helper.absolutePos(DorratraGameTests.CHEST));
        dorratra.setArea(WorkArea.of(
                helper.absolutePos(new BlockPos(1, 1, 1)),
                helper.absolutePos(new BlockPos(13, 4, 14))));
        dorratra.setMode(Mode.WORK);

        // Only the count in its own chest is checked, so all 7 coal must arrive.
        helper.succeedWhen(() -> helper.assertTrue(
                DorratraGameTests.inChest(helper, Items.COAL) == 7,
                "coal in its own chest, it has " + DorratraGameTests.inChest(helper, Items.COAL)
                        + "; " + dorratra.getStatus()));
    }

    /** A chest can carry several frames, and a full chest is passed over for the next. */
    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void courierSortsMultiFrameAndSkipsFullChests(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);

        BlockPos source = new BlockPos(2, 1, 2);
        BlockPos fullIron = new BlockPos(11, 1, 2);
        BlockPos multi = new BlockPos(11, 1, 7);
        helper.setBlock(source, Blocks.CHEST);
        helper.setBlock(fullIron, Blocks.CHEST);
        helper.setBlock(multi, Blocks.CHEST);

        // The iron-framed chest is full, so the iron must go elsewhere.
        ChestBlockEntity full = helper.getBlockEntity(fullIron, ChestBlockEntity.class);
        // Every slot holds a full stack of stone, leaving no room for iron despite the iron frame
        // above.
        for (int i = 0; i < full.getContainerSize(); i++) {
            full.setItem(i, new ItemStack(Items.STONE, 64));
        }
        ItemFrame fullFrame = new ItemFrame(
                helper.getLevel(), helper.absolutePos(fullIron).above(), Direction.UP);
        fullFrame.setItem(new ItemStack(Items.IRON_INGOT));
        helper.getLevel().addFreshEntity(fullFrame);

        // Two frames on this chest, one on top for iron and one on the west side for gold.
        ItemFrame ironFrame = new ItemFrame(
                helper.getLevel(), helper.absolutePos(multi).above(), Direction.UP);
        ironFrame.setItem(new ItemStack(Items.IRON_INGOT));
        helper.getLevel().addFreshEntity(ironFrame);

        // The second frame hangs on the west face of the same chest, so frames on the sides must
        // be read as well as the one on top.
        ItemFrame goldFrame = new ItemFrame(
                helper.getLevel(), helper.absolutePos(multi).west(), Direction.WEST);
        goldFrame.setItem(new ItemStack(Items.GOLD_INGOT));
        helper.getLevel().addFreshEntity(goldFrame);

        ChestBlockEntity src = helper.getBlockEntity(source, ChestBlockEntity.class);
        src.setItem(0, new ItemStack(Items.IRON_INGOT, 8));
        src.setItem(1, new ItemStack(Items.GOLD_INGOT, 8));

        DorratraEntity dorratra = sorter(helper, source);

        helper.succeedWhen(() -> {
            // Both counts are read from the multi-frame chest. Iron landing here shows the full
            // chest was passed over, and gold shows the side frame was honoured.
            int iron = DorratraGameTests.inChestAt(helper, multi, Items.IRON_INGOT);
            int gold = DorratraGameTests.inChestAt(helper, multi, Items.GOLD_INGOT);
            helper.assertTrue(iron == 8 && gold == 8,
                    "both iron (" + iron + ") and gold (" + gold + ") filed into multi-frame chest; status=" + dorratra.getStatus());
        });
    }

}
