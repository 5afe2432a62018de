/*
 * Keeps a per-dimension map from block position to the owner id that claimed it, so workers can
 * steer clear of positions others hold. claim stamps an expiry of game time plus TTL; takenByOther
 * checks one position or a box around it and prunes expired entries it meets; release and clear
 * drop claims outright.
 */
package com.dorratra.job;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Which Dorratra is working on which block, per dimension. Claims are kept in
 * memory only and expire after {@link #TTL} ticks; a new claim on a position
 * replaces the old one.
 */
public final class Claims {
    /**
     * A claim made at game time 1000 stays live through tick 1200.
     */
    private static final int TTL = 200;
    /**
     * The vertical reach of a claim when checking within a radius.
     */
    private static final int TREE_HEIGHT = 24;

    private record Claim(int owner, long until) {
    }

    private static final Map<ResourceKey<Level>, Map<BlockPos, Claim>> BY_LEVEL = new HashMap<>();

    private Claims() {
    }

    private static Map<BlockPos, Claim> of(ServerLevel level) {
        // Creates the dimension's map on first use.
        return BY_LEVEL.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    public static void claim(ServerLevel level, BlockPos pos, int owner) {
        // immutable() stops a mutable position from changing the map key after insertion.
        of(level).put(pos.immutable(), new Claim(owner, level.getGameTime() + TTL));
    }

    public static void release(ServerLevel level, int owner) {
        // Removes every claim of this owner, in this dimension only.
        of(level).values().removeIf(c -> c.owner == owner);
    }

    /**
     * Whether another owner holds a live claim at {@code pos}, or, with a positive
     * radius, anywhere within that radius horizontally and {@link #TREE_HEIGHT} vertically.
     * Expired claims found on the way are removed.
     */
    public static boolean takenByOther(ServerLevel level, BlockPos pos, int owner, int radius) {
        var now = level.getGameTime();
        var claims = of(level);
        // Without a radius only the exact position counts.
        if (radius <= 0) {
            var c = claims.get(pos);
            if (c == null) return false;
            // Strictly less, so a claim is still live on its until tick.
            if (c.until < now) {
                claims.remove(pos);
                return false;
            }
            return c.owner != owner;
        }
        var it = claims.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            var c = e.getValue();
            if (c.until < now) {
                it.remove();
                continue;
            }
            if (c.owner == owner) continue;
            var p = e.getKey();
            // With radius 4, a claim 3 blocks east and 20 above counts; one 25 above does not.
            if (Math.abs(p.getX() - pos.getX()) <= radius
                    && Math.abs(p.getZ() - pos.getZ()) <= radius
                    && Math.abs(p.getY() - pos.getY()) <= TREE_HEIGHT) return true;
        }
        return false;
    }

    // Drops all claims in every dimension.
    public static void clear() {
        BY_LEVEL.clear();
    }
}
