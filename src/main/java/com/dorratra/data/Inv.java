/*
 * Wraps NeoForge's transfer API so callers move items and energy with plain ItemStacks and ints
 * and a simulate flag. Lookups (at, energy) find a block's item handler or a stack's energy
 * handler. The move methods each open a root transaction, perform one insert or extract against
 * it, and commit only for real runs. Closing a transaction without a commit discards its changes,
 * so simulated calls leave handlers untouched while still reporting how much would move.
 */
package com.dorratra.data;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Helpers over the NeoForge transfer API for item and energy handlers. Every method
 *  opens its own root transaction and commits it only when not simulating. */
public final class Inv {

	private Inv () {}

	/** The item handler of the block at {@code pos} on {@code side}, or {@code null} if there
	 *  is none. */
	@Nullable
	public static ResourceHandler<ItemResource> at (Level level, BlockPos pos, @Nullable Direction side) {
		// side may be null, which is passed straight to the capability lookup.
		return level.getCapability(Capabilities.Item.BLOCK, pos, side);
	}

	/**
	 * Reads the slot's contents as a stack through ItemUtil without opening a transaction.
	 */
	public static ItemStack get (ResourceHandler<ItemResource> inv, int slot) {
		return ItemUtil.getStack(inv, slot);
	}

	/** Puts as much of {@code stack} into {@code inv} as fits, and gives back what didn't —
	 *  {@link ItemStack#EMPTY} when all of it went in. */
	public static ItemStack insert (ResourceHandler<ItemResource> inv, ItemStack stack, boolean simulate) {
		return ItemUtil.insertItemReturnRemaining(inv, stack, simulate, null);
	}

	/** As {@link #insert(ResourceHandler, ItemStack, boolean)}, but only into {@code slot}. */
	public static ItemStack insert (ResourceHandler<ItemResource> inv, int slot, ItemStack stack, boolean simulate) {
		return ItemUtil.insertItemReturnRemaining(inv, slot, stack, simulate, null);
	}

	/** Pulls up to {@code amount} of whatever {@code slot} holds. {@link ItemStack#EMPTY}
	 *  when the slot is empty or nothing could be taken. */
	public static ItemStack extract (ResourceHandler<ItemResource> inv, int slot, int amount, boolean simulate) {
		// The extraction targets exactly the resource now in the slot, so the returned stack
		// matches that item.
		ItemResource resource = inv.getResource(slot);
		if (resource.isEmpty() || amount <= 0) return ItemStack.EMPTY;

		// try-with-resources closes the transaction on every path; without the commit, the
		// extraction is rolled back on close.
		try (Transaction tx = Transaction.openRoot()) {
			int drawn = inv.extract(slot, resource, amount, tx);
			if (!simulate) tx.commit();
			// The stack is rebuilt from the resource, so 3 drawn from a slot of 16 gives a stack
			// of 3 of that item.
			return drawn <= 0 ? ItemStack.EMPTY : resource.toStack(drawn);
		}
	}

	/** The energy handler of {@code stack}, or {@code null} for an empty stack or one
	 *  without one. */
	@Nullable
	public static EnergyHandler energy (ItemStack stack) {
		if (stack.isEmpty()) return null;
		// The handler is reached through ItemAccess.forStack, which binds it to this stack.
		return stack.getCapability(Capabilities.Energy.ITEM, ItemAccess.forStack(stack));
	}

	/** Draws up to {@code amount} out of {@code storage}, giving back the amount actually
	 *  drawn. */
	public static int extractEnergy (EnergyHandler storage, int amount, boolean simulate) {
		// Zero or negative amounts return 0 at once, without opening a transaction.
		if (amount <= 0) return 0;
		try (Transaction tx = Transaction.openRoot()) {
			int drawn = storage.extract(amount, tx);
			if (!simulate) tx.commit();
			return drawn;
		}
	}

	/** Fills {@code storage} by up to {@code amount}, giving back what it took. */
	public static int insertEnergy (EnergyHandler storage, int amount, boolean simulate) {
		// Same guard and commit rule as extractEnergy, but for filling.
		if (amount <= 0) return 0;
		try (Transaction tx = Transaction.openRoot()) {
			int filled = storage.insert(amount, tx);
			if (!simulate) tx.commit();
			return filled;
		}
	}

	/** Whether {@code storage} exists and can give at least one unit of energy. */
	public static boolean canGive (@Nullable EnergyHandler storage) {
		// Probes with a simulated one-unit draw, so nothing is actually drained.
		return storage != null && extractEnergy(storage, 1, true) > 0;
	}
}
