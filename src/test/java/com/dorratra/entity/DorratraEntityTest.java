/*
 * A Dorratra in the world as the loader registers it: killed, it leaves its item behind; following
 * with a monster close by, it runs away from it.
 */
package com.dorratra.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorratra.Dorratra;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

class DorratraEntityTest {

    @Test
    void aKilledDorratraLeavesItsItemBehind() throws Exception {
        MinecraftServer server = server();
        DorratraEntity dorratra = spawn(server.overworld(), 0);
        // 100 magic damage is enough to kill it.
        dorratra.hurtServer(server.overworld(), dorratra.damageSources().magic(), 100);
        // 60 ticks are well past the 20 ticks a dying living entity takes before it is removed.
        for (int t = 0; t < 60; t++) server.tick();

        assertTrue(dorratra.isRemoved());
        // The block position inflated by 3 gives a 7x7x7 box around where it died.
        assertEquals(1, server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(dorratra.blockPosition()).inflate(3),
                i -> i.getItem().is(Dorratra.DORRATRA_ITEM.get())).size(), "its item lies on the ground");
    }

    @Test
    void aFollowingDorratraRunsFromAZombie() throws Exception {
        MinecraftServer server = server();
        ServerLevel level = server.overworld();
        DorratraEntity dorratra = spawn(level, 0);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        // The zombie stands 2 blocks east of the Dorratra at 0.5, so before is about 2 and the
        // flight must end more than about 4 blocks away.
        zombie.snapTo(2.5, 64, 0.5, 0, 0);
        level.addFreshEntity(zombie);
        double before = dorratra.distanceTo(zombie);
        for (int t = 0; t < 40; t++) server.tick();

        // Fleeing does not change its mode: it is still FOLLOW.
        assertEquals(Mode.FOLLOW, dorratra.getMode());
        assertTrue(dorratra.distanceTo(zombie) > before + 2, "fled from " + before + " to " + dorratra.distanceTo(zombie));
    }

    private static MinecraftServer server() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = ModLoader.startServer(true);
        // A 33x33 stone floor at y 63, under the y 64 spawn height.
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) server.overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        return server;
    }

    private static DorratraEntity spawn(ServerLevel level, int x) {
        DorratraEntity d = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.COMMAND);
        // Centred on its block at y 64, on top of the floor.
        d.snapTo(x + 0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(d);
        return d;
    }
}
