// Stand-in for Minecraft's LivingEntity: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    /** A swing in progress: its animation and length in ticks. */
    public record Swing(SwingAnimation animation, int durationTicks) {}

    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected final Stack<DamageContainer> damageContainers = new Stack<>();
    public int hurtTime, deathTime;
    protected boolean dead, jumping;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    private float speed;
    @Nullable private Swing swing;
    private int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        supplier = DefaultAttributes.getSupplier(type);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH, 1.0F); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.STEP_HEIGHT);
    }

    // Attributes
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, supplier::createInstance);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance a = getAttribute(attribute);
        return a == null ? attribute.value().defaultValue() : a.getValue();
    }

    /** The attribute's value with what the main hand's item adds to it, as the game applies a held item's modifiers. */
    protected double withHeldItem(Holder<Attribute> attribute) {
        ItemAttributeModifiers held = getMainHandItem().get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        return held == null ? getAttributeValue(attribute) : held.compute(attribute, getAttributeValue(attribute));
    }

    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    @Override protected double getDefaultGravity() { return 0.08; }

    // Health
    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.max(0, Math.min(getMaxHealth(), health))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
    public boolean isBaby() { return false; }

    // Equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotOf(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotOf(hand), stack); }
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    // Swinging
    /** Starts a swing; client copies pick it up through syncFrom. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swing = new Swing(animation, Math.max(1, animation.duration()));
        swingTime = 0;
    }

    @Nullable public Swing getCurrentSwing() { return swing; }
    /** Progress of the current swing, 0 to 1, or 0 when not swinging. */
    public float getSwingAnimation(float partialTick) { return swing == null ? 0 : Math.min(1, (swingTime + partialTick) / swing.durationTicks()); }

    /** Plays the pickup of an item by this entity; the stand-in draws nothing. */
    public void take(Entity item, int count) {}

    // Damage
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage lands in full on every call here, with no armor, no effects and no
        // invulnerability window, whereas Minecraft, for ten ticks after a hit, applies only the
        // part of new damage above that hit's amount.
        if (isRemoved() || isDeadOrDying()) return false;
        damageContainers.push(new DamageContainer(source, amount));
        try {
            actuallyHurt(level, source, amount);
        } finally {
            damageContainers.pop();
        }
        hurtTime = 10;
        Entity attacker = source.getEntity();
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ(), source, amount, false);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** The client-side form: only a server level applies damage. */
    public boolean hurt(DamageSource source, float amount) { return level() instanceof ServerLevel s && hurtServer(s, source, amount); }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        float dealt = damageContainers.isEmpty() ? amount : damageContainers.peek().getNewDamage();
        if (dealt > 0) setHealth(getHealth() - dealt);
    }

    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean fromEffect) {
        // Knockback resistance is not read here; Minecraft scales strength by one minus the
        // entity's knockback resistance attribute before this check.
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel s) dropAllDeathLoot(s, source);
    }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {}

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        // Unlike Minecraft, which traces one exact ray and returns false past 128 blocks, this
        // samples points a quarter block apart and has no distance limit; for eyes 2 blocks apart
        // steps is 8, and a collision box thinner than the gaps can be missed.
        int steps = (int) Math.ceil(from.distanceTo(to) * 4);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos cell = BlockPos.containing(p.x, p.y, p.z);
            for (AABB b : level().getBlockState(cell).getCollisionShape(level(), cell).toAabbs())
                if (b.move(cell.getX(), cell.getY(), cell.getZ()).contains(p)) return false;
        }
        return true;
    }

    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (!(server instanceof LivingEntity l)) return;
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        yBodyRot = l.yBodyRot; yHeadRot = l.yHeadRot;
        hurtTime = l.hurtTime; deathTime = l.deathTime;
        swing = l.swing; swingTime = l.swingTime;
        l.equipment.forEach((slot, stack) -> equipment.put(slot, stack.copy()));
    }

    // Ticking
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        aiStep();
        if (hurtTime > 0) hurtTime--;
        if (swing != null && ++swingTime >= swing.durationTicks()) swing = null;
        if (isDeadOrDying()) tickDeath();
    }

    public void aiStep() {
        if (level().isClientSide()) return;
        if (!isDeadOrDying()) serverAiStep();
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        else if (jumping && isInWater()) setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {}

    /** Walks by the input (sideways, up, forward; length up to 1) at the current speed, with gravity and friction. */
    protected void travel(Vec3 input) {
        boolean water = isInWater();
        float friction = water ? 0.8F : onGround() ? 0.55F : 0.91F;
        double accel = onGround() || water ? speed * 0.8 * (1 - friction) : 0.02;
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 in = (input.lengthSqr() > 1 ? input.normalize() : input).scale(accel);
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add(in.x * cos - in.z * sin, in.y, in.z * cos + in.x * sin));
        }
        move(getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double gravity = water ? getGravity() / 4 : getGravity();
        setDeltaMovement(v.x * friction, (v.y - gravity) * (water ? 0.8 : 0.98), v.z * friction);
    }

    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setZza(float zza) { this.zza = zza; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) { out.putFloat("Health", getHealth()); }

    @Override
    protected void readAdditionalSaveData(ValueInput in) { setHealth(in.getFloatOr("Health", getMaxHealth())); }
}
