/*
 * Defines a drive item whose stack carries a snapshot of a container's slots. store copies up to
 * capacity slots from a Container into the stack's container component. contents reads them back
 * as a list sized to the drive's capacity, and the tooltip summarises that list. The static
 * helpers accept any stack and treat a non-drive as having zero slots.
 */
package com.dorratra.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A drive: an unstackable item with a fixed number of slots. Its contents
 * persist inside the item stack as a container component.
 */
public class DriveItem extends Item {

    /**
     * Fixed at construction. It limits how many slots store records and sets the size of the list
     * that contents returns.
     */
    private final int capacity;

    public DriveItem(int capacity, Item.Properties properties) {
        // stacksTo(1) is applied whatever properties are passed, so each stack holds exactly one
        // drive with its own contents.
        super(properties.stacksTo(1));
        this.capacity = capacity;
    }

    /** Slots in this drive. */
    public int capacity() {
        return capacity;
    }

    /** Slots in a drive item stack; 0 for anything that isn't a drive. */
    public static int capacity(ItemStack stack) {
        return stack.getItem() instanceof DriveItem drive ? drive.capacity : 0;
    }

    /**
     * Records the source container's contents into the drive stack's container
     * component, or removes the component if there is nothing to record. Stored
     * as copies, so the live inventory is not touched.
     */
    public static void store(ItemStack drive, Container from) {
        // Only the overlap of the two sizes is copied. A 9-slot drive fed a 27-slot chest records
        // slots 0 to 8, and a non-drive stack records nothing.
        int size = Math.min(capacity(drive), from.getContainerSize());
        List<ItemStack> items = new ArrayList<>(size);
        boolean any = false;
        for (int i = 0; i < size; i++) {
            ItemStack s = from.getItem(i);
            items.add(s.copy());
            // Empty slots are still added so slot positions line up; any only tracks whether at
            // least one slot held something.
            any |= !s.isEmpty();
        }
        if (any) {
            drive.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        } else {
            // An all-empty source leaves no component, so an emptied drive looks the same as a new
            // one.
            drive.remove(DataComponents.CONTAINER);
        }
    }

    /** The drive stack's stored contents, one entry per slot; empty slots included. */
    public static NonNullList<ItemStack> contents(ItemStack drive) {
        // Starts from capacity empty entries, so the result always has one entry per drive slot
        // before copyInto fills them.
        NonNullList<ItemStack> list = NonNullList.withSize(capacity(drive), ItemStack.EMPTY);
        ItemContainerContents contents = drive.get(DataComponents.CONTAINER);
        if (contents != null) {
            contents.copyInto(list);
        }
        return list;
    }

    /** Tooltip: capacity line, then a summary of what's stored. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.dorratra.drive.capacity", capacity)
                .withStyle(ChatFormatting.GRAY));
        List<ItemStack> held = new ArrayList<>();
        for (ItemStack s : contents(stack)) {
            if (!s.isEmpty()) {
                held.add(s);
            }
        }
        if (held.isEmpty()) {
            tooltip.accept(Component.translatable("item.dorratra.drive.empty").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // At most five stacks are listed. With seven stored stacks, five lines print; the sixth
        // pass then prints a "more" line with 7 - 5 = 2 and stops.
        int shown = 0;
        for (ItemStack s : held) {
            if (shown++ == 5) {
                tooltip.accept(Component.translatable("item.dorratra.drive.more", held.size() - 5)
                        .withStyle(ChatFormatting.DARK_GRAY));
                break;
            }
            tooltip.accept(Component.literal(s.getCount() + " × ").append(s.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
