// Stand-in for Minecraft's ItemAttributeModifiers component: what a held item adds to its holder's attributes.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Flat additions only, which is all the stand-in's weapons carry. */
public record ItemAttributeModifiers(List<Entry> modifiers) {
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier) {}

    /** The base value of the attribute with this item's additions to it. */
    public double compute(Holder<Attribute> attribute, double base) {
        for (Entry e : modifiers) if (e.attribute() == attribute) base += e.modifier().amount();
        return base;
    }
}
