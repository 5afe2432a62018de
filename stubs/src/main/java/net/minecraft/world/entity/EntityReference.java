// Stand-in for Minecraft's EntityReference: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/** A saved link to an entity by UUID, resolved against a level when needed. */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;

    private EntityReference(UUID uuid) { this.uuid = uuid; }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) { return new EntityReference<>(uuid); }

    public UUID getUUID() { return uuid; }

    @Nullable
    public T getEntity(Level level, Class<T> type) {
        Entity e = level.getEntity(uuid);
        return type.isInstance(e) ? type.cast(e) : null;
    }

    @Override public boolean equals(Object o) { return o instanceof EntityReference<?> r && r.uuid.equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
}
