/*
 * Placing a Dorratra from its item: the placer owns it and it takes the nearest station as home;
 * a spot with no room places nothing and keeps the item.
 */
package com.dorratra.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

class DorratraItemTest {

    @Test
    void placedDorratraIsOwnedAndHomedAtTheNearestStation() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        ServerLevel level = ModLoader.startServer(true).overworld();
        BlockPos floor = new BlockPos(1000, 63, 1000);
        // A 13x13 stone floor at y 63 around 1000, 1000.
        for (int x = -6; x <= 6; x++)
            for (int z = -6; z <= 6; z++) level.setBlockAndUpdate(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState());
        // Placement goes on the block above the clicked floor, where near is 3 blocks off and far
        // 6.
        BlockPos near = floor.offset(3, 1, 0), far = floor.offset(-6, 1, 0);
        level.setBlockAndUpdate(near, Dorratra.STATION.get().defaultBlockState());
        level.setBlockAndUpdate(far, Dorratra.STATION.get().defaultBlockState());
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "Placer"));
        ItemStack stack = new ItemStack(Dorratra.DORRATRA_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);

        assertEquals(InteractionResult.CONSUME, stack.useOn(click(player, floor)));
        // The block above the clicked floor, inflated by 0.5, is a 2x2x2 box around the spot.
        DorratraEntity placed = level.getEntitiesOfClass(DorratraEntity.class, new AABB(floor.above()).inflate(0.5)).getFirst();
        assertTrue(placed.isOwnedBy(player), "the placer owns it");
        assertEquals(near, placed.getHome(), "the nearest station is its home");
        assertTrue(stack.isEmpty(), "the item is used up");

        // Clicking the top of a block with another block on it: no room, nothing placed.
        level.setBlockAndUpdate(floor.offset(0, 1, 3), Blocks.STONE.defaultBlockState());
        // Clicking the top of the lower stone targets floor.offset(0, 2, 3), which this upper
        // stone fills.
        level.setBlockAndUpdate(floor.offset(0, 2, 3), Blocks.STONE.defaultBlockState());
        ItemStack second = new ItemStack(Dorratra.DORRATRA_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, second);
        assertEquals(InteractionResult.FAIL, second.useOn(click(player, floor.offset(0, 1, 3))));
        // The FAIL result leaves the stack at its count of 1.
        assertEquals(1, second.getCount(), "a refused placement keeps the item");
    }

    /**
     * A hit on the block's top face at its centre, as a click from above would give.
     */
    private static UseOnContext click(ServerPlayer player, BlockPos pos) {
        return new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
