// Stand-in for NeoForge's BlockEvent: only the place event that EventHooks.onBlockPlace posts.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
    /** An entity placed a block; cancelling vetoes the placement. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(Entity entity, BlockSnapshot snapshot, Direction against) {}
    }
}
