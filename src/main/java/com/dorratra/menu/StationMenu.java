/*
 * Lays out the station's menu: 27 storage slots and one fuel slot from the station's item handler,
 * then the player's inventory, with four synced data values for energy and charging. On the client
 * an empty 28-slot handler with the same fuel rule stands in for the station's. Every 20 server
 * broadcasts it rebuilds the station's Dorratra list and sends it to the player only when it differs
 * from the last list sent. Shift-clicking moves station items to the player and player items to
 * fuel first, then storage.
 */
package com.dorratra.menu;

import com.dorratra.Dorratra;
import com.dorratra.block.StationBlockEntity;
import com.dorratra.network.StationBubiesPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** 스테이션 메뉴 — 저장 27칸과 연료 1칸, 에너지 상태는 ContainerData로 동기화. */
public class StationMenu extends AbstractContainerMenu {

    public static final int FUEL_X = 8;
    public static final int FUEL_Y = 92;
    public static final int INV_Y = 122;
    /**
     * Menu layout: 0–26 storage, 27 fuel, 28–54 player inventory, 55–63 hotbar; END is exclusive.
     */
    private static final int STORAGE = 27; // 0–26
    private static final int FUEL = 27;
    private static final int PLAYER = 28;  // 28–63
    private static final int END = 64;

    private final ContainerData data;
    private final BlockPos pos;
    private final Player player;
    /**
     * ticks counts server broadcasts for the 20-call interval; sent is the last Dorratra list
     * delivered, null until the first send.
     */
    private int ticks;
    private java.util.List<StationBubiesPayload.Entry> sent;

    public StationMenu(int id, Inventory inv, StationBlockEntity station, ContainerData data) {
        this(id, inv, station.items(), data, station.getBlockPos());
    }

    /** 클라이언트 쪽 팩토리 — 서버와 같은 크기, 같은 연료 검사를 가진 빈 핸들러로 슬롯 구성을 맞춘다. */
    public static StationMenu fromNetwork(int id, Inventory inv, net.minecraft.network.RegistryFriendlyByteBuf buf) {
        net.minecraft.core.BlockPos pos = buf.readBlockPos();
        return new StationMenu(id, inv,
            new net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler(28) {
                @Override public boolean isValid(int slot, net.neoforged.neoforge.transfer.item.ItemResource r) {
                    return slot != StationBlockEntity.FUEL || StationBlockEntity.isStationFuel(r.toStack());
                }
            },
            new net.minecraft.world.inventory.SimpleContainerData(4), pos);
    }

    private StationMenu(int id, Inventory inv, net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler items, ContainerData data, net.minecraft.core.BlockPos pos) {
        super(Dorratra.STATION_MENU.get(), id);
        this.data = data;
        this.pos = pos;
        this.player = inv.player;
        int px = 8;
        for (int i = 0; i < STORAGE; i++)
            addSlot(new net.neoforged.neoforge.transfer.item.ResourceHandlerSlot(items, items::set, i, px + (i % 9) * 18, 18 + (i / 9) * 18));
        addSlot(new FixedSlot(items, StationBlockEntity.FUEL, FUEL_X, FUEL_Y));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, px + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, px + col * 18, INV_Y + 3 * 18 + 4));
        // Registers the four data values so the menu syncs them to the client on each broadcast.
        addDataSlots(data);
    }

    /**
     * Values are stored divided by 200: a raw 35 reads as 7000. capacity never returns below 1, so
     * an energy/capacity ratio stays defined even before data arrives.
     */
    public int energy() { return data.get(0) * 200; }
    public int capacity() { return Math.max(1, data.get(1) * 200); }

    /**
     * A non-zero data value 3 means the station is charging.
     */
    public boolean charging() { return data.get(3) != 0; }

    /** 20틱마다 스테이션의 부비 목록을 만들어, 바뀌었을 때만 보낸다. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // The counter only advances on the server; the call with ticks at 0 sends, then every 20th
        // call.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp && ticks++ % 20 == 0) {
            var now = StationBubiesPayload.of(sp.level().getServer(), sp.level().dimension(), pos, sp.level().dimension());
            // sent starts null, so the first comparison fails and the first list is always sent.
            if (now.bubies().equals(sent)) return;
            sent = now.bubies();
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, now);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the block is still a station and the player is within 8
        // blocks (64 squared) of its center.
        return player.level().getBlockState(pos).is(Dorratra.STATION.get())
            && player.distanceToSqr(Vec3.atCenterOf(pos)) < 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < PLAYER) {
            // Station slots empty into the player's slots, hotbar first because the search runs
            // backward.
            if (!moveItemStackTo(stack, PLAYER, END, true)) return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // Player items try the fuel slot first, then storage 0–26; if neither takes them,
            // nothing moves.
            if (slots.get(FUEL).mayPlace(stack))
                moved = moveItemStackTo(stack, FUEL, PLAYER, false);
            if (!moved && !moveItemStackTo(stack, 0, STORAGE, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
