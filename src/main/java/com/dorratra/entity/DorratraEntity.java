/*
 * Implements an owned worker mob whose client-visible state (mode, job, face, status, energy,
 * areas, build plan, DJ track, carried item) lives in synced entity-data fields, while server-only
 * fields and the inventory, job runner, damage log and DJ components hold working state. Setters
 * that change what the job runner plans around call runner.reset so it starts over. Each server
 * aiStep runs a fixed upkeep sequence ending in face and status updates, while the client side
 * animates gestures and plays effects. Save data nests in one CompoundTag via writeDorratraData and
 * readDorratraData. Damage handling blocks player sources and, in dummy mode, logs hits and restores
 * health.
 */
package com.dorratra.entity;

import com.dorratra.DorratraConfig;
import com.dorratra.compat.Teams;
import com.dorratra.data.DorratraRegistry;
import com.dorratra.data.Inv;
import com.dorratra.data.Nbt;
import com.dorratra.entity.ai.DorratraFleeGoal;
import com.dorratra.entity.ai.DorratraSocialGoal;
import com.dorratra.entity.ai.FollowOwnerGoal;
import com.dorratra.entity.ai.RestGoal;
import com.dorratra.entity.ai.WorkGoal;
import com.dorratra.item.DorratraItem;
import com.dorratra.item.ChipType;
import com.dorratra.job.JobRunner;
import com.dorratra.menu.DorratraMenu;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

/**
 * The Dorratra: a small owned worker robot with a CRT for a face.
 *
 * Everything the client needs to draw it (mode, job, face, status, energy, areas, build plan, DJ track, carried item)
 * is synced through entity data. The full inventory lives in DorratraInventory on the server.
 */
public class DorratraEntity extends PathfinderMob implements OwnableEntity {

    // Storage layout
    public static final int STORAGE_SLOTS = 36;
    /**
     * The initial value of DATA_UNLOCKED; setUnlockedSlots can raise it. STORAGE_SLOTS is the full
     * scan bound used by updateCarriedPreview, whatever is unlocked.
     */
    public static final int BASE_STORAGE = 18;          // unlocked by default
    /**
     * Index into extra() that burnFuel reads every second; chips are counted through the
     * inventory, not through this constant.
     */
    public static final int FUEL_SLOT = 0;
    public static final int CHIP_SLOTS = 4;

    // Data accessors
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER =
            define(EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    /**
     * Byte fields hold enum ordinals cast to byte and decoded with byId, so an enum with more than
     * 127 constants would wrap to negative ids.
     */
    private static final EntityDataAccessor<Byte> DATA_MODE   = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_JOB    = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_MINE_MODE    = define(EntityDataSerializers.BYTE);
    /**
     * Holds a Direction 3D data value, with -1 meaning no locked face; getTunnelDir only accepts 2
     * to 5, the horizontal values.
     */
    private static final EntityDataAccessor<Byte> DATA_TUNNEL_DIR   = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_COURIER_MODE = define(EntityDataSerializers.BYTE);
    /**
     * A bitmask; setDigFilter masks it with DigFilter.ALL, and readDorratraData defaults to ALL when
     * the tag has no entry.
     */
    private static final EntityDataAccessor<Byte> DATA_FILTER  = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FACE   = define(EntityDataSerializers.BYTE);
    /**
     * Set by startBoot and cleared by the server when bootTicks counts down to zero; clients start
     * the BOOT gesture when they first see it true.
     */
    private static final EntityDataAccessor<Boolean> DATA_BOOTING = define(EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Byte> DATA_STATUS = define(EntityDataSerializers.BYTE);
    /**
     * Number of storage slots in use, starting at BASE_STORAGE.
     */
    private static final EntityDataAccessor<Byte> DATA_UNLOCKED = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_ENERGY     = define(EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MAX_ENERGY = define(EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_AREA_MIN  = define(EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_AREA_MAX  = define(EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_CHEST = define(EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_HOME  = define(EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Packed Look as produced by Look.pack; getSavedLook unpacks it, and previewLook can override
     * it without touching this field.
     */
    private static final EntityDataAccessor<Integer> DATA_LOOK = define(EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> DATA_NEED  = define(EntityDataSerializers.ITEM_STACK);
    /**
     * Build progress packed as total in the high 16 bits and blocks left in the low 16 bits, so
     * both are limited to 0..65535.
     */
    private static final EntityDataAccessor<Integer> DATA_BUILD  = define(EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> DATA_PLAN  = define(EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PLAN_AT = define(EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Byte> DATA_PLAN_DOOR   = define(EntityDataSerializers.BYTE);
    /**
     * Dj.Track in its string encoding; an empty string is the default before the first tick.
     */
    private static final EntityDataAccessor<String> DATA_DJ   = define(EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Byte> DATA_DJ_VOLUME  = define(EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte>    DATA_RADIUS = define(EntityDataSerializers.BYTE);
    /**
     * A one-item copy of a stored stack, chosen by updateCarriedPreview for the client to draw.
     */
    private static final EntityDataAccessor<ItemStack> DATA_CARRYING = define(EntityDataSerializers.ITEM_STACK);

    /**
     * All accessors above are created through this helper in field order, and
     * SynchedEntityData.defineId numbers them per class in call order, so reordering the fields
     * changes the ids on both sides together.
     */
    private static <T> EntityDataAccessor<T> define(net.minecraft.network.syncher.EntityDataSerializer<T> type) {
        return SynchedEntityData.defineId(DorratraEntity.class, type);
    }

    // Component
    private final DorratraInventory inventory = new DorratraInventory(this);
    /**
     * The runner and the other components receive this entity at construction, before the
     * constructor body runs, so they must not rely on synced data being defined yet.
     */
    private final JobRunner runner = new JobRunner(this);
    private final DamageLog damageLog = new DamageLog();
    private final Dj dj = new Dj(this);
    /**
     * Accumulates efficiency-scaled cost below one whole unit; spendEnergy subtracts only the
     * integer part and keeps the fraction here. It is not saved, so a fraction is lost on reload.
     */
    private double energyDebt;          // fractional energy spent but not yet taken off
    /**
     * Null or empty means the home is treated as being in whatever dimension the Dorratra is
     * currently in, both by isHomeInThisDimension and reportToTrackerNow.
     */
    @javax.annotation.Nullable private String homeDimension;

    /**
     * Server copy of the blueprint; clients only see the copy in DATA_PLAN, which is why
     * getBuildPlan, getBuildOrigin and getBuildDoor branch on side.
     */
    private ItemStack buildPlan = ItemStack.EMPTY;  // server-side blueprint
    @javax.annotation.Nullable private net.minecraft.core.BlockPos buildOrigin;
    private net.minecraft.core.Direction buildDoor = net.minecraft.core.Direction.SOUTH;

    /**
     * pickFace shows moodFace while moodTicks is above zero, and aiStep counts moodTicks down once
     * per server tick; showMood just overwrites both, so the latest mood wins.
     */
    private Face moodFace = Face.IDLE;          // server-side, until synced
    private int moodTicks;

    /** When set, shown instead of the saved look (item previews). */
    public long previewUntil;
    /**
     * When non-null, getLook returns this instead of the synced saved look.
     */
    @javax.annotation.Nullable public Look previewLook;

    // Gestures & reactions
    private final net.minecraft.world.entity.AnimationState[] gestureStates =
            new net.minecraft.world.entity.AnimationState[Gesture.values().length];
    @javax.annotation.Nullable private Gesture gesture;
    private int gestureStart;
    /**
     * Tick of the last server gesture; setStatus needs 100 ticks and fidget 200 ticks since it
     * before gesturing again, which is why the constructor starts it at -1000.
     */
    private int lastGestureTick;
    private int bootTicks;          // server: counts down to face going live
    private boolean bootSeen;       // client: has already played a BOOT gesture
    /**
     * Frames crtFrame steps through, two ticks each, after ten black ticks of the BOOT gesture;
     * CRT_OFF is the same list reversed for shutdown.
     */
    private static final int[] CRT_ON  = {0, 1, 2, 3, 4, 5, 6};
    /** Ticks into the CRT shutdown animation, or -1 when not shutting down. */
    public float shutdownTicks = -1;
    private static final int[] CRT_OFF = {6, 5, 4, 3, 2, 1, 0};

    /**
     * Caps the energy units pulled from a battery item in one burnFuel call, which runs once a
     * second.
     */
    private static final int BATTERY_RATE = 800;    // most energy drawn from a battery item per burn
    // Whether another Dorratra nearby is playing music; recomputed once a second.
    private boolean hearsMusic;
    /**
     * Static, so CPU time and tick counts from every profiled Dorratra on the server are summed
     * together.
     */
    public static long profileNanos, profileTicks;     // server tick CPU time, summed while profiled
    /**
     * Read once into a local in isCurrentlyGlowing so one check sees a single value.
     */
    @javax.annotation.Nullable public static volatile UUID highlightFor;    // client: the owner whose Bubies glow
    private static final int HIGHLIGHT_RANGE = 128;
    public boolean profiled;                    // server: accumulate tick CPU into above.

    // Pick up anything this close
    private static final double GRAB_REACH = 1.6;

    /**
     * Sets up animation states, pathing rules and the default drive; synced data is already
     * defined by the superclass constructor at this point.
     */
    public DorratraEntity(EntityType<? extends DorratraEntity> type, Level level) {
        super(type, level);
        // Java fills a new array with nulls, so each slot needs its own AnimationState before
        // gestureState or startGestureLocally can use it.
        for (int i = 0; i < gestureStates.length; i++) gestureStates[i] = new net.minecraft.world.entity.AnimationState();
        this.lastGestureTick = -1000;
        this.shutdownTicks = -1;

        // Never despawns.
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);   // items go through collect(), not equipment pickup
        this.setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0);
        // Equipment pickup is disabled and the main-hand drop chance zeroed because loot goes
        // through collect() and the whole entity drops as an item on death.
        inventory.initDefaultDrive();
        openDoors();
        steerClearOfDanger();
    }

    /**
     * Only ground navigation has these switches; with another navigation type the Dorratra keeps
     * default door handling.
     */
    private void openDoors() {
        if (getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
            nav.getNodeEvaluator().setCanPassDoors(true);
            nav.setCanFloat(true);
        }
    }

    /** Keep paths out of fire, lava and damaging blocks, and away from water and powder snow where possible. */
    private void steerClearOfDanger() {
        // A malus of -1 makes a path type impassable, so fire and lava are never pathed into;
        // positive values only add cost, so water, powder snow and damaging blocks are still used
        // when no cheaper path exists.
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 16);
        setPathfindingMalus(PathType.FIRE, -1);
        setPathfindingMalus(PathType.LAVA, -1);
        setPathfindingMalus(PathType.DAMAGING, 8);
        setPathfindingMalus(PathType.DAMAGING_IN_NEIGHBOR, 4);
        setPathfindingMalus(PathType.ON_TOP_OF_POWDER_SNOW, 8);
        setPathfindingMalus(PathType.WATER, 4);
    }

    /**
     * Step height 1 lets it walk up full blocks without jumping, and follow range 48 bounds how
     * far its navigation looks for paths.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 48)
                .add(Attributes.STEP_HEIGHT, 1)
                .add(Attributes.ATTACK_DAMAGE, 2)
                .add(Attributes.ATTACK_KNOCKBACK, 0.3D);
    }

    // Synced state
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults for a freshly spawned Dorratra; readDorratraData overwrites almost all of them on
        // load.
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_MODE, (byte) Mode.FOLLOW.ordinal());
        builder.define(DATA_JOB, (byte) JobType.NONE.ordinal());
        builder.define(DATA_MINE_MODE, (byte) MineMode.VEIN.ordinal());
        builder.define(DATA_TUNNEL_DIR, (byte) -1);
        builder.define(DATA_COURIER_MODE, (byte) CourierMode.GATHER.ordinal());
        builder.define(DATA_FILTER, (byte) DigFilter.ALL);
        builder.define(DATA_FACE, (byte) Face.IDLE.ordinal());
        builder.define(DATA_BOOTING, false);
        builder.define(DATA_STATUS, (byte) Status.IDLE.ordinal());
        builder.define(DATA_UNLOCKED, (byte) BASE_STORAGE);
        builder.define(DATA_ENERGY, 0);
        builder.define(DATA_MAX_ENERGY, 48000);
        builder.define(DATA_AREA_MIN, Optional.empty());
        builder.define(DATA_AREA_MAX, Optional.empty());
        builder.define(DATA_CHEST, Optional.empty());
        builder.define(DATA_HOME, Optional.empty());
        builder.define(DATA_LOOK, Look.DEFAULT.pack());
        builder.define(DATA_NEED, ItemStack.EMPTY);
        builder.define(DATA_BUILD, 0);
        builder.define(DATA_PLAN, ItemStack.EMPTY);
        builder.define(DATA_PLAN_AT, Optional.empty());
        builder.define(DATA_PLAN_DOOR, (byte) Direction.SOUTH.get3DDataValue());
        builder.define(DATA_DJ, "");
        builder.define(DATA_DJ_VOLUME, (byte) 70);
        builder.define(DATA_RADIUS, (byte) 8);
        builder.define(DATA_CARRYING, ItemStack.EMPTY);
    }

    // AI goals, highest priority first.
    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete for the same controls, so floating, door opening
        // and fleeing preempt resting, work and following the owner.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.OpenDoorGoal(this, true));
        goalSelector.addGoal(2, new DorratraFleeGoal(this));
        goalSelector.addGoal(3, new RestGoal(this));
        goalSelector.addGoal(4, new WorkGoal(this));
        goalSelector.addGoal(5, new FollowOwnerGoal(this));
        goalSelector.addGoal(6, new DorratraSocialGoal(this));
        goalSelector.addGoal(7, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 6));
        goalSelector.addGoal(8, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
    }

    // Ownership
    /** Reference to the owner, or null when unowned. */
    @Nullable
    public EntityReference<LivingEntity> getOwnerReference() { return entityData.get(DATA_OWNER).orElse(null); }

    /**
     * Null when no owner is stored in DATA_OWNER.
     */
    @Nullable
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNER).map(EntityReference::getUUID).orElse(null);
    }

    /**
     * A null UUID clears the owner; otherwise it is wrapped in an EntityReference for syncing.
     */
    public void setOwnerUUID(@Nullable UUID uuid) {
        entityData.set(DATA_OWNER, java.util.Optional.ofNullable(uuid).map(EntityReference::of));
    }

    /**
     * Compares the player UUID to the owner, so an unowned Dorratra is never owned by anyone.
     */
    public boolean isOwnedBy(Player player) { return player.getUUID().equals(getOwnerUUID()); }

    /** Single name setter: strips formatting and control characters and clamps to MAX_NAME; an empty name clears it. */
    public static final int MAX_NAME = 32;
    /**
     * Example: a 40-character name is cut to its first 32 characters and trimmed again, so
     * trailing spaces at the cut vanish and the result can be shorter than 32. The happy face and
     * sound only play for a non-empty name, but the registry is told either way so a cleared name
     * is reported too.
     */
    public void rename(String name) {
        var s = net.minecraft.ChatFormatting.stripFormatting(name == null ? "" : name);
        s = s == null ? "" : s.replaceAll("\\p{Cntrl}", "").trim();
        if (s.length() > MAX_NAME) s = s.substring(0, MAX_NAME).trim();
        setCustomName(s.isEmpty() ? null : net.minecraft.network.chat.Component.literal(s));
        if (!s.isEmpty()) {
            showMood(Face.HAPPY, 40);
            playSound(SoundEvents.NOTE_BLOCK_BIT.value(), 0.7F, 1.8F);
        }
        reportToTrackerNow();
    }

    /** May this player command that Dorratra? The owner, an op in creative, or (server-side) a teammate of the owner. */
    public boolean canCommand(Player player) {
        // && binds tighter than ||, so the creative check needs both creative mode and gamemaster
        // permission; the team check runs only on the server.
        return isOwnedBy(player)
                || player.isCreative() && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || !level().isClientSide() && Teams.sameTeam(getOwnerUUID(), player.getUUID());
    }


    // Mode & commands
    public Mode getMode() { return Mode.byId(entityData.get(DATA_MODE)); }

    /**
     * All three conditions must hold; a home in another dimension or an empty storage makes
     * delivery impossible.
     */
    public boolean canDeliverHome() {
        return getHome() != null && isHomeInThisDimension() && hasStoredItems();
    }

    /** One-shot deposit of the stored items at home.
     * Rejections tell the requester why on the action bar. */
    public void deliverLootHome(@javax.annotation.Nullable net.minecraft.world.entity.player.Player requester) {
        // A delivery already running silently ignores further requests; the rejections below
        // report to the requester only when one is given.
        if (runner().isDelivering()) return;
        if (!canDeliverHome()) {
            if (requester != null) requester.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("dorratra.msg.no_home_or_empty"));
            return;
        }
        var home = getHome();
        // Compares squared distance to 64 squared, so homes more than 64 blocks away are refused
        // instead of starting a long trip.
        if (home != null && blockPosition().distSqr(home) > 64.0 * 64.0) {
            if (requester != null) requester.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("dorratra.msg.home_too_far"));
            return;
        }
        runner().startOneShotDeposit();
    }

    /** Runner reports the delivery is over: happy chirp on success, error face otherwise. */
    public void finishDelivering(boolean delivered) {
        // Called by the runner when a delivery ends; the mood shows for 40 ticks.
        if (delivered) {
            showMood(Face.HAPPY, 40);
            playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.6F, 1.6F);
        } else {
            showMood(Face.ERROR, 40);
        }
    }

    /**
     * Returning early on the same mode avoids stopping navigation and resetting the runner for
     * nothing; WORK is refused while the job does not work, leaving the mode unchanged.
     */
    public void setMode(Mode mode) {
        if (mode == getMode()) return;

        // A job-less dorratra can't work.
        if (mode == Mode.WORK && !getJob().works()) return;
        entityData.set(DATA_MODE, (byte) mode.ordinal());
        getNavigation().stop();
        runner.reset();
    }

    public JobType getJob() { return JobType.byId(entityData.get(DATA_JOB)); }

    /**
     * The carried preview depends on the job, so it is refreshed here; the job is stored before
     * the possible setMode call so that call sees the new job.
     */
    public void setJob(JobType job) {
        if (job == getJob()) return;
        entityData.set(DATA_JOB, (byte) job.ordinal());
        updateCarriedPreview();
        runner.reset();
        // Switching to a job that doesn't work while working drops back to follow.
        if (!job.works() && getMode() == Mode.WORK) setMode(Mode.FOLLOW);
    }

    // Digging controls
    public MineMode getMineMode() { return MineMode.byId(entityData.get(DATA_MINE_MODE)); }

    /** Locked tunnel face; null when none is set. */
    @Nullable
    public Direction getTunnelDir() {
        // Values 2 to 5 are the horizontal faces; -1 and any vertical value read as none.
        int d = entityData.get(DATA_TUNNEL_DIR);
        return d >= 2 && d <= 5 ? Direction.from3DDataValue(d) : null;
    }

    /** Lock the tunnel face; null or a vertical face clears it. */
    public void setTunnelDir(@Nullable Direction face) {
        // Vertical faces collapse to -1, the same as null, so asking for up or down clears the
        // lock.
        byte d = face != null && face.getAxis().isHorizontal() ? (byte) face.get3DDataValue() : -1;
        if (d == entityData.get(DATA_TUNNEL_DIR)) return;    // same face re-syncs nothing
        entityData.set(DATA_TUNNEL_DIR, d);
        runner.reset();
    }

    /**
     * Unlike the other setters, this resets the runner even when the mode is unchanged.
     */
    public void setMineMode(MineMode mode) {
        entityData.set(DATA_MINE_MODE, (byte) mode.ordinal());
        runner.reset();
    }

    // Courier
    public CourierMode getCourierMode() { return CourierMode.byId(entityData.get(DATA_COURIER_MODE)); }

    /**
     * Skips the reset when nothing changes, so repeated menu clicks keep the runner state.
     */
    public void setCourierMode(CourierMode mode) {
        if (mode == getCourierMode()) return;
        entityData.set(DATA_COURIER_MODE, (byte) mode.ordinal());
        runner.reset();
    }

    /** Dig filter mask; see DigFilter. */
    public int getDigFilter() { return entityData.get(DATA_FILTER); }

    public void setDigFilter(int mask) {
        // Bits outside DigFilter.ALL are dropped before the byte cast.
        entityData.set(DATA_FILTER, (byte) (mask & DigFilter.ALL));
        runner.reset();
    }


    // Face & status
    public void setDisplayFace(Face face) { entityData.set(DATA_FACE, (byte) face.ordinal()); }
    public Face getFace() { return Face.byId(entityData.get(DATA_FACE)); }

    public Status getStatus() { return Status.byId(entityData.get(DATA_STATUS)); }

    /**
     * The new status is always stored; gestures only follow on the server for a real change and
     * once at least 100 ticks have passed since the last gesture. Example: entering a problem
     * status 60 ticks after a gesture stores the status but plays no shrug.
     */
    public void setStatus(Status status) {
        Status old = getStatus();
        entityData.set(DATA_STATUS, (byte) status.ordinal());
        if (old == status || level().isClientSide() || tickCount - lastGestureTick < 100) return;   // cooldown kills spam feedback
        // Expressive transitions: milestones dance, complaints shrug.
        if (status == Status.DONE) playGesture(Gesture.CELEBRATE);
        else if (status.problem && !old.problem) playGesture(Gesture.SHRUG);
    }

    /** Swing duration in ticks, paced per job. */
    public int getCurrentSwingDuration() {
        // Tool jobs get fixed durations in ticks; other jobs use the item component default.
        return switch (getJob()) {
            case LUMBERJACK, FARMER, RANCHER -> 12;
            case DIGGER -> 10;
            case MINER, QUARRY -> 8;
            default -> SwingAnimation.DEFAULT.duration();
        };
    }

    /** Start an attack swing with the held item's animation type, paced for the current job. */
    public void swingForAttack(net.minecraft.world.InteractionHand hand) {
        // Keeps the held item's animation type but replaces its duration with the job pace, so
        // particle timing in swingEffects matches.
        var anim = getItemInHand(hand).getAttackAnimation();
        swing(hand, new SwingAnimation(anim.type(), getCurrentSwingDuration()), false);
    }

    /** Server: broadcast a gesture to tracking clients. */
    public void playGesture(Gesture g) {
        // Stamps lastGestureTick, which feeds the cooldowns in setStatus and fidget, then sends
        // the gesture's event byte for clients to decode in handleEntityEvent.
        if (level().isClientSide()) return;
        lastGestureTick = tickCount;
        level().broadcastEntityEvent(this, g.event());
        // Some gestures also show a matching face.
        switch (g) {
            case CELEBRATE -> showMood(Face.HAPPY, g.ticks);
            case SHRUG     -> showMood(Face.ERROR, g.ticks);
            case STRETCH   -> showMood(Face.SLEEP, g.ticks);
            default -> {}
        }
    }

    /** Server: start the boot sequence; clients play the BOOT gesture once they see the flag. */
    public void startBoot() {
        // The extra ten ticks cover the delay before clients start the gesture; the flag is
        // cleared by aiStep when bootTicks hits zero.
        entityData.set(DATA_BOOTING, true);
        bootTicks = Gesture.BOOT.ticks + 10;    // + spawn delay
        lastGestureTick = tickCount;        // fidget stays out of the boot window
    }

    public boolean isBooting() { return entityData.get(DATA_BOOTING); }

    // Client: start a gesture animation, stopping any other.
    private void startGestureLocally(Gesture g) {
        // Records the start tick for crtFrame, bootEffects and the end check in aiStep.
        for (var st : gestureStates) st.stop();
        gestureStates[g.ordinal()].start(tickCount);
        gesture = g;
        gestureStart = tickCount;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event bytes that are not gestures go to the superclass so vanilla events still play.
        Gesture g = Gesture.byEvent(id);
        if (g == null) { super.handleEntityEvent(id); return; }
        startGestureLocally(g);
    }

    public net.minecraft.world.entity.AnimationState gestureState(Gesture g) { return gestureStates[g.ordinal()]; }

    /** Client: the CRT frame to paint instead of a face. >=0 animation frame, -1 black, -2 for the normal face. */
    public int crtFrame(float partialTick) {
        // Example: shutdownTicks 5 gives frame index 2 and CRT_OFF value 4; from 14 on the index
        // runs past the array and the screen is black. During boot, t 15 gives index 2 and CRT_ON
        // value 2, and from t 24 the normal face takes over.
        if (shutdownTicks >= 0) { int i = (int) (shutdownTicks / 2); return i < CRT_OFF.length ? CRT_OFF[i] : -1; }
        if (isBooting() && !bootSeen) return -1;                    // before the boot gesture starts: stay dark
        if (gesture != Gesture.BOOT) return -2;
        float t = (tickCount - gestureStart) + partialTick;
        if (t < 10) return -1;                                  // black while booting up
        int i = (int) ((t - 10) / 2);
        return i < CRT_ON.length ? CRT_ON[i] : -2;      // after the last frame: hand off to the face
    }

    /** Client: boot beeps and a burst of sparks. */
    private void bootEffects() {
        // The beeps at ticks 10, 13 and 16 line up with the CRT frames that start at tick 10, and
        // the sparks come at tick 20.
        if (gesture != Gesture.BOOT) return;
        int t = tickCount - gestureStart;
        if (t == 10 || t == 13 || t == 16) { // three rising beeps
            float pitch = t == 10 ? 0.9F : t == 13 ? 1.2F : 1.6F;
            beep(pitch);
        }
        if (t == 20) {
            for (int i = 0; i < 8; i++)
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getX() + (random.nextDouble() - 0.5) * 0.8,
                        getY() + 0.75 + random.nextDouble() * 0.3,
                        getZ() + (random.nextDouble() - 0.5) * 0.8,
                        0, 0.05, 0);
        }
    }

    /**
     * A local sound, heard only on this client and not sent over the network.
     */
    private void beep(float pitch) {
        level().playLocalSound(getX(), getY() + 0.7, getZ(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.NEUTRAL, 0.5F, pitch, false);
    }

    /** Client: falling beeps and a puff of smoke while dying. */
    @Override
    protected void tickDeath() {
        // Server side only runs the superclass death timer; the beeps fall in pitch at death ticks
        // 1, 4 and 7 and the smoke appears at tick 14.
        super.tickDeath();
        if (!level().isClientSide()) return;
        if (deathTime == 1 || deathTime == 4 || deathTime == 7) beep(deathTime == 1 ? 1.4F : deathTime == 4 ? 1.0F : 0.6F);
        if (deathTime == 14) level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 0, 0.03, 0);
    }

    /** Client: block particles on the impact frame of a lumberjack or digger swing. */
    private void swingEffects() {
        // Runs every client tick and emits only on the one tick where the swing progress, scaled
        // to its duration, rounds to the job's impact frame.
        var swing = getCurrentSwing();
        if (swing == null) return;
        JobType job = getJob();
        // Impact frame of the swing for this job; -1 means no particles.
        int at = job == JobType.LUMBERJACK ? 6 : job == JobType.DIGGER ? 7 : -1;
        // Example: a lumberjack swing lasts 12 ticks, so particles fire when progress times 12
        // rounds to 6, halfway through.
        if (at < 0 || Math.round(getSwingAnimation(1) * swing.durationTicks()) != at) return;
        Direction facing = getDirection();
        BlockPos front = blockPosition().relative(facing);
        BlockState state;
        // Tries the log at head height, then at foot level, and falls back to oak log so chopping
        // always shows bark particles.
        if (job == JobType.LUMBERJACK) {
            state = level().getBlockState(front.above());
            if (!state.is(BlockTags.LOGS)) state = level().getBlockState(front);
            if (!state.is(BlockTags.LOGS)) state = net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState();
        } else {                                                // digger: the ground in front, or underfoot
            // Digger particles use the block below the front block, else the one underfoot, and
            // none at all if both are air.
            state = level().getBlockState(front.below());
            if (state.isAir()) state = level().getBlockState(blockPosition().below());
            if (state.isAir()) return;
        }
        var particle = new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, state);
        // Particles start half a block ahead; digger particles fly back toward the Dorratra,
        // lumberjack ones slightly forward.
        double fx = getX() + facing.getStepX() * 0.5;
        double fz = getZ() + facing.getStepZ() * 0.5;
        for (int i = 0; i < 6; i++)
            level().addParticle(particle, fx, getY() + (job == JobType.DIGGER ? 0.3 : 0.6), fz,
                    facing.getStepX() * (job == JobType.DIGGER ? -0.25 : 0.1) + (random.nextDouble() - 0.5) * 0.2,
                    (job == JobType.DIGGER ? 0.35 : 0.15) + random.nextDouble() * 0.1,
                    facing.getStepZ() * (job == JobType.DIGGER ? -0.25 : 0.1) + (random.nextDouble() - 0.5) * 0.2);
    }

    // Energy
    public int getUnlockedSlots() { return entityData.get(DATA_UNLOCKED); }

    public int getEnergy() { return entityData.get(DATA_ENERGY); }

    public int getMaxEnergy() { return entityData.get(DATA_MAX_ENERGY); }

    /**
     * Clamps to 0 and the current maximum, so fuel or spending can never push energy out of range.
     */
    public void setEnergy(int energy) {
        entityData.set(DATA_ENERGY, Math.max(0, Math.min(getMaxEnergy(), energy)));
    }

    public float energyFraction() {
        // Returns 0 instead of dividing by zero when the maximum is zero or less.
        return getMaxEnergy() <= 0 ? 0.0F : (float) getEnergy() / getMaxEnergy();
    }

    /**
     * With energy not required by config, every Dorratra counts as powered.
     */
    public boolean hasEnergy() { return !DorratraConfig.REQUIRE_ENERGY.get() || getEnergy() > 0; }

    /** Spend energy; each efficiency chip cuts the cost, and fractions carry over to the next call. */
    public void spendEnergy(double amount) {
        // Each efficiency chip multiplies the cost by 0.6. Example: with two chips a cost of 1.0
        // becomes 0.36, so three calls build the debt to 1.08, one unit is taken off and 0.08
        // carries over.
        if (!DorratraConfig.REQUIRE_ENERGY.get()) return;
        energyDebt += amount * Math.pow(0.6, chipCount(ChipType.EFFICIENCY));
        if (energyDebt >= 1.0) {
            int whole = (int) energyDebt;
            energyDebt -= whole;
            setEnergy(getEnergy() - whole);
        }
    }

    // Areas & build plan
    @Nullable
    public WorkArea getMarkedArea() {
        // Both corners must be present; a half-set area reads as none.
        Optional<BlockPos> min = entityData.get(DATA_AREA_MIN);
        Optional<BlockPos> max = entityData.get(DATA_AREA_MAX);
        return min.isPresent() && max.isPresent() ? new WorkArea(min.get(), max.get()) : null;
    }

    /**
     * A new area also clears any locked tunnel face, then the runner replans.
     */
    public void setArea(@Nullable WorkArea area) {
        entityData.set(DATA_AREA_MIN, area == null ? Optional.empty() : Optional.of(area.min()));
        entityData.set(DATA_AREA_MAX, area == null ? Optional.empty() : Optional.of(area.max()));
        entityData.set(DATA_TUNNEL_DIR, (byte) -1);
        runner.reset();
    }

    /**
     * The plan stack is kept as passed and copied only into the synced field by syncBuildPlan.
     */
    public void setBuildPlan(ItemStack plan, BlockPos origin, Direction door) {
        buildPlan = plan;
        buildOrigin = origin;
        buildDoor = door;
        syncBuildPlan();
        runner.reset();
    }

    /**
     * Sends a copy of the plan so clients never share the server stack; a null origin becomes an
     * empty optional.
     */
    private void syncBuildPlan() {
        entityData.set(DATA_PLAN, buildPlan.copy());
        entityData.set(DATA_PLAN_AT, Optional.ofNullable(buildOrigin));
        entityData.set(DATA_PLAN_DOOR, (byte) buildDoor.get3DDataValue());
    }

    // Build progress is packed as total << 16 | left.
    public void setBuildTotal(int total) {
        // Sets left equal to total. Example: 70000 clamps to 65535 in both halves.
        int t = Math.min(0xFFFF, Math.max(0, total));
        entityData.set(DATA_BUILD, t << 16 | t);
    }

    public int getBuildTotal() { return entityData.get(DATA_BUILD) >>> 16; }

    public int getBuildLeft() { return entityData.get(DATA_BUILD) & 0xFFFF; }

    /**
     * Total is raised when left exceeds it, so left never reads above total. Example: total 100
     * and left 30 pack to 100 << 16 | 30; an unchanged packed value skips the set and the resync.
     */
    public void setBuildLeft(int left) {
        int l = Math.min(0xFFFF, Math.max(0, left));
        int total = Math.max(getBuildTotal(), l);
        int packed = total << 16 | l;
        if (entityData.get(DATA_BUILD) != packed) entityData.set(DATA_BUILD, packed);
    }

    // DJ
    public Dj dj() { return dj; }

    public Dj.Track getDjTrack() { return Dj.Track.decode(entityData.get(DATA_DJ)); }

    /**
     * Package-private so only code in this package, such as Dj, changes the synced track.
     */
    void setDjTrack(Dj.Track track) { entityData.set(DATA_DJ, track.encode()); }

    public int getDjVolume() { return entityData.get(DATA_DJ_VOLUME); }

    public void setDjVolume(int volume) {
        // Clamped to 0..100 before the byte cast.
        entityData.set(DATA_DJ_VOLUME, (byte) Math.max(0, Math.min(100, volume)));
    }

    // Missing material
    public ItemStack getNeed() { return entityData.get(DATA_NEED); }

    /**
     * Stores a copy only when the item or count differs, avoiding resyncs and shared stacks.
     */
    public void setNeed(ItemStack need) {
        ItemStack now = entityData.get(DATA_NEED);
        if (!ItemStack.matches(now, need)) entityData.set(DATA_NEED, need.copy());
    }

    /**
     * The item-specific message needs both NO_MATERIAL and a known need; otherwise the status key
     * is used.
     */
    public Component statusText() {
        Status status = getStatus();
        ItemStack need = getNeed();
        if (status == Status.NO_MATERIAL && !need.isEmpty())
            return Component.translatable("dorratra.status.no_material.item", need.getHoverName(), need.getCount());
        return Component.translatable(status.key());
    }

    // On the client the build plan comes from synced data.
    public ItemStack getBuildPlan() {
        return level().isClientSide() ? entityData.get(DATA_PLAN) : buildPlan;
    }

    @Nullable
    public BlockPos getBuildOrigin() {
        return level().isClientSide() ? entityData.get(DATA_PLAN_AT).orElse(null) : buildOrigin;
    }

    public Direction getBuildDoor() {
        return level().isClientSide() ? Direction.from3DDataValue(entityData.get(DATA_PLAN_DOOR)) : buildDoor;
    }

    public int count(Item item) { return inventory.count(item); }

    /** The area to work: around the build origin for builders, else the marked area, else one around chest or home. */
    @Nullable
    public WorkArea getWorkArea() {
        // Builders always work around their build origin and have no area without one; other jobs
        // prefer a marked area, then an area built around the chest or home.
        if (getJob() == JobType.BUILDER) {
            BlockPos origin = getBuildOrigin();
            return origin == null ? null : WorkArea.around(origin, 8, 1, 8);
        }
        WorkArea marked = getMarkedArea();
        if (marked != null) return marked;
        BlockPos center = getWorkCenter();
        return center == null ? null : areaAround(center, getWorkRadius(), getJob());
    }

    /**
     * The chest takes precedence over home as the centre.
     */
    @Nullable
    public BlockPos getWorkCenter() { return getChest() != null ? getChest() : getHome(); }

    /**
     * Each job gets its own fixed extents around the centre; digger and quarry use a pit in front
     * of the centre block instead.
     */
    public WorkArea areaAround(BlockPos c, int r, JobType job) {
        return switch (job) {
            case LUMBERJACK -> WorkArea.around(c, r, 3, 24);
            case DIGGER -> pitInFront(c, r, 6, 4);
            case MINER -> WorkArea.around(c, r, 24, 4);
            case QUARRY -> pitInFront(c, r, 16, 1);
            default -> WorkArea.around(c, r, 3, 5);
        };
    }

    /** A pit starting two blocks in front of the block at c (its facing, else north), 2r+1 wide and 2r long. */
    private WorkArea pitInFront(BlockPos c, int r, int down, int up) {
        // Example: c at (0,64,0) facing north, r 3: side is east, near is (-3,64,-2) and far is
        // (3,64,-7), giving a pit 7 wide and 6 long; a digger then spans y 58 to 68. Blocks with
        // no horizontal facing use north.
        BlockState chestState = level().getBlockState(c);
        Direction front = chestState.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING)
                .or(() -> chestState.getOptionalValue(BlockStateProperties.FACING)
                        .filter(d -> d.getAxis().isHorizontal()))
                .orElse(Direction.NORTH);
        Direction side = front.getClockWise();
        BlockPos near = c.relative(front, 2).relative(side, -r);
        BlockPos far = c.relative(front, 1 + 2 * r).relative(side, r);
        return WorkArea.of(near.below(down), far.above(up));
    }

    /**
     * Clamped on read, so losing a range chip shrinks the effective radius without rewriting the
     * stored value.
     */
    public int getWorkRadius() { return Math.min(entityData.get(DATA_RADIUS), maxWorkRadius()); }

    public void setWorkRadius(int r) {
        // Stored value is kept between 2 and the current maximum.
        entityData.set(DATA_RADIUS, (byte) Math.max(2, Math.min(maxWorkRadius(), r)));
        runner.reset();
    }

    /**
     * Half the usable side length, less the centre, kept within 2 to 60. Example: a side of 33
     * gives 16; one range chip doubles the side to 66 and gives 32.
     */
    public int maxWorkRadius() { return Math.max(2, Math.min(60, (maxAreaSide() - 1) / 2)); }

    /**
     * Advanced jobs are locked only when the config demands a program chip and none is installed.
     */
    public boolean jobLocked() {
        return getJob().advanced() && DorratraConfig.ADVANCED_JOBS_NEED_CHIP.get()
                && chipCount(ChipType.PROGRAM) == 0;
    }

    /** Each range chip adds another configured area size. */
    public int maxAreaSide() { return DorratraConfig.AREA_SIZE.get() * (1 + chipCount(ChipType.RANGE)); }

    // Chest & home
    @Nullable
    public BlockPos getChest() { return entityData.get(DATA_CHEST).orElse(null); }

    /**
     * Setting the chest does not reset the runner, unlike setArea.
     */
    public void setChest(@Nullable BlockPos pos) { entityData.set(DATA_CHEST, Optional.ofNullable(pos)); }

    @Nullable
    public BlockPos getHome() { return entityData.get(DATA_HOME).orElse(null); }

    /**
     * Records the current dimension so a home set here stays tied to it when the Dorratra travels.
     */
    public void setHome(@Nullable BlockPos pos) {
        entityData.set(DATA_HOME, Optional.ofNullable(pos));
        homeDimension = pos == null ? null : level().dimension().identifier().toString();
        reportToTrackerNow();
    }

    /** Home in the given dimension; null or empty means the current one. */
    public void setHome(@Nullable BlockPos pos, @Nullable String dimension) {
        // A null or empty dimension falls back to the current one, matching the single-argument
        // setter.
        entityData.set(DATA_HOME, Optional.ofNullable(pos));
        homeDimension = pos == null ? null
                : dimension != null && !dimension.isEmpty() ? dimension : level().dimension().identifier().toString();
        reportToTrackerNow();
    }

    /**
     * No home always gives false; an unknown home dimension is treated as the current one.
     */
    public boolean isHomeInThisDimension() {
        if (getHome() == null) return false;
        String current = level().dimension().identifier().toString();
        return homeDimension == null || homeDimension.isEmpty() || homeDimension.equals(current);
    }

    @Nullable
    public String getHomeDimension() { return homeDimension; }

    // Look
    public Look getLook() { return previewLook != null ? previewLook : getSavedLook(); }

    /** Show a look, job and tool for an item preview without touching the saved look. */
    public void showAsItem(Look look, JobType job, ItemStack tool) {
        // Writes the job field directly, skipping setJob, so no runner reset or mode fallback
        // happens and the saved look stays unchanged.
        previewLook = look;
        entityData.set(DATA_JOB, (byte) job.ordinal());
        setItemSlot(EquipmentSlot.MAINHAND, tool);
    }

    public Look getSavedLook() { return Look.unpack(entityData.get(DATA_LOOK)); }

    public void setLook(Look look) { entityData.set(DATA_LOOK, look.pack()); }

    void setUnlockedSlots(int unlocked) { entityData.set(DATA_UNLOCKED, (byte) unlocked); }

    // Inventory
    public SimpleContainer storage() { return inventory.storage(); }

    public int storageVersion() { return inventory.storageVersion(); }

    public SimpleContainer extra() { return inventory.extra(); }

    public SimpleContainer disc() { return inventory.disc(); }

    public SimpleContainer drive() { return inventory.drive(); }

    /**
     * Anything with the jukebox-playable component counts as a disc.
     */
    public static boolean isDisc(ItemStack stack) { return stack.has(DataComponents.JUKEBOX_PLAYABLE); }

    public DamageLog damageLog() { return damageLog; }

    public JobRunner runner() { return runner; }

    public ItemStack getTool() { return getMainHandItem(); }

    /**
     * Any main-hand change refreshes the carried preview, including loading a saved tool.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        if (slot == EquipmentSlot.MAINHAND) updateCarriedPreview();
    }

    public ItemStack getCarriedPreview() { return entityData.get(DATA_CARRYING); }

    /** Server: sync one of the first stored items to show as carried, unless the hand holds a tool on a tool job. */
    public void updateCarriedPreview() {
        // Example: a miner holding a pickaxe shows nothing, while a courier holding anything shows
        // a single copy of its first non-empty storage stack.
        if (level().isClientSide()) return;
        ItemStack show = ItemStack.EMPTY;
        JobType job = getJob();
        boolean handIsTool = !getTool().isEmpty();
        if (!handIsTool || job == JobType.COURIER || job == JobType.COLLECTOR || job == JobType.BUILDER) {
            for (int i = 0; i < STORAGE_SLOTS; i++) {
                ItemStack stack = storage().getItem(i);
                if (!stack.isEmpty()) {
                    show = stack.copyWithCount(1);
                    break;
                }
            }
        }
        // Only a different item or count is sent, avoiding resyncs every call.
        if (!ItemStack.matches(getCarriedPreview(), show)) entityData.set(DATA_CARRYING, show);
    }

    public int chipCount(ChipType type) { return inventory.chipCount(type); }

    public ItemStack insert(ItemStack stack) { return inventory.insert(stack); }

    public boolean hasFreeSlot() { return inventory.hasFreeSlot(); }

    public boolean hasStoredItems() { return inventory.hasStoredItems(); }

    public ItemStack takeOne(Predicate<ItemStack> test) { return inventory.takeOne(test); }

    // Fuel
    /** Energy from redstone dust, nine times that for a redstone block; 0 for anything else. */
    public static int fuelValue(ItemStack stack) {
        // Example: with dust worth N energy, a redstone block is worth 9N.
        int dust = DorratraConfig.REDSTONE_ENERGY.get();
        if (stack.is(Tags.Items.DUSTS_REDSTONE)) return dust;
        if (stack.is(Tags.BlockItems.STORAGE_BLOCKS_REDSTONE.item())) return dust * 9;
        return 0;
    }

    /**
     * A battery item that can give energy counts as fuel even though fuelValue returns 0 for it.
     */
    public static boolean isFuel(ItemStack stack) {
        if (fuelValue(stack) > 0) return true;
        return Inv.canGive(Inv.energy(stack));
    }

    public static ItemStack remainder(ItemStack stack) {
        ItemStackTemplate template = stack.getCraftingRemainder();
        return template == null ? ItemStack.EMPTY : template.create();
    }

    /** Charge from the fuel slot: drain a battery item, or burn one redstone item once there's room for it. */
    private void burnFuel() {
        // Battery example: energy 47500 of 48000 gives need 500; with 10 FE per unit up to 5000 FE
        // is pulled, and a 4995 return adds 499 units, the integer division dropping the rest. A
        // non-positive FE rate fills the need without draining the battery.
        if (!DorratraConfig.REQUIRE_ENERGY.get()) return;
        ItemStack fuel = extra().getItem(FUEL_SLOT);
        EnergyHandler battery = Inv.energy(fuel);
        if (Inv.canGive(battery)) {
            int need = Math.min(BATTERY_RATE, getMaxEnergy() - getEnergy());
            int fePer = DorratraConfig.FE_PER_ENERGY.get();
            if (need <= 0) return;
            if (fePer <= 0) {
                setEnergy(getEnergy() + need);
                return;
            }
            int fe = Inv.extractEnergy(battery, need * fePer, false);
            if (fe >= fePer) {
                setEnergy(getEnergy() + fe / fePer);
                extra().setChanged();
            }
            return;
        }
        int value = fuelValue(fuel);
        // Redstone burns only when the free room is at least the item value, capped at half the
        // maximum. Example: with maximum 48000 a large block value needs only 24000 free, and
        // setEnergy clamps the overflow.
        if (value > 0 && getMaxEnergy() - getEnergy() >= Math.min(value, getMaxEnergy() / 2)) {
            // The remainder is taken before shrinking, and only replaces the slot once the stack
            // is used up.
            ItemStack remainder = remainder(fuel);
            fuel.shrink(1);
            if (fuel.isEmpty() && !remainder.isEmpty()) extra().setItem(FUEL_SLOT, remainder);
            extra().setChanged();
            setEnergy(getEnergy() + value);
        }
    }

    /**
     * Later calls replace the current mood and restart its timer.
     */
    public void showMood(Face face, int ticks) {
        moodFace = face;
        moodTicks = ticks;
    }

    /** While staying, notices another Dorratra within 10 blocks playing music. */
    private void listenForMusic() {
        // Checked once a second; a Dorratra with no energy or not staying never counts as hearing
        // music.
        if (tickCount % 20 != 0) return;
        hearsMusic = getMode() == Mode.STAY && getStatus() != Status.NO_ENERGY
                && !level().getEntitiesOfClass(DorratraEntity.class, getBoundingBox().inflate(10),
                        b -> b != this && !b.getDjTrack().isNone()).isEmpty();
    }

    /** Face priority: being hit > expressive moment > music > mode/status living. */
    private Face pickFace() {
        // Order sets priority: a hurt flash beats moods, moods beat music, music beats status
        // faces. Its own DJ track shows the music face in any mode.
        if (hurtTime > 0) return Face.HURT;
        if (moodTicks > 0) return moodFace;
        if (!getDjTrack().isNone() || hearsMusic && getMode() == Mode.STAY) return Face.MUSIC;
        Status s = getStatus();
        if (s == Status.NO_ENERGY || s == Status.CHARGING || s == Status.RESTING) return Face.SLEEP;
        if (s == Status.STUCK) return Face.LOST;
        if (s.problem) return Face.ERROR;
        if (s == Status.WORKING) return Face.WORK;
        return Face.IDLE;
    }

    // Client: glow for the highlighted owner while they are within range.
    @Override
    public boolean isCurrentlyGlowing() {
        // Glow only shows on the client for the highlighted owner's Bubies while that owner is
        // within 128 blocks.
        if (level().isClientSide()) {
            UUID f = highlightFor;
            if (f != null && f.equals(getOwnerUUID())) {
                var p = level().getPlayerByUUID(f);
                if (p != null && p.distanceToSqr(this) < HIGHLIGHT_RANGE * HIGHLIGHT_RANGE) return true;
            }
        }
        return super.isCurrentlyGlowing();
    }

    @Override
    public int getTeamColor() {
        // While any highlight is set, Bubies outside a scoreboard team use a fixed colour for the
        // glow.
        return highlightFor != null && getTeam() == null ? 0xF4BF69 : super.getTeamColor();
    }
    // TICK

    @Override
    public void tick() {
        // Measures thread CPU time around the whole tick only on the server when profiled;
        // otherwise it runs the normal tick.
        if (level().isClientSide() || !profiled) { super.tick(); return; }
        var bean = java.lang.management.ManagementFactory.getThreadMXBean();
        long t0 = bean.getCurrentThreadCpuTime();
        super.tick();
        profileNanos += bean.getCurrentThreadCpuTime() - t0;
        ++profileTicks;
    }

    // Client: gesture animations and effects. Server: the Dorratra's own upkeep.
    @Override
    public void aiStep() {
        // The client branch starts the boot gesture once per boot flag, plays effects and ends the
        // gesture after its length; everything after its return is server upkeep.
        super.aiStep();
        if (level().isClientSide()) {
            if (isBooting() && !bootSeen) { bootSeen = true; startGestureLocally(Gesture.BOOT); }
            bootEffects();
            swingEffects();
            if (gesture != null && tickCount - gestureStart > gesture.ticks) {
                gestureStates[gesture.ordinal()].stop();
                gesture = null;
            }
            return;
        }
        // Counts down only while above zero, so the flag is cleared exactly once.
        if (bootTicks > 0 && --bootTicks == 0) entityData.set(DATA_BOOTING, false);
        fidget();
        // Air is refilled every tick, so drowning never gets a chance.
        setAirSupply(getMaxAirSupply());    // never drowns
        if (moodTicks > 0) --moodTicks;
        dj.tick();
        listenForMusic();
        reportToTracker();
        // The face is chosen after mood decay and the music check, and the energy ceiling then
        // follows the config value.
        entityData.set(DATA_FACE, (byte) pickFace().ordinal());

        // Keep the energy ceiling in step with the config.
        if (getMaxEnergy() != DorratraConfig.MAX_ENERGY.get()) entityData.set(DATA_MAX_ENERGY, DorratraConfig.MAX_ENERGY.get());

        // Fuel burns once a second
        if (tickCount % 20 == 0) {
            // Burns once a second; healing sits inside this block so it runs every 100 ticks, one
            // point each time.
            burnFuel();
            if (getHealth() < getMaxHealth() && tickCount % 100 == 0) heal(1.0F);  // one health point every five seconds
        }

        // Items are pulled every four ticks unless staying or dying.
        if (tickCount % 4 == 0 && getMode() != Mode.STAY && !isDeadOrDying()) vacuumItems();

        // Staying stops navigation unless a delivery is running; following shows its status unless
        // fleeing or delivering.
        if (getMode() == Mode.STAY) {
            if (!runner.isDelivering()) { getNavigation().stop(); setStatus(Status.STAYING); }
        } else if (getMode() == Mode.FOLLOW && getStatus() != Status.FLEEING && !runner.isDelivering()) {
            setStatus(Status.FOLLOWING);
        }

        // Problem statuses smoulder on their dorratra so far away players catch on.
        if (getStatus().problem && tickCount % 40 == 0 && level() instanceof ServerLevel s)
            s.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.05, getZ(), 2, 0.15, 0.05, 0.15, 0.01);
    }

    /** SERVER: now and then look around while idle and standing still. */
    private void fidget() {
        // Needs a full second boundary, 200 ticks since the last gesture and the idle face; then
        // it must be resting, not pathing and almost still, and one roll in twelve plays the
        // gesture.
        if (tickCount % 20 != 0 || tickCount - lastGestureTick < 200 || getFace() != Face.IDLE) return;
        Status s = getStatus();
        boolean rested = s == Status.IDLE || s == Status.STAYING || s == Status.FOLLOWING
                || s == Status.NOTHING_TO_DO || s == Status.DONE;
        if (!rested || getNavigation().isInProgress() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) return;
        // One chance in twelve each second.
        if (random.nextInt(12) != 0) return;
        playGesture(Gesture.LOOK_AROUND);
    }

    /** SERVER: report to the registry every 40 ticks. */
    private void reportToTracker() {
        // Every 40 ticks; other code calls reportToTrackerNow directly when something changes.
        if (tickCount % 40 != 0) return;
        reportToTrackerNow();
    }

    /** Push this Dorratra's sighting to the registry now, or forget it when it has no home. */
    public void reportToTrackerNow() {
        // Reports only when this instance is the one the level holds for its UUID. Mode and job
        // share one field: working sends the job ordinal, otherwise -1 minus the mode ordinal, so
        // a mode ordinal of 2 becomes -3 and never collides with a job.
        if (!(level() instanceof ServerLevel server) || server.getEntity(getUUID()) != this) return;
        var reg = DorratraRegistry.get(server.getServer());
        BlockPos h = getHome();
        if (h == null) { reg.forget(getUUID()); return; }
        String dim = level().dimension().identifier().toString();
        String home = homeDimension == null || homeDimension.isEmpty() ? dim : homeDimension;
        reg.sight(getUUID(), new com.dorratra.data.DorratraRegistry.Sighting(
                getName().getString(), dim, home, blockPosition().asLong(), h.asLong(),
                getMode() == Mode.WORK ? getJob().ordinal() : -1 - getMode().ordinal(),
                getStatus().ordinal(), getFace().ordinal(),
                Math.round(energyFraction() * 100), getLook().pack(), getId()));
    }

    /**
     * A magnet chip widens the horizontal box to 5 blocks; vertical reach stays half a block
     * either way.
     */
    private void vacuumItems() {
        // a magnet chip widens the pickup box
        double r = chipCount(com.dorratra.item.ChipType.MAGNET) > 0 ? 5 : 1;
        for (var item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(r, 0.5, r))) {
            if (!item.hasPickUpDelay()) collect(item);
        }
    }

    /** Whether the item is pickable, within grab reach and in line of sight. */
    public static boolean withinGrab(DorratraEntity dorratra, ItemEntity item) {
        // Example: an item 1.2 blocks away and 0.5 blocks up is within reach if visible; one 1.2
        // blocks below is out because dy must exceed -1.1.
        if (item.hasPickUpDelay()) return false;
        double dx = item.getX() - dorratra.getX(), dz = item.getZ() - dorratra.getZ(), dy = item.getY() - dorratra.getY();
        return dx * dx + dz * dz <= GRAB_REACH * GRAB_REACH
                && dy > -1.1 && dy < 1.6 && dorratra.hasLineOfSight(item);
    }

    /** Takes what fits and leaves the rest on the ground. True when anything moved. */
    public boolean collect(ItemEntity item) {
        // Dead items are skipped; insert returns the part that did not fit, and take plays the
        // pickup before the ground entity is removed or shrunk.
        if (!item.isAlive()) return false;
        ItemStack stack = item.getItem();
        int before = stack.getCount();
        ItemStack rest = insert(stack);
        int taken = before - rest.getCount();
        if (taken <= 0) return false;
        take(item, taken);
        if (rest.isEmpty()) item.discard();
        else item.setItem(rest);
        return true;
    }

    // Interaction
    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Checks run in order: permission, clipboard, blueprint, chip, pack-up, then the menu, so
        // items in hand take precedence over opening the menu.
        ItemStack held = player.getItemInHand(hand);
        // Only those allowed to command it may interact.
        if (!level().isClientSide() && !canCommand(player)) {
            player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("dorratra.message.not_yours"));
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // The client reports success once the permission check has run server-side; all actions
        // below run only on the server.
        if (level().isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        if (held.getItem() instanceof com.dorratra.item.ClipboardItem) {
            com.dorratra.item.ClipboardItem.applyTo(held, this, player);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        if (com.dorratra.compat.BlueprintCompat.isBlueprint(held) && com.dorratra.compat.BlueprintCompat.loaded()) {
            com.dorratra.compat.BlueprintCompat.handOver(this, player, held);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        if (held.getItem() instanceof com.dorratra.item.ChipItem) {
            if (inventory.installChip(held)) {
                showMood(Face.HAPPY, 40);
                playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8F, 1.6F);
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("dorratra.message.chips_full"));
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // Shift right-click with a free hand packs up into an item form
        if (player.isShiftKeyDown() && held.isEmpty()) {
            packUp(player);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // The entity id is written to the open buffer so the client menu can find this Dorratra.
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new DorratraMenu(id, inv, this), getDisplayName()),
                    buf -> buf.writeVarInt(getId()));
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** Pack into item form; dropped on the ground if the player's inventory is full. */
    public void packUp(Player player) {
        // The captured item goes to the player if it fits, otherwise it drops at the Dorratra before
        // the entity is removed.
        ItemStack item = DorratraItem.capture(this);
        if (!player.getInventory().add(item) && level() instanceof ServerLevel s)
            spawnAtLocation(s, item);
        playSound(SoundEvents.NOTE_BLOCK_BIT.value(), 0.8F, 0.7F);
        discard();
    }

    /** Death drops the Dorratra as its item form, which can't despawn or be destroyed, and tells the owner where. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // The guard keeps repeated calls from dropping more than one item; the drop never despawns
        // and cannot be destroyed.
        if (!isRemoved() && !dead && level() instanceof ServerLevel s) {
            ItemStack item = DorratraItem.capture(this);
            var drop = spawnAtLocation(s, item, 0.5F);
            if (drop != null) {
                drop.setUnlimitedLifetime();
                drop.setPermanentlyInvulnerable(true);
            }
            s.playSound(null, blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL, 0.8F, 1.6F);
            if (getOwner() instanceof Player owner)
                owner.sendSystemMessage(net.minecraft.network.chat.Component.translatable("dorratra.message.shut_down",
                        getDisplayName(), blockPosition().getX(), blockPosition().getY(), blockPosition().getZ()));
        }
        super.die(source);
    }

    /**
     * Left empty so nothing drops apart from the captured item made in die.
     */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source) {}  // everything rides the item itself

    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Only destroying removals clear the registry entries and release the runner; unloading
        // keeps them.
        if (!level().isClientSide() && reason.shouldDestroy() && level() instanceof ServerLevel sl) {
            com.dorratra.data.DorratraRegistry.get(sl.getServer()).remove(getOwnerUUID(), getUUID());
            com.dorratra.data.DorratraRegistry.get(sl.getServer()).forget(getUUID());
            runner.release();
        }
        super.remove(reason);
    }

    // Damage
    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Dummy hits skip the player filters so they reach actuallyHurt and get logged.
        if (dummyHit(source)) return super.hurtServer(level, source, amount);   // must reach actuallyHurt so the hit gets logged
        // Players, fake players and arrows shot by players can't hurt it.
        if (source.getEntity() instanceof Player || source.getDirectEntity() instanceof Player) return false;
        if (source.getEntity() instanceof net.neoforged.neoforge.common.util.FakePlayer) return false;
        if (source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.arrow.AbstractArrow a
                && a.getOwner() instanceof Player) return false;
        if (source.getEntity() instanceof net.minecraft.world.entity.projectile.arrow.AbstractArrow a
                && a.getOwner() instanceof Player) return false;
        return super.hurtServer(level, source, amount);
    }

    // TRAINING DUMMY: hits are logged as numbers and health snaps straight back.

    /** Working as a training dummy. */
    public boolean isDummy() { return getMode() == Mode.WORK && getJob() == JobType.DUMMY; }

    // A dummy logs any hit except those that bypass invulnerability.
    private boolean dummyHit(net.minecraft.world.damagesource.DamageSource s) {
        // Damage that bypasses invulnerability is excluded, so it hurts a dummy normally.
        return isDummy() && !s.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Example: health 20 and a hit landing 7 gives 7 dealt, then health is set back to 20. The
        // pending damage container value is preferred when one exists; negatives clamp to 0.
        if (!dummyHit(source)) { super.actuallyHurt(level, source, amount); return; }
        // Measure the damage that landed, then restore full health.
        float before = getHealth();
        super.actuallyHurt(level, source, amount);
        float dealt = damageContainers.isEmpty() ? before - getHealth() : damageContainers.peek().getNewDamage();
        setHealth(getMaxHealth());
        logHit(source, amount, Math.max(0, dealt));
    }

    /** Record one hit and show the attacker the damage, streak total and DPS. */
    private void logHit(net.minecraft.world.damagesource.DamageSource source, float raw, float dealt) {
        // The weapon name prefers the weapon item, then the direct entity when it differs from the
        // attacker, else empty.
        var attacker = source.getEntity();
        var weapon = source.getDirectEntity();
        var who = attacker != null ? attacker.getName().getString() : "";
        var item = source.getWeaponItem();
        var weaponName = item != null && !item.isEmpty() ? item.getHoverName().getString()
                : weapon != null && weapon != attacker ? weapon.getName().getString() : "";
        damageLog.add(new DamageLog.Hit(level().getGameTime(), who, weaponName, source.getMsgId(), dealt, raw));
        if (attacker instanceof net.minecraft.server.level.ServerPlayer sp) {
            var streak = DamageLog.streak(damageLog.hits(), level().getGameTime());
            sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    "dorratra.dummy.hit", DamageLog.format(dealt),
                    DamageLog.format(streak.total()), DamageLog.format(streak.dps())));
        }
    }

    /** A training dummy takes no knockback. */
    @Override
    public void knockback(double strength, double x, double z, net.minecraft.world.damagesource.DamageSource source, float damage, boolean fromEffect) {
        // Only dummies ignore knockback; other modes take it normally.
        if (!isDummy()) super.knockback(strength, x, z, source, damage, fromEffect);
    }

    // No fall damage.
    public boolean causeFallDamage(double fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) { return false; }
    /** Paths may drop up to 4 blocks. */
    public int getMaxFallDistance() { return 4; }
    /**
     * Never despawns with distance, which pairs with the persistence flag set in the constructor.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    public boolean canBeLeashed() { return false; }

    // Quiet while charging or resting.
    @Nullable
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return getStatus() == Status.CHARGING || getStatus() == Status.RESTING
                ? null : SoundEvents.NOTE_BLOCK_BIT.value();
    }
    /**
     * Ambient chirps play at most about every 400 ticks and are silent while charging or resting.
     */
    public int getAmbientSoundInterval() { return 400; }
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return SoundEvents.NOTE_BLOCK_BASS.value(); }
    protected float getSoundVolume() { return 0.5F; }
    /**
     * Gives a pitch between 1.4 and 2.0.
     */
    public float getVoicePitch() { return 1.4F + random.nextFloat() * 0.6F; }

    // NBT
    /** The dorratra's own data is kept in a single CompoundTag. */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // The runner's scars go into the same tag after the Dorratra data.
        super.addAdditionalSaveData(out);
        CompoundTag tag = new CompoundTag();
        writeDorratraData(tag);
        runner.saveScars(tag);
        Nbt.write(out, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // Reads the same single tag that addAdditionalSaveData wrote.
        super.readAdditionalSaveData(in);
        CompoundTag tag = Nbt.read(in);
        readDorratraData(tag);
        runner.loadScars(tag, registryAccess());
    }

    /**
     * The radius is saved as set rather than clamped, so it returns in full when range chips come
     * back.
     */
    public void writeDorratraData(CompoundTag tag) {
        UUID owner = getOwnerUUID();
        if (owner != null) tag.store("Owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        tag.putByte("Mode", (byte) getMode().ordinal());
        tag.putByte("Job", (byte) getJob().ordinal());
        tag.putByte("MineMode", (byte) getMineMode().ordinal());
        tag.putByte("TunnelDir", entityData.get(DATA_TUNNEL_DIR));
        tag.putByte("CourierMode", (byte) getCourierMode().ordinal());
        tag.putByte("DigFilter", (byte) getDigFilter());
        tag.putByte("Radius", entityData.get(DATA_RADIUS));    // as set, not the current clamp
        tag.putInt("Energy", getEnergy());
        tag.put("Look", getSavedLook().save());
        WorkArea area = getMarkedArea();
        if (area != null) tag.put("Area", area.save());
        if (getChest() != null) tag.putLong("Chest", getChest().asLong());
        if (getHome() != null) {
            tag.putLong("Home", getHome().asLong());
            if (homeDimension != null && !homeDimension.isEmpty()) tag.putString("HomeDim", homeDimension);
        }
        inventory.save(tag);
        if (!getTool().isEmpty()) tag.put("Tool", Nbt.saveStack(registryAccess(), getTool()));
        dj.save(tag);
        if (!buildPlan.isEmpty() && buildOrigin != null) {
            CompoundTag b = new CompoundTag();
            b.put("Blueprint", Nbt.saveStack(registryAccess(), buildPlan));
            b.putLong("Origin", buildOrigin.asLong());
            b.putByte("Door", (byte) buildDoor.get3DDataValue());
            b.putInt("Progress", entityData.get(DATA_BUILD));
            tag.put("Build", b);
        }
    }

    /**
     * Missing entries fall back to ordinal 0, ALL for the dig filter, and the configured home
     * radius or 8. Energy is written directly and the max energy comes from config, or 48000
     * before it loads.
     */
    public void readDorratraData(CompoundTag tag) {
        setOwnerUUID(tag.read("Owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null));
        entityData.set(DATA_MODE, tag.getByteOr("Mode", (byte) 0));
        entityData.set(DATA_JOB, tag.getByteOr("Job", (byte) 0));
        entityData.set(DATA_MINE_MODE, tag.getByteOr("MineMode", (byte) 0));
        entityData.set(DATA_COURIER_MODE, tag.getByteOr("CourierMode", (byte) 0));
        entityData.set(DATA_FILTER, tag.contains("DigFilter") ? tag.getByteOr("DigFilter", (byte) 0) : (byte) DigFilter.ALL);
        // Only when no radius was saved does the config value apply.
        entityData.set(DATA_RADIUS, tag.contains("Radius") ? tag.getByteOr("Radius", (byte) 0)
                : (byte) (DorratraConfig.SPEC.isLoaded() ? DorratraConfig.HOME_RADIUS.get() : 8)); // no saved radius: use the configured home radius
        entityData.set(DATA_ENERGY, tag.getIntOr("Energy", 0));
        setLook(tag.contains("Look") ? Look.load(tag.getCompoundOrEmpty("Look")) : Look.DEFAULT);
        entityData.set(DATA_MAX_ENERGY, DorratraConfig.SPEC.isLoaded() ? DorratraConfig.MAX_ENERGY.get() : 48000);
        WorkArea area = tag.contains("Area") ? WorkArea.load(tag.getCompoundOrEmpty("Area")) : null;
        entityData.set(DATA_AREA_MIN, area == null ? Optional.empty() : Optional.of(area.min()));
        entityData.set(DATA_AREA_MAX, area == null ? Optional.empty() : Optional.of(area.max()));
        entityData.set(DATA_TUNNEL_DIR, tag.getByteOr("TunnelDir", (byte) -1));
        setChest(tag.contains("Chest") ? BlockPos.of(tag.getLongOr("Chest", 0L)) : null);
        setHome(tag.contains("Home") ? BlockPos.of(tag.getLongOr("Home", 0L)) : null,
                tag.contains("HomeDim") ? tag.getStringOr("HomeDim", "") : null);
        inventory.load(tag);
        if (tag.contains("Tool")) setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                Nbt.parseStack(registryAccess(), tag.getCompoundOrEmpty("Tool")));
        if (tag.contains("Build")) {
            CompoundTag b = tag.getCompoundOrEmpty("Build");
            buildPlan = Nbt.parseStack(registryAccess(), b.getCompoundOrEmpty("Blueprint"));
            buildOrigin = BlockPos.of(b.getLongOr("Origin", 0L));
            buildDoor = Direction.from3DDataValue(b.getByteOr("Door", (byte) 0));
            entityData.set(DATA_BUILD, b.getIntOr("Progress", 0));
        } else { buildPlan = ItemStack.EMPTY; buildOrigin = null; }
        // After the DJ state loads the track is reset to none, and the carried preview and runner
        // are refreshed once all fields are in place.
        syncBuildPlan();
        dj.load(tag);
        setDjTrack(Dj.Track.NONE);
        updateCarriedPreview();
        runner.reset();
    }

    // World helpers for job code.
    public Vec3 workEyes() { return new Vec3(getX(), getY() + 0.6D, getZ()); }

    /** Is this block's centre within 4.5 blocks of the work eyes? */
    public boolean canReach(BlockPos pos) {
        // Measured from a point 0.6 above the feet to the block centre, against 4.5 squared.
        return workEyes().distanceToSqr(Vec3.atCenterOf(pos)) <= 4.5D * 4.5D;
    }

    /** Is the block below, at or above my feet, or directly under my collision box? */
    public boolean isUnderFeet(BlockPos pos) {
        // Covers the blocks below, at and above the feet plus the block just under the collision
        // box bottom.
        BlockPos feet = blockPosition();
        return pos.equals(feet.below()) || pos.equals(feet)
                || pos.equals(feet.above())
                || pos.equals(BlockPos.containing(getX(), getBoundingBox().minY - 0.2D, getZ()));
    }

    /** Look at the block's centre. */
    public void lookAtBlock(BlockPos pos) {
        // Aims at the block centre rather than its corner.
        getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /** Blink onto free, solid ground next to a target (portal particles + chorus sound). */
    public boolean teleportNear(BlockPos target) {
        // Searches the ring at distance 1 before distance 2, at target level before one below;
        // only cells whose larger offset equals r are tried, so r 1 gives 8 cells. A spot needs a
        // sturdy top face below and room for the bounding box.
        for (int r = 1; r <= 2; r++) for (int dy = 0; dy >= -1; dy--)
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                BlockPos p = target.offset(dx, dy, dz);
                BlockState below = level().getBlockState(p.below());
                if (!below.isFaceSturdy(level(), p.below(), net.minecraft.core.Direction.UP)) continue;
                double tx = p.getX() + 0.5, ty = p.getY(), tz = p.getZ() + 0.5;
                if (!level().noCollision(this, getBoundingBox().move(tx - getX(), ty - getY(), tz - getZ()))) continue;
                if (level() instanceof ServerLevel s)
                    s.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 0.5, getZ(), 12, 0.2, 0.3, 0.2, 0.2);
                getNavigation().stop();
                teleportTo(tx, ty, tz);
                playSound(SoundEvents.CHORUS_FRUIT_TELEPORT, 0.4F, 1.6F);
                return true;
            }
        return false;
    }

    /**
     * Shorthand for job code that reads block states from the current level.
     */
    public BlockState stateAt(BlockPos pos) { return level().getBlockState(pos); }
}
