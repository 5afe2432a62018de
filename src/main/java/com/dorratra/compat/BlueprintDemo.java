/*
 * Produces a ready-made Base Blueprint item with fixed square 7 by 7 settings and a floor material
 * already set, for demonstration use.
 */
package com.dorratra.compat;

import com.baseblueprint.BaseBlueprint;
import com.baseblueprint.BlueprintSettings;
import com.baseblueprint.ModComponents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Ready-made demo blueprint items. */
public final class BlueprintDemo {

    private BlueprintDemo() {}

    /** A 7×7 square blueprint with spruce planks as floor material. */
    public static ItemStack blueprint() {
        ItemStack stack = new ItemStack(BaseBlueprint.BLUEPRINT.get());
        stack.set(ModComponents.SETTINGS.get(), new BlueprintSettings(
                BlueprintSettings.Shape.SQUARE, 7, 7,
                BlueprintSettings.Floor.FILLED,
                2, true,
                BlueprintSettings.Roof.NONE, false,
                BlueprintSettings.Pick.FLOOR));
        // No wall material is set, so ghost previews of this item use spruce planks for the walls
        // too.
        stack.set(ModComponents.MATERIAL.get(), Blocks.SPRUCE_PLANKS);
        return stack;
    }
}
