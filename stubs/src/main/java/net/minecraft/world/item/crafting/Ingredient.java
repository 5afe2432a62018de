// Stand-in for Minecraft's Ingredient: only what the Dorratra mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A set of items; a strict one also wants the stack to carry no data beyond its item's own. */
public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    private final boolean strict;

    public Ingredient(List<Item> items, boolean strict) {
        this.items = items;
        this.strict = strict;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items), false);
    }

    public Stream<Holder<Item>> items() {
        return items.stream().map(Item::builtInRegistryHolder);
    }

    @Override
    public boolean test(ItemStack stack) {
        return items.contains(stack.getItem()) && !stack.isEmpty()
                && (!strict || ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem())));
    }
}
