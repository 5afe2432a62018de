/*
 * Game tests that run Dorratra entities and the station block against blocks, items and code from
 * other mods, looking each one up by registry id or reflection at run time. Each mod-specific test
 * first calls skip, which marks the test passed when the mod id is not loaded; the test must then
 * return at once. The shared helpers unloadsInto, farms and chargesFromBattery build one scene per
 * mod. They then poll with succeedWhen until the expected item count, block state or energy
 * appears, or until the template's timeout fails the test. Floors, spawning with a job and
 * counting items in the chest come from DorratraGameTests.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.item.ChipType;
import com.dorratra.menu.DorratraMenu;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Compatibility tests against real mods. Without the mod a test passes doing nothing.
 */
public class PackCompatGameTests {
    /**
     * Relative position of the foreign storage block used as the Dorratra's chest in the unload
     * tests. It is converted with absolutePos before it is handed to the entity or to the
     * inventory lookup.
     */
    private static final BlockPos BOX = new BlockPos(2, 1, 2);

    private static Block block(String id) {
        // Identifier.parse splits the id at the colon into namespace and path, so
        // "create:item_vault" is looked up under the create namespace. Callers use this only after
        // skip has confirmed that the mod is loaded.
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    /**
     * Returning true also marks the test as passed, so every caller must return immediately.
     * Returning false leaves the test running.
     */
    private static boolean skip(GameTestHelper helper, String mod) {
        if (ModList.get().isLoaded(mod)) return false;
        helper.succeed();
        return true;
    }

    /**
     * Adds up the counts of every stack of the item in the inventory at the relative position,
     * asking Inv.at with a null side. A position without an inventory gives 0, and matching stacks
     * spread over several slots add together, so 10 diamonds held as 6 and 4 still count as 10.
     */
    private static int count(GameTestHelper helper, BlockPos rel, Item item) {
        var handler = Inv.at(helper.getLevel(), helper.absolutePos(rel), null);
        int n = 0;
        if (handler != null) for (int i = 0; i < handler.size(); i++)
            if (Inv.get(handler, i).is(item)) n += Inv.get(handler, i).getCount();
        return n;
    }

    /**
     * Runs Inventory Tweaks' real sort on an open Dorratra menu and checks that the tool, fuel and chip
     * stay put while the storage still gets sorted.
     */
    @DorratraTest(template = "field")
    public static void inventoryTweaksLeavesTheEquipmentAlone(GameTestHelper helper) throws Exception {
        if (skip(helper, "invtweaks")) return;
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(5, 1, 5));
        ItemStack chip = new ItemStack(Dorratra.CHIPS.get(ChipType.SPEED).get());
        // The main-hand tool, extra slot 0 (fuel) and extra slot 1 (chip) are what the sort must
        // leave alone. The storage items start at slots 3 and 5, so a real sort shows up as a move
        // toward slot 0.
        dorratra.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        dorratra.extra().setItem(0, new ItemStack(Items.REDSTONE, 4));
        // A copy goes into the slot, so chip keeps its own stack for the item comparison after the
        // sort.
        dorratra.extra().setItem(1, chip.copy());
        dorratra.storage().setItem(3, new ItemStack(Items.DIRT, 10));
        dorratra.storage().setItem(5, new ItemStack(Items.COBBLESTONE, 7));

        FakePlayer player = FakePlayerFactory.getMinecraft(helper.getLevel());
        // The sort works on the player's open container, so the Dorratra menu is installed as
        // containerMenu before the call.
        DorratraMenu menu = new DorratraMenu(1, player.getInventory(), dorratra);
        player.containerMenu = menu;
        // Any failure of the reflective call, including a missing class or method, propagates out
        // of the test as an exception and fails it.
        try {
            // executeSort(player, useChest, screen class), called through reflection.
            Class.forName("invtweaks.util.Sorting")
                 .getMethod("executeSort", Player.class, boolean.class, String.class)
                 .invoke(null, player, false, "com.dorratra.client.DorratraScreen");
        } finally {
            // This runs even when the call throws, so the fake player returned by getMinecraft for
            // this level never keeps pointing at this menu.
            player.containerMenu = player.inventoryMenu;
        }

        helper.assertTrue(dorratra.getMainHandItem().is(Items.IRON_PICKAXE),
                "the tool stayed, found " + dorratra.getMainHandItem());
        helper.assertTrue(dorratra.extra().getItem(0).is(Items.REDSTONE), "the fuel stayed");
        helper.assertTrue(dorratra.extra().getItem(1).is(chip.getItem()), "the chip stayed");
        // The dirt and the cobblestone have to have been sorted to the front of the storage.
        helper.assertTrue(!dorratra.storage().getItem(0).isEmpty(), "the storage was sorted to the front");
        // Scans every storage slot to prove that none of the three equipment items was moved into
        // storage by the sort.
        for (int i = 0; i < dorratra.storage().getContainerSize(); i++) {
            ItemStack s = dorratra.storage().getItem(i);
            helper.assertTrue(!s.is(Items.IRON_PICKAXE) && !s.is(Items.REDSTONE) && !s.is(chip.getItem()),
                    "equipment moved into storage slot " + i);
        }
        helper.succeed();
    }

    /**
     * A new Atomic Disassembler starts empty; a quarry run with it must stop and report
     * TOOL_NO_ENERGY.
     */
    @DorratraTest(template = "field", timeoutTicks = 200)
    public static void emptyAtomicDisassemblerIsReported(GameTestHelper helper) {
        if (skip(helper, "mekanism")) return;
        // The dirt floor at y 0 lies under the quarry area set below, so the run has blocks to
        // dig.
        DorratraGameTests.floor(helper, Blocks.DIRT);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(5, 1, 5));
        // The Dorratra's own battery is filled, so the tool is the only thing left without energy.
        dorratra.setEnergy(40000);
        ItemStack tool = new ItemStack(item("mekanism:atomic_disassembler"));
        var energy = Inv.energy(tool);
        // Guards the premise of the test. A tool that had a charge, or no energy storage at all,
        // would not exercise the empty-tool case.
        helper.assertTrue(energy != null && energy.getAmountAsLong() == 0,
                "a new disassembler starts empty");
        dorratra.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, tool);
        dorratra.setJob(JobType.QUARRY);
        dorratra.setArea(com.dorratra.entity.WorkArea.of(helper.absolutePos(new BlockPos(3, 0, 3)),
                helper.absolutePos(new BlockPos(7, 0, 7))));
        dorratra.setMode(Mode.WORK);
        // Checked every tick until the status appears. If the quarry never reports it, the
        // 200-tick timeout fails the test.
        helper.succeedWhen(() -> helper.assertTrue(
                dorratra.getStatus() == com.dorratra.entity.Status.TOOL_NO_ENERGY,
                "status should be TOOL_NO_ENERGY, is " + dorratra.getStatus()));
    }

    /** The Dorratra unloads what it carries into another mod's storage block used as its chest. */
    private static void unloadsInto(GameTestHelper helper, String mod, String storage) {
        if (skip(helper, mod)) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        // Placing the block by id lets the same scene test any storage block that exposes an item
        // handler.
        helper.setBlock(BOX, block(storage));

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(5, 1, 5));
        dorratra.setEnergy(40000);
        // Setting a job, area and chest with mode WORK is what puts the Dorratra in its working
        // state, where it delivers its load to the chest.
        dorratra.setJob(JobType.FARMER); // no farmland here, only the unload is tested
        dorratra.setArea(com.dorratra.entity.WorkArea.of(helper.absolutePos(new BlockPos(6, 1, 6)),
                helper.absolutePos(new BlockPos(9, 2, 9))));
        dorratra.setChest(helper.absolutePos(BOX));
        // Diamonds go straight into the Dorratra's inventory, so there is a load to unload without
        // any harvesting.
        dorratra.insert(new ItemStack(Items.DIAMOND, 10));
        dorratra.setMode(Mode.WORK);
        // Success needs exactly 10. A partial unload keeps the test waiting until the timeout, and
        // the message carries the current count and status for diagnosis.
        helper.succeedWhen(() -> helper.assertTrue(count(helper, BOX, Items.DIAMOND) == 10,
                storage + " should hold 10 diamonds, has " + count(helper, BOX, Items.DIAMOND)
                        + "; status " + dorratra.getStatus()));
    }

    /**
     * Each wrapper only picks a mod id and a storage block id. The 400 ticks bound the whole trip
     * to the block and the unload.
     */
    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsIntoSophisticatedBarrel(GameTestHelper helper) {
        unloadsInto(helper, "sophisticatedstorage", "sophisticatedstorage:barrel");
    }

    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsIntoSophisticatedChest(GameTestHelper helper) {
        unloadsInto(helper, "sophisticatedstorage", "sophisticatedstorage:chest");
    }

    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsIntoFunctionalStorageDrawer(GameTestHelper helper) {
        unloadsInto(helper, "functionalstorage", "functionalstorage:oak_1");
    }

    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsIntoCreateVault(GameTestHelper helper) {
        unloadsInto(helper, "create", "create:item_vault");
    }

    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsIntoMekanismBin(GameTestHelper helper) {
        unloadsInto(helper, "mekanism", "mekanism:basic_bin");
    }

    /**
     * A row of fully grown modded crops on farmland: the farmer must harvest and replant them and
     * bring at least three of the product to the chest.
     */
    private static void farms(GameTestHelper helper, String mod, String crop, String product) {
        if (skip(helper, mod)) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        var block = block(crop);
        // The crop must be a CropBlock because its ages are set and read through getStateForAge,
        // getAge and getMaxAge. assertTrue throws on failure, so the cast below is never reached
        // for another block type.
        helper.assertTrue(block instanceof CropBlock, crop + " is a crop");
        CropBlock cropBlock = (CropBlock) block;
        // Three crops at x 6, 7 and 8 on row z 8, each at maximum age, with farmland one block
        // below them.
        for (int x = 6; x <= 8; x++) {
            helper.setBlock(new BlockPos(x, 0, 8), Blocks.FARMLAND);
            helper.setBlock(new BlockPos(x, 1, 8), cropBlock.getStateForAge(cropBlock.getMaxAge()));
        }
        // A farmer with no tool at (4,1,8), with a work area from (5,1,7) to (9,2,9) that covers
        // all three crops.
        DorratraGameTests.dorratra(helper, new BlockPos(4, 1, 8), com.dorratra.entity.JobType.FARMER,
                ItemStack.EMPTY, new BlockPos(5, 1, 7), new BlockPos(9, 2, 9));
        var made = item(product);
        // Passes only once all three positions hold the same crop again below maximum age, meaning
        // it was harvested and replanted, and the chest has at least three of the product. A crop
        // still fully grown, or air left in its place, keeps the check failing.
        helper.succeedWhen(() -> {
            for (int x = 6; x <= 8; x++) {
                var state = helper.getBlockState(new BlockPos(x, 1, 8));
                helper.assertTrue(state.is(block) && cropBlock.getAge(state) < cropBlock.getMaxAge(),
                        crop + " replanted at " + x);
            }
            helper.assertTrue(DorratraGameTests.inChest(helper, made) >= 3, "3 " + product + " in the chest");
        });
    }

    @DorratraTest(template = "field", timeoutTicks = 800)
    public static void farmsMysticalAgriculture(GameTestHelper helper) {
        farms(helper, "mysticalagriculture", "mysticalagriculture:inferium_crop", "mysticalagriculture:inferium_essence");
    }

    @DorratraTest(template = "field", timeoutTicks = 800)
    public static void farmsFarmersDelightCabbage(GameTestHelper helper) {
        farms(helper, "farmersdelight", "farmersdelight:cabbages", "farmersdelight:cabbage");
    }

    /** Mines a modded ore with a stone pickaxe and expects its raw drop in the chest. */
    @DorratraTest(template = "field", timeoutTicks = 800)
    public static void minesAllTheOres(GameTestHelper helper) {
        // The tin ore sits at (7,1,7), inside the mining area (5,0,5) to (9,2,9), and a stone
        // pickaxe is the tool. One raw tin reaching the chest is enough to pass.
        if (skip(helper, "alltheores")) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(new BlockPos(7, 1, 7), block("alltheores:tin_ore"));

        DorratraGameTests.dorratra(helper, new BlockPos(4, 1, 7), com.dorratra.entity.JobType.MINER,
                new ItemStack(Items.STONE_PICKAXE), new BlockPos(5, 0, 5), new BlockPos(9, 2, 9));
        helper.succeedWhen(() -> helper.assertTrue(
                DorratraGameTests.inChest(helper, item("alltheores:raw_tin")) >= 1, "raw tin in the chest"));
    }

    /** Mines diamond ore with a Mekanism osmium pickaxe. */
    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void minesWithAMekanismPickaxe(GameTestHelper helper) {
        if (skip(helper, "mekanismtools")) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        // Vanilla diamond ore with the modded pickaxe as the tool checks that the Dorratra can use
        // the foreign tool. One diamond in the chest passes.
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.DIAMOND_ORE);

        DorratraGameTests.dorratra(helper, new BlockPos(4, 1, 7), com.dorratra.entity.JobType.MINER,
                new ItemStack(item("mekanismtools:osmium_pickaxe")), new BlockPos(5, 0, 5), new BlockPos(9, 2, 9));
        helper.succeedWhen(() -> helper.assertTrue(DorratraGameTests.inChest(helper, Items.DIAMOND) >= 1,
                "a diamond in the chest"));
    }

    @DorratraTest(template = "field", timeoutTicks = 200)
    public static void stationChargesFromFE(GameTestHelper helper) {
        // The station takes Forge Energy and charges a Dorratra at home from it.
        DorratraGameTests.floor(helper, Blocks.STONE);
        BlockPos station = new BlockPos(7, 1, 7);
        helper.setBlock(station, Dorratra.STATION.get());
        var energy = helper.getLevel().getCapability(Capabilities.Energy.BLOCK,
                helper.absolutePos(station), net.minecraft.core.Direction.UP);
        // A simulated insert of 1 FE probes that the capability exists and accepts energy, without
        // changing anything.
        helper.assertTrue(energy != null && Inv.insertEnergy(energy, 1, true) > 0,
                "the station takes FE");
        // Fill the station's buffer.
        int got = 0;
        // Makes up to 50 inserts of 100000 FE each. got is the total actually accepted, which
        // stops growing once the buffer is full.
        for (int i = 0; i < 50; i++) got += Inv.insertEnergy(energy, 100000, false);
        helper.assertTrue(got > 0, "the station took some FE");
        // got changes inside the loop, so the lambda needs this unchanging copy. The later check
        // that the buffer fell below it shows that the station paid for the charge.
        int stored = got;

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 5));
        // The Dorratra's home is the station, mode STAY keeps it there, and it starts at 0 energy, so
        // reaching 2000 has to come from charging.
        dorratra.setHome(helper.absolutePos(station));
        dorratra.setMode(Mode.STAY);
        dorratra.setEnergy(0);
        helper.succeedWhen(() -> {
            helper.assertTrue(dorratra.getEnergy() >= 2000, "charged from FE, energy " + dorratra.getEnergy());
            helper.assertTrue(energy.getAmountAsLong() < stored, "the station spent FE");
        });
    }

    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void stationTakesFuelFromPipes(GameTestHelper helper) {
        // Piped-in fuel goes to the fuel slot and other items to storage, and pipes can't pull the
        // fuel back out.
        DorratraGameTests.floor(helper, Blocks.STONE);
        BlockPos pos = new BlockPos(7, 1, 7);
        helper.setBlock(pos, Dorratra.STATION.get());
        var handler = Inv.at(helper.getLevel(), helper.absolutePos(pos), net.minecraft.core.Direction.UP);
        helper.assertTrue(handler != null, "the station has an item handler");
        // Redstone and oak logs both enter through the same top-side handler, and the station
        // decides where each one goes.
        Inv.insert(handler, new ItemStack(Items.REDSTONE, 10), false);
        Inv.insert(handler, new ItemStack(Items.OAK_LOG, 10), false);
        var station = (com.dorratra.block.StationBlockEntity) helper.getBlockEntity(pos,
                com.dorratra.block.StationBlockEntity.class);
        // stackIn(27) comes after the storage slots 0 to 26 that are counted below, and it is the
        // slot expected to hold the redstone.
        helper.assertTrue(station.stackIn(27).is(Items.REDSTONE), "redstone in the fuel slot");
        // The extract is only simulated, so nothing moves even if it would succeed. The test needs
        // an empty result.
        helper.assertTrue(Inv.extract(handler, 0, 1, true).isEmpty(),
                "fuel can't be pulled out by pipes");
        int logs = 0;
        for (int i = 0; i < 27; i++) if (station.stackIn(i).is(Items.OAK_LOG)) logs += station.stackIn(i).getCount();
        // All 10 logs must be in storage slots 0 to 26. A lower count means some ended up
        // elsewhere or were burnt.
        helper.assertTrue(logs == 10, "logs in storage, not burnt");
        helper.succeed();
    }

    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void cannotBeCaptured(GameTestHelper helper) {
        // The entity type must carry the common capturing_not_supported tag.
        helper.assertTrue(Dorratra.DORRATRA_ENTITY.get().builtInRegistryHolder()
                .is(net.neoforged.neoforge.common.Tags.EntityTypes.CAPTURING_NOT_SUPPORTED),
                "dorratra:dorratra is in #c:capturing_not_supported");
        helper.succeed();
    }

    /** A charged battery item in the fuel slot charges the Dorratra and stays in the slot. */
    private static void chargesFromBattery(GameTestHelper helper, String mod, String battery) {
        if (skip(helper, mod)) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        ItemStack stack = new ItemStack(item(battery));
        var cell = Inv.energy(stack);
        helper.assertTrue(cell != null, battery + " stores FE");
        // Fill it over several inserts, since one call may take only part of it.
        for (int i = 0; i < 200 && cell.getAmountAsLong() < cell.getCapacityAsLong(); i++)
            Inv.insertEnergy(cell, Integer.MAX_VALUE, false);
        // full records the charge actually reached. It can be below capacity if 200 inserts do not
        // fill the battery.
        long full = cell.getAmountAsLong();
        helper.assertTrue(full > 0, battery + " took a charge");

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.setMode(Mode.STAY);
        dorratra.setEnergy(0);
        // Slot 0 of extra is the fuel slot. isFuel checks that the entity accepts this battery
        // there, and the test fails early if it does not.
        dorratra.extra().setItem(0, stack);
        helper.assertTrue(DorratraEntity.isFuel(stack), "the fuel slot takes " + battery);
        // The current slot stack is read again on each poll, and its energy is taken from that
        // stack rather than from the original, to see what the Dorratra has done to what is actually
        // in the slot.
        helper.succeedWhen(() -> {
            ItemStack in = dorratra.extra().getItem(0);
            var now = Inv.energy(in);
            helper.assertTrue(in.is(item(battery)), "the battery stays in the slot");
            helper.assertTrue(dorratra.getEnergy() > 0, "charged from the battery, energy " + dorratra.getEnergy());
            helper.assertTrue(now != null && now.getAmountAsLong() < full, "the battery gave FE");
        });
    }

    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void chargesFromVoltaicPocketAccumulator(GameTestHelper helper) {
        chargesFromBattery(helper, "voltaicdynamics", "voltaicdynamics:pocket_accumulator");
    }

    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void chargesFromMekanismEnergyTablet(GameTestHelper helper) {
        chargesFromBattery(helper, "mekanism", "mekanism:energy_tablet");
    }

    /** The Dorratra unloads raw ore into a Voltaic Dynamics pulverizer used as its chest. */
    @DorratraTest(template = "field", timeoutTicks = 400)
    public static void unloadsOreIntoVoltaicPulverizer(GameTestHelper helper) {
        if (skip(helper, "voltaicdynamics")) return;
        DorratraGameTests.floor(helper, Blocks.STONE);
        // The foreign machine block stands in as the chest, just as in unloadsInto.
        helper.setBlock(BOX, block("voltaicdynamics:pulverizer"));

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(5, 1, 5));
        dorratra.setEnergy(40000);
        dorratra.setJob(JobType.FARMER); // no farmland here, only the unload is tested
        dorratra.setArea(com.dorratra.entity.WorkArea.of(helper.absolutePos(new BlockPos(6, 1, 6)),
                helper.absolutePos(new BlockPos(9, 2, 9))));
        dorratra.setChest(helper.absolutePos(BOX));
        // Raw iron is preloaded, so the unload has something to deliver. Success needs exactly 8
        // counted in the block's slots.
        dorratra.insert(new ItemStack(Items.RAW_IRON, 8));
        dorratra.setMode(Mode.WORK);
        helper.succeedWhen(() -> helper.assertTrue(count(helper, BOX, Items.RAW_IRON) == 8,
                "the pulverizer should hold 8 raw iron, has " + count(helper, BOX, Items.RAW_IRON)
                        + "; status " + dorratra.getStatus()));
    }

    /**
     * Checks that the main recipes and every chip recipe except the storage chip are loaded, and logs
     * what each one uses.
     */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void recipesLoad(GameTestHelper helper) {
        var recipes = helper.getLevel().recipeAccess();
        // The five main recipe ids in the dorratra namespace. Each must resolve and have at least one
        // ingredient with an item.
        for (String id : new String[]{"dorratra", "dorratra_clipboard", "dorratra_station", "hard_drive", "solid_state_drive"}) {
            var holder = recipes.byKey(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.RECIPE, com.dorratra.Dorratra.id(id)));
            helper.assertTrue(holder.isPresent(), "recipe dorratra:" + id + " is loaded");
            // Read the ingredients off the placement info and log the first item of each.
            StringBuilder items = new StringBuilder();
            // An ingredient with no items adds nothing, so a recipe whose ingredients all match
            // nothing fails the ingredients check below.
            for (var ingredient : holder.get().value().placementInfo().ingredients())
                ingredient.items().findFirst().ifPresent(i -> items.append(i.getRegisteredName()).append(' '));
            LogUtils.getLogger().info("Dorratra recipe dorratra:{} uses {}", id, items.toString().trim());
            helper.assertTrue(!items.isEmpty(), "recipe dorratra:" + id + " has ingredients");
        }
        // Every chip but the storage chip has a recipe.
        for (ChipType chip : ChipType.values()) {
            if (chip == ChipType.STORAGE) continue;
            // The id is built from the enum constant name, so SPEED becomes chip_speed. Renaming a
            // constant therefore needs a matching recipe id.
            String id = "chip_" + chip.name().toLowerCase();
            var holder = recipes.byKey(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.RECIPE, com.dorratra.Dorratra.id(id)));
            helper.assertTrue(holder.isPresent(), "recipe dorratra:" + id + " is loaded");
            // Logs the registry key of the recipe's type, to show which recipe type each chip
            // recipe resolved to.
            LogUtils.getLogger().info("Dorratra recipe dorratra:{} is {}", id,
                    BuiltInRegistries.RECIPE_TYPE.getKey(holder.get().value().getType()));
        }
        helper.succeed();
    }
}
