/*
 * Builds the container menu for one DorratraEntity: 36 backpack slots of which only the unlocked
 * count is usable, then tool, fuel, drive, four chip and one disc slot, then the player's 36
 * inventory slots. On the server the slots write straight into the entity's storage, main hand and
 * extra containers. On the client they sit on empty containers whose contents the server syncs.
 * Shift-clicking routes items between the player inventory and the Dorratra slots in a fixed priority
 * order. broadcastChanges also pushes the dummy damage log whenever its version changes.
 */
package com.dorratra.menu;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.ChipItem;
import com.dorratra.item.ChipType;
import com.dorratra.item.DriveItem;
import com.dorratra.network.DummyLogPayload;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 티어-게이트 메뉴다. 0–35는 배낭(티어만큼 열리고 닫힘), 그 아래는 무장·연료·칩·드라이브 전용 슬롯.
 * 배낭 너비는 티어와 무관하게 9칸 고정 — 행만 늘린다.
 */
public class DorratraMenu extends AbstractContainerMenu {

    /**
     * Backpack cells are 18 pixels apart, so slot i sits at x = 128 + (i % 9) * 18 and y = 18 + (i
     * / 9) * 18; slot 35 lands at (272, 72).
     */
    public static final int GRID_X = 128;
    public static final int GRID_Y = 18;
    public static final int INV_Y = 146;
    public static final int EQUIP_Y = 102;

    /** 슬롯 인덱스 경계. */
    public static final int TOOL = 36;
    /**
     * Each constant is the first menu index of a group and the next constant is that group's
     * exclusive end. FUEL..DRIVE is one slot, CHIPS..DISC is chip slots 39–42, and PLAYER..END is
     * the player's slots 44–79.
     */
    public static final int FUEL = 37;
    public static final int DRIVE = 38;
    public static final int CHIPS = 39;
    public static final int DISC = 43;
    public static final int PLAYER = 44;
    public static final int END = 80;

    /** DISC 탭을 열었나. 클라에서 토글, 서버 뷰는 항상 참. */
    public static boolean djTabOpen;

    /** DISC 슬롯 위치. */
    public static final int DISC_X = 12;
    public static final int DISC_Y = 101;

    public static final int RIGHT = 122;
    public static final int DRIVE_X = 48;

    /**
     * Null only on the client, when the entity id from the packet did not resolve; openSlots then
     * falls back to 18 and stillValid returns false.
     */
    @Nullable
    private final DorratraEntity dorratra;
    private final Player player;

    public DorratraMenu(int id, Inventory inv, DorratraEntity dorratra) {
        // Server path: the tool slot reads and writes the entity's main hand, and dorratra.extra()
        // holds the fuel stack at index 0 and the chips at indices 1–4.
        this(id, inv, dorratra, dorratra.storage(), new ToolContainer(dorratra), dorratra.extra(), dorratra.disc(), dorratra.drive());
    }

    /** 클라이언트 쪽 팩토리. 엔티티는 id로 찾고, 슬롯은 빈 container로 채운다. */
    public static DorratraMenu fromNetwork(int id, Inventory inv, net.minecraft.network.RegistryFriendlyByteBuf buf) {
        // The entity id must be the first value in the buffer; if the client level has no
        // DorratraEntity with that id, bub is null.
        int entityId = buf.readVarInt();
        DorratraEntity bub = inv.player.level().getEntity(entityId) instanceof DorratraEntity b ? b : null;
        // 내용은 서버가 동기화한다 — 빈 SimpleContainer로 메뉴 구조만 유지.
        return new DorratraMenu(id, inv, bub,
            new net.minecraft.world.SimpleContainer(36),
            new net.minecraft.world.SimpleContainer(1),
            new net.minecraft.world.SimpleContainer(5),
            new net.minecraft.world.SimpleContainer(1),
            new net.minecraft.world.SimpleContainer(1));
    }

    private DorratraMenu(int id, Inventory inv, @Nullable DorratraEntity dorratra, Container storage, Container tool, Container chips, Container disc, Container drive) {
        super(Dorratra.DORRATRA_MENU.get(), id);
        this.dorratra = dorratra;
        this.player = inv.player;
        int px = GRID_X;

        // index is copied into a final local so each anonymous slot keeps its own position;
        // mayPlace also refuses locked cells, so items cannot be dropped into hidden slots.
        for (int i = 0; i < 36; i++) {
            final int index = i;
            addSlot(new Slot(storage, i, px + (i % 9) * 18, GRID_Y + (i / 9) * 18) {
                @Override public boolean isActive() { return index < openSlots(); }
                @Override public boolean mayPlace(ItemStack stack) { return isActive(); }
            });
        }
        // 배낭 아래에 고정 슬롯들을 한 줄로 벌려 둔다.
        addSlot(new FixedSlot(tool, 0, px, EQUIP_Y) {
            @Override public int getMaxStackSize() { return 1; }
        });
        // The fuel slot shares the chips container at index 0, which is why the chip loop below
        // starts at container index 1.
        addSlot(new FixedSlot(chips, 0, px + 24, EQUIP_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return DorratraEntity.isFuel(stack); }
        });
        addSlot(new FixedSlot(drive, 0, px + DRIVE_X, EQUIP_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DriveItem;
            }
            @Override public int getMaxStackSize() { return 1; }
        });
        for (int i = 0; i < 4; i++) {
            addSlot(new FixedSlot(chips, 1 + i, px + 72 + i * 18, EQUIP_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Only chip items go here, and storage-type chips are turned away.
                    return stack.getItem() instanceof ChipItem c && c.type() != ChipType.STORAGE;
                }
                @Override public int getMaxStackSize() { return 1; }
            });
        }
        // DISC — isActive가 djTabOpen을 읽음. 클라는 탭 상태, 서버는 늘 true.
        final boolean client = inv.player.level().isClientSide();
        // client is captured once at construction, so on the server isActive is always true
        // regardless of the static flag.
        addSlot(new FixedSlot(disc, 0, DISC_X, DISC_Y) {
            @Override public boolean mayPlace(ItemStack stack) {
                return DorratraEntity.isDisc(stack);
            }
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean isActive() { return !client || djTabOpen; }
        });
        // 플레이어 인벤토리 (3행 + 핫바).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, px + col * 18, INV_Y + row * 18));
        // The hotbar is inventory 0–8, drawn 4 pixels below the three rows: y = 146 + 54 + 4 =
        // 204.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, px + col * 18, INV_Y + 3 * 18 + 4));
    }

    @Nullable
    public DorratraEntity dorratra() {
        return dorratra;
    }

    public int openSlots() {
        // Example: an entity with 27 unlocked slots makes backpack slots 0–26 active, three full
        // rows.
        return dorratra == null ? 18 : dorratra.getUnlockedSlots();
    }

    /** 더미 피해 로그의 버전이 바뀌었을 때만 플레이어에게 로그를 보낸다. */
    private int sentLog = -1;
    /**
     * Only on the server and only for a DUMMY job; sentLog remembers the last log version sent, so
     * an unchanged log sends nothing.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (dorratra != null && dorratra.getJob() == com.dorratra.entity.JobType.DUMMY
                && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            int v = dorratra.damageLog().version();
            if (v == sentLog) return;
            sentLog = v;
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                new DummyLogPayload(dorratra.getId(), dorratra.damageLog().hits()));
        }
    }

    /**
     * Closes the menu once the entity is gone or dead, the player is 10 or more blocks away (100
     * squared), or the player loses command rights.
     */
    @Override
    public boolean stillValid(Player player) {
        // 명령권자만 창을 유지한다.
        return dorratra != null && dorratra.isAlive()
            && dorratra.distanceToSqr(player) < 100.0
            && dorratra.canCommand(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the original stack when something moved, and EMPTY to stop the
        // shift-click loop.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < PLAYER) {
            // Any Dorratra slot empties into the player's slots, searched from the end so the hotbar
            // fills first.
            if (!moveItemStackTo(stack, PLAYER, END, true)) return ItemStack.EMPTY;
        } else {
            // 전용 슬롯(드라이브·칩·디스크·연료·도구)을 먼저 채우고, 남으면 열린 배낭 칸으로.
            boolean moved = false;
            // A drive goes to the drive slot only while that slot is empty.
            if (stack.getItem() instanceof DriveItem
                    && !slots.get(DRIVE).hasItem())
                moved = moveItemStackTo(stack, DRIVE, CHIPS, false);
            // The first chip slot's filter stands in for all four, since they share the same rule.
            if (!moved && slots.get(CHIPS).mayPlace(stack))
                moved = moveItemStackTo(stack, CHIPS, DISC, false);
            if (!moved && DorratraEntity.isDisc(stack))
                moved = moveItemStackTo(stack, DISC, PLAYER, false);
            if (!moved && slots.get(FUEL).mayPlace(stack))
                moved = moveItemStackTo(stack, FUEL, DRIVE, false);
            // Damageable items take the tool slot only when it is empty; it holds one item.
            if (!moved && stack.isDamageableItem() && !slots.get(TOOL).hasItem())
                moved = moveItemStackTo(stack, TOOL, FUEL, false);
            // Fallback is the unlocked backpack range only. For example, with 18 open slots the
            // search covers 0–17; if nothing fits, nothing moves.
            if (!moved && !moveItemStackTo(stack, 0, openSlots(), false)) return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer; a partly moved one just reports
        // the change.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    /** Tool Slot backed by the main hand. */
    private record ToolContainer(DorratraEntity dorratra) implements Container {
        /**
         * Every slot index maps to the entity's main hand, so the container has size 1 and ignores
         * the slot argument.
         */
        @Override public int getContainerSize() { return 1; }
        @Override public boolean isEmpty() { return dorratra.getMainHandItem().isEmpty(); }
        @Override public ItemStack getItem(int slot) { return dorratra.getMainHandItem(); }
        @Override public ItemStack removeItem(int slot, int amount) {
            // split takes up to amount from the hand stack itself; if that empties it, the hand is
            // set to EMPTY explicitly.
            ItemStack out = dorratra.getMainHandItem().split(amount);
            if (dorratra.getMainHandItem().isEmpty())
                dorratra.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            return out;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack out = dorratra.getMainHandItem();
            dorratra.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            return out;
        }
        @Override public void setItem(int slot, ItemStack stack) {
            dorratra.setItemSlot(EquipmentSlot.MAINHAND, stack);
        }
        /**
         * Writes already go to the entity through setItemSlot, so there is nothing to flush.
         */
        @Override public void setChanged() {}
        @Override public boolean stillValid(Player player) { return dorratra.isAlive(); }
        @Override public void clearContent() { dorratra.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY); }
    }
}
