/*
 * Game tests for the drive that sits in slot 0 of a Dorratra's drive() container and sets how many
 * slots it has unlocked. A Hard Drive gives 18 slots, a Solid-State Drive gives 36, and no drive
 * gives 1. Cargo inserted into the Dorratra is mirrored onto the drive stack, and DriveItem.contents
 * reads it back. Taking the drive out with removeItem carries the cargo away, and putting it back
 * with setItem restores it. The tests also cover loading a save without a "Drive" entry, and the
 * Dorratra recipe, which accepts only an empty Hard Drive.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.ChipType;
import com.dorratra.item.DriveItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The drive holds Dorratra's cargo and carries it: what is stored travels with
 * the drive when it is taken out, and comes back when it is put in again.
 */
public class DriveGameTests {

    /**
     * Adds up the counts of every stack of the given item, so stacks of 3 and 2 diamonds give 5.
     * An empty list, or one without the item, gives 0.
     */
    private static int count(List<ItemStack> stacks, Item item) {
        int n = 0;
        for (ItemStack s : stacks) if (s.is(item)) n += s.getCount();
        return n;
    }

    /** Every Dorratra is born with a Hard Drive. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void newDorratraHasAHardDrive(GameTestHelper helper) {
        // A fresh spawn with no save data read: the Hard Drive must come from the entity's own
        // defaults.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));

        helper.assertTrue(dorratra.drive().getItem(0).is(Dorratra.HARD_DRIVE.get()),
                "a Hard Drive in its drive slot");
        helper.assertTrue(dorratra.getUnlockedSlots() == 18,
                "18 slots, got " + dorratra.getUnlockedSlots());
        helper.succeed();
    }

    /**
     * A Dorratra saved without a drive gets one when loaded: a Storage Chip
     * becomes a Solid-State Drive, and the drive carries what it carried.
     */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void oldDorratraGetsADrive(GameTestHelper helper) {
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.insert(new ItemStack(Items.DIAMOND, 5));
        // A Storage Chip in chip slot 2 and a Speed Chip in slot 3, so the test can tell that only
        // the Storage Chip is used up.
        dorratra.extra().setItem(2, new ItemStack(Dorratra.CHIPS.get(ChipType.STORAGE).get()));
        dorratra.extra().setItem(3, new ItemStack(Dorratra.CHIPS.get(ChipType.SPEED).get()));

        // An old save carries no drive.
        CompoundTag old = new CompoundTag();
        // Writes the full save and then drops its "Drive" entry, which gives data shaped like a
        // save made before drives existed.
        dorratra.writeDorratraData(old);
        old.remove("Drive");

        DorratraEntity loaded = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(9, 1, 7));
        // Loaded into a second, freshly spawned Dorratra, so what it ends up with comes from the save
        // alone.
        loaded.readDorratraData(old);

        ItemStack drive = loaded.drive().getItem(0);
        helper.assertTrue(drive.is(Dorratra.SOLID_STATE_DRIVE.get()),
                "a Storage Chip became a Solid-State Drive, got " + drive);
        // 36 slots is the Solid-State Drive's size, against the Hard Drive's 18.
        helper.assertTrue(loaded.getUnlockedSlots() == 36, "36 slots, got " + loaded.getUnlockedSlots());
        helper.assertTrue(loaded.extra().getItem(2).isEmpty(),
                "the Storage Chip is gone from its chip slot");
        helper.assertTrue(loaded.chipCount(ChipType.SPEED) == 1, "the other chips stay");
        helper.assertTrue(loaded.count(Items.DIAMOND) == 5, "it still carries the diamonds");
        // The diamonds must be on the drive stack as well as counted by the Dorratra, so loading must
        // write the cargo onto the new drive.
        helper.assertTrue(count(DriveItem.contents(drive), Items.DIAMOND) == 5,
                "and they are on the drive");

        // A Dorratra with no Storage Chip gets a Hard Drive.
        CompoundTag noChips = new CompoundTag();
        DorratraEntity plain = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(11, 1, 7));
        plain.writeDorratraData(noChips);
        noChips.remove("Drive");
        // This one is read back into the same Dorratra it was written from. With no Storage Chip in
        // the data, the drive made for it must be a Hard Drive.
        plain.readDorratraData(noChips);
        helper.assertTrue(plain.drive().getItem(0).is(Dorratra.HARD_DRIVE.get()),
                "no Storage Chip: a Hard Drive");
        helper.succeed();
    }

    /** Take the drive and the cargo it carried goes with it. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void theDriveCarriesTheCargo(GameTestHelper helper) {
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.insert(new ItemStack(Items.DIAMOND, 3));
        dorratra.insert(new ItemStack(Items.OAK_LOG, 20));

        // Without its drive it has one slot.
        ItemStack out = dorratra.drive().removeItem(0, 1);
        helper.assertTrue(out.is(Dorratra.HARD_DRIVE.get()), "the drive came out");
        helper.assertTrue(!dorratra.hasStoredItems(), "the cargo left with it");
        // Without a drive it has one slot, not zero, so a Dorratra without a drive can still carry
        // one stack.
        helper.assertTrue(dorratra.getUnlockedSlots() == 1,
                "no drive: one slot, got " + dorratra.getUnlockedSlots());
        List<ItemStack> on = DriveItem.contents(out);
        helper.assertTrue(count(on, Items.DIAMOND) == 3 && count(on, Items.OAK_LOG) == 20,
                "the cargo is on the drive: " + on);

        // insert returns what did not fit; an empty stack means all of it was taken.
        ItemStack loose = dorratra.insert(new ItemStack(Items.COBBLESTONE, 2));
        helper.assertTrue(loose.isEmpty() && dorratra.count(Items.COBBLESTONE) == 2,
                "one slot still carries something");
        // The single slot already holds cobblestone, so dirt is left over and comes back
        // non-empty.
        helper.assertTrue(!dorratra.insert(new ItemStack(Items.DIRT)).isEmpty(), "but only one slot");

        // Put the drive back and its cargo returns.
        dorratra.drive().setItem(0, out);
        helper.assertTrue(dorratra.getUnlockedSlots() == 18,
                "18 slots again");
        helper.assertTrue(dorratra.count(Items.DIAMOND) == 3 && dorratra.count(Items.OAK_LOG) == 20,
                "the cargo came back");
        helper.assertTrue(dorratra.count(Items.COBBLESTONE) == 2,
                "and what it carried meanwhile joined it");
        helper.assertTrue(count(DriveItem.contents(dorratra.drive().getItem(0)), Items.COBBLESTONE) == 2,
                "on the drive too");

        // What the Dorratra took out is gone from the drive. Three diamonds on a
        // drive that kept putting them back would hand out three more each time.
        ItemStack one = dorratra.takeOne(s -> s.is(Items.DIAMOND));
        ItemStack two = dorratra.takeOne(s -> s.is(Items.DIAMOND));
        ItemStack three = dorratra.takeOne(s -> s.is(Items.DIAMOND));
        helper.assertTrue(one.getCount() == 1 && two.getCount() == 1 && three.getCount() == 1,
                "took all three diamonds");
        // Taking the drive out again gives a snapshot of what it stores. Zero diamonds shows each
        // takeOne was written through to the drive.
        ItemStack pulled = dorratra.drive().removeItem(0, 1);
        helper.assertTrue(count(DriveItem.contents(pulled), Items.DIAMOND) == 0,
                "no phantom diamond left on the drive");
        helper.succeed();
    }

    /**
     * The Dorratra recipe takes an empty Hard Drive; a drive carrying cargo
     * does not fit.
     */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void dorratraRecipeTakesAnEmptyHardDrive(GameTestHelper helper) {
        // orElse(null) turns a missing recipe into a failed assertion with a message, not an
        // exception.
        RecipeHolder<?> holder = helper.getLevel().recipeAccess()
                .byKey(ResourceKey.create(Registries.RECIPE, Dorratra.id("dorratra")))
                .orElse(null);
        helper.assertTrue(holder != null && holder.value() instanceof CraftingRecipe,
                "the Dorratra recipe is loaded");
        // Reached only once the assertion above has passed, so the cast has a CraftingRecipe to
        // work on.
        CraftingRecipe recipe = (CraftingRecipe) holder.value();

        ItemStack copper = new ItemStack(Items.COPPER_INGOT);
        ItemStack glass = new ItemStack(Items.GLASS_PANE);
        ItemStack redstone = new ItemStack(Items.REDSTONE);
        ItemStack wool = new ItemStack(Items.WOOL.pick(DyeColor.BLACK));
        ItemStack empty = new ItemStack(Dorratra.HARD_DRIVE.get());
        // Both drives are Hard Drives; they differ only in that one diamond is stored onto this
        // one from an 18-slot container.
        ItemStack full = new ItemStack(Dorratra.HARD_DRIVE.get());
        SimpleContainer cargo = new SimpleContainer(18);
        cargo.setItem(0, new ItemStack(Items.DIAMOND));
        DriveItem.store(full, cargo);

        // The same grid is built for each drive, and only the centre cell changes.
        for (ItemStack drive : new ItemStack[] {empty, full}) {
            List<ItemStack> grid = new ArrayList<>(List.of(
                    copper, glass, copper,
                    copper, drive, copper,
                    redstone, wool, redstone));
            // CraftingInput.of(3, 3, grid) reads the list row by row, so the drive sits in the
            // centre cell.
            boolean matches = recipe.matches(CraftingInput.of(3, 3, grid), helper.getLevel());
            // Compared by reference: matching must be true for the empty drive only and false for
            // the one carrying a diamond.
            helper.assertTrue(matches == (drive == empty),
                    (drive == empty ? "an empty" : "a full") + " Hard Drive "
                            + (matches ? "fits" : "does not fit"));
        }
        helper.succeed();
    }
}
