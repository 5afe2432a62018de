// Stand-in for Minecraft's OwnableEntity: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable EntityReference<LivingEntity> getOwnerReference();

    Level level();

    @Nullable
    default LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        return ref == null ? null : ref.getEntity(level(), LivingEntity.class);
    }
}
