// Stand-in for Jade's EntityAccessor: only what the Dorratra mod calls.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

public interface EntityAccessor {
    Entity getEntity();
}
