// Stand-in for Base Blueprint's BaseBuilder: only what the Dorratra mod calls.
package com.baseblueprint;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Turns a blueprint's settings and materials into the block placements still missing in the world. */
public final class BaseBuilder {
    public record Materials(Block floor, Block walls) {}

    public record Placement(BlockPos pos, Block block) {}

    public record Plan(List<Placement> toPlace) {}

    private BaseBuilder() {}

    public static BlueprintSettings settings(ItemStack stack) {
        BlueprintSettings s = stack.get(ModComponents.SETTINGS.get());
        return s != null ? s : BlueprintSettings.DEFAULT;
    }

    /** The floor block stored on the blueprint, else the block in the player's off hand; walls default to the floor. */
    public static Materials materials(Player player, ItemStack stack) {
        Block floor = stack.get(ModComponents.MATERIAL.get());
        if (floor == null && player != null && player.getItemInHand(InteractionHand.OFF_HAND).getItem() instanceof BlockItem b) floor = b.getBlock();
        Block walls = stack.get(ModComponents.WALL_MATERIAL.get());
        return new Materials(floor, walls != null ? walls : floor);
    }

    /** The wall facing the player, who stands outside the door. */
    public static Direction doorSide(BlueprintSettings settings, BlockPos origin, Player player) {
        if (player == null) return Direction.SOUTH;
        double dx = player.getX() - (origin.getX() + 0.5), dz = player.getZ() - (origin.getZ() + 0.5);
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public static Plan plan(Level level, Player player, BlueprintSettings settings, BlockPos origin, Materials materials) {
        return plan(level, player, settings, origin, materials, doorSide(settings, origin, player));
    }

    /** Floor on the origin's layer, walls on the rim above it with a two-high gap mid-wall on the door side. */
    public static Plan plan(Level level, Player player, BlueprintSettings settings, BlockPos origin, Materials materials,
            Direction door) {
        int x0 = origin.getX() - (settings.width() - 1) / 2, x1 = x0 + settings.width() - 1;
        int z0 = origin.getZ() - (settings.depth() - 1) / 2, z1 = z0 + settings.depth() - 1;
        int y = origin.getY();
        BlockPos gap = origin.offset(door.getStepX() * (door.getStepX() > 0 ? x1 - origin.getX() : origin.getX() - x0), 0,
                door.getStepZ() * (door.getStepZ() > 0 ? z1 - origin.getZ() : origin.getZ() - z0));
        List<Placement> all = new ArrayList<>();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean rim = x == x0 || x == x1 || z == z0 || z == z1;
                if (rim || settings.floor() == BlueprintSettings.Floor.FILLED)
                    all.add(new Placement(new BlockPos(x, y, z), materials.floor()));
                if (!rim) continue;
                for (int h = 1; h <= settings.walls(); h++) {
                    if (settings.door() && h <= 2 && x == gap.getX() && z == gap.getZ()) continue;
                    all.add(new Placement(new BlockPos(x, y + h, z), materials.walls()));
                }
            }
        List<Placement> toPlace = new ArrayList<>();
        for (Placement p : all) if (!level.getBlockState(p.pos()).is(p.block())) toPlace.add(p);
        return new Plan(toPlace);
    }
}
