// Stand-in for Minecraft's Item: only what the Dorratra mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final ResourceKey<Item> id;
    final int maxStackSize;
    final int maxDamage;
    final Item craftingRemainder;
    private final String descriptionPrefix;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        // A null id is accepted here and fails only later in getDescriptionId; Minecraft's
        // constructor throws when the id was not set.
        id = properties.id;
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        craftingRemainder = properties.craftingRemainder;
        descriptionPrefix = properties.descriptionPrefix;
        components = Map.copyOf(properties.components);
    }

    /** The item a block drops as, air when it has none. */
    public static Item byBlock(Block block) {
        Item air = Items.AIR;
        return BY_BLOCK.getOrDefault(block, air);
    }

    /**
     * A new holder each call here; Minecraft's item keeps one registry holder for its whole life.
     */
    public Holder.Reference<Item> builtInRegistryHolder() {
        return new Holder.Reference<>(id, this);
    }

    public String getDescriptionId() {
        return descriptionPrefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Always PASS here; Minecraft's base item first lets consumable and equippable components
     * start their use.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    @Override
    public String toString() {
        return id == null ? "unregistered item" : id.identifier().toString();
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        int maxDamage;
        Item craftingRemainder;
        String descriptionPrefix = "item";
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        public Properties durability(int max) {
            maxDamage = max;
            maxStackSize = 1;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            descriptionPrefix = "block";
            return this;
        }

        public Properties craftRemainder(Item remainder) {
            craftingRemainder = remainder;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    public interface TooltipContext {
    }
}
