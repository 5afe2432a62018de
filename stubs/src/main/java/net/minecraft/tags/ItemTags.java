// Stand-in for Minecraft's ItemTags: only what the Dorratra mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SAPLINGS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("saplings"));

    private ItemTags() {
    }
}
