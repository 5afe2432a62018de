/*
 * Builds a fresh blueprint ItemStack with fixed settings and spruce-plank material data
 * components, for staging the builder icon shot.
 */
package com.dorratra.client;

import com.baseblueprint.BaseBlueprint;
import com.baseblueprint.BlueprintSettings;
import com.baseblueprint.ModComponents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Staged items for the builder icon shot. */
public final class BuilderShots {
    private BuilderShots() {
    }

    /** A blueprint set to a 7×7 square plan with a filled floor, no roof, and spruce-plank material. */
    public static ItemStack blueprint() {
        // Each call makes a new stack, so a caller can change it without affecting later calls.
        ItemStack stack = new ItemStack(BaseBlueprint.BLUEPRINT.get());
        stack.set(ModComponents.SETTINGS.get(),
                new BlueprintSettings(BlueprintSettings.Shape.SQUARE, 7, 7,
                        BlueprintSettings.Floor.FILLED, 3, true, BlueprintSettings.Roof.NONE, false,
                        BlueprintSettings.Pick.FLOOR));
        stack.set(ModComponents.MATERIAL.get(), Blocks.SPRUCE_PLANKS);
        return stack;
    }
}
