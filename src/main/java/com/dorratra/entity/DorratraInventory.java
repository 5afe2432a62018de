/*
 * Keeps a robot entity's carried item slots, its drive slot, four chip bays and a disc slot
 * consistent with each other. Each container overrides setChanged. A storage edit is written back
 * into the drive item. A drive swap reloads storage from the new drive. A chip edit rebuilds the
 * chip tally, re-homes items past the usable slot count and refreshes the speed modifier. The
 * shared loading flag is raised while contents are bulk-replaced so these reactions don't fire
 * half-way, and the caller then runs the needed reaction once. Reactions that move items run only
 * on the server.
 */
package com.dorratra.entity;

import com.dorratra.Dorratra;
import com.dorratra.data.Nbt;
import com.dorratra.item.ChipItem;
import com.dorratra.item.ChipType;
import com.dorratra.item.DriveItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Everything Dorratra owns as physical machinery: the slot {@link #storage} it carries, the
 * {@link #drive} whose capacity sets how many of those slots are usable, the
 * {@link #extra() extra} chip bays that power {@link #chips}, and the music-disc slot.
 *
 * <p>The storage is mirrored into the installed drive item on every change, so a drive taken
 * out carries its contents with it.
 */
final class DorratraInventory {

    /** Id of the movement-speed modifier granted by speed chips. */
    private static final Identifier SPEED_CHIP_ID = Dorratra.id("speed_chip");

    /**
     * The owning entity supplies the level, the unlocked-slot count, the attribute map and the
     * drop position used below.
     */
    private final DorratraEntity dorratra;

    /** Bumped on every storage content change. */
    private int storageVersion;

    /** The carried slots; how many of them are usable depends on the installed drive. */
    private final SimpleContainer storage = new SimpleContainer(36) {
        // Runs on every storage edit, each setItem included. The version bump lets callers cheaply
        // notice content changes, and flushDrive keeps the installed drive item's stored contents
        // equal to this container.
        @Override
        public void setChanged() {
            super.setChanged();
            storageVersion++;
            flushDrive();
            dorratra.updateCarriedPreview();
        }
    };

    /**
     * The drive. Its capacity sets how much storage Dorratra uses; its contents become the
     * storage's contents, so swapping a drive swaps the stored items.
     */
    private final SimpleContainer drive = new SimpleContainer(1) {
        // Any edit of the drive slot, setItem included, lands here; onDriveChanged itself tells a
        // real swap apart from an edit of the same stack.
        @Override
        public void setChanged() {
            super.setChanged();
            onDriveChanged();
        }
    };

    /** Module slots; bays 1 to 4 hold the chips. */
    private final SimpleContainer extra = new SimpleContainer(5) {
        // An edit of any of the five slots, bay 0 included, rebuilds the chip tally.
        @Override
        public void setChanged() {
            super.setChanged();
            onChipsChanged();
        }
    };

    /** The music-disc slot. */
    private final SimpleContainer disc = new SimpleContainer(1);

    /** Installed chips by type, rebuilt from {@link #extra} on every chip change. */
    private final Map<ChipType, Integer> chips = new EnumMap<>(ChipType.class);

    /** The drive stack the storage was last loaded from, and whether it was a real drive. */
    private ItemStack loadedDrive = ItemStack.EMPTY;
    /**
     * False when the slot was empty or held a non-drive item; onDriveChanged uses it to decide
     * whether the current storage belongs to a drive.
     */
    private boolean hadDrive;

    /** True while loading or swapping contents, so container listeners don't react half-way through. */
    private boolean loading;

    DorratraInventory(DorratraEntity dorratra) {
        this.dorratra = dorratra;
    }

    /** A fresh unit gets a blank hard drive, installed with the container listeners held off. */
    void initDefaultDrive() {
        // Without the flag, the setItem below would run onDriveChanged, which clears storage and
        // reloads it from the new drive.
        loading = true;
        try {
            drive.setItem(0, new ItemStack(Dorratra.HARD_DRIVE.get()));
            // Recording the installed stack means a later setChanged on this same stack is not
            // taken as a swap.
            loadedDrive = drive.getItem(0);
            hadDrive = true;
        } finally {
            loading = false;
        }
    }

    SimpleContainer storage() {
        return storage;
    }

    int storageVersion() {
        return storageVersion;
    }

    SimpleContainer extra() {
        return extra;
    }

    SimpleContainer disc() {
        return disc;
    }

    SimpleContainer drive() {
        return drive;
    }

    int chipCount(ChipType type) {
        // Types with no installed chip read as 0, since the map only holds types seen in the bays.
        return chips.getOrDefault(type, 0);
    }

    /**
     * Moves one chip from the stack into the first free bay. Returns false when every bay is
     * full.
     */
    boolean installChip(ItemStack stack) {
        // Bay 0 is skipped. split(1) takes one item off the caller's stack, and setItem then fires
        // onChipsChanged.
        for (int i = 1; i <= 4; i++) {
            if (extra.getItem(i).isEmpty()) {
                extra.setItem(i, stack.split(1));
                return true;
            }
        }
        return false;
    }

    /** Total count of an item across all storage slots. */
    int count(Item item) {
        int n = 0;
        // Counts all 36 slots, not just the unlocked ones.
        for (int i = 0; i < 36; i++) {
            if (storage.getItem(i).is(item)) {
                n += storage.getItem(i).getCount();
            }
        }
        return n;
    }

    /** Inserts into first matching-partial-or-free slot; returns leftover. */
    ItemStack insert(ItemStack stack) {
        // Works on a copy, so the caller's stack is left as it was; only the returned leftover
        // shows what didn't fit.
        ItemStack rest = stack.copy();
        // Only the first getUnlockedSlots() slots are filled.
        int unlocked = dorratra.getUnlockedSlots();
        // Prefer stacking into partials, then filling empties.
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++) {
            for (int i = 0; i < unlocked && !rest.isEmpty(); i++) {
                ItemStack in = storage.getItem(i);
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, rest)) {
                    // Example: a slot holds 60 of an item with max stack 64 and 10 more are
                    // inserted. Pass 0 moves min(10, 4) = 4, leaving 6, and pass 1 places those 6
                    // in the first empty slot.
                    int move = Math.min(rest.getCount(), in.getMaxStackSize() - in.getCount());
                    if (move > 0) {
                        in.grow(move);
                        rest.shrink(move);
                    }
                } else if (pass == 1 && in.isEmpty()) {
                    // The whole remainder fits one empty slot because it never exceeds the
                    // incoming stack's count.
                    storage.setItem(i, rest);
                    rest = ItemStack.EMPTY;
                }
            }
        }
        // grow and shrink on partial stacks don't notify the container, so this final call is what
        // flushes them to the drive; it runs even when nothing moved.
        storage.setChanged();
        return rest;
    }

    boolean hasFreeSlot() {
        // Only usable slots count as free.
        for (int i = 0; i < dorratra.getUnlockedSlots(); i++) {
            if (storage.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether anything sits in the usable slots. */
    boolean hasStoredItems() {
        for (int i = 0; i < dorratra.getUnlockedSlots(); i++) {
            if (!storage.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Takes one item from storage matching the predicate. */
    ItemStack takeOne(Predicate<ItemStack> test) {
        // Scans all 36 slots, so an item in a slot past the usable count can still be taken.
        for (int i = 0; i < 36; i++) {
            ItemStack in = storage.getItem(i);
            if (!in.isEmpty() && test.test(in)) {
                ItemStack one = in.split(1);
                // split already changed the stack in place; this call bumps the version and writes
                // the result to the drive.
                storage.setChanged();
                return one;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Usable slots for the installed drive, capped at 36; one slot without a drive. */
    private int capacity() {
        int cap = DriveItem.capacity(drive.getItem(0));
        // Example: a capacity of 9 gives 9 slots, 54 gives 36, and 0 (an empty slot or an item
        // without capacity) gives 1.
        return cap > 0 ? Math.min(36, cap) : 1;
    }

    /**
     * Writes the storage into the installed drive, so the drive item always carries the
     * current contents.
     */
    private void flushDrive() {
        // Skipped during bulk loads and on the client, so drive contents are only written on the
        // server.
        if (loading || dorratra.level().isClientSide()) {
            return;
        }
        ItemStack d = drive.getItem(0);
        // Only a DriveItem carries contents; any other item in the slot is left alone.
        if (!d.isEmpty() && d.getItem() instanceof DriveItem) {
            DriveItem.store(d, storage);
        }
    }

    /**
     * The drive container changed. If it still holds the stack the storage was loaded from,
     * nothing happens; otherwise the storage is replaced by the new drive's contents.
     */
    private void onDriveChanged() {
        if (loading || dorratra.level().isClientSide()) {
            return;
        }
        ItemStack now = drive.getItem(0);
        boolean has = !now.isEmpty() && now.getItem() instanceof DriveItem;
        // A reference comparison. The same stack object still in the slot means no swap, even if
        // flushDrive just rewrote its stored contents.
        if (now == loadedDrive && has == hadDrive) {
            return;
        }
        // Items that aren't on any drive are kept and re-inserted; what doesn't fit is dropped.
        List<ItemStack> loose = new ArrayList<>();
        // When a drive was present, its contents were already flushed into that drive item, so
        // clearing storage loses nothing.
        if (!hadDrive) {
            // Without a drive the storage belonged to no drive, so its items would otherwise be lost.
            for (int i = 0; i < 36; i++) {
                if (!storage.getItem(i).isEmpty()) {
                    loose.add(storage.getItem(i).copy());
                }
            }
        }
        // Raised so the storage setChanged calls fired by clearContent and setItem don't flush a
        // half-loaded storage into the new drive.
        loading = true;
        try {
            storage.clearContent();
            if (has) {
                NonNullList<ItemStack> on = DriveItem.contents(now);
                // Drive entries past 36 are ignored; each is copied so storage doesn't share
                // stacks with the drive's data.
                for (int i = 0; i < on.size() && i < 36; i++) {
                    storage.setItem(i, on.get(i).copy());
                }
            }
            loadedDrive = now;
            hadDrive = has;
        } finally {
            loading = false;
        }
        // Must come before the re-insert, since insert only fills slots below the unlocked count;
        // with no drive this is 1.
        dorratra.setUnlockedSlots(capacity());
        for (ItemStack stack : loose) {
            ItemStack rest = insert(stack);
            // Leftovers are dropped at the entity only on a server level.
            if (!rest.isEmpty() && dorratra.level() instanceof ServerLevel server) {
                dorratra.spawnAtLocation(server, rest);
            }
        }
        // Writes the merged storage, re-inserted loose items included, into the new drive.
        flushDrive();
        // The entity's runner is reset once its storage has been replaced.
        dorratra.runner().reset();
    }

    /** Rebuilds the chip tally and applies its effects. Called whenever extra-slots change. */
    void onChipsChanged() {
        // Returns early during load, which calls this once itself afterwards.
        if (loading) {
            return;
        }
        chips.clear();
        for (int i = 1; i <= 4; i++) {
            // Each bay holding a ChipItem adds one to its type; two speed chips and a storage chip
            // give SPEED=2 and STORAGE=1.
            if (extra.getItem(i).getItem() instanceof ChipItem chip) {
                chips.merge(chip.type(), 1, Integer::sum);
            }
        }
        // The tally is kept on both sides, but slot moves and attribute changes happen only on the
        // server.
        if (dorratra.level().isClientSide()) {
            return;
        }
        // Items in slots past the usable count are re-inserted; what doesn't fit is dropped.
        int unlocked = capacity();
        dorratra.setUnlockedSlots(unlocked);
        for (int i = unlocked; i < 36; i++) {
            // removeItemNoUpdate takes the stack out without firing setChanged; insert's own
            // setChanged then flushes once per moved stack.
            ItemStack stack = storage.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                ItemStack rest = insert(stack);
                if (!rest.isEmpty() && dorratra.level() instanceof ServerLevel server) {
                    dorratra.spawnAtLocation(server, rest);
                }
            }
        }
        AttributeInstance speed = dorratra.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing first means the modifier is replaced rather than stacked when the chip
            // count changes, and is gone when no speed chip remains.
            speed.removeModifier(SPEED_CHIP_ID);
            int n = chipCount(ChipType.SPEED);
            if (n > 0) {
                // Each speed chip adds 20% of base speed; three chips give 0.6, so a base of 0.25
                // gains 0.15.
                speed.addOrUpdateTransientModifier(new AttributeModifier(SPEED_CHIP_ID, 0.2 * n, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
    }

    void save(CompoundTag tag) {
        // Each container is saved as a list of its non-empty slots; the Drive key is always
        // written, even for an empty slot.
        tag.put("Storage", saveContainer(storage));
        tag.put("Extra", saveContainer(extra));
        tag.put("Disc", saveContainer(disc));
        tag.put("Drive", saveContainer(drive));
    }

    void load(CompoundTag tag) {
        loading = true; // chip/storage side effects are applied once, explicitly, below
        try {
            // Each setItem inside loadContainer fires setChanged, which the loading flag silences.
            loadContainer(storage, tag.getListOrEmpty("Storage"));
            loadContainer(extra, tag.getListOrEmpty("Extra"));
            loadContainer(disc, tag.getListOrEmpty("Disc"));
            // Only saves with no Drive key take the migration branch; a saved empty drive slot
            // stays empty.
            if (tag.contains("Drive")) {
                loadContainer(drive, tag.getListOrEmpty("Drive"));
            } else {
                // Saves without a drive: storage chips are removed and turned into a
                // solid-state drive; without any, a hard drive is installed.
                int storageChips = 0;
                for (int i = 1; i <= 4; i++) {
                    // Two storage chips in bays 2 and 4, for example, are both removed and
                    // replaced by one solid-state drive.
                    if (extra.getItem(i).getItem() instanceof ChipItem chip && chip.type() == ChipType.STORAGE) {
                        extra.setItem(i, ItemStack.EMPTY);
                        storageChips++;
                    }
                }
                ItemStack migrated = new ItemStack(storageChips > 0 ? Dorratra.SOLID_STATE_DRIVE.get() : Dorratra.HARD_DRIVE.get());
                drive.setItem(0, migrated);
            }
            // Recording the loaded stack keeps the next drive-slot setChanged from being read as a
            // swap and wiping storage.
            loadedDrive = drive.getItem(0);
            hadDrive = !loadedDrive.isEmpty() && loadedDrive.getItem() instanceof DriveItem;
            // Only saves without a Disc key migrate. At most one disc item moves, since the loop
            // stops once the disc slot is filled.
            if (!tag.contains("Disc")) {
                // migrate: find a record in storage
                for (int i = 0; i < storage.getContainerSize() && disc.isEmpty(); i++) {
                    if (DorratraEntity.isDisc(storage.getItem(i))) {
                        disc.setItem(0, storage.removeItem(i, 1));
                    }
                }
            }
        } finally {
            loading = false;
        }
        // Applies the slot count and chip effects once, with the loaded state complete, then
        // writes storage into the drive.
        onChipsChanged();
        flushDrive();
    }

    private ListTag saveContainer(SimpleContainer container) {
        ListTag list = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                // Slot indices are stored as one byte each.
                entry.putByte("Slot", (byte) i);
                list.add(Nbt.saveStack(dorratra.registryAccess(), stack, entry));
            }
        }
        return list;
    }

    private void loadContainer(SimpleContainer container, ListTag list) {
        // Clearing first means slots missing from the list end up empty.
        container.clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // & 0xFF reads the byte as unsigned, 0 to 255. A missing Slot reads as 0, and slots
            // past the container size are skipped.
            int slot = entry.getByteOr("Slot", (byte) 0) & 0xFF;
            if (slot < container.getContainerSize()) {
                container.setItem(slot, Nbt.parseStack(dorratra.registryAccess(), entry));
            }
        }
    }
}
