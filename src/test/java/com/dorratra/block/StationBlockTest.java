/*
 * A station broken by a player's pickaxe drops itself, as the mod's mineable tag makes the pickaxe its tool.
 */
package com.dorratra.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorratra.Dorratra;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

class StationBlockTest {

    @Test
    void aPickaxeBreakingTheStationDropsIt() throws Exception {
        // The mod is loaded on the server dist before the server starts, so the Dorratra block and
        // item suppliers used below can be read.
        ModLoader.load(Dist.DEDICATED_SERVER);
        ServerLevel level = ModLoader.startServer(true).overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, Dorratra.STATION.get().defaultBlockState());
        // A fake player with a fresh random profile does the breaking, so the block is broken
        // through a player's game mode with the pickaxe in hand.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "Miner"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));

        player.gameMode.destroyBlock(pos);
        // Exactly one station item must lie in the 3x3x3 box around pos; the filter ignores any
        // other item entities there.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1),
                i -> i.getItem().is(Dorratra.STATION_ITEM.get())).size());
    }
}
