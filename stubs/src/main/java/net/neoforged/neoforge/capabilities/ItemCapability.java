// Stand-in for NeoForge's ItemCapability: only what the Dorratra mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item lookup with providers per item; no vanilla item provides one. */
public final class ItemCapability<T, C> {
    final Map<Item, BiFunction<ItemStack, C, T>> providers = new HashMap<>();

    public T getCapability(ItemStack stack, C context) {
        BiFunction<ItemStack, C, T> provider = providers.get(stack.getItem());
        return provider == null ? null : provider.apply(stack, context);
    }
}
