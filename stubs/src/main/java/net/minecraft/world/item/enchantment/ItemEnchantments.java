// Stand-in for Minecraft's ItemEnchantments: only what the Dorratra mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.Holder;

/** Enchantments and their levels on a stack. */
public final class ItemEnchantments {
    private final Object2IntOpenHashMap<Holder<Enchantment>> levels;

    public ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        // Hands out the live entry set; Minecraft wraps it unmodifiable, so removing through it
        // changes this object here but throws there.
        return levels.object2IntEntrySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
