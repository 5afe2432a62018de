/*
 * Shows one station's fuel slot, reached remotely, next to the player's inventory and hotbar, plus
 * the station's synced energy data. The server builds it with the station's live handler and
 * level. The client uses an empty 28-slot handler and a null level. On the server the menu stays
 * valid only while the held device still links to this station's position and dimension and the
 * station is loaded. Closing it releases the player's chunk hold in WirelessChunks.
 */
package com.dorratra.menu;

import com.dorratra.Dorratra;
import com.dorratra.block.StationBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 무선 보급장치 메뉴 — 연결된 스테이션의 연료 슬롯과 플레이어 인벤토리/핫바.
 */
public class WirelessFuelMenu extends AbstractContainerMenu {

    public static final int FUEL_X = 8;
    public static final int FUEL_Y = 22;
    public static final int INV_Y = 62;
    /**
     * Menu layout: 0 fuel, 1–27 player inventory, 28–36 hotbar; END is exclusive.
     */
    public static final int FUEL = 0;
    public static final int PLAYER = 1;
    public static final int END = 37;

    private final ContainerData data;
    private final BlockPos pos;
    /**
     * A null stationLevel marks the client copy; stillValid and removed use it to skip server-only
     * checks.
     */
    @Nullable
    private final net.minecraft.server.level.ServerLevel stationLevel; // 클라면 null

    public WirelessFuelMenu(int id, Inventory inv, net.minecraft.server.level.ServerLevel level, StationBlockEntity station) {
        // The server passes the station's real item handler and data, so fuel placed here goes
        // straight into the station.
        this(id, inv, station.items(), station.data(), station.getBlockPos(), level);
    }

    /** 클라이언트 쪽 팩토리 — 스테이션과 같은 모양의 빈 핸들러로 연료 슬롯만 보여 준다. */
    public static WirelessFuelMenu fromNetwork(int id, Inventory inv, net.minecraft.network.RegistryFriendlyByteBuf buf) {
        net.minecraft.core.BlockPos pos = buf.readBlockPos();
        return new WirelessFuelMenu(id, inv,
            new net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler(28) {
                @Override public boolean isValid(int slot, net.neoforged.neoforge.transfer.item.ItemResource r) {
                    return slot != StationBlockEntity.FUEL || StationBlockEntity.isStationFuel(r.toStack());
                }
            },
            new net.minecraft.world.inventory.SimpleContainerData(4), pos, null);
    }

    private WirelessFuelMenu(int id, Inventory inv, net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler items,
            ContainerData data, BlockPos pos, @Nullable net.minecraft.server.level.ServerLevel stationLevel) {
        super(Dorratra.WIRELESS_FUEL_MENU.get(), id);
        this.data = data;
        this.pos = pos;
        this.stationLevel = stationLevel;
        // Only handler index 27, the fuel slot, is exposed; the station's storage slots are absent
        // from this menu.
        addSlot(new FixedSlot(items, StationBlockEntity.FUEL, FUEL_X, FUEL_Y));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, FUEL_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, FUEL_X + col * 18, INV_Y + 3 * 18 + 4));
        addDataSlots(data);
    }

    public BlockPos stationPos() { return pos; }
    /**
     * Same scaling as the station menu: raw values times 200, capacity at least 1, and data value
     * 3 non-zero while charging.
     */
    public int energy() { return data.get(0) * 200; }
    public int capacity() { return Math.max(1, data.get(1) * 200); }
    public boolean charging() { return data.get(3) != 0; }

    @Override
    public boolean stillValid(Player player) {
        // 클라: 늘 유효 — 판정은 서버가 한다.
        if (stationLevel == null) return true;
        // 서버: 손에 든 보급장치가 여전히 이 스테이션에 연결돼 있고, 스테이션이 로드돼 있어야 한다.
        com.dorratra.item.WirelessStationItem.Link link = com.dorratra.item.WirelessStationItem.held(player);
        // Closes the menu if the player no longer holds a linked device, or if its link points at
        // another position or dimension.
        if (link == null || !link.pos().equals(pos) || !link.dimension().equals(stationLevel.dimension())) return false;
        // isLoaded is checked before the block state so an unloaded chunk ends the menu without
        // being read.
        return stationLevel.isLoaded(pos) && stationLevel.getBlockState(pos).is(Dorratra.STATION.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server copy releases the chunk hold that keeps the station loaded while the
        // menu is open.
        if (stationLevel != null)
            WirelessChunks.release(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Fuel goes back to the player's slots, hotbar first.
        if (index == FUEL) {
            if (!moveItemStackTo(stack, PLAYER, END, true)) return ItemStack.EMPTY;
        } else {
            // Player items move only if the fuel slot accepts them; anything else stays put.
            if (!slots.get(FUEL).mayPlace(stack) || !moveItemStackTo(stack, FUEL, PLAYER, false))
                return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
