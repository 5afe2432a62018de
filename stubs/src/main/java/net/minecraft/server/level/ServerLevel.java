// Stand-in for Minecraft's ServerLevel: a level held by the server.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public RecipeManager recipeAccess() { return server.getRecipeManager(); }

    @Override
    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    /** Recorded, and handled by the client copies of the entity on each connected client's next tick. */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        super.broadcastEntityEvent(entity, event);
        int id = entity.getId();
        // Sent to every connection, not only those tracking the entity as in Minecraft.
        for (PacketDistributor.Connection c : PacketDistributor.CONNECTIONS.values()) c.queue().execute(() -> {
            Entity copy = c.player().get().level().getEntity(id);
            if (copy != null) copy.handleEntityEvent(event);
        });
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        record("particle", particle, x, y, z);
        // Returns the requested count; Minecraft returns how many players the particles were sent
        // to.
        return count;
    }

    /** The stand-in world is flat plains everywhere, so the start itself answers when plains are wanted. */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos from, int radius,
                                                            int horizontalStep, int verticalStep) {
        Holder<Biome> here = Biomes.holder(Biomes.PLAINS);
        return filter.test(here) ? new Pair<>(from, here) : null;
    }
}
