// Stand-in for Minecraft's ItemEntity: only what the Dorratra mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A stack lying in the world: it falls, ages out after five minutes, and can be picked up once its delay is over. */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private int age, pickupDelay, health = 5;
    private boolean unlimitedLifetime, invulnerable;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    /** The item with a small random toss. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_ITEM, ItemStack.EMPTY); }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }
    public int getAge() { return age; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setUnlimitedLifetime() { unlimitedLifetime = true; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        if (getItem().isEmpty()) { discard(); return; }
        if (pickupDelay > 0) pickupDelay--;
        if (level().isClientSide()) return;
        setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0));
        move(getDeltaMovement());
        // Minecraft uses the friction of the block below times 0.98 here, which is about 0.588 on
        // most blocks; this stub uses a fixed 0.55 and never merges nearby stacks.
        double f = onGround() ? 0.55 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
        if (!unlimitedLifetime && ++age >= LIFETIME) discard();
    }

    /** A player touching the item takes what fits in its inventory. */
    public void playerTouch(Player player) {
        if (hasPickUpDelay() || isRemoved()) return;
        ItemStack stack = getItem();
        int before = stack.getCount();
        player.getInventory().add(stack);
        if (stack.getCount() != before) player.take(this, before - stack.getCount());
        if (stack.isEmpty()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (invulnerable || isRemoved()) return false;
        health -= (int) Math.ceil(amount);
        if (health <= 0) discard();
        return true;
    }

    /**
     * Unlike Minecraft, health and the unlimited lifetime are not saved, so a reloaded item starts
     * again at five health and can age out.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.store("Item", ItemStack.CODEC, getItem());
        out.putInt("Age", age);
        out.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setItem(in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        age = in.getIntOr("Age", 0);
        pickupDelay = in.getIntOr("PickupDelay", 0);
    }
}
