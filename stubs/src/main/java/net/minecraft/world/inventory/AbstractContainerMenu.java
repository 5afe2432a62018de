// Stand-in for Minecraft's AbstractContainerMenu: only what the Dorratra mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData values) {
        data.add(values);
        for (int i = 0; i < values.getCount(); i++) lastData.add(0);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, null);
        for (int i = 0; i < lastData.size(); i++) lastData.set(i, null);
        broadcastChanges();
    }

    /** Sends every slot and data value that changed since the last call to the synchronizer. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            ItemStack last = lastSlots.get(i);
            if (last == null || !ItemStack.matches(last, now)) {
                lastSlots.set(i, now.copy());
                synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        int id = 0;
        for (ContainerData values : data) {
            for (int i = 0; i < values.getCount(); i++, id++) {
                int now = values.get(i);
                Integer last = lastData.get(id);
                if (last == null || last != now) {
                    lastData.set(id, now);
                    synchronizer.sendDataChange(this, id, now);
                }
            }
        }
    }

    /** Receiving side of a slot change. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // The state id is ignored; Minecraft also records it as the menu's state.
        getSlot(slot).set(stack);
    }

    /** Receiving side of a data change. */
    public void setData(int id, int value) {
        for (ContainerData values : data) {
            if (id < values.getCount()) {
                values.set(id, value);
                return;
            }
            id -= values.getCount();
        }
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * A click on a slot: shift moves the stack through quickMoveStack; otherwise the left button (0)
     * takes, places, merges or swaps whole stacks and the right button takes half or places one.
     */
    public void clicked(int slotId, int button, boolean shift, Player player) {
        // Only plain and shift clicks exist here, with no dragging, throwing or hotbar swaps; a
        // click outside the slots is ignored, where Minecraft drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (shift) {
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty()
                    && ItemStack.isSameItem(slot.getItem(), moved); moved = quickMoveStack(player, slotId)) {
            }
            return;
        }
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (!in.isEmpty() && slot.mayPickup(player))
                carried = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (in.isEmpty() || ItemStack.isSameItemSameComponents(in, carried)) {
                int room = slot.getMaxStackSize(carried) - in.getCount();
                int n = Math.min(button == 0 ? carried.getCount() : 1, room);
                if (n > 0) {
                    if (in.isEmpty()) slot.setByPlayer(carried.split(n));
                    else { in.grow(n); carried.shrink(n); slot.setByPlayer(in); }
                }
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = in.copy();
                slot.setByPlayer(carried);
                carried = taken;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** A closed menu hands what the cursor held back to the player. */
    public void removed(Player player) {
        // Unlike Minecraft, a dead or disconnected player also gets the stack put back in the
        // inventory, and only what does not fit is dropped.
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges the stack into matching stacks of slots start..end-1, then puts the rest in the first empty slot that takes it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.getItem();
                if (pass == 0 && stack.isStackable() && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize(in) - in.getCount());
                    if (move > 0) {
                        in.grow(move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && in.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                    return true;
                }
            }
        }
        return moved;
    }
}
