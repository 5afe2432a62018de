/*
 * Item for one chip type, whose tooltip shows a description keyed by that type's id plus a shared
 * how-to-use line.
 */
package com.dorratra.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A single chip; its tooltip explains what it does and how to use it. */
public class ChipItem extends Item {

    private final ChipType type;

    public ChipItem(ChipType type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public ChipType type() {
        return type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The key is built from the type id, e.g. SPEED gives item.dorratra.chip_speed.desc.
        tooltip.accept(Component.translatable("item.dorratra." + type.id() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.dorratra.chip.how").withStyle(ChatFormatting.DARK_GRAY));
    }
}
