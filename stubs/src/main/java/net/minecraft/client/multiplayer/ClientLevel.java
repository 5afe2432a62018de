// Stand-in for Minecraft's ClientLevel: the client's view of a level of the integrated server.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks are read from the server's level (one JVM); entities are client copies made through their type and refreshed each tick. */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), true, server.registryAccess());
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    /** The copies tick, then follow the server: new entities get a copy, gone ones leave, the rest sync. */
    @Override
    public void tick() {
        super.tick();
        gameTime = server.getGameTime();
        dayTime = server.getDayTime();
        for (Entity e : server.getAllEntities()) {
            if (e.isRemoved()) continue;
            Entity copy = getEntity(e.getId());
            if (copy == null) {
                copy = e.getType().create(this, EntitySpawnReason.LOAD);
                if (copy == null) continue;
                copy.syncFrom(e);
                addFreshEntity(copy);
            }
            copy.syncFrom(e);
        }
        for (Entity copy : getAllEntities()) if (server.getEntity(copy.getId()) == null) copy.discard();
    }
}
