// Stand-in for NeoForge's DeferredItem: only what the Dorratra mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    DeferredItem(Identifier id) { super(id); }
}
