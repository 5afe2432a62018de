// Stand-in for Minecraft's AbstractArrow: only what the Dorratra mod calls.
package net.minecraft.world.entity.projectile.arrow;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A shot arrow, remembering who shot it. */
public abstract class AbstractArrow extends Entity {
    @Nullable protected Entity owner;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    @Nullable public Entity getOwner() { return owner; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * This saves nothing, unlike Minecraft's arrow, so the owner is lost on reload.
     */
    @Override protected void readAdditionalSaveData(ValueInput in) {}
    @Override protected void addAdditionalSaveData(ValueOutput out) {}
}
