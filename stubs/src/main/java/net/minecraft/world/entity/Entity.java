// Stand-in for Minecraft's Entity: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean noPhysics;
    private EntityDimensions dimensions;
    private AABB bb;
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private boolean customNameVisible, shiftKeyDown, invisible, glowing;
    @Nullable protected PlayerTeam team;
    private final Set<String> tags = new HashSet<>();
    private int airSupply = getMaxAirSupply();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = makeBoundingBox(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(ValueInput in);
    protected abstract void addAdditionalSaveData(ValueOutput out);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * Refreshes a client copy from the server's entity: id, position (the previous one kept for
     * interpolation), rotation, motion, name and synced data. Called after the copy's own tick.
     */
    public void syncFrom(Entity server) {
        id = server.id;
        uuid = server.uuid;
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = yRot; xRotO = xRot;
        setPos(server.position);
        yRot = server.yRot; xRot = server.xRot;
        deltaMovement = server.deltaMovement;
        onGround = server.onGround;
        customName = server.customName;
        entityData.copyFrom(server.entityData);
    }

    // Position and rotation
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return new Vec3(xo, yo + getEyeHeight(), zo).lerp(getEyePosition(), partialTick); }
    public int getBlockX() { return (int) Math.floor(getX()); }
    public int getBlockZ() { return (int) Math.floor(getZ()); }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity and its previous-tick position at once, with a rotation. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }

    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z, getYRot(), getXRot()); }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
        setDeltaMovement(Vec3.ZERO);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * Clamped without first reducing modulo 360, unlike Minecraft, so 370 gives 90 here and 10
     * there.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public float getYRot(float partialTick) { return yRotO + (yRot - yRotO) * partialTick; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    public Direction getDirection() {
        return Direction.from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // Size
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    /**
     * Always standing here, unlike Minecraft, which reads the pose from synced data, so crouching
     * or swimming never changes the size.
     */
    public Pose getPose() { return Pose.STANDING; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public EntityAttachments getAttachments() { return dimensions.attachments(); }
    public AABB getBoundingBox() { return bb; }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        bb = makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 at) {
        double w = dimensions.width() / 2.0;
        return new AABB(at.x - w, at.y, at.z - w, at.x + w, at.y + dimensions.height(), at.z + w);
    }

    // Ticking and movement
    public void tick() { baseTick(); }

    /**
     * Only keeps the previous position and rotation and counts the tick, unlike Minecraft, whose
     * baseTick also handles fire, fluids and air.
     */
    public void baseTick() {
        xOld = xo = getX(); yOld = yo = getY(); zOld = zo = getZ();
        yRotO = yRot; xRotO = xRot;
        tickCount++;
    }

    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return getDefaultGravity(); }
    public float maxUpStep() { return 0.0F; }

    public boolean isInWater() {
        // Any fluid counts, lava included, read from the block just above the feet on each call,
        // unlike Minecraft, which tests water only, through a flag updated each tick.
        return !level.getFluidState(BlockPos.containing(getX(), getY() + 0.1, getZ())).isEmpty();
    }

    /** Moves by the given offset, stopping at block collision boxes and stepping up to maxUpStep. */
    public void move(Vec3 wanted) {
        if (noPhysics) { setPos(position.add(wanted)); return; }
        AABB box = getBoundingBox();
        // Only block shapes stop the entity here, unlike Minecraft, which also collides with the
        // world border and with hard entities such as boats.
        Vec3 moved = collide(level, box, wanted);
        float step = maxUpStep();
        boolean blockedSide = moved.x != wanted.x || moved.z != wanted.z;
        if (step > 0 && blockedSide && (onGround || wanted.y < 0 && moved.y != wanted.y)) {
            Vec3 up = collide(level, box, new Vec3(0, step, 0));
            Vec3 across = collide(level, box.move(up), new Vec3(wanted.x, 0, wanted.z));
            Vec3 down = collide(level, box.move(up).move(across), new Vec3(0, -up.y + Math.min(0, wanted.y), 0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1.0E-7) moved = stepped;
        }
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean vertical = moved.y != wanted.y;
        onGround = vertical && wanted.y < 0;
        deltaMovement = new Vec3(moved.x != wanted.x ? 0 : deltaMovement.x, vertical ? 0 : deltaMovement.y,
                moved.z != wanted.z ? 0 : deltaMovement.z);
    }

    /** The collision boxes of every block touching the area, in world coordinates. */
    public static List<AABB> blockCollisions(Level level, AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++)
            for (int y = (int) Math.floor(area.minY) - 1; y < Math.ceil(area.maxY); y++)
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : level.getBlockState(p).getCollisionShape(level, p).toAabbs()) {
                        AABB w = b.move(x, y, z);
                        if (w.intersects(area)) out.add(w);
                    }
                }
        return out;
    }

    private static Vec3 collide(Level level, AABB box, Vec3 d) {
        List<AABB> walls = blockCollisions(level, box.expandTowards(d.x, d.y, d.z).inflate(1.0E-7));
        double dy = d.y, dx = d.x, dz = d.z;
        for (AABB w : walls) dy = clip(dy, box.minY, box.maxY, w.minY, w.maxY, overlaps(box.minX, box.maxX, w.minX, w.maxX) && overlaps(box.minZ, box.maxZ, w.minZ, w.maxZ));
        box = box.move(0, dy, 0);
        // X is always settled before Z here, unlike Minecraft, which settles the larger horizontal
        // part first, so sliding along a corner can end elsewhere.
        for (AABB w : walls) dx = clip(dx, box.minX, box.maxX, w.minX, w.maxX, overlaps(box.minY, box.maxY, w.minY, w.maxY) && overlaps(box.minZ, box.maxZ, w.minZ, w.maxZ));
        box = box.move(dx, 0, 0);
        for (AABB w : walls) dz = clip(dz, box.minZ, box.maxZ, w.minZ, w.maxZ, overlaps(box.minY, box.maxY, w.minY, w.maxY) && overlaps(box.minX, box.maxX, w.minX, w.maxX));
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min, double max, double wMin, double wMax) { return min < wMax - 1.0E-7 && max > wMin + 1.0E-7; }

    private static double clip(double d, double min, double max, double wMin, double wMax, boolean facing) {
        if (!facing) return d;
        if (d > 0 && max <= wMin + 1.0E-7) return Math.min(d, wMin - max);
        if (d < 0 && min >= wMax - 1.0E-7) return Math.max(d, wMax - min);
        return d;
    }

    // Life
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public void handleEntityEvent(byte id) {}
    public boolean isInvisible() { return invisible; }
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCurrentlyGlowing() { return glowing; }
    @Nullable public PlayerTeam getTeam() { return team; }
    public int getTeamColor() { return team == null ? 0xFFFFFF : team.color(); }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean addTag(String tag) { return tags.add(tag); }

    // Names
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    // Sound and drops
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // Saving
    public void saveWithoutId(ValueOutput out) {
        // Keys differ from Minecraft, which writes Pos, Motion and Rotation lists and the UUID as
        // four ints, so saves do not carry across; tags from addTag, air and the name's style are
        // not saved.
        out.putDouble("X", getX()); out.putDouble("Y", getY()); out.putDouble("Z", getZ());
        out.putDouble("MotionX", deltaMovement.x); out.putDouble("MotionY", deltaMovement.y); out.putDouble("MotionZ", deltaMovement.z);
        out.putFloat("Yaw", yRot);
        out.putFloat("Pitch", xRot);
        out.putString("UUID", uuid.toString());
        if (customName != null) out.putString("CustomName", customName.getString());
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        snapTo(in.getDoubleOr("X", getX()), in.getDoubleOr("Y", getY()), in.getDoubleOr("Z", getZ()),
                in.getFloatOr("Yaw", 0), in.getFloatOr("Pitch", 0));
        deltaMovement = new Vec3(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        String id = in.getStringOr("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        String name = in.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        readAdditionalSaveData(in);
    }
}
