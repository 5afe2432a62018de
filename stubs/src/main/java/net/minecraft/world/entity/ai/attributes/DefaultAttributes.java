// Stand-in for Minecraft's DefaultAttributes: the attribute set of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    private DefaultAttributes() {}

    /** Called by the loader with what EntityAttributeCreationEvent collected. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    /** The registered set, or a plain mob's for a type nobody registered. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.computeIfAbsent(type, t -> Mob.createMobAttributes().build());
    }
}
