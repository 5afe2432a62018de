// Stand-in for Minecraft's PlacementInfo: only what the Dorratra mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

public record PlacementInfo(List<Ingredient> ingredients) {
}
