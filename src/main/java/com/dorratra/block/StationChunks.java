/*
 * Owns the ticket controller that force-loads the 3×3 chunks around each station, with each ticket
 * owned by the station's block position. A validation callback drops the tickets of positions
 * whose block is no longer a station, and set adds or removes all nine chunks at once.
 */
package com.dorratra.block;

import com.dorratra.Dorratra;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * The station's chunk force-loading ticket controller. It keeps the 3x3 chunks
 * around a station loaded while the station-loads-chunks config is on.
 *
 * The validation callback drops tickets at positions that no longer hold a station.
 */
public final class StationChunks {

    public static final TicketController CONTROLLER =
            new TicketController(Dorratra.id("station"), (level, helper) -> {
                // Checks each ticket-owning position and removes every ticket of a position that
                // no longer holds a station block.
                for (BlockPos pos : helper.getBlockTickets().keySet()) {
                    if (!level.getBlockState(pos).is(Dorratra.STATION.get())) {
                        helper.removeAllTickets(pos);
                    }
                }
            });

    private StationChunks() {}

    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    /** Force (or release) the 3x3 chunks around a station's chunk. */
    public static void set(ServerLevel level, BlockPos station, boolean load) {
        // Shifting right by 4 gives the chunk coordinate, with floor rounding for negatives: x =
        // 37 gives 2, and x = −1 gives −1.
        int cx = station.getX() >> 4;
        int cz = station.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                CONTROLLER.forceChunk(level, station, cx + dx, cz + dz, load, true);
    }
}
