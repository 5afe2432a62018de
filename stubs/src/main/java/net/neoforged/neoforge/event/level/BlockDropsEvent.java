// Stand-in for NeoForge's BlockDropsEvent: only what the Dorratra mod calls.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;

/** Fired with the item entities a broken block is about to spawn; listeners may change the list. */
public class BlockDropsEvent extends Event {
    private final List<ItemEntity> drops;
    private final Entity breaker;

    public BlockDropsEvent(List<ItemEntity> drops, Entity breaker) {
        this.drops = drops;
        this.breaker = breaker;
    }

    public List<ItemEntity> getDrops() { return drops; }

    public Entity getBreaker() { return breaker; }
}
