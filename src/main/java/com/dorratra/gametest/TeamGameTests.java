/*
 * Runs three full scenarios in a field template. A courier must move a chest's contents and a
 * furnace's output while leaving the fuel. Two lumberjacks sharing one area and chest are watched
 * every tick so that their targets never sit on the same tree. A digger walled in by glass must
 * report STUCK.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.job.Claims;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Complete gameplay scenarios with one or more Bubies:
 * the courier empties a chest and a furnace's output, the shared claims
 * keep two lumberjacks off the same tree, a boxed-in Dorratra reports that
 * it is stuck.
 */
public class TeamGameTests {

    @DorratraTest(template = "field", timeoutTicks = 1200)
    public static void courierEmptiesChestsAndFurnaceOutputs(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        BlockPos chestPos = new BlockPos(12, 1, 12);
        BlockPos furnacePos = new BlockPos(12, 1, 8);
        h.setBlock(chestPos, Blocks.CHEST);
        ChestBlockEntity chest = h.getBlockEntity(chestPos, ChestBlockEntity.class);
        // The stacks sit in slots 0 and 7, so the courier has to take from more than one slot.
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 30));
        chest.setItem(7, new ItemStack(Items.OAK_LOG, 12));
        h.setBlock(furnacePos, Blocks.FURNACE);
        AbstractFurnaceBlockEntity furnace = h.getBlockEntity(furnacePos, AbstractFurnaceBlockEntity.class);
        // slot 1 is the fuel, slot 2 the result
        furnace.setItem(1, new ItemStack(Items.COAL, 8));
        furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 5));

        // the work area covers the chest and the furnace
        DorratraEntity dorratra = DorratraGameTests.dorratra(h, new BlockPos(6, 1, 6), JobType.COURIER,
                ItemStack.EMPTY, new BlockPos(10, 1, 6), new BlockPos(14, 2, 14));

        // This is rechecked every tick until all four assertions hold. The exact counts mean
        // nothing may be lost or duplicated on the way.
        h.succeedWhen(() -> {
            h.assertTrue(DorratraGameTests.inChest(h, Items.COBBLESTONE) == 30,
                    "30 cobblestone carried; status " + dorratra.getStatus()
                            + ", carrying " + dorratra.storage().getItems());
            h.assertTrue(DorratraGameTests.inChest(h, Items.OAK_LOG) == 12, "12 logs carried");
            h.assertTrue(DorratraGameTests.inChest(h, Items.IRON_INGOT) == 5, "the furnace output carried");
            // The fuel in slot 1 must stay at 8, so only slot 2, the result, may be taken from the
            // furnace.
            h.assertTrue(furnace.getItem(1).getCount() == 8,
                    "the furnace kept its fuel");
        });
    }

    /** Two lumberjacks on a few trees: the claims keep them apart. */
    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void twoLumberjacksNeverShareATree(GameTestHelper h) {
        // Claims is static shared state, so it is cleared first to keep claims from earlier tests
        // from blocking these trees.
        Claims.clear();
        DorratraGameTests.floor(h, Blocks.GRASS_BLOCK);
        // DISTANCE 1 marks the leaves as touching a log, so they do not decay while the trunk
        // below stands.
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1);
        BlockPos[] trunks = {new BlockPos(5, 1, 6), new BlockPos(11, 1, 6), new BlockPos(8, 1, 11)};
        for (BlockPos trunk : trunks) {
            for (int y = 0; y < 4; y++) h.setBlock(trunk.above(y), Blocks.OAK_LOG);
            h.setBlock(trunk.above(4), leaves);
        }

        // b is set up by hand with the same area and chest as a, so both work on the same three
        // trees.
        DorratraEntity a = DorratraGameTests.dorratra(h, new BlockPos(8, 1, 3), JobType.LUMBERJACK,
                new ItemStack(Items.IRON_AXE), new BlockPos(2, 1, 3), new BlockPos(14, 7, 14));
        DorratraEntity b = h.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 4));
        b.setEnergy(40000);
        b.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        b.setJob(JobType.LUMBERJACK);
        b.setArea(a.getMarkedArea());
        b.setChest(a.getChest());
        b.setMode(Mode.WORK);

        // the invariant: the two current targets are never on the same
        // trunk or right next to each other
        h.onEachTick(() -> {
            BlockPos ta = a.runner().currentTarget();
            BlockPos tb = b.runner().currentTarget();
            if (ta != null && tb != null
                    && Math.abs(ta.getX() - tb.getX()) <= 1
                    && Math.abs(ta.getZ() - tb.getZ()) <= 1) {
                h.fail("both Bubies on the same tree: " + ta + " and " + tb);
            }
        });
        h.succeedWhen(() -> {
            for (BlockPos trunk : trunks) {
                // Only the three logs above the bottom one must be gone; the lowest log of each
                // trunk may remain.
                for (int y = 1; y < 4; y++) h.assertBlockNotPresent(Blocks.OAK_LOG, trunk.above(y));
            }
        });
    }

    /** Boxed in by glass: nothing in the area is reachable, so the status
     * turns STUCK. */
    @DorratraTest(template = "field", timeoutTicks = 600)
    public static void boxedInDorratraSaysItIsStuck(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        // Sand fills the whole work area from (9,1,9) to (14,1,14), so there is work to do but
        // none of it can be reached.
        for (int x = 9; x <= 14; x++)
            for (int z = 9; z <= 14; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.SAND);
        BlockPos at = new BlockPos(4, 1, 4);
        // Glass stands three high on the eight cells around at. A roof above the Dorratra's two-block
        // space and a glass floor below it then seal it on every side.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                for (int y = 0; y < 3; y++) h.setBlock(at.offset(dx, y, dz), Blocks.GLASS);
            }
        h.setBlock(at.above(2), Blocks.GLASS);
        h.setBlock(at.below(), Blocks.GLASS);

        DorratraEntity dorratra = DorratraGameTests.dorratra(h, at, JobType.DIGGER, new ItemStack(Items.IRON_SHOVEL),
                new BlockPos(9, 1, 9), new BlockPos(14, 1, 14));
        h.succeedWhen(() -> h.assertTrue(dorratra.getStatus() == Status.STUCK,
                "status " + dorratra.getStatus()));
    }
}
