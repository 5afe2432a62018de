// Stand-in for Minecraft's Mob: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final MoveControl moveControl;
    protected final LookControl lookControl;
    protected final JumpControl jumpControl;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired, canPickUpLoot, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl(this);
        sensing = new Sensing(this);
        navigation = createNavigation(level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes().add(Attributes.FOLLOW_RANGE); }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Sensing getSensing() { return sensing; }
    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    /** How far a path may drop in one step. */
    public int getMaxFallDistance() { return 3; }

    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setCanPickUpLoot(boolean can) { canPickUpLoot = can; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }

    /**
     * Minecraft checks leads, name tags and spawn eggs before handing the click to mobInteract;
     * this stub passes every click straight through.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Strikes the target with the attack damage attribute, knocking it back by the knockback attribute. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) withHeldItem(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        if (!target.hurtServer(level, source, damage)) return false;
        // Minecraft halves the knockback strength and pushes along the attacker's facing; here the
        // full attribute value is applied along the line between the two positions.
        double push = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        if (push > 0 && target instanceof LivingEntity l)
            l.knockback(push, getX() - target.getX(), getZ() - target.getZ(), source, damage, false);
        return true;
    }

    /** Drops each equipped item that its slot's drop chance lets through (everything by default). */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Minecraft rolls an unset equipment slot at 0.085 and also drops the loot table; here an
        // unset slot always drops and only equipment falls.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < dropChances.getOrDefault(slot, 1.0F)) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void aiStep() {
        if (!noAi) super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        sensing.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }
}
