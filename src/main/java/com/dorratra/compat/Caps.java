/*
 * Looks up Forge item-handler and energy capabilities on block entities and item stacks. Each
 * lookup turns the LazyOptional into a plain nullable reference, so callers can null-check instead
 * of handling optionals.
 */
package com.dorratra.compat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

/**
 * Small helpers around the Forge {@code Capability<T>} + {@code LazyOptional<T>} plumbing.
 * Used to find item/energy capabilities on block entities and on item stacks.
 */
public final class Caps {
    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private Caps() {}

    /** The item-handler exposed by the block entity at {@code pos}, from {@code side}, or {@code null}. */
    @Nullable
    public static IItemHandler items(Level level, BlockPos pos, @Nullable Direction side) {
        BlockEntity be = level.m_7702_(pos);
        // A null block entity returns null at once. Otherwise resolve() turns an absent capability
        // into an empty Optional, which also becomes null. A null side is passed straight to
        // getCapability.
        return be == null ? null
                : be.getCapability(ForgeCapabilities.ITEM_HANDLER, side).resolve().orElse(null);
    }

    /** The Forge energy storage on an item stack, or {@code null}. */
    @Nullable
    public static IEnergyStorage energy(ItemStack stack) {
        // When m_41619_ reports true, the stack is never queried. Otherwise a missing ENERGY
        // capability also yields null.
        return stack.m_41619_() ? null
                : stack.getCapability(ForgeCapabilities.ENERGY).resolve().orElse(null);
    }
}
