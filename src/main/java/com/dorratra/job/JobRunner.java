/*
 * Drives one worker entity each server tick through a state machine that finds work, walks to it,
 * does it, and moves items to and from its container. tick() checks in order for a one-shot
 * delivery, training mode, missing blueprint, program lock, missing or oversized area and energy.
 * It rebuilds the Job strategy whenever the job settings change, then hands control to the handler
 * for the current State. The Job picks targets by calling back into scanNext(), which filters the
 * AreaScanner's candidates through the expiring blacklist. Access plans routes where navigation
 * fails and leaves scars that RESTORE undoes. Claims keep other workers off the same target, and
 * every state change goes through setState() so per-state counters start from zero.
 */
package com.dorratra.job;

import com.dorratra.DorratraConfig;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Status;
import com.dorratra.entity.WorkArea;
import com.dorratra.item.ChipType;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The worker brain. Runs server-side while the Dorratra is in a job mode.
 *   SEEK  -> pick up a nearby loose drop, else ask the job for the next target
 *   MOVE  -> walk within reach of the target (or fight, for a guard)
 *   WORK  -> break, place or use the target
 *   DEPOSIT -> walk to the chest and unload into it
 *   FETCH -> take the materials the job needs from the chest
 *   FETCH_TOOL -> take a fitting tool from the chest
 *   RETURN -> walk back to the chest once the job is finished
 *   RESTORE -> let the access planner restore its scars
 *   IDLE  -> wait out a rest period
 */
public class JobRunner {
    /** Sentinel from {@link Job#next} meaning "nothing to work on right now". */
    public static final BlockPos NOTHING = new BlockPos(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

    /**
     * The entity being driven; level, navigation, storage and status all come from it.
     */
    private final DorratraEntity dorratra;
    /**
     * Changed through setState() everywhere except reset() and pause(), which assign SEEK directly
     * and leave stateTicks as it was.
     */
    private State state = State.SEEK;
    /**
     * Built by tick() from the entity's job type; stays null until the first tick that passes the
     * area checks.
     */
    @Nullable private Job job;
    /**
     * Snapshot of the area the current job was built for; tick() compares it with the live area to
     * detect changes.
     */
    @Nullable private WorkArea jobArea;
    /**
     * This and the next three fields record the settings the job was built with; any mismatch in
     * tick() causes a reset and rebuild.
     */
    private JobType jobType;
    private MineMode jobMineMode;
    private CourierMode jobCourierMode;
    private int jobFilter;
    /**
     * Block being worked; while in MOVE or WORK it is re-claimed every tick so other workers skip
     * it.
     */
    @Nullable private BlockPos target;
    /**
     * A dropped item being collected; while it is set, move() ignores target and walks to the drop
     * instead.
     */
    @Nullable private ItemEntity itemTarget;
    /**
     * Break or place progress from 0 upward; the job performs the work once it reaches 1.
     */
    private float progress;
    /**
     * Divisor on break progress, taken from job.effort when the target comes in reach and clamped
     * to at least 1.
     */
    private float effort;
    /**
     * Ticks since the last setState(); most timeouts and "every N ticks" checks are keyed on it.
     */
    private int stateTicks;
    /**
     * Last crack stage sent to clients; -1 means no overlay is showing.
     */
    private int lastStage = -1;
    /**
     * Fluids around a target are plugged once; seek() clears this for each new target.
     */
    private boolean fluidsChecked;
    /**
     * Game time at which the IDLE state goes back to SEEK.
     */
    private long idleUntil;
    /**
     * Keeps the finish chime to once per job; reset() clears it.
     */
    private boolean finishedAnnounced;
    /** Targets given up on for a while. pos -> expiry tick. */
    private final Map<BlockPos, Long> blacklist = new HashMap<>();
    /** Dropped items that couldn't be picked up. entity id -> expiry tick. */
    private final Map<Integer, Long> skippedItems = new HashMap<>();
    /** How long an uncollectable drop stays off the radar. */
    private static final int ITEM_RETRY_TICKS = 600;
    /**
     * Walks the work area for candidates; started when a job is built, and its finished flag feeds
     * isFinished().
     */
    private final AreaScanner scanner = new AreaScanner();
    /**
     * Route planner used when plain navigation can't reach a goal; it can alter blocks, recorded
     * as scars.
     */
    private final Access access;
    /**
     * Container picked by resolveDeposit() at the start of a deposit, fetch or tool trip, and used
     * for the whole trip.
     */
    @Nullable private BlockPos depositPos;
    /** Set once the dorratra is back at its deposit after finishing (or gave up trying). */
    private boolean returned;
    // Repath pacing: walkOrDig ramps pathInterval, move() ramps movePathInterval.
    private int pathInterval = 10;
    /**
     * Game time before which walkOrDig() won't try a new route.
     */
    private long nextPathTick;
    /**
     * Goal of the last walkOrDig() call; a different goal restarts the pacing.
     */
    @Nullable private BlockPos lastPathGoal;
    /**
     * Gap between repaths in move(): 20 after a full path, rising by 20 per failed one up to 60.
     */
    private int movePathInterval = 20;
    /**
     * Game time before which move() won't compute a new path.
     */
    private long nextMovePathTick;

    /**
     * Game time at which the lid of chestToClose is closed by tickChestLid().
     */
    private long closeChestAt = -1;

    /**
     * Chest whose lid was opened and is waiting to close; null when none is pending.
     */
    @Nullable private BlockPos chestToClose;

    /**
     * Each runner owns its Access planner, bound to the same entity.
     */
    public JobRunner(DorratraEntity dorratra) {
        this.dorratra = dorratra;
        access = new Access(dorratra);
    }

    /**
     * Puts everything back to a fresh SEEK with no job, so the next tick rebuilds it; delivering
     * and depositPos are left alone, which lets startOneShotDeposit() call this first.
     */
    public void reset() {
        enemy = null;
        clearCrack();
        // Frees every claim held under this entity's id, not just the current target.
        unclaim();
        stuckChecks = 0;
        moveFails = 0;
        access.reset();
        returned = false;
        // Clears any posted material request.
        dorratra.setNeed(ItemStack.EMPTY);
        job = null;
        jobArea = null;
        state = State.SEEK;
        target = null;
        itemTarget = null;
        blacklist.clear();
        skippedItems.clear();
        scanner.reset();
        finishedAnnounced = false;
        idleUntil = 0;
        toolWantedState = null;
        toolWhy = null;
        lastToolBlock = null;
        // -1 never matches a real version, forcing the next work tick to pick a tool again.
        lastStorageVersion = -1;
        lastToolStack = ItemStack.EMPTY;
        toolSelected = false;
        resetPaths();
    }

    /** Reset the repath pacing. */
    private void resetPaths() {
        // Same starting values as the field initialisers.
        pathInterval = 10;
        nextPathTick = 0;
        lastPathGoal = null;
        movePathInterval = 20;
        nextMovePathTick = 0;
    }

    /**
     * Stops the current action without dropping the job; only MOVE and WORK lose their target, so
     * a deposit or fetch trip continues later.
     */
    public void pause() {
        clearCrack();
        progress = 0;
        if (state == State.WORK || state == State.MOVE) {
            state = State.SEEK;
            target = null;
            itemTarget = null;
        }
        dorratra.getNavigation().stop();
    }

    /**
     * Frees the crack overlay and claims but keeps the job and state.
     */
    public void release() {
        clearCrack();
        unclaim();
    }

    /** Saves the access planner's scars. */
    public void saveScars(CompoundTag tag) {
        access.saveScars(tag);
    }

    public void loadScars(CompoundTag tag, HolderLookup.Provider registries) {
        access.loadScars(tag, registries);
    }

    /** The current job strategy, or null until one is built. */
    @Nullable
    public Job job() {
        return job;
    }

    private void unclaim() {
        // Claims live in the server level only; on the client there is nothing to release.
        if (dorratra.level() instanceof ServerLevel level) Claims.release(level, dorratra.getId());
    }

    @Nullable public BlockPos currentTarget() {
        return target;
    }

    public boolean isFinished() {
        return scanner.isFinished();
    }

    private ServerLevel level() {
        // Only valid server side; tick() returns early on the client before any caller is reached.
        return (ServerLevel) dorratra.level();
    }

    private long now() {
        // Game time, the clock behind every expiry and rest deadline in this class.
        return dorratra.level().getGameTime();
    }

    private Job buildJob(WorkArea area) {
        // The switch is exhaustive over JobType, so each job mode gets exactly one strategy.
        return switch (dorratra.getJob()) {
            case LUMBERJACK -> new LumberJob(dorratra, area);
            case FARMER -> new FarmJob(dorratra, area);
            case MINER -> new MinerJob(dorratra, area, dorratra.getMineMode());
            case COLLECTOR -> new CollectJob(dorratra, area);
            case DIGGER -> new DigJob(dorratra, area, dorratra.getDigFilter());
            case QUARRY -> new QuarryJob(dorratra, area);
            case BUILDER -> new BuilderJob(dorratra, area);
            case COURIER -> new CourierJob(dorratra, area);
            case GUARD -> new GuardJob(dorratra, area);
            case RANCHER -> new RancherJob(dorratra, area);
            // No work in these modes: a strategy that never finds a target.
            case DUMMY, NONE -> new Job(dorratra, area) {
                @Override
                public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
                    return false;
                }
            };
        };
    }

    // ---------------------------------------------------------------- main loop

    public void tick() {
        // All work runs on the server; clients only see the results.
        if (dorratra.level().isClientSide()) return;

        // Runs before every gate so a lid opened earlier still closes while the worker is idled.
        tickChestLid();

        // A delivery skips all gates below, including the energy check and the area check.
        if (delivering) {
            // A one-shot delivery runs on its own, outside the job.
            deliverStep();
            return;
        }
        // Training mode drops any built job; the next change of mode rebuilds from scratch.
        if (dorratra.getJob() == JobType.DUMMY) {
            // Training mode: no work; drop any job it had.
            if (job != null) reset();
            idle(Status.TRAINING);
            return;
        }
        // Comes before the area checks, so a builder with no plan reports that first even without
        // an area.
        if (dorratra.getJob() == JobType.BUILDER && (!BlueprintCompat.loaded() || dorratra.getBuildPlan().isEmpty())) {
            idle(Status.NO_BLUEPRINT); // checked before the area: a plan is the whole point of the job
            return;
        }
        // Status only; the state machine is left where it was and resumes once the lock clears.
        if (dorratra.jobLocked()) {
            idle(Status.NEEDS_PROGRAM);
            return;
        }
        WorkArea area = dorratra.getWorkArea();
        if (area == null) {
            idle(Status.NO_AREA);
            return;
        }
        // Measured on the area's longest side against the entity's own limit.
        if (area.largestSide() > dorratra.maxAreaSide()) {
            idle(Status.AREA_TOO_BIG);
            return;
        }
        // A changed area or job setting: start over.
        if (job == null || !area.equals(jobArea) || jobType != dorratra.getJob()
                || jobMineMode != dorratra.getMineMode() || jobFilter != dorratra.getDigFilter()
                || jobCourierMode != dorratra.getCourierMode()) {
            // reset() must come first, since it clears the scanner that start() then re-primes for
            // the new area.
            reset();
            job = buildJob(area);
            jobArea = area;
            jobType = dorratra.getJob();
            jobMineMode = dorratra.getMineMode();
            jobCourierMode = dorratra.getCourierMode();
            jobFilter = dorratra.getDigFilter();
            scanner.start(area);
        }
        // Checked after the build so an empty battery keeps the job and its scan progress.
        if (!dorratra.hasEnergy()) {
            idle(Status.NO_ENERGY);
            return;
        }

        // Only ticks that pass every gate advance stateTicks, so time spent idled never counts
        // towards a timeout.
        stateTicks++;
        if (target != null && (state == State.MOVE || state == State.WORK)) {
            // Refreshed each tick so the claim stays current while walking and working.
            Claims.claim(level(), target, dorratra.getId());
        }
        // Runs before the dispatch so a stuck worker can be switched to IDLE this same tick.
        watchStuck();
        switch (state) {
            case SEEK -> seek();
            case MOVE -> move();
            case WORK -> work();
            case DEPOSIT -> deposit();
            case FETCH -> fetch();
            case FETCH_TOOL -> fetchTool();
            case RETURN -> goBack();
            case RESTORE -> restore();
            // Rest ends by game time, not stateTicks, so gated ticks still count towards it.
            case IDLE -> {
                if (now() >= idleUntil) setState(State.SEEK);
            }
        }
    }

    /**
     * Sets a status without touching state, so work resumes where it stopped once the condition
     * clears.
     */
    private void idle(Status status) {
        dorratra.getNavigation().stop();
        dorratra.setStatus(status);
        clearCrack();
    }

    /**
     * Every transition passes here so per-state counters, tool choice and repath pacing start
     * fresh.
     */
    private void setState(State next) {
        state = next;
        stateTicks = 0;
        wayFails = 0;
        toolSelected = false; // a new state picks its tool again
        resetPaths();
    }

    /** Stand down for a while, then pick work up again. */
    private void rest(Status status, int ticks) {
        // setState() comes last so stateTicks and pacing are cleared as the rest begins.
        dorratra.setStatus(status);
        dorratra.getNavigation().stop();
        idleUntil = now() + ticks;
        setState(State.IDLE);
    }

    // ---------------------------------------------------------------- stuck handling

    /** Ticks between position checks (5s). */
    private static final int STUCK_CHECK = 100;
    /**
     * Consecutive 100-tick checks with almost no movement.
     */
    private int stuckChecks;
    /**
     * Consecutive unusable paths in move(); setState() doesn't clear it, so the count carries
     * across targets until a path or planner step succeeds.
     */
    private int moveFails;
    /**
     * Position at the previous check; null restarts the comparison.
     */
    @Nullable private Vec3 lastCheckPos;

    /**
     * Stuck detection while walking: after three checks in a row without moving, teleport to the
     * deposit (if allowed and not walking to a target), or give up the target and rest.
     * Skipped while the access planner is busy, since that legitimately takes a while.
     */
    private void watchStuck() {
        // RETURN is left out because goBack() has its own time and failure limits; a fight is left
        // out too.
        boolean walking = enemy == null
                && (state == State.MOVE || state == State.DEPOSIT || state == State.FETCH || state == State.FETCH_TOOL);
        if (!walking || access.busy()) {
            stuckChecks = 0;
            lastCheckPos = null;
            return;
        }
        // Measured on the entity's own tick counter, so checks land every 100 ticks regardless of
        // state changes.
        if (dorratra.tickCount % STUCK_CHECK != 0) return;
        Vec3 at = dorratra.position();
        // Less than 0.5 blocks moved counts as standing still (0.25 is 0.5 squared).
        boolean still = lastCheckPos != null && at.distanceToSqr(lastCheckPos) < 0.25;
        lastCheckPos = at;
        stuckChecks = still ? stuckChecks + 1 : 0;
        // Three still checks in a row = ~15s without moving.
        if (stuckChecks < 3) return;
        stuckChecks = 0;
        // Teleporting is only tried outside MOVE, so a worker is never teleported off a work
        // target.
        if (state != State.MOVE && depositPos != null && DorratraConfig.TELEPORT_WHEN_STUCK.get()
                && dorratra.teleportNear(depositPos)) return;
        // Only a MOVE target is blacklisted, for 1200 ticks; chest trips just rest and retry.
        if (state == State.MOVE && target != null) blacklist.put(target.immutable(), now() + 1200);
        target = null;
        itemTarget = null;
        rest(Status.STUCK, 200);
    }

    /** Give up on a target for a cooldown, then move on. */
    private void fail(BlockPos pos, int ticks) {
        // Besides the blacklist entry, the scanner also drops the position so it isn't offered
        // again right away.
        blacklist.put(pos.immutable(), now() + ticks);
        scanner.removeCandidate(pos);
        clearCrack();
        target = null;
        dorratra.getNavigation().stop();
        setState(State.SEEK);
    }

    /** True if {@code pos} is currently blacklisted. */
    public boolean isBlacklisted(BlockPos pos) {
        // Public view of the blacklist for jobs and other callers.
        return blacklisted(pos);
    }

    private boolean blacklisted(BlockPos pos) {
        // Expired entries are removed lazily, on lookup.
        Long until = blacklist.get(pos);
        if (until == null) return false;
        if (until <= now()) {
            blacklist.remove(pos);
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- one-shot deliver
    // Empty the whole inventory into the deposit once, then stop.

    private boolean delivering;

    /**
     * While true, tick() runs only deliverStep().
     */
    public boolean isDelivering() {
        return delivering;
    }

    /**
     * reset() comes first, then the container is resolved, and delivering is set before any early
     * finish so finishDeliver() sees a consistent state.
     */
    public void startOneShotDeposit() {
        reset();
        depositPos = resolveDeposit();
        delivering = true;
        stateTicks = 0;
        if (depositPos == null) {
            finishDeliver(false);
            return;
        }
        dorratra.setStatus(Status.DEPOSITING);
        // DEPOSIT is recorded, but while delivering tick() sends every tick to deliverStep()
        // rather than deposit().
        setState(State.DEPOSIT);
    }

    /**
     * Walks to the container with plain navigation only (no planner), then empties the whole bag
     * in one go.
     */
    private void deliverStep() {
        stateTicks++;
        dorratra.setStatus(Status.DEPOSITING);
        if (depositPos == null) {
            finishDeliver(false);
            return;
        }
        if (!dorratra.hasStoredItems()) {
            finishDeliver(true);
            return;
        }
        // Within 2.8 blocks of the container centre counts as in reach.
        if (dorratra.distanceToSqr(Vec3.atCenterOf(depositPos)) > 2.8 * 2.8) {
            // Paths on the first tick and every 10th after, since stateTicks starts at 0 and is
            // incremented above.
            if (stateTicks % 10 == 1) {
                Path path = dorratra.getNavigation().createPath(depositPos, 1);
                if (path != null) dorratra.getNavigation().moveTo(path, 1.1);
            }
            // 1200 ticks is about a minute at 20 ticks per second.
            if (stateTicks > 1200) finishDeliver(false); // can't get there: give up
            return;
        }
        // everything=true ignores the job's keep quotas.
        boolean chestFull = depositInto(depositPos, true);
        if (chestFull || !dorratra.hasStoredItems()) finishDeliver(true);
    }

    /**
     * delivering is cleared before reset() so the next tick takes the normal job route again.
     */
    private void finishDeliver(boolean unloaded) {
        delivering = false;
        depositPos = null;
        clearCrack();
        dorratra.getNavigation().stop();
        dorratra.finishDelivering(unloaded);
        reset();
    }

    // ---------------------------------------------------------------- seek

    private void seek() {
        // A guard goes for an enemy before anything else, even a full bag.
        if (job instanceof GuardJob guard) {
            // Checked before the full-bag test, so a guard fights even with no free slot.
            LivingEntity enemy = guard.findEnemy();
            if (enemy != null) {
                this.enemy = enemy;
                dorratra.setStatus(Status.GUARDING);
                setState(State.MOVE);
                return;
            }
        }
        // A sorting courier doesn't unload just because its bag is full.
        boolean sorting = job instanceof CourierJob courier && courier.isSorting();
        // A full bag of items the job keeps doesn't start a deposit, which would only loop back
        // here.
        if (!sorting && !dorratra.hasFreeSlot() && depositableItems()) {
            startDeposit(true);
            return;
        }
        // Loose drops come before new targets.
        if (job.collectsItems()) {
            // A lumberjack already carrying items only picks up drops within 8 blocks.
            double reach = job instanceof LumberJob && dorratra.hasStoredItems() ? 8.0 : Double.MAX_VALUE;
            ItemEntity item = nearestLooseItem(reach * reach);
            if (item != null) {
                itemTarget = item;
                target = null;
                dorratra.setStatus(Status.COLLECTING);
                setState(State.MOVE);
                return;
            }
        }
        // The job answers null while still scanning, NOTHING when there is no work, or a block to
        // work on.
        BlockPos next = job.next(this);
        // Keep the builder's remaining-block count up to date.
        if (job instanceof BuilderJob builder) dorratra.setBuildLeft(builder.remaining());
        if (next == null) {
            dorratra.setStatus(Status.WORKING); // still scanning; ask again next tick
            return;
        }
        // Compared by identity: only the exact sentinel object means no work.
        if (next == NOTHING) {
            if (sorting) {
                // A sorting courier with items still held is reported as chest full, since it
                // didn't unload them.
                rest(dorratra.hasStoredItems() ? Status.CHEST_FULL : Status.NOTHING_TO_DO, 100);
                return;
            }
            // Nothing to work on: unload the surplus first, if there is a deposit.
            if (dorratra.hasStoredItems() && resolveDeposit() != null && depositableItems()) {
                startDeposit(false);
                return;
            }
            // Layered jobs are finished when the scanner has walked all layers; others decide
            // through isDone().
            boolean finished = (job.layered() && scanner.isFinished()) || job.isDone();
            if (finished && !returned) {
                // Walk back to the deposit before settling.
                BlockPos home = resolveDeposit();
                // More than 6 blocks from the container starts the walk back; closer counts as
                // already returned.
                if (home != null && dorratra.distanceToSqr(Vec3.atCenterOf(home)) > 6.0 * 6.0) {
                    setState(State.RETURN);
                    return;
                }
                // Also set when there is no container, so a finished job doesn't keep trying to
                // walk home.
                returned = true;
            }
            // Scars left by the access planner get restored before resting.
            if (access.hasScars()) {
                setState(State.RESTORE);
                return;
            }
            if (finished) {
                if (!finishedAnnounced) {
                    finishedAnnounced = true;
                    dorratra.showMood(Face.HAPPY, 60);
                    dorratra.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8f, 1.4f);
                }
                rest(Status.DONE, 200);
            } else {
                // Nothing to do right now: check back later (a guard checks often).
                rest(job instanceof GuardJob ? Status.ON_GUARD : Status.NOTHING_TO_DO,
                        job instanceof GuardJob ? 10 : 100);
            }
            return;
        }
        // If the block needs an item the bag doesn't hold, a fetch trip comes first and the target
        // is chosen again afterwards.
        Item needed = job.requiredItem(next);
        if (needed != null && dorratra.count(needed) == 0) {
            startFetch(needed);
            return;
        }
        // Skip ahead if another dorratra already claimed this target.
        if (Claims.takenByOther(level(), next, dorratra.getId(), job.claimRadius())) {
            // A short 100-tick blacklist so the next seek() picks something else.
            blacklist.put(next.immutable(), now() + 100); // come back in a moment
            return;
        }
        Claims.claim(level(), next, dorratra.getId());
        // A new target means the job isn't finished, so the next finish walks back to the
        // container again.
        returned = false;
        target = next;
        itemTarget = null;
        progress = 0;
        fluidsChecked = false;
        dorratra.setStatus(Status.WORKING);
        setState(State.MOVE);
    }

    /** Nearest collectable dropped item in the work area within {@code maxDistanceSqr}, or null. */
    @Nullable
    private ItemEntity nearestLooseItem(double maxDistanceSqr) {
        ItemEntity best = null;
        // Starting from the limit means drops at or beyond it are never chosen.
        double bestDist = maxDistanceSqr;
        // A little beyond the area, and higher up for drops caught above the floor.
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, jobArea.box().inflate(1, 2, 1))) {
            // Drops still under pickup delay, on cooldown after a failed pickup, or unreachable
            // are passed over.
            if (!item.isAlive() || item.hasPickUpDelay() || skipped(item) || outOfReachDrop(item)) continue;
            double d = item.distanceToSqr(dorratra);
            if (d < bestDist) {
                bestDist = d;
                best = item;
            }
        }
        return best;
    }

    /** A drop well above the dorratra, or hanging in the air with nothing solid within two blocks below,
     *  can't be walked to. */
    private boolean outOfReachDrop(ItemEntity item) {
        // More than 2.2 blocks above the entity counts as out of reach, even on the ground.
        if (item.getY() - dorratra.getY() > 2.2) return true;
        if (item.onGround()) return false;
        BlockPos below = item.blockPosition().below();
        // Looks at the two blocks below the drop for any collision shape; none means it is hanging
        // in the air.
        for (int i = 0; i < 2; i++) {
            if (!level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) return false;
            below = below.below();
        }
        return true;
    }

    /**
     * Like blacklisted(), expired entries are removed when looked up.
     */
    private boolean skipped(ItemEntity item) {
        Long until = skippedItems.get(item.getId());
        if (until == null) return false;
        if (until > now()) return true;
        skippedItems.remove(item.getId());
        return false;
    }

    /** Next work candidate from the area scan, skipping blacklisted blocks. */
    @Nullable
    public BlockPos scanNext() {
        // Called by jobs from inside job.next(this); blacklisted positions are filtered out of the
        // candidates.
        return scanner.next(level(), job, jobArea, dorratra, this::blacklisted);
    }

    // ---------------------------------------------------------------- guard fight

    /** The enemy a guard is fighting; set only from a GuardJob, null otherwise. */
    @Nullable private LivingEntity enemy;
    /**
     * Ticks until the next swing; counts down only while a fight is running.
     */
    private int attackCooldown;

    /**
     * Chases and hits the enemy until it is dead, no longer an enemy, or 600 ticks have passed.
     * Returns true while a fight is on, so {@link #move} does nothing else that tick.
     */
    private boolean fight() {
        if (enemy == null) return false;
        // A finished fight still returns true so move() does nothing else this tick and SEEK
        // starts next tick.
        if (!enemy.isAlive() || !(job instanceof GuardJob guard) || !guard.isEnemy(enemy)
                || stateTicks > 600) {
            enemy = null;
            dorratra.getNavigation().stop();
            setState(State.SEEK);
            return true;
        }
        dorratra.setStatus(Status.GUARDING);
        dorratra.getLookControl().setLookAt(enemy, 30, 30);
        if (attackCooldown > 0) attackCooldown--;
        // Example: with both widths 0.6 the reach is 1.2 + 0.6 + 0.8 = 2.6 blocks, compared
        // squared below.
        double reach = dorratra.getBbWidth() * 2 + enemy.getBbWidth() + 0.8;
        if (dorratra.distanceToSqr(enemy) <= reach * reach) {
            dorratra.getNavigation().stop();
            if (attackCooldown <= 0) {
                dorratra.swingForAttack(InteractionHand.MAIN_HAND);
                // The held weapon loses durability only when the hit lands.
                if (dorratra.doHurtTarget(level(), enemy)) {
                    ItemStack weapon = dorratra.getTool();
                    if (weapon.isDamageableItem()) weapon.hurtAndBreak(1, dorratra, EquipmentSlot.MAINHAND);
                }
                // Each swing costs 5 energy and is followed by a 12-tick cooldown.
                dorratra.spendEnergy(5);
                attackCooldown = 12;
            }
        } else if (stateTicks % 10 == 1 || dorratra.getNavigation().isDone()) {
            dorratra.getNavigation().moveTo(enemy, 1.25);
        }
        return true;
    }

    // ---------------------------------------------------------------- move

    private void move() {
        if (fight()) return;
        if (itemTarget != null) {
            if (!itemTarget.isAlive()) {
                itemTarget = null;
                setState(State.SEEK);
                return;
            }
            dorratra.setStatus(Status.COLLECTING);
            if (DorratraEntity.withinGrab(dorratra, itemTarget)) {
                // A failed pickup puts the drop on a 600-tick cooldown so seek() doesn't pick it
                // again straight away.
                boolean took = dorratra.collect(itemTarget);
                if (!took) skippedItems.put(itemTarget.getId(), now() + ITEM_RETRY_TICKS); // not for ~30s
                itemTarget = null;
                dorratra.getNavigation().stop();
                setState(State.SEEK);
                return;
            }
            // Close and level with the drop: steer straight onto it once navigation is done.
            double dx = itemTarget.getX() - dorratra.getX();
            double dz = itemTarget.getZ() - dorratra.getZ();
            // Near means within 3 blocks horizontally and 1.5 vertically.
            boolean near = dx * dx + dz * dz < 3.0 * 3.0 && Math.abs(itemTarget.getY() - dorratra.getY()) < 1.5;
            if (near && dorratra.getNavigation().isDone()) {
                dorratra.getMoveControl().setWantedPosition(itemTarget.getX(), itemTarget.getY(), itemTarget.getZ(), 1.0);
            } else if (stateTicks % 10 == 1) {
                // Repath every 10 ticks, not every tick.
                dorratra.getNavigation().moveTo(itemTarget, 1.1);
            }
            // After 200 ticks the drop is put on cooldown and the worker seeks again.
            if (stateTicks > 200) {
                skippedItems.put(itemTarget.getId(), now() + ITEM_RETRY_TICKS);
                itemTarget = null;
                setState(State.SEEK);
            }
            return;
        }
        if (target == null) {
            setState(State.SEEK);
            return;
        }
        dorratra.setStatus(Status.WORKING);
        // Once in reach the state switches to WORK and effort is read once for this target.
        if (dorratra.canReach(target)) {
            dorratra.getNavigation().stop();
            setState(State.WORK);
            // The lower bound of 1 keeps the progress division in work() from dividing by zero or
            // speeding up.
            effort = Math.max(1, job.effort(level(), target));
            return;
        }
        // Already on a planned route: keep stepping it every 10 ticks.
        if (access.following(target)) {
            // Planner steps run every 10 ticks with a reach of 4.3; a failed step blacklists the
            // target for 1200 ticks.
            if (stateTicks % 10 == 0 && !access.step(level(), target, job, 4.3, true)) {
                fail(target, 1200);
            }
            // Time limit, extended for each planner step taken.
            if (stateTicks > 400 + access.stepsTaken(target) * 40) fail(target, 1200);
            return;
        }
        // Repath only when navigation is done, on a gap that ramps up (20..60 ticks) while paths keep failing.
        if ((stateTicks == 1 || dorratra.getNavigation().isDone()) && now() >= nextMovePathTick) {
            Path path = dorratra.getNavigation().createPath(target, 2); // accept coming within 2 blocks
            // Successive failures give gaps of 40 then 60 ticks; one full path resets it to 20.
            movePathInterval = (path != null && path.canReach())
                    ? 20 : Math.min(60, movePathInterval + 20);
            nextMovePathTick = now() + movePathInterval;
            // A partial path that ends neither near the target nor at the entity's feet still
            // gains ground, so it is walked.
            if (path != null && !path.canReach() && !endsNear(path, target) && !endsHere(path)) {
                // A partial path that ends away from here still gets us closer: walk it.
                moveFails = 0;
                dorratra.getNavigation().moveTo(path, 1.0);
                return;
            }
            // Reads as: no path, or a partial one that ends far from the target or at the entity's
            // feet; partial paths ending near the target fall through and are walked.
            if (path == null || !path.canReach() && (!endsNear(path, target) || endsHere(path))) {
                // No usable path: take one planner step instead.
                if (access.step(level(), target, job, 4.3, true)) {
                    moveFails = 0;
                    return;
                }
                // 12 consecutive unusable paths, counted across targets.
                if (++moveFails >= 12) {
                    // Boxed in: give up this target and rest briefly rather than bounce.
                    moveFails = 0;
                    // fail() sets SEEK and rest() then overrides it with IDLE, so the target is
                    // blacklisted and the worker pauses.
                    fail(target, 1200);
                    rest(Status.STUCK, 200);
                    return;
                }
                fail(target, 1200);
                return;
            }
            moveFails = 0;
            dorratra.getNavigation().moveTo(path, 1.0);
        }
        // Time limit, extended for each planner step taken.
        if (stateTicks > 400 + access.stepsTaken(target) * 40) fail(target, 1200);
    }

    /** The path stops essentially where the dorratra stands rather than at the target. */
    private boolean endsHere(Path path) {
        // Within 1 block Manhattan distance of the entity's own block counts as ending here.
        Node end = path.getEndNode();
        return end != null && end.asBlockPos().distManhattan(dorratra.blockPosition()) <= 1;
    }

    /** A path within this range is acceptable even if it can't reach the exact target block. */
    private static boolean endsNear(Path path, BlockPos target) {
        // A squared distance of 16 means the end node is within 4 blocks of the target.
        Node end = path.getEndNode();
        return end != null && end.asBlockPos().distSqr(target) <= 16;
    }

    // ---------------------------------------------------------------- work

    private void work() {
        // Instant jobs are checked before placing jobs, so a job that reports both works
        // instantly.
        if (job.instant()) {
            workInstant();
            return;
        }
        if (job.placesBlocks()) {
            workPlace();
            return;
        }
        ServerLevel level = level();
        BlockState state = level.getBlockState(target);
        // The block is read fresh each tick, so a change by anyone else ends the work.
        if (!job.isTarget(level, target, state)) {
            // No longer a target (someone else got here first, or it changed).
            clearCrack();
            target = null;
            setState(State.SEEK);
            return;
        }
        if (!dorratra.canReach(target)) {
            setState(State.MOVE);
            return;
        }
        dorratra.lookAtBlock(target);
        dorratra.setStatus(Status.WORKING);
        // A harvest uses no tool, no crack overlay and no hit sound.
        boolean harvest = job.isHarvest(state);
        // The block underfoot may be dug only after 40 ticks, and only if the drop is safe.
        boolean digDown = stateTicks > 40 && target.equals(dorratra.blockPosition().below())
                && Access.safeDrop(level, target);
        // Other blocks under the feet are never broken; the worker steps off first.
        if (!harvest && dorratra.isUnderFeet(target) && !digDown) {
            // Standing on the target: step aside, and give up after 80 ticks.
            if (stateTicks % 20 == 1) {
                // A random walkable spot up to 3 blocks away sideways and 2 vertically, tried
                // every 20 ticks.
                Vec3 spot = LandRandomPos.getPos(dorratra, 3, 2);
                if (spot != null) dorratra.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.0);
            }
            if (stateTicks > 80) fail(target, 200);
            return;
        }
        // Fluids next to the target are plugged before breaking, once per target.
        if (!harvest && !fluidsChecked && job.plugsFluids()) {
            if (!plugFluids(target)) {
                dorratra.setStatus(Status.NEED_FILLER);
                // Blacklisted for 600 ticks, then a 60-tick rest that overrides the SEEK set by
                // fail().
                fail(target, 600); // out of filler: revisit in 30s in case more arrives
                rest(Status.NEED_FILLER, 60);
                return;
            }
            fluidsChecked = true;
        }
        // Pick the best digging tool for the block unless it's a bare-hand harvest.
        ItemStack tool = ItemStack.EMPTY;
        if (!harvest) {
            // Re-selects when not yet done in this state, when the held stack object changed, or
            // when storage changed.
            if (!toolSelected || dorratra.getTool() != lastToolStack || dorratra.storageVersion() != lastStorageVersion) {
                selectBestTool(state);
            }
            ItemStack own = dorratra.getTool();
            // A tool with two uses or fewer left counts as worn.
            boolean worn = own.isDamageableItem() && own.getMaxDamage() - own.getDamageValue() <= 2;
            boolean usable = !own.isEmpty() && !worn;
            // Only blocks that need the right tool for drops force a fetch; others can still be
            // broken by hand.
            if (state.requiresCorrectToolForDrops() && (!usable || !own.isCorrectToolForDrops(state))) {
                // Fetch the right tool from the chest; failing that, skip this block for now.
                Status why = worn ? Status.TOOL_LOW : Status.NO_TOOL;
                // True means the state is now FETCH_TOOL and the target has been dropped.
                if (tryFetchTool(state, why)) return;
                fail(target, 600);
                // Layered jobs and miners rest a moment; other jobs just report it.
                if (job.layered() || job instanceof MinerJob) rest(why, 100);
                else dorratra.setStatus(why);
                return;
            }
            if (usable) tool = own;
        }
        // Harvests advance by 1 per tick before speed and effort are applied.
        float perTick = harvest ? 1.0f : BlockBreaker.progressPerTick(dorratra, target, state, tool);
        if (perTick <= 0) {
            // Tested again with an empty hand to tell a faulty tool apart from an unbreakable
            // block.
            if (!tool.isEmpty() && BlockBreaker.progressPerTick(dorratra, target, state, ItemStack.EMPTY) > 0) {
                // The tool makes no progress where a bare hand would: out of energy, or the wrong tool.
                Status why = BlockBreaker.outOfEnergy(tool) ? Status.TOOL_NO_ENERGY : Status.NO_TOOL;
                if (job.layered() || job instanceof MinerJob) rest(why, 100);
                else {
                    fail(target, 600);
                    dorratra.setStatus(why);
                }
                return;
            }
            // Not breakable even by hand: skipped for 6000 ticks, about five minutes.
            fail(target, 6000);
            return;
        }
        // Configured break speed, plus 50% per speed chip.
        double speed = DorratraConfig.BREAK_SPEED.get() * (1 + 0.5 * dorratra.chipCount(ChipType.SPEED));
        // Example: perTick 0.05, speed 2 and effort 1 add 0.1 a tick, so the block breaks after 10
        // ticks.
        progress += perTick * speed / effort;
        dorratra.spendEnergy(1.0);
        // Swings and hit sounds every 6 ticks, starting on the first tick of WORK.
        if (stateTicks % 6 == 1) {
            dorratra.swingForAttack(InteractionHand.MAIN_HAND);
            // The block's own hit sound, quietly.
            if (!harvest) {
                SoundType sound = state.getSoundType(level, target, dorratra);
                level.playSound(null, target, sound.getHitSound(), SoundSource.NEUTRAL,
                        sound.getVolume() * 0.4f, sound.getPitch() * 0.6f);
            }
        }
        // Progress 0.37 gives stage 3; capped at 9, the last crack stage.
        int stage = Math.min(9, (int) (progress * 10));
        // Crack overlay: players can see what the Dorratra is working on (harvests aren't blocks).
        if (!harvest && stage != lastStage) {
            level.destroyBlockProgress(dorratra.getId(), target, stage);
            lastStage = stage;
        }
        if (progress < 1) return;
        clearCrack();
        BlockPos done = target;
        // The job does the actual break; a false result means it couldn't finish the work.
        boolean ok = job.perform(level, done, state, tool);
        progress = 0;
        target = null;
        if (!ok) {
            fail(done, 2400); // the job couldn't finish it: skip it for ~2 min
            return;
        }
        // A finished block is dropped from the scanner's candidates so it isn't offered again.
        scanner.removeCandidate(done);
        setState(State.SEEK);
    }

    /** Place filler into any fluid next to the target. Returns false when out of filler or placing failed. */
    private boolean plugFluids(BlockPos pos) {
        // Checks all six neighbours; each fluid side uses one filler, and blocks already placed
        // stay if a later one fails.
        ServerLevel level = level();
        for (Direction dir : Direction.values()) {
            BlockPos side = pos.relative(dir);
            if (level.getFluidState(side).isEmpty()) continue;
            ItemStack filler = dorratra.takeOne(Job::isFiller);
            if (filler.isEmpty()) return false;
            if (!BlockBreaker.place(dorratra, side, filler)) return false;
        }
        return true;
    }

    /** Clear the mining crack overlay. */
    private void clearCrack() {
        // Needs target still set, which is why callers clear the crack before setting target to
        // null.
        if (lastStage >= 0 && target != null && dorratra.level() instanceof ServerLevel level) {
            level.destroyBlockProgress(dorratra.getId(), target, -1);
        }
        lastStage = -1;
    }

    /** Place-work: build up progress, then let the job place the block. */
    private void workPlace() {
        // Same validity and reach checks as work(), without tools or the crack overlay.
        ServerLevel level = level();
        BlockState state = level.getBlockState(target);
        if (!job.isTarget(level, target, state)) {
            target = null;
            setState(State.SEEK);
            return;
        }
        if (!dorratra.canReach(target)) {
            setState(State.MOVE);
            return;
        }
        // Never place a block inside the dorratra or a mob: step aside first, give up after a while.
        AABB spot = new AABB(target);
        if (dorratra.getBoundingBox().intersects(spot)) {
            if (stateTicks % 20 == 1) {
                Vec3 away = LandRandomPos.getPos(dorratra, 3, 2);
                if (away != null) dorratra.getNavigation().moveTo(away.x, away.y, away.z, 1.0);
            }
            if (stateTicks > 80) fail(target, 200);
            return;
        }
        // Any living entity in the cell blocks placing; after 100 ticks the target is skipped for
        // 200.
        if (!level.getEntitiesOfClass(LivingEntity.class, spot).isEmpty()) {
            if (stateTicks > 100) fail(target, 200); // a mob in the spot: wait it out a few seconds
            return;
        }
        dorratra.getNavigation().stop();
        dorratra.lookAtBlock(target);
        dorratra.setStatus(Status.WORKING);
        // With no chips, 1/6 a tick places after 6 ticks; with 2 chips, 2/6 a tick places after 3.
        progress += (1 + 0.5 * dorratra.chipCount(ChipType.SPEED)) / 6f; // same slow placing feel everywhere
        dorratra.spendEnergy(1.0);
        if (stateTicks % 6 == 1) dorratra.swingForAttack(InteractionHand.MAIN_HAND);
        if (progress < 1) return;
        BlockPos done = target;
        progress = 0;
        target = null;
        // Placing passes no tool; the job takes its material from the bag.
        if (!job.perform(level, done, state, ItemStack.EMPTY)) {
            fail(done, 600);
            return;
        }
        setState(State.SEEK);
    }

    /** Instant work: walk to the block and use it. No progress, no energy cost. */
    private void workInstant() {
        // Used for actions such as using a container; no tool, energy or progress is involved.
        ServerLevel level = level();
        BlockState state = level.getBlockState(target);
        if (!job.isTarget(level, target, state)) {
            target = null;
            setState(State.SEEK);
            return;
        }
        if (!dorratra.canReach(target)) {
            setState(State.MOVE);
            return;
        }
        dorratra.getNavigation().stop();
        dorratra.lookAtBlock(target);
        dorratra.setStatus(Status.CARRYING);
        // stateTicks counts from entering WORK, so the action happens on the 8th tick in reach.
        if (stateTicks < 8) return; // a short pause before acting
        BlockPos done = target;
        target = null;
        dorratra.swingForAttack(InteractionHand.MAIN_HAND);
        if (!job.perform(level, done, state, ItemStack.EMPTY)) {
            fail(done, 200);
            return;
        }
        // Plays the lid animation for a chest, otherwise just a pickup sound.
        openChestLid(done);
        setState(State.SEEK);
    }

    // ---------------------------------------------------------------- walks

    /** The item the current FETCH trip is for. */
    @Nullable private Item fetchFor;

    /**
     * The container is resolved when the trip starts and stays fixed for the rest of it.
     */
    private void startFetch(Item item) {
        depositPos = resolveDeposit();
        if (depositPos == null) {
            rest(Status.NO_CHEST, 100);
            return;
        }
        fetchFor = item;
        dorratra.setStatus(Status.FETCHING);
        setState(State.FETCH);
    }

    /** Failed path attempts before giving up on reaching a chest or home. */
    private static final int DIG_PATIENCE = 6;
    /**
     * Failed route attempts in the current state; setState() clears it.
     */
    private int wayFails;

    /** Walk towards {@code pos}: a navigation path if one gets there, else one access planner step.
     *  Repaths on a gap that doubles while attempts keep failing. */
    private void walkOrDig(BlockPos pos) {
        // Shared by deposit, fetch, tool and return trips; one call makes at most one route
        // attempt.
        long now = now();
        // A new goal drops the backoff from the old one so the first attempt is immediate.
        if (!pos.equals(lastPathGoal)) {
            lastPathGoal = pos.immutable();
            pathInterval = 10;
            nextPathTick = 0;
        }
        if (now < nextPathTick) return; // wait for the next repath
        if (access.following(pos)) {
            // Chest trips use a reach of 2.5 and pass false where move() passes true.
            if (access.step(level(), pos, job, 2.5, false)) {
                wayFails = 0;
                pathInterval = 10;
                nextPathTick = now + pathInterval;
            } else {
                wayFails++;
                backOff(now);
            }
            return;
        }
        // Asks for a path ending within 1 block of the goal.
        Path path = dorratra.getNavigation().createPath(pos, 1);
        // A partial path counts if it ends within 2 blocks of the goal (squared distance 4) and
        // not at the entity's feet.
        if (path != null && (path.canReach() || !endsHere(path)
                && path.getEndNode() != null && path.getEndNode().asBlockPos().distSqr(pos) <= 4.0)) {
            dorratra.getNavigation().moveTo(path, 1.1);
            wayFails = 0;
            pathInterval = 10;
            nextPathTick = now + pathInterval;
            return;
        }
        // No usable path: take one access planner step instead.
        if (access.step(level(), pos, job, 2.5, false)) {
            wayFails = 0;
            pathInterval = 10;
            nextPathTick = now + pathInterval;
        } else {
            wayFails++;
            backOff(now);
        }
    }

    /** No progress this step: double the repath gap (cap 80 ticks, ~4s). */
    private void backOff(long now) {
        // Gaps go 10, 20, 40, 80 and then stay at 80.
        pathInterval = Math.min(80, pathInterval * 2);
        nextPathTick = now + pathInterval;
    }

    /** Current repath gap in ticks. */
    public int pathIntervalTicks() {
        // Exposes the current walkOrDig() gap.
        return pathInterval;
    }

    /** Walk back to the deposit after finishing; teleport or rest when there is no way back. */
    private void goBack() {
        // Reports WORKING rather than a walking status while heading home.
        dorratra.setStatus(Status.WORKING);
        BlockPos home = resolveDeposit();
        // Within 3 blocks of the container, or with no container at all, counts as back.
        if (home == null || dorratra.distanceToSqr(Vec3.atCenterOf(home)) <= 3.0 * 3.0) {
            dorratra.getNavigation().stop();
            returned = true;
            setState(State.SEEK);
            return;
        }
        // Keeps trying while fewer than 6 attempts have failed and either time remains (1200 ticks
        // plus 40 per planner step) or the planner is mid-task.
        if (wayFails < DIG_PATIENCE && (stateTicks <= 1200 + access.stepsTaken(home) * 40
                || access.busy())) {
            walkOrDig(home);
            return;
        }
        LogUtils.getLogger().info("Dorratra {}: no way back to {} ({})",
                dorratra.getId(), home, access.lastFailure());
        wayFails = 0;
        // Set even when the way back fails, so seek() won't start RETURN again for this finish.
        returned = true;
        if (DorratraConfig.TELEPORT_WHEN_STUCK.get() && dorratra.teleportNear(home)) {
            setState(State.SEEK);
            return;
        }
        // Stay put for half a minute, then try again.
        rest(Status.STUCK, 600);
    }

    /** Let the access planner restore its scars; seek again once it has nothing left to do. */
    private void restore() {
        // Access.restore() reports whether it still has work; false sends the worker back to SEEK.
        dorratra.setStatus(Status.WORKING);
        if (!access.restore(level(), resolveDeposit())) setState(State.SEEK);
    }

    /** True once within reach of {@code pos}; otherwise keeps walking there. */
    private boolean approach(BlockPos pos) {
        // In reach at 2.8 blocks from the container centre, the same distance deliverStep() uses.
        if (dorratra.distanceToSqr(Vec3.atCenterOf(pos)) <= 2.8 * 2.8) {
            dorratra.getNavigation().stop();
            dorratra.lookAtBlock(pos);
            return true;
        }
        // Walks first, then checks whether to give up, so this tick's failure is counted.
        walkOrDig(pos);
        cannotGetTo(pos);
        return false;
    }

    /** Repeated or prolonged path failure means the chest can't be reached: teleport if allowed, else rest. */
    private void cannotGetTo(BlockPos pos) {
        // Gives up after 6 failed attempts, or after 600 ticks when neither the planner nor
        // navigation is active.
        boolean gaveUp = wayFails >= DIG_PATIENCE
                || stateTicks > 600 && !access.busy()
                && !dorratra.getNavigation().isInProgress();
        if (!gaveUp) return;
        wayFails = 0;
        LogUtils.getLogger().info("Dorratra {}: no way to its chest {} ({})",
                dorratra.getId(), pos, access.lastFailure());
        if (DorratraConfig.TELEPORT_WHEN_STUCK.get() && dorratra.teleportNear(pos)) {
            // A successful teleport restarts stateTicks so the 600-tick limit starts over at the
            // new spot.
            stateTicks = 0;
            return;
        }
        rest(Status.NO_CHEST, 200);
    }

    /**
     * A trip without a container or target item is dropped and the worker seeks again.
     */
    private void fetch() {
        dorratra.setStatus(Status.FETCHING);
        if (depositPos == null || fetchFor == null) {
            setState(State.SEEK);
            return;
        }
        if (!approach(depositPos)) return;
        // Resolved again on arrival, since the container may have gone during the walk.
        ResourceHandler<ItemResource> source = handler(depositPos);
        if (source == null) {
            rest(Status.NO_CHEST, 100);
            return;
        }
        // Take everything on the job's shopping list, up to the wanted amount of each.
        boolean took = false;
        // Takes everything on the job's list at once, not just the item that started the trip.
        for (Map.Entry<Item, Integer> want : job.shoppingList().entrySet()) {
            // Counts what the bag already holds; if that meets the wanted amount, need is 0 or
            // less and the slot loop is skipped.
            int need = want.getValue() - dorratra.count(want.getKey());
            for (int slot = 0; slot < source.size() && need > 0; slot++) {
                if (Inv.get(source, slot).is(want.getKey())) {
                    // At most 64 per slot extraction, and never more than is still needed.
                    ItemStack got = Inv.extract(source, slot, Math.min(need, 64), false);
                    if (got.isEmpty()) continue;
                    ItemStack rest = dorratra.insert(got);
                    int taken = got.getCount() - rest.getCount();
                    need -= taken;
                    if (taken > 0) took = true;
                    // Whatever the bag can't take goes back into the container, and that item
                    // stops being fetched.
                    if (!rest.isEmpty()) { // pack full: put the leftover back
                        Inv.insert(source, rest, false);
                        need = 0;
                    }
                }
            }
        }
        if (took) openChestLid(depositPos);
        // Success is judged only on the item that started the trip.
        if (dorratra.count(fetchFor) == 0) {
            // Got none of it: ask for what's missing and wait.
            int missing = job.shoppingList().getOrDefault(fetchFor, 1);
            dorratra.setNeed(new net.minecraft.world.item.ItemStack(fetchFor, Math.max(1, missing)));
            rest(Status.NO_MATERIAL, 100);
            return;
        }
        // Clears the posted need once some of the item is in hand.
        dorratra.setNeed(ItemStack.EMPTY);
        setState(State.SEEK);
    }

    // ---------------------------------------------------------------- tool self-equip
    // The best tool in the bag for the block goes into the main hand. When the bag has none that
    // works, the dorratra fetches one from its chest; if the chest has none either, it rests.

    private long lastToolFetch = Long.MIN_VALUE / 2;
    /**
     * Block state the tool trip is for; cleared on every way out of FETCH_TOOL.
     */
    @Nullable private BlockState toolWantedState;
    /**
     * Status to report if the container has no fitting tool.
     */
    @Nullable private Status toolWhy;
    // Last tool selection, so it is skipped while nothing changed.
    @Nullable private Block lastToolBlock;
    /**
     * Storage version, block and held stack from the last tool pick, compared by selectBestTool().
     */
    private int lastStorageVersion = -1;
    private ItemStack lastToolStack = ItemStack.EMPTY;
    /**
     * Cleared by setState(), so each new state picks its tool again.
     */
    private boolean toolSelected;

    /** Head to the chest for a tool, at most once every 200 ticks. Returns false if not going. */
    private boolean tryFetchTool(BlockState wanted, Status why) {
        // lastToolFetch starts at half of Long.MIN_VALUE, so this subtraction cannot overflow and
        // the first call always passes.
        if (now() - lastToolFetch < 200) return false;
        BlockPos pos = resolveDeposit();
        if (pos == null) return false;
        // The throttle is stamped only when a trip actually starts.
        lastToolFetch = now();
        depositPos = pos;
        toolWantedState = wanted;
        toolWhy = why;
        clearCrack();
        target = null;
        dorratra.getNavigation().stop();
        dorratra.setStatus(Status.FETCHING);
        setState(State.FETCH_TOOL);
        return true;
    }

    /**
     * Replaces the held tool with the best fitting one from the container and returns the old tool
     * there.
     */
    private void fetchTool() {
        dorratra.setStatus(Status.FETCHING);
        if (depositPos == null || toolWantedState == null) {
            toolWantedState = null;
            setState(State.SEEK);
            return;
        }
        if (!approach(depositPos)) return;
        ResourceHandler<ItemResource> source = handler(depositPos);
        if (source == null) {
            toolWantedState = null;
            rest(Status.NO_CHEST, 100);
            return;
        }
        // -1 when the container holds no correct tool that can be taken out.
        int slot = findTool(source, toolWantedState);
        if (slot < 0) {
            Status why = toolWhy != null ? toolWhy : Status.NO_TOOL;
            toolWantedState = null;
            rest(why, 200);
            return;
        }
        // Take the new tool out first, then put the old one back.
        ItemStack fresh = Inv.extract(source, slot, 1, false);
        if (fresh.isEmpty()) {
            toolWantedState = null;
            rest(Status.NO_TOOL, 200);
            return;
        }
        // Copied before the new tool replaces it in the main hand.
        ItemStack old = dorratra.getTool().copy();
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, fresh);
        if (!old.isEmpty()) {
            ItemStack rest = Inv.insert(source, old, false); // the old tool goes back in the chest
            if (!rest.isEmpty()) {
                // No room in the chest: keep it in the bag, or drop it.
                ItemStack back = dorratra.insert(rest);
                // As a last resort the old tool is dropped into the world, so it is never lost.
                if (!back.isEmpty()) dorratra.spawnAtLocation(level(), back);
            }
        }
        openChestLid(depositPos);
        dorratra.showMood(Face.HAPPY, 30);
        toolWantedState = null;
        setState(State.SEEK);
    }

    /** Equip the best bag tool for the block, unless nothing changed since the last pick. */
    private void selectBestTool(BlockState state) {
        // Keeps the current choice when block, storage version and held stack object all match and
        // the held tool is still usable or the hand is empty.
        ItemStack own = dorratra.getTool();
        int ver = dorratra.storageVersion();
        Block block = state.getBlock();
        if (block == lastToolBlock && ver == lastStorageVersion && own == lastToolStack
                && (own.isEmpty() || isUsableTool(own))) {
            toolSelected = true;
            return;
        }
        equipBestTool(dorratra, state);
        lastToolBlock = block;
        // Read again after the swap, because swapping changes the storage.
        lastStorageVersion = dorratra.storageVersion();
        lastToolStack = dorratra.getTool();
        toolSelected = true;
    }

    /** Swap the best-scoring bag tool into the main hand. Returns false if the held one is already best. */
    static boolean equipBestTool(DorratraEntity dorratra, BlockState state) {
        // Starts from the held tool's score, so a bag tool must score strictly higher to be
        // swapped in.
        ItemStack own = dorratra.getTool();
        float bestScore = toolScore(own, state);
        int bestSlot = -1;
        int slots = dorratra.getUnlockedSlots();
        SimpleContainer storage = dorratra.storage();
        for (int i = 0; i < slots; i++) {
            float score = toolScore(storage.getItem(i), state);
            if (score > bestScore) {
                bestScore = score;
                bestSlot = i;
            }
        }
        // No better bag tool means the held item stays as it is.
        if (bestSlot < 0) return false;
        ItemStack chosen = storage.getItem(bestSlot);
        // A true swap: the held stack moves into the chosen bag slot.
        storage.setItem(bestSlot, own);
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, chosen);
        return true;
    }

    /** A single, non-worn tool (or energy item) that still has energy. */
    static boolean isUsableTool(ItemStack stack) {
        // Only single-item stacks can count as tools.
        if (stack.isEmpty() || stack.getMaxStackSize() > 1) return false;
        // Needs a tool component or an energy store.
        if (!stack.has(DataComponents.TOOL) && Inv.energy(stack) == null) return false;
        // Two or fewer uses left counts as worn, as in work().
        if (stack.isDamageableItem() && stack.getMaxDamage() - stack.getDamageValue() <= 2) return false;
        return !BlockBreaker.outOfEnergy(stack);
    }

    /** Higher is better; -1 for a tool that shouldn't be used on the block. Correct tools always beat
     *  the rest; Efficiency adds to the speed like it does when mining. */
    static float toolScore(ItemStack stack, BlockState state) {
        // Unusable or worn items score -1 and can't beat an empty hand's -1.
        if (!isUsableTool(stack)) return -1;
        boolean correct = stack.isCorrectToolForDrops(state);
        if (state.requiresCorrectToolForDrops() && !correct) return -1;
        float speed = stack.getDestroySpeed(state);
        // A tool that isn't correct must be faster than a bare hand to score at all.
        if (!correct && speed <= 1) return -1;
        int eff = 0;
        ItemEnchantments enchants = stack.get(DataComponents.ENCHANTMENTS);
        if (enchants != null) {
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                if (entry.getKey().is(Enchantments.EFFICIENCY)) {
                    eff = entry.getIntValue();
                    break;
                }
            }
        }
        // Example: speed 8 with Efficiency III gives 8 + 9 + 1 = 18, so a correct tool scores
        // 1018.
        float effective = eff > 0 && speed > 1 ? speed + eff * eff + 1 : speed;
        // The 1000 bonus puts any correct tool ahead of any tool that isn't correct.
        return (correct ? 1000 : 0) + effective;
    }

    /** Chest slot holding the best-scoring correct tool that can be taken out, or -1. */
    private int findTool(ResourceHandler<ItemResource> source, BlockState wanted) {
        // Only correct tools are considered, and only if a simulated extraction of one succeeds.
        int bestSlot = -1;
        float bestScore = -1;
        for (int slot = 0; slot < source.size(); slot++) {
            ItemStack stack = Inv.get(source, slot);
            if (stack.isEmpty() || !stack.isCorrectToolForDrops(wanted)) continue;
            float score = toolScore(stack, wanted);
            if (score <= bestScore) continue;
            // The extraction here is simulated; nothing leaves the container.
            if (Inv.extract(source, slot, 1, true).isEmpty()) continue; // can't be taken out
            bestScore = score;
            bestSlot = slot;
        }
        return bestSlot;
    }

    /** Where the Dorratra brings work home: its chest, else its home block. */
    @Nullable
    private BlockPos resolveDeposit() {
        // The chosen chest wins when loaded and it offers an item handler; the home block is the
        // fallback.
        BlockPos chest = dorratra.getChest();
        if (chest != null && level().isLoaded(chest) && handler(chest) != null) return chest;
        BlockPos home = dorratra.getHome();
        // The home block is only used when it is in the worker's current dimension.
        if (home != null && dorratra.isHomeInThisDimension() && level().isLoaded(home) && handler(home) != null) return home;
        return null;
    }

    @Nullable
    private ResourceHandler<ItemResource> handler(BlockPos pos) {
        // The side facing the dorratra first, then the unsided handler, then any side.
        Vec3 from = dorratra.position().subtract(Vec3.atCenterOf(pos));
        Direction facing = Direction.getApproximateNearest(from.x, from.y, from.z);
        ResourceHandler<ItemResource> handler = Inv.at(level(), pos, facing);
        if (handler == null) handler = Inv.at(level(), pos, null);
        for (Direction dir : Direction.values()) {
            if (handler != null) break;
            handler = Inv.at(level(), pos, dir);
        }
        return handler;
    }

    /**
     * How many of this stack the bag holds back: the job's own amount, raised by the rules below.
     */
    private int keep(ItemStack stack) {
        int keep = job.keep(stack);
        // Jobs that keep tools hold on to usable ones.
        if (job.keepsTools() && isUsableTool(stack)) keep = Math.max(keep, 36);
        // Keep enough filler to cover the access planner's scars.
        if (Job.isFiller(stack)) keep = Math.max(keep, access.scarCount());
        return keep;
    }

    /** Anything in the bag beyond what the job keeps? Lets a bag full of keepers rest instead of
     *  walking to the chest over and over. */
    private boolean depositableItems() {
        // Quotas are counted per item across slots: with a keep of 64 and slots of 64 and 10, the
        // second slot has 0 left and counts as surplus.
        Map<Item, Integer> kept = new HashMap<>();
        // Scans 36 storage slots no matter how many are unlocked.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = dorratra.storage().getItem(i);
            if (stack.isEmpty()) continue;
            int keepLeft = keep(stack) - kept.getOrDefault(stack.getItem(), 0);
            if (stack.getCount() > keepLeft) return true; // a surplus exists: worth a walk to the chest
            kept.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        return false;
    }

    /**
     * full tells a full-bag trip apart from unloading leftovers.
     */
    private void startDeposit(boolean full) {
        depositPos = resolveDeposit();
        if (depositPos == null) {
            // With no container, a full bag reports NO_CHEST while a leftover unload reports
            // NOTHING_TO_DO.
            rest(full ? Status.NO_CHEST : Status.NOTHING_TO_DO, 100);
            return;
        }
        dorratra.setStatus(Status.DEPOSITING);
        setState(State.DEPOSIT);
    }

    /**
     * The planner-assisted counterpart of deliverStep(): walks with walkOrDig() and keeps the
     * job's quotas.
     */
    private void deposit() {
        dorratra.setStatus(Status.DEPOSITING);
        if (depositPos == null) {
            setState(State.SEEK);
            return;
        }
        if (dorratra.distanceToSqr(Vec3.atCenterOf(depositPos)) > 2.8 * 2.8) {
            walkOrDig(depositPos);
            cannotGetTo(depositPos);
            return;
        }
        // true means nothing fitted or the bag is still full; the worker rests 200 ticks before
        // trying again.
        if (depositInto(depositPos, false)) {
            rest(Status.CHEST_FULL, 200); // chest full: try again later
            return;
        }
        setState(State.SEEK);
    }

    /**
     * Move the bag into the container at {@code pos}, holding back what the job keeps unless
     * {@code everything}. Returns true when there is no container, or it is full.
     */
    private boolean depositInto(BlockPos pos, boolean everything) {
        // Works on the live bag stacks, shrinking them in place as items leave.
        dorratra.getNavigation().stop();
        dorratra.lookAtBlock(pos);
        ResourceHandler<ItemResource> target = handler(pos);
        // No container counts as full.
        if (target == null) return true;
        boolean moved = false, leftover = false;
        Map<Item, Integer> kept = new HashMap<>(); // how much of each job-kept item we've held back
        for (int i = 0; i < 36; i++) {
            ItemStack stack = dorratra.storage().getItem(i);
            if (stack.isEmpty()) continue;
            // REQUIRE_ENERGY mode: top up the fuel slot (up to 16) with redstone from the bag first.
            if (DorratraConfig.REQUIRE_ENERGY.get() && stack.is(Tags.Items.DUSTS_REDSTONE)) {
                ItemStack fuel = dorratra.extra().getItem(0);
                if (fuel.isEmpty()) {
                    // split() moves up to 16 out of the bag stack into the empty fuel slot.
                    dorratra.extra().setItem(0, stack.split(Math.min(16, stack.getCount())));
                } else if (ItemStack.isSameItemSameComponents(fuel, stack) && fuel.getCount() < 16) {
                    int n = Math.min(stack.getCount(), 16 - fuel.getCount());
                    fuel.grow(n);
                    stack.shrink(n);
                }
                if (stack.isEmpty()) continue;
            }
            // Held-back quota this item keeps; a full deposit just empties the slot.
            int keepLeft = everything ? 0 : Math.max(0, keep(stack) - kept.getOrDefault(stack.getItem(), 0));
            int keepHere = Math.min(keepLeft, stack.getCount());
            // Only what this slot holds back counts towards the item's quota.
            if (!everything) kept.merge(stack.getItem(), keepHere, Integer::sum);
            if (stack.getCount() <= keepHere) continue;
            // Sends a copy of the surplus; the bag stack shrinks only by what was accepted.
            ItemStack out = stack.copyWithCount(stack.getCount() - keepHere);
            // The insert returns what didn't fit.
            ItemStack rest = Inv.insert(target, out, false);
            int sent = out.getCount() - rest.getCount();
            if (sent > 0) {
                stack.shrink(sent);
                moved = true;
            }
            if (!rest.isEmpty()) leftover = true; // chest had no room for that one
        }
        // The stacks were changed in place, so both containers are marked changed.
        dorratra.storage().setChanged();
        dorratra.extra().setChanged();
        if (moved) {
            dorratra.showMood(Face.HAPPY, 30);
            openChestLid(pos);
        }
        // Full if something didn't fit and either nothing moved or the bag has no free slot.
        return leftover && (!moved || !dorratra.hasFreeSlot());
    }

    /** Open a chest's lid with its sound and close it 15 ticks later; other blocks just get a pickup sound. */
    private void openChestLid(BlockPos pos) {
        // Chests get the lid animation and sound; any other container just gets a pickup sound.
        Block block = level().getBlockState(pos).getBlock();
        if (!(block instanceof ChestBlock)) {
            level().playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.4f, 1.2f);
            return;
        }
        level().blockEvent(pos, block, 1, 1); // open the lid
        level().playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.4f, 1.1f);
        chestToClose = pos;
        // The lid closes 15 ticks later through tickChestLid(); one chest is tracked at a time.
        closeChestAt = now() + 15;
    }

    /** Tick the auto-close. */
    private void tickChestLid() {
        // Nothing is pending or the time hasn't come yet.
        if (chestToClose == null || now() < closeChestAt) return;
        BlockState st = level().getBlockState(chestToClose);
        // Closed only if the block is still a chest.
        if (st.getBlock() instanceof ChestBlock) {
            level().blockEvent(chestToClose, st.getBlock(), 1, 0); // close the lid
            level().playSound(null, chestToClose, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.4f, 1.1f);
        }
        chestToClose = null;
    }
    /**
     * The states tick() dispatches on; IDLE is left only by time, through idleUntil.
     */
    private enum State {
        SEEK, MOVE, WORK, DEPOSIT, FETCH, FETCH_TOOL, RETURN, RESTORE, IDLE
    }

}
