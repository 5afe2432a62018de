// Stand-in for Minecraft's ShapedRecipe: only what the Dorratra mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A pattern (row by row, empty cells as Optional.empty()) that must sit somewhere in the grid, maybe mirrored. */
public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx + width <= input.width(); dx++)
            for (int dy = 0; dy + height <= input.height(); dy++)
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) return true;
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Optional<Ingredient> want = Optional.empty();
                if (px >= 0 && py >= 0 && px < width && py < height)
                    want = pattern.get((mirrored ? width - 1 - px : px) + py * width);
                ItemStack have = input.getItem(x, y);
                if (want.isEmpty() ? !have.isEmpty() : !want.get().test(have)) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        // Lists the non-empty ingredients without their cell positions, which Minecraft's
        // PlacementInfo also keeps as slot indices.
        return new PlacementInfo(pattern.stream().flatMap(Optional::stream).filter(Objects::nonNull).toList());
    }
}
