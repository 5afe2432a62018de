// Stand-in for NeoForge's ItemAccess: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;

/** Where an item capability reads and writes its stack. */
public interface ItemAccess {
    ItemStack stack();

    static ItemAccess forStack(ItemStack stack) { return () -> stack; }
}
