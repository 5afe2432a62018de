// Stand-in for Minecraft's Level: a map from positions to block states (air where unset), with block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    /** A sound, particle or other effect the level gave off, kept so a run can read it. */
    public record Recorded(String kind, Object what, double x, double y, double z) {}

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registries;
    private final DamageSources damageSources = new DamageSources();
    private final RandomSource random = RandomSource.create();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private List<BlockState> flat = List.of();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    public final List<Recorded> recorded = new ArrayList<>();
    protected long gameTime, dayTime;
    protected Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registries) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.registries = registries;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public RegistryAccess registryAccess() { return registries; }

    public DamageSources damageSources() { return damageSources; }

    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public Difficulty getDifficulty() { return difficulty; }

    public long getGameTime() { return gameTime; }

    public void setDayTime(long time) { dayTime = time; }

    public long getDayTime() { return dayTime; }

    /**
     * Darkness is a fixed window of the day, 13000 to 22999, so dayTime 37000 (37000 % 24000 =
     * 13000) is dark. Minecraft decides from sky darkening instead, so rain or thunder can darken
     * it sooner.
     */
    public boolean isDarkOutside() { return dayTime % 24000 >= 13000 && dayTime % 24000 < 23000; }

    // ---- Blocks ----

    public int getMinY() { return -64; }

    /**
     * Both limits are fixed for every dimension; Minecraft takes them from the dimension type, so
     * the nether spans 0 to 255 there.
     */
    public int getMaxY() { return 319; }

    public boolean isInWorldBounds(BlockPos pos) {
        // The horizontal test is symmetric, so an x or z of -30000000 is outside here, while
        // Minecraft's lower limit is inclusive.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Every in-bounds chunk is present in the stand-in. */
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }

    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(chunkX, chunkZ); }

    public BlockState getBlockState(BlockPos pos) {
        // Outside bounds this gives plain air; Minecraft gives void air above or below the build
        // height.
        if (!isInWorldBounds(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : generated(pos.getY());
    }

    /** Makes this a flat world: the layers from the bottom of the world up stand wherever nothing else was set. */
    public void setFlat(List<BlockState> layers) { flat = layers; }

    private BlockState generated(int y) {
        int i = y - getMinY();
        return i < flat.size() ? flat.get(i) : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Puts the state in place; a new block drops the old block entity and makes its own. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour or shape updates and no onPlace call follow, as they
        // would in Minecraft. Only old.affectNeighborsAfterRemoval runs, and only on a server
        // level.
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        boolean sameBlock = old.getBlock() == state.getBlock();
        BlockEntity oldBe = blockEntities.get(key);
        if (oldBe != null && !sameBlock) oldBe.preRemoveSideEffects(pos, old);
        if (state == generated(pos.getY())) blocks.remove(key);
        else blocks.put(key, state);
        if (sameBlock) {
            if (oldBe != null) oldBe.setBlockState(state);
            return true;
        }
        if (oldBe != null) {
            blockEntities.remove(key);
            oldBe.setRemoved();
        }
        if (this instanceof ServerLevel server && !old.isAir()) old.affectNeighborsAfterRemoval(server, pos, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(pos.immutable(), state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(key, be);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * Always leaves air, and isMoving is ignored; Minecraft leaves the block's fluid, so removing
     * a waterlogged block there leaves water.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    /** The first free y above the highest block the heightmap type counts in this column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--)
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinY();
    }

    /** Sky light: 15 by day where nothing solid stands above. Block light: the brightest source, less one a step through open cells. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light falls to 0 at night here, whereas Minecraft's stored sky light ignores the
        // time of day. Only occluding blocks shade it here, so water or leaves above cost nothing,
        // unlike in Minecraft.
        if (layer == LightLayer.SKY) {
            if (isDarkOutside()) return 0;
            for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
                BlockState above = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
                if (above.getBlock().properties().canOcclude) return 0;
            }
            return 15;
        }
        int best = 0;
        Map<BlockPos, Integer> seen = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.put(pos, 0);
        queue.add(pos);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            int d = seen.get(at);
            if (15 - d <= best) break;
            BlockState state = getBlockState(at);
            best = Math.max(best, state.getLightEmission() - d);
            if (d > 0 && state.getBlock().properties().canOcclude) continue;
            for (Direction dir : Direction.values()) {
                BlockPos next = at.relative(dir);
                if (seen.putIfAbsent(next, d + 1) == null) queue.add(next);
            }
        }
        return best;
    }

    /** The first block the ray from the context's start to its end meets, or a miss at the end. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        BlockPos cell = BlockPos.containing(from);
        int steps = (int) (Math.abs(d.x) + Math.abs(d.y) + Math.abs(d.z)) + 3;
        for (int i = 0; i < steps; i++) {
            BlockHitResult hit = hitIn(ctx.getBlockShape(getBlockState(cell), this, cell), cell, from, d);
            if (hit != null) return hit;
            double tx = exit(from.x, d.x, cell.getX()), ty = exit(from.y, d.y, cell.getY()), tz = exit(from.z, d.z, cell.getZ());
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            cell = t == tx ? cell.offset((int) Math.signum(d.x), 0, 0)
                    : t == ty ? cell.offset(0, (int) Math.signum(d.y), 0) : cell.offset(0, 0, (int) Math.signum(d.z));
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-d.x, -d.y, -d.z), BlockPos.containing(to));
    }

    private static double exit(double start, double delta, int cell) {
        if (delta == 0) return Double.POSITIVE_INFINITY;
        return ((delta > 0 ? cell + 1 : cell) - start) / delta;
    }

    /** The nearest entry of the ray (from + t*d, t in 0..1) into the shape's boxes placed at the cell. */
    @Nullable
    private static BlockHitResult hitIn(VoxelShape shape, BlockPos cell, Vec3 from, Vec3 d) {
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB local : shape.toAabbs()) {
            AABB b = local.move(cell.getX(), cell.getY(), cell.getZ());
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ}, o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z};
            double tin = 0, tout = 1;
            int axis = -1;
            for (int a = 0; a < 3 && tin <= tout; a++) {
                if (v[a] == 0) {
                    if (o[a] < lo[a] || o[a] > hi[a]) tout = -1;
                    continue;
                }
                double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
                if (Math.min(t1, t2) > tin) { tin = Math.min(t1, t2); axis = a; }
                tout = Math.min(tout, Math.max(t1, t2));
            }
            if (tin > tout || tin >= bestT) continue;
            bestT = tin;
            Direction face = axis < 0 ? Direction.getApproximateNearest(-d.x, -d.y, -d.z)
                    : Direction.getApproximateNearest(axis == 0 ? -v[0] : 0, axis == 1 ? -v[1] : 0, axis == 2 ? -v[2] : 0);
            best = new BlockHitResult(from.add(d.scale(tin)), face, cell, axis < 0);
        }
        return best;
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // ---- Entities ----

    public boolean addFreshEntity(Entity entity) {
        // Refuses only the same object; Minecraft's server level also refuses a different entity
        // whose UUID is already in use.
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    /**
     * Only block shapes count; Minecraft also counts the world border and entities that collide,
     * such as boats and shulkers.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) { return Entity.blockCollisions(this, box).isEmpty(); }

    // ---- Ticking ----

    /** One game tick: block-entity tickers, then entities; removed entities leave the level. */
    public void tick() {
        // Block entities tick before entities, while Minecraft's server ticks entities first. Day
        // time always advances, and there are no random ticks or weather.
        gameTime++;
        dayTime++;
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            tickBlockEntity(be);
        }
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- Effects: recorded, nothing is played ----

    protected void record(String kind, Object what, double x, double y, double z) {
        // Only the 512 newest records are kept; the oldest is dropped first.
        if (recorded.size() >= 512) recorded.removeFirst();
        recorded.add(new Recorded(kind, what, x, y, z));
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record("sound", sound, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record("sound", sound, x, y, z);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        record("sound", sound, x, y, z);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        record("particle", particle, x, y, z);
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        record("break_progress", progress, pos.getX(), pos.getY(), pos.getZ());
    }

    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        record("block_event", type + ":" + data, pos.getX(), pos.getY(), pos.getZ());
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        record("entity_event", entity.getId() + ":" + event, entity.getX(), entity.getY(), entity.getZ());
    }
}
