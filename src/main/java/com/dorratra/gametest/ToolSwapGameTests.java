/*
 * Checks that a Dorratra chooses between the tool in its hand and the tools in its 36 storage slots.
 * A quarry must swap to a shovel for dirt and back to the pickaxe for stone. A quarry on a deposit
 * trip must unload a nearly broken tool but keep a usable one. A miner must replace a worn pickaxe
 * in hand with a spare. Assertions read tools through findTool or the Dorratra's counts, and chest
 * contents through inChest.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Tool swap: the quarry picks the matching tool from storage for the
 * block at hand, a worn tool is unloaded on the deposit trip, and a miner
 * replaces a worn pickaxe with a spare from storage.
 */
public class ToolSwapGameTests {

    /** A tool held in the hand or kept in one of the 36 storage slots. */
    private static ItemStack findTool(DorratraEntity dorratra, Item item) {
        // The hand is checked first, then slots 0 to 35 in order, so the first match wins; EMPTY
        // is returned when neither holds the item.
        if (dorratra.getTool().is(item)) return dorratra.getTool();
        for (int i = 0; i < 36; i++) {
            ItemStack s = dorratra.storage().getItem(i);
            if (s.is(item)) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Quarry over 2x2 of stone under dirt, pickaxe in hand, shovel in
     * storage. The shovel has to be taken for the dirt and the pickaxe
     * for the stone.
     */
    @DorratraTest(template = "field", timeoutTicks = 1600)
    public static void quarrySwapsShovelForDirtAndPickaxeForStone(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        // 2x2 under a layer of dirt
        for (int x = 7; x <= 8; x++)
            for (int z = 7; z <= 8; z++) {
                // Stone at y 1 under dirt at y 2 on a 2x2 patch gives exactly the 8 blocks of the
                // work area from (7,1,7) to (8,2,8).
                h.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                h.setBlock(new BlockPos(x, 2, z), Blocks.DIRT);
            }

        DorratraEntity dorratra = DorratraGameTests.dorratra(h, new BlockPos(5, 1, 7), JobType.QUARRY,
                new ItemStack(Items.IRON_PICKAXE), new BlockPos(7, 1, 7), new BlockPos(8, 2, 8));
        // The pickaxe starts in hand, so the shovel must be fetched from storage for the dirt
        // layer.
        dorratra.insert(new ItemStack(Items.IRON_SHOVEL));

        // A one-element array is used because the lambda can only capture effectively final
        // locals. It remembers a shovel in hand on any tick, even after the shovel is put away
        // again.
        boolean[] heldShovel = {false};
        h.succeedWhen(() -> {
            // The flag is set before the assertions, which throw on ticks where the blocks are not
            // yet cleared, so it is still updated on those ticks.
            if (dorratra.getTool().is(Items.IRON_SHOVEL)) heldShovel[0] = true;
            for (int x = 7; x <= 8; x++)
                for (int z = 7; z <= 8; z++) {
                    h.assertBlockPresent(Blocks.AIR, new BlockPos(x, 2, z));
                    h.assertBlockPresent(Blocks.AIR, new BlockPos(x, 1, z));
                }
            ItemStack shovel = findTool(dorratra, Items.IRON_SHOVEL);
            ItemStack pick = findTool(dorratra, Items.IRON_PICKAXE);
            h.assertTrue(heldShovel[0], "should have swapped to the shovel for dirt");
            // Tools take one durability point per block, so 4 dirt blocks give the shovel a damage
            // of 4 or more, and 4 stone blocks do the same for the pickaxe.
            h.assertTrue(!shovel.isEmpty() && shovel.getDamageValue() >= 4,
                    "shovel should have dug the 4 dirt blocks, damage=" + shovel.getDamageValue());
            h.assertTrue(!pick.isEmpty() && pick.getDamageValue() >= 4,
                    "pickaxe should have mined the 4 stone blocks, damage=" + pick.getDamageValue());
        });
    }

    /**
     * A worn tool is unloaded during the deposit trip; a usable tool
     * stays in storage.
     */
    @DorratraTest(template = "field", timeoutTicks = 600)
    public static void quarryKeepsUsableToolsAndUnloadsWornToolsOnDeposit(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        // the 8 diamonds in storage send the Dorratra on a deposit trip
        DorratraEntity dorratra = DorratraGameTests.dorratra(h, new BlockPos(4, 1, 4), JobType.QUARRY,
                new ItemStack(Items.IRON_PICKAXE), new BlockPos(8, 1, 8), new BlockPos(9, 1, 9));
        ItemStack worn = new ItemStack(Items.STONE_PICKAXE);
        worn.setDamageValue(worn.getMaxDamage() - 2); // 2 hits left
        dorratra.insert(new ItemStack(Items.IRON_SHOVEL)); // usable
        dorratra.insert(worn);                             // worn
        dorratra.insert(new ItemStack(Items.DIAMOND, 8));  // deposit trip

        h.succeedWhen(() -> {
            h.assertTrue(DorratraGameTests.inChest(h, Items.DIAMOND) == 8,
                    "diamonds unloaded, found " + DorratraGameTests.inChest(h, Items.DIAMOND));
            // The chest must hold exactly one stone pickaxe and no shovel, while storage still
            // counts one shovel; this separates the worn tool from the usable one.
            h.assertTrue(DorratraGameTests.inChest(h, Items.STONE_PICKAXE) == 1,
                    "worn pickaxe unloaded, found " + DorratraGameTests.inChest(h, Items.STONE_PICKAXE));
            h.assertTrue(DorratraGameTests.inChest(h, Items.IRON_SHOVEL) == 0,
                    "usable shovel should not be unloaded into the chest");
            h.assertTrue(dorratra.count(Items.IRON_SHOVEL) == 1,
                    "usable shovel stayed in storage, count=" + dorratra.count(Items.IRON_SHOVEL));
        });
    }

    /**
     * A miner with a nearly broken pickaxe in hand and a fresh one in
     * storage: after mining the ore it has to hold the fresh one.
     */
    @DorratraTest(template = "field", timeoutTicks = 600)
    public static void minerSwapsWornPickaxeForSpareInStorage(GameTestHelper h) {
        DorratraGameTests.floor(h, Blocks.STONE);
        BlockPos ore = new BlockPos(7, 1, 7);
        h.setBlock(ore, Blocks.IRON_ORE);

        DorratraEntity dorratra = h.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(5, 1, 7));
        dorratra.setEnergy(40000);
        ItemStack worn = new ItemStack(Items.IRON_PICKAXE);
        // An iron pickaxe has a max damage of 250, so this sets its damage to 248.
        worn.setDamageValue(worn.getMaxDamage() - 2);
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, worn);
        dorratra.insert(new ItemStack(Items.IRON_PICKAXE)); // fresh spare
        dorratra.setJob(JobType.MINER);
        // The template-relative corners are converted with absolutePos before they are handed to
        // WorkArea.of.
        dorratra.setArea(WorkArea.of(h.absolutePos(new BlockPos(6, 1, 6)),
                h.absolutePos(new BlockPos(8, 2, 8))));
        dorratra.setMode(Mode.WORK);

        h.succeedWhen(() -> {
            h.assertBlockNotPresent(Blocks.IRON_ORE, ore);
            h.assertTrue(dorratra.count(Items.RAW_IRON) >= 1,
                    "raw iron collected, count=" + dorratra.count(Items.RAW_IRON));
            // The worn pickaxe starts at max minus 2, and mining only raises damage. So a held
            // iron pickaxe below that mark must be the spare: with max 250, the spare is near 1
            // after one ore, well under 248.
            h.assertTrue(dorratra.getTool().is(Items.IRON_PICKAXE)
                            && dorratra.getTool().getDamageValue() < dorratra.getTool().getMaxDamage() - 2,
                    "holding the fresh pickaxe from storage, damage=" + dorratra.getTool().getDamageValue());
        });
    }
}
