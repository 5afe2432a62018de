// Stand-in for NeoForge's EventHooks: only what the Dorratra mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class EventHooks {
    private EventHooks() {}

    /** Posts the place event; true when a listener cancelled the placement. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction against) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(entity, snapshot, against)).isCanceled();
    }
}
