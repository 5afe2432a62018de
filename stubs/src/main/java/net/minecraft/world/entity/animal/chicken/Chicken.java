// Stand-in for Minecraft's Chicken: a farm animal that eats seeds.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public Chicken(EntityType<? extends Chicken> type, Level level) { super(type, level); }

    /**
     * This accepts fewer seeds than Minecraft, whose chickens also eat melon and pumpkin seeds.
     */
    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.BEETROOT_SEEDS); }
}
