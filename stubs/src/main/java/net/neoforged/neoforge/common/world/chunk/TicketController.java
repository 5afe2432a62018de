// Stand-in for NeoForge's TicketController: only what the Dorratra mod calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/**
 * Forced-chunk tickets owned by a block position or an entity id. The stand-in's levels keep every
 * chunk loaded, so a ticket only records which owner holds which chunk; on server start the
 * validation callback may drop stale owners.
 */
public class TicketController {
    private final BiConsumer<ServerLevel, TicketHelper> validator;
    private final Map<ServerLevel, Tickets<BlockPos>> blocks = new HashMap<>();
    private final Map<ServerLevel, Tickets<UUID>> entities = new HashMap<>();

    public TicketController(Identifier id, BiConsumer<ServerLevel, TicketHelper> validator) {
        this.validator = validator;
    }

    public boolean forceChunk(ServerLevel level, BlockPos owner, int x, int z, boolean add, boolean ticking) {
        return blocks.computeIfAbsent(level, l -> new Tickets<>()).force(owner.immutable(), x, z, add);
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int x, int z, boolean add, boolean ticking) {
        return entities.computeIfAbsent(level, l -> new Tickets<>()).force(owner, x, z, add);
    }

    /** Lets the validator see and drop this level's tickets. */
    public void validate(ServerLevel level) {
        Tickets<BlockPos> b = blocks.computeIfAbsent(level, l -> new Tickets<>());
        Tickets<UUID> e = entities.computeIfAbsent(level, l -> new Tickets<>());
        validator.accept(level, new TicketHelper(b, e));
    }

    static final class Tickets<O> extends HashMap<O, Set<Long>> {
        boolean force(O owner, int x, int z, boolean add) {
            long chunk = (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
            if (add) return computeIfAbsent(owner, o -> new HashSet<>()).add(chunk);
            Set<Long> held = get(owner);
            boolean removed = held != null && held.remove(chunk);
            if (held != null && held.isEmpty()) remove(owner);
            return removed;
        }
    }

    public static final class TicketHelper {
        private final Tickets<BlockPos> blocks;
        private final Tickets<UUID> entities;

        TicketHelper(Tickets<BlockPos> blocks, Tickets<UUID> entities) {
            this.blocks = blocks;
            this.entities = entities;
        }

        public Map<BlockPos, Set<Long>> getBlockTickets() { return Map.copyOf(blocks); }

        public Map<UUID, Set<Long>> getEntityTickets() { return Map.copyOf(entities); }

        public void removeAllTickets(BlockPos owner) { blocks.remove(owner); }

        public void removeAllTickets(UUID owner) { entities.remove(owner); }
    }
}
