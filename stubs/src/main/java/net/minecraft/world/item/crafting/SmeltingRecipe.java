// Stand-in for Minecraft's SmeltingRecipe: only what the Dorratra mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStack result;

    /**
     * Takes no group, book category, experience or cooking time, all of which Minecraft's
     * constructor requires.
     */
    public SmeltingRecipe(Ingredient input, ItemStack result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return input.test(in.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.copy();
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(List.of(input));
    }
}
