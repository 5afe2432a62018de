/*
 * Stores items, turns fuel into a bank of FE, and charges nearby bubies from it. serverTick first
 * brings the chunk-loading tickets in line with the config, then every 10 game ticks calls
 * chargeFromFuel to top up the bank and supply once for each eligible dorratra. The item handler
 * (storage slots 0–26 and fuel slot 27), fuelBuffer and the energy bank are shared by these steps.
 * Burned fuel first lands in fuelBuffer as dorratra energy units, which either become FE in the bank
 * or go straight to a dorratra. saveAdditional and loadAdditional persist all three, and the menu
 * reads progress through data.
 */
package com.dorratra.block;

import com.dorratra.Dorratra;
import com.dorratra.DorratraConfig;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.menu.StationMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * The dorratra station. It does four jobs at once:
 * <ul>
 *   <li><b>Storage</b> — 27 item slots (0–26), exposed through {@link #storageHandler()}.</li>
 *   <li><b>Fuel</b> — slot 27 holds the station's fuel items.</li>
 *   <li><b>Energy bank</b> — fuel is converted into FE (via
 *       {@link DorratraConfig#FE_PER_ENERGY}) and stored in an internal
 *       {@link EnergyHandler} that allows no extraction.</li>
 *   <li><b>Charging</b> — every dorratra nearby whose home is this station (or that has
 *       no home) is filled from the fuel buffer, then the bank, then by burning a
 *       fuel item.</li>
 * </ul>
 */
public class StationBlockEntity extends BlockEntity implements MenuProvider {

    public static final int STORAGE = 27;
    /**
     * Index of the fuel slot, which sits right after storage slots 0–26; it shares the value 27
     * with STORAGE, which is a slot count.
     */
    public static final int FUEL = 27;
    public static final int FE_CAPACITY = 200_000;
    /** Most energy granted to a dorratra per charge cycle. */
    private static final int CHARGE_PER_CYCLE = 400;

    /** A station fuel is anything with a dorratra fuel value; used for the fuel slot filter. */
    public static boolean isStationFuel(ItemStack stack) {
        return DorratraEntity.fuelValue(stack) > 0;
    }

    // 28 slots (27 storage + 1 fuel).
    private final ItemStacksResourceHandler items = new ItemStacksResourceHandler(28) {
        @Override public boolean isValid(int slot, ItemResource resource) {
            // Storage slots accept any item; the fuel slot accepts only stacks whose dorratra fuel
            // value is above zero.
            return slot != FUEL || isStationFuel(resource.toStack());
        }
        @Override protected void onContentsChanged(int slot, ItemStack previousContents) {
            // Marks the block entity dirty so that item changes are saved with the chunk.
            setChanged();
        }
    };

    /** Item view for external storage: slot 0 maps to the fuel slot and is never
     *  extractable, slots 1–27 map to the storage slots. */
    private final ResourceHandler<ItemResource> storage = new ResourceHandler<ItemResource>() {
        // External slot 0 is internal slot 27 (fuel), and external slot n ≥ 1 is internal slot n −
        // 1. For example, external slot 5 is storage slot 4, so pipes see fuel first and 28 slots
        // in total.
        private int real(int slot) { return slot == 0 ? FUEL : slot - 1; }
        @Override public int size() { return STORAGE + 1; }
        @Override public ItemResource getResource(int slot) { return items.getResource(real(slot)); }
        @Override public long getAmountAsLong(int slot) { return items.getAmountAsLong(real(slot)); }
        @Override public long getCapacityAsLong(int slot, ItemResource resource) {
            return items.getCapacityAsLong(real(slot), resource);
        }
        @Override public boolean isValid(int slot, ItemResource resource) {
            return items.isValid(real(slot), resource);
        }
        @Override public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
            return items.insert(real(slot), resource, amount, tx);
        }
        @Override public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
            // The fuel slot can be filled from outside but never emptied through this view.
            if (slot == 0) return 0;
            return items.extract(real(slot), resource, amount, tx);
        }
    };

    /** The station's own energy bank: inserts up to 4000 at a time, no extraction
     *  through the handler. */
    private final class StationEnergy extends SimpleEnergyHandler {
        /**
         * Capacity of 200,000 FE, at most 4000 inserted per operation, and an extraction limit of
         * 0.
         */
        StationEnergy() { super(FE_CAPACITY, 4000, 0); }
        @Override protected void onEnergyChanged(int previousAmount) { setChanged(); }

        /** The stored energy, read directly. */
        int stored() { return energy; }

        /** Debit [amount], never going below zero. */
        void use(int amount) { set(Math.max(0, energy - amount)); }

        /** Credit up to [amount], clamped to the bank's space; returns what was added. */
        int add(int amount) {
            // Clamped to free space: with 199,800 stored and amount 400, only 200 is added and
            // returned.
            int added = Math.min(amount, capacity - energy);
            if (added > 0) set(energy + added);
            return added;
        }
    }
    private final StationEnergy energy = new StationEnergy();

    /**
     * Dorratra energy units already taken from burned fuel items but not yet spent. chargeFromFuel
     * turns each unit into FE_PER_ENERGY FE, and supply hands each unit to a dorratra as one point of
     * energy.
     */
    private int fuelBuffer;
    /** Last-applied chunk-load state; a tick flips the tickets when the config changes. */
    private boolean chunksLoaded;
    /** 1 while the station charged a dorratra in the last cycle; synced to the menu. */
    private int charging;

    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                // The bank divided by 200 gives 0–1000, so a full 200,000 FE bank shows a full bar
                // against the fixed maximum in index 1.
                case 0 -> energy.stored() / 200;   // 0–1000 bar
                case 1 -> 1000;
                // For example, a buffer of 2,500 units shows as 25.
                case 2 -> fuelBuffer / 100;        // burn bar
                case 3 -> charging;                // charging flag
                default -> 0;
            };
        }
        // Writes from the menu are ignored, so every value is always computed from the station's
        // own state.
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return 4; }
    };

    public StationBlockEntity(BlockPos pos, BlockState state) {
        super(Dorratra.STATION_BE.get(), pos, state);
    }

    /** The internal item handler (27 storage slots + fuel slot). */
    public ItemStacksResourceHandler items() { return items; }

    /** Outward-facing items view (pipes, GUI). The fuel slot is insert-only. */
    public ResourceHandler<ItemResource> storageHandler() { return storage; }

    /** The internal energy bank. */
    public EnergyHandler energy() { return energy; }

    public ContainerData data() { return data; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StationBlockEntity be) {
        ServerLevel server = (ServerLevel) level;
        boolean wantChunks = DorratraConfig.STATION_LOADS_CHUNKS.get();
        // The tickets change only when the config differs from the last applied state.
        // chunksLoaded is not saved, so after a load it starts false, and the first tick forces
        // the chunks again if the config is on.
        if (wantChunks != be.chunksLoaded) {
            StationChunks.set(server, pos, wantChunks);
            be.chunksLoaded = wantChunks;
        }

        // Everything below, charging included, runs only on game ticks divisible by 10.
        if (level.getGameTime() % 10 != 0) return;

        be.chargeFromFuel();
        // The flag is reset every cycle, so the menu shows 1 only if some dorratra received energy in
        // this cycle.
        be.charging = 0;

        // AABB(pos) is the block's unit cube, and inflating it by 3 gives a 7×7×7 box centred on
        // the station.
        for (DorratraEntity dorratra : level.getEntitiesOfClass(DorratraEntity.class,
                new AABB(pos).inflate(3.0))) {
            // A dorratra homed at a different station is skipped; one with no home is charged by any
            // station in range.
            if (dorratra.getHome() != null && !pos.equals(dorratra.getHome())) continue;
            // For example, max 1000 with 900 held gives a need of 100, while 100 held gives
            // min(400, 900) = 400.
            int need = Math.min(CHARGE_PER_CYCLE, dorratra.getMaxEnergy() - dorratra.getEnergy());
            if (need <= 0) continue;
            int given = be.supply(need);
            if (given <= 0) continue;
            dorratra.setEnergy(dorratra.getEnergy() + given);
            be.charging = 1;
            // Sparks are shown on roughly one successful charge in three.
            if (level.getRandom().nextInt(3) == 0) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        dorratra.getX(), dorratra.getY() + 0.5, dorratra.getZ(), 3, 0.2, 0.3, 0.2, 0.05);
            }
        }
    }

    /**
     * Converts the fuel buffer, or else one item from the fuel slot, into stored FE,
     * topping up to {@link #FE_CAPACITY}.
     */
    private void chargeFromFuel() {
        int fePer = DorratraConfig.FE_PER_ENERGY.get();
        // A non-positive rate stops the bank from being filled at all.
        if (fePer <= 0) return;
        int space = FE_CAPACITY - energy.stored();
        // If the bank cannot hold even one unit's worth of FE, nothing is converted and no item is
        // burned.
        if (space < fePer) return;

        if (fuelBuffer > 0) {
            // For example, with fePer 50, space 1,000 and buffer 30, 20 units become 1,000 FE and
            // 10 units stay buffered. The method returns here, so a new item is burned only once
            // the buffer is empty.
            int units = Math.min(fuelBuffer, space / fePer);
            if (units > 0) { energy.add(units * fePer); fuelBuffer -= units; setChanged(); }
            return;
        }

        ItemStack fuel = stackIn(FUEL);
        int burn = DorratraEntity.fuelValue(fuel);
        if (burn <= 0) return;

        // Only burn an item when the bank has room for its FE (capped at 100,000);
        // otherwise the item waits in the slot.
        long feGain = (long) burn * fePer;
        // An item is burned only when the bank can take its full FE, or 100,000 FE when its yield
        // is larger. Any units that do not fit stay in fuelBuffer.
        if (space < Math.min(feGain, 100_000L)) return;

        ItemStack remainder = DorratraEntity.remainder(fuel);
        fuel.shrink(1);
        // When the last item in the stack is consumed and DorratraEntity.remainder gave a non-empty
        // stack, that stack takes the slot; otherwise the shrunk stack is written back so the
        // handler sees the change.
        setStack(FUEL, fuel.isEmpty() && !remainder.isEmpty() ? remainder : fuel);
        fuelBuffer += burn;

        // Convert straight into the energy bank.
        int units = Math.min(fuelBuffer, space / fePer);
        // Units that do not fit the bank stay in fuelBuffer and are converted in later cycles.
        if (units > 0) { energy.add(units * fePer); fuelBuffer -= units; }
        setChanged();
    }

    /** Take [need] units: burn buffer → energy bank → burn a fuel item. */
    private int supply(int need) {
        // Example: need 400 with buffer 100 takes 100 from the buffer. With fePer 50 and 5,000 FE
        // stored, 100 more come from the bank (5,000 FE used). A fuel item worth 800 is then
        // burned, 200 of it is given, and 600 stays buffered, for 400 in total.
        int given = 0;
        int fromBuffer = Math.min(need, fuelBuffer);
        fuelBuffer -= fromBuffer; given += fromBuffer;

        int fePer = DorratraConfig.FE_PER_ENERGY.get();
        if (given < need) {
            int units = fePer <= 0 ? need - given : Math.min(need - given, energy.stored() / fePer);
            if (units > 0) { energy.use(units * fePer); given += units; }
        }
        // At most one fuel item is burned per call, so a dorratra may get less than it needs when the
        // item's value is small.
        if (given < need) {
            ItemStack fuel = stackIn(FUEL);
            int burn = DorratraEntity.fuelValue(fuel);
            if (burn > 0) {
                ItemStack remainder = DorratraEntity.remainder(fuel);
                fuel.shrink(1);
                setStack(FUEL, fuel.isEmpty() && !remainder.isEmpty() ? remainder : fuel);
                fuelBuffer += burn;
                int more = Math.min(need - given, fuelBuffer);
                fuelBuffer -= more; given += more;
            }
        }
        if (given > 0) setChanged();
        return given;
    }

    // ---- Persistence ----

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Non-empty slots are written with their index into a list named Items inside a child
        // named Items, together with the slot count.
        ValueOutput sub = out.child("Items");
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = sub.list("Items", ItemStackWithSlot.CODEC);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = stackIn(i);
            if (!stack.isEmpty()) list.add(new ItemStackWithSlot(i, stack));
        }
        sub.putInt("Size", items.size());
        // The bank and the unspent buffer are saved at the top level beside the items.
        out.putInt("Energy", energy.stored());
        out.putInt("FuelBuffer", fuelBuffer);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Clear every slot first so slots missing from the saved list end up empty.
        for (int i = 0; i < items.size(); i++) items.set(i, ItemResource.EMPTY, 0);
        in.childOrEmpty("Items").listOrEmpty("Items", ItemStackWithSlot.CODEC).forEach(e -> {
            // Saved entries whose slot index falls outside the handler are skipped.
            if (e.slot() >= 0 && e.slot() < items.size()) setStack(e.slot(), e.stack());
        });
        // The loaded energy is clamped to 0..FE_CAPACITY before it is set.
        energy.set(Math.min(FE_CAPACITY, Math.max(0, in.getIntOr("Energy", 0))));
        fuelBuffer = in.getIntOr("FuelBuffer", 0);
    }

    /** Drop stored items when the station is destroyed (energy is lost with it). */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Without a level, nothing is dropped.
        if (level == null) return;
        for (int i = 0; i < items.size(); i++) {
            // Every slot, the fuel slot included, is dropped at the station's corner position.
            Containers.dropItemStack(level,
                    pos.getX(), pos.getY(), pos.getZ(), stackIn(i));
        }
    }

    // ---- MenuProvider ----

    @Override public Component getDisplayName() {
        return Component.translatable("block.dorratra.dorratra_station");
    }

    @Nullable @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu receives the same data object, so its bars follow the live station state.
        return new StationMenu(id, inv, this, data);
    }

    // ---- Slot access ----

    /** The stack in a slot of the internal handler. */
    public ItemStack stackIn(int slot) { return Inv.get(items, slot); }

    /** Replace a slot's contents with the given stack. */
    public void setStack(int slot, ItemStack stack) {
        // The resource comes from the stack and the amount from its count, so an empty stack
        // clears the slot.
        items.set(slot, ItemResource.of(stack), stack.getCount());
    }
}
