/*
 * Implements a menu slot that reads and writes either a NeoForge item resource handler or a plain
 * Container by its slot index, never the Slot's own container. For handlers, getItem remembers the
 * stack it handed out and its count. setChanged then writes the stack back if its count changed in
 * place. set and remove go straight to the chosen backing store.
 */
package com.dorratra.menu;

import com.dorratra.data.Inv;

import javax.annotation.Nullable;

import net.minecraft.world.inventory.Slot;

/**
 * 핸들러 또는 Container를 직접 읽고 쓰는 슬롯.
 * Slot이 요구하는 Container 자리는 빈 SimpleContainer 하나로 채운다.
 *
 * 핸들러 백킹일 때 getItem이 돌려준 스택이 제자리에서 바뀌면,
 * setChanged에서 개수 차이를 확인해 최종값을 핸들러에 다시 쓴다.
 */
public class FixedSlot extends Slot {
    /**
     * Exactly one of handler and backing is non-null, fixed by which constructor ran.
     */
    @Nullable
    private final net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler handler;
    @Nullable
    private final net.minecraft.world.Container backing;

    public FixedSlot(net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler handler, int index, int x, int y) {
        // The empty SimpleContainer only fills Slot's required container; every read and write is
        // overridden to use the handler.
        super(new net.minecraft.world.SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.backing = null;
    }

    /** Container 백킹 슬롯. */
    public FixedSlot(net.minecraft.world.Container backing, int index, int x, int y) {
        super(new net.minecraft.world.SimpleContainer(0), index, x, y);
        this.handler = null;
        this.backing = backing;
    }

    /**
     * last and lastCount pair the stack from the latest handler getItem with its count at that
     * moment, for setChanged to compare.
     */
    @Nullable
    private net.minecraft.world.item.ItemStack last;
    private int lastCount;

    @Override
    public net.minecraft.world.item.ItemStack getItem() {
        int i = getContainerSlot();
        if (handler != null) {
            // 복사본이 아니라 같은 객체를 기억해 두고 돌려준다 — 제자리 변경은
            // setChanged에서 핸들러로 반영된다.
            last = Inv.get(handler, i);
            lastCount = last.getCount();
            return last;
        }
        return backing.getItem(i);
    }

    public void set(net.minecraft.world.item.ItemStack stack) {
        int i = getContainerSlot();
        if (handler != null) {
            // last is cleared so a later setChanged cannot write the older stack over the value
            // just set.
            last = null;
            handler.set(i, net.neoforged.neoforge.transfer.item.ItemResource.of(stack), stack.getCount());
        } else {
            backing.setItem(i, stack);
            backing.setChanged();
        }
    }

    public net.minecraft.world.item.ItemStack remove(int amount) {
        int i = getContainerSlot();
        if (handler != null) {
            // The stack is split and the remainder written back; a slot of 10 with amount 4
            // returns 4 and stores 6.
            net.minecraft.world.item.ItemStack s = getItem();
            net.minecraft.world.item.ItemStack out = s.split(amount);
            set(s);
            return out;
        }
        net.minecraft.world.item.ItemStack out = backing.removeItem(i, amount);
        setChanged();
        return out;
    }

    @Override
    public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
        int i = getContainerSlot();
        if (handler != null) return handler.isValid(i, net.neoforged.neoforge.transfer.item.ItemResource.of(stack));
        return backing.canPlaceItem(i, stack);
    }

    @Override
    public boolean mayPickup(net.minecraft.world.entity.player.Player player) {
        return !getItem().isEmpty();
    }

    @Override
    public int getMaxStackSize() {
        // Handler-backed slots accept up to 99, unless a subclass overrides this as DorratraMenu
        // does.
        return handler != null ? 99 : backing.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        if (handler != null) {
            // Writes back only on a count change, then drops last, so each getItem leads to at
            // most one write.
            if (last != null && last.getCount() != lastCount) {
                int i = getContainerSlot();
                handler.set(i, net.neoforged.neoforge.transfer.item.ItemResource.of(last), last.getCount());
                lastCount = last.getCount();
            }
            last = null;
        } else if (backing != null) {
            backing.setChanged();
        }
    }
}
