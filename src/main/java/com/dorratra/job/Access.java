/*
 * Gets the entity to within reach of a goal block by planning a route on the block grid and
 * walking it one block per call to step, breaking natural blocks and placing filler underfoot
 * where plain walking fails. findWay runs a best-first search whose costs count digging and
 * filling, prepare changes at most one block in the way per tick, and walk hands the next block to
 * the move control. Unwanted blocks broken by dig go into scars, which saveScars and loadScars
 * carry through a reload and which restore later puts back one at a time. The static lastPlanTick
 * is shared by every instance, so across all entities only one search runs per game tick.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Getting to a chosen block through the world as it really is, digging through natural ground
 * and filling gaps where walking alone will not do. Whatever unwanted block was broken on the
 * way is remembered so it can be set back once the work is done.
 *
 * <p>The way is planned to the nearest block the target can be reached from and is walked one block
 * at a time. Being unable to find a way, or having to change too much, is reported as a failure.
 */
final class Access {
    /** Blocks it will change to reach a target before giving up on it. */
    static final int MAX_STEPS = 256;

    /** Furthest it falls when it opens the floor under itself. */
    private static final int MAX_DROP = 4;

    /**
     * The entity whose position, storage, navigation and move control every method here reads or
     * drives.
     */
    private final DorratraEntity dorratra;

    /** The blocks it has cleared that were not wanted, and what was there. */
    private final Map<BlockPos, BlockState> scars = new LinkedHashMap<>();

    /** The target it is clearing a way toward, and how much it has cleared so far. */
    @Nullable private BlockPos stepsFor;

    /**
     * Blocks changed so far for stepsFor, compared against MAX_STEPS; it starts again at zero when
     * the goal changes or step has not been called for more than 200 ticks.
     */
    private int steps;

    /** The tick it last did any of this, so an abandoned target is noticed. */
    private int lastStep;

    /** The block it is putting back, and for how long. */
    @Nullable private BlockPos restoring;

    /**
     * Ticks spent on the block in restoring; it paces placing every eighth tick and heading every
     * tenth, and gives up on the block after 400.
     */
    private int restoreTicks;

    /**
     * The reason for the last failure or dropped plan. Neither reset nor a successful step clears
     * it, so it can describe an earlier goal.
     */
    private String failure = "none";

    /** How much it will search before deciding there is no way. */
    private static final int MAX_NODES = 6000;

    /** What it is worth to change a block, in steps, by method. */
    private static final double BREAK = 4.0;

    /**
     * A plain move costs 1, so placing ground under a step weighs as much as six extra blocks of
     * walking, and the search prefers a detour up to about that length.
     */
    private static final double FILL = 6.0;

    /** Extra for a step that changes height. */
    private static final double CLIMB = 0.4;

    /** The way it is walking, and how far along it. */
    @Nullable private List<BlockPos> plan;

    /**
     * Index in plan of the next block to stand on; everything before it has already been reached.
     */
    private int planIndex;

    /** How long it has stood on one step without moving off it. */
    private int stall;

    /** How many times the way was dropped to be planned again. */
    private int replans;

    /** The game tick of the last plan, shared so that only one plan is made per tick. */
    private static long lastPlanTick = Long.MIN_VALUE;

    Access(DorratraEntity dorratra) {
        this.dorratra = dorratra;
    }

    /**
     * Forgets the goal, the plan and the block being put back, but keeps scars, failure and
     * lastStep, so cleared blocks can still be restored after a reset.
     */
    void reset() {
        stepsFor = null;
        steps = 0;
        plan = null;
        restoring = null;
        restoreTicks = 0;
    }

    /**
     * Only step assigns this, so the value is whatever the last failed or dropped attempt wrote.
     */
    String lastFailure() {
        return failure;
    }

    /** Is it working its way to something at the moment, or standing around? */
    boolean busy() {
        // Only step moves lastStep, so time spent in restore does not count as busy.
        return dorratra.tickCount - lastStep <= 60;
    }

    /**
     * True while a way to {@code goal} is planned and being walked.
     */
    boolean following(BlockPos goal) {
        // Uses the same 200-tick window after which step starts the goal afresh, so it turns false
        // at the moment step would drop this plan anyway.
        return plan != null && goal.equals(stepsFor) && dorratra.tickCount - lastStep <= 200;
    }

    int stepsTaken(BlockPos goal) {
        // Gives 0 for any goal other than the one currently tracked, rather than the count for an
        // earlier goal.
        return goal.equals(stepsFor) ? steps : 0;
    }

    /** Anything it has cleared that is not what should be there? */
    boolean hasScars() {
        return !scars.isEmpty();
    }

    int scarCount() {
        return scars.size();
    }

    /** Keeps what has been cleared with the save, so a reload does not lose what needed replacing. */
    void saveScars(net.minecraft.nbt.CompoundTag tag) {
        // Nothing is written when there are no scars; loadScars treats a missing key as an empty
        // map.
        if (scars.isEmpty()) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        scars.forEach((pos, state) -> {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            // The position is packed into one long and read back with BlockPos.of.
            entry.putLong("Pos", pos.asLong());
            entry.put("State", net.minecraft.nbt.NbtUtils.writeBlockState(state));
            list.add(entry);
        });
        tag.put("Scars", list);
    }

    void loadScars(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        // Clears first, so a load replaces what is held instead of adding to it.
        scars.clear();
        if (!tag.contains("Scars")) return;
        net.minecraft.core.HolderLookup.RegistryLookup<net.minecraft.world.level.block.Block> lookup =
            registries.lookupOrThrow(net.minecraft.core.registries.Registries.BLOCK);
        net.minecraft.nbt.ListTag list = tag.getListOrEmpty("Scars");
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag entry = list.getCompoundOrEmpty(i);
            net.minecraft.world.level.block.state.BlockState state =
                net.minecraft.nbt.NbtUtils.readBlockState(lookup, entry.getCompoundOrEmpty("State"));
            // Entries whose state reads back as air are dropped, since there would be nothing to
            // put back; a missing position falls back to 0L.
            if (!state.isAir()) scars.put(net.minecraft.core.BlockPos.of(entry.getLongOr("Pos", 0L)), state);
        }
    }

    /**
     * One step toward {@code goal}. {@code arrive} is how near is near enough and
     * {@code eyes} whether to work as if standing above the block, as breaking does.
     *
     * @return true while it is still getting there (or resting between blocks), false once it
     *         is unable to reach it at all
     */
    boolean step(ServerLevel level, BlockPos goal, Job job, double arrive, boolean eyes) {
        // A new goal, or one left alone for more than 200 ticks, starts with a fresh count of
        // changed blocks, replans and plan.
        if (!goal.equals(stepsFor) || dorratra.tickCount - lastStep > 200) {
            stepsFor = goal.immutable();
            steps = 0;
            replans = 0;
            plan = null;
        }
        // Stamped before any early return, so even a failing call keeps busy and following true.
        lastStep = dorratra.tickCount;

        // Checked before anything else, so a ninth replan or the MAX_STEPS-th changed block ends
        // the attempt on the next call.
        if (steps >= MAX_STEPS || replans > 8) {
            failure = steps >= MAX_STEPS ? "too many blocks to change" : "the way kept changing under it";
            return false;
        }

        BlockPos feet = dorratra.blockPosition();

        // Only one plan is made per server tick; any other asking in the same tick waits.
        if (plan == null) {
            // Another entity, or this one, already searched this tick; returning true with plan
            // still null makes the caller retry next tick.
            if (level.getGameTime() == lastPlanTick) return true;
            lastPlanTick = level.getGameTime();
            plan = findWay(level, feet, goal, arrive, eyes, job);
            planIndex = 0;
            stall = 0;
            if (plan == null) {
                // The note about filler is added because without it every move needing new ground
                // was excluded from the search.
                failure = "no way within reach of digging or filling" + (hasFiller() ? "" : " (no filler)");
                return false;
            }
        }

        // skip the steps it is already standing on
        while (planIndex < plan.size() && feet.equals(plan.get(planIndex))) {
            planIndex++;
            stall = 0;
        }
        // Past the end means the search's arrival test was met; plan is cleared so a later call on
        // the same goal searches again from wherever it then stands.
        if (planIndex >= plan.size()) {
            plan = null;
            return true; // within reach of the goal; the caller finishes from here
        }

        BlockPos next = plan.get(planIndex);
        // the next step is not next to it any more, so the way is planned again
        int across = Math.abs(feet.getX() - next.getX()) + Math.abs(feet.getZ() - next.getZ());
        if (across > 1 || Math.abs(feet.getY() - next.getY()) > 1) {
            plan = null;
            replans++;
            return true;
        }
        // At most one block is broken or placed per call, and a call that changes a block does not
        // also walk.
        Prep prep = prepare(level, feet, next, job);
        // A changed block counts toward MAX_STEPS and costs 20 energy, whether it was dug or
        // filled.
        if (prep == Prep.CHANGED) {
            steps++;
            stall = 0;
            dorratra.swingForAttack(InteractionHand.MAIN_HAND);
            dorratra.spendEnergy(20.0);
            return true;
        }
        // The stall counter only rises when prep is READY because of short-circuit evaluation;
        // seven ticks in a row of walking toward the same block without reaching it drop the plan.
        if (prep == Prep.BLOCKED || ++stall > 6) {
            failure = prep == Prep.BLOCKED
                ? "a block it could not open or fill at " + next.toShortString()
                : "could not step to " + next.toShortString();
            plan = null;
            replans++;
            return true;
        }

        // Only reached when the step is already open and has ground under it.
        walk(next);
        return true;
    }

    /** The outcome of preparing one step. */
    private enum Prep {
        /** The step is clear and nothing was changed. */
        READY,
        /** It changed something in the way and has not begun to walk there. */
        CHANGED,
        /** It cannot be done from here. */
        BLOCKED
    }

    /**
     * Opens or fills at most one block on the way from {@code feet} to {@code next}.
     */
    private Prep prepare(ServerLevel level, BlockPos feet, BlockPos next, Job job) {
        // Straight down is handled apart from other moves, because it needs ground to land on, not
        // ground under the next block.
        boolean down = next.equals(feet.below());
        // clearFor lists the block above the feet first when climbing, so the space it rises
        // through is opened before the block it steps into.
        for (BlockPos clear : clearFor(feet, next)) {
            if (passable(level, clear)) continue;
            // opening the floor under itself needs ground to land on
            if (down && !safeDrop(level, clear)) return Prep.BLOCKED;
            return dig(level, clear, job) ? Prep.CHANGED : Prep.BLOCKED;
        }
        // A straight drop needs no filling, since safeDrop already demanded ground within MAX_DROP
        // below it.
        if (down) return Prep.READY;
        // walking needs solid ground under the next step
        BlockPos beneath = next.below();
        if (sturdy(level, beneath)) return Prep.READY;
        // Places filler in the block under the next step; BLOCKED when that block cannot be
        // replaced, holds the entity, or no filler can be placed.
        return fill(level, beneath) ? Prep.CHANGED : Prep.BLOCKED;
    }

    /**
     * What has to be open to step from {@code feet} to {@code next}.
     */
    private static List<BlockPos> clearFor(BlockPos feet, BlockPos next) {
        // Dropping straight down only needs the block below opened.
        if (next.equals(feet.below())) return List.of(next);
        // Climbing needs the block above the feet, which it rises through, plus the target;
        // descending needs the target and the block above it, which it moves across into before
        // dropping.
        int dy = next.getY() - feet.getY();
        if (dy > 0) return List.of(feet.above(), next);
        if (dy < 0) return List.of(next.above(), next);
        return List.of(next);
    }

    /**
     * One search entry: cost so far, estimate of what remains, and the entry it was reached from,
     * followed back to rebuild the route.
     */
    private record Node(BlockPos pos, double cost, double estimate, @Nullable Node from) {
    }

    /**
     * The way from {@code start} to within {@code arrive} of {@code goal}, as the blocks to
     * stand on in order, counting digging and filling as ways to get there.
     *
     * @return the way, which is empty when it is already there, or null when it cannot be done
     */
    @Nullable
    private List<BlockPos> findWay(ServerLevel level, BlockPos start, BlockPos goal, double arrive, boolean eyes, Job job) {
        // the search stays inside a box around start and goal
        int x0 = Math.min(start.getX(), goal.getX()) - 8;
        // Eight blocks of margin sideways and six vertically; start (0,64,0) and goal (10,60,0)
        // give x from -8 to 18, y from 54 to 70 and z from -8 to 8.
        int x1 = Math.max(start.getX(), goal.getX()) + 8;
        int y0 = Math.min(start.getY(), goal.getY()) - 6;
        int y1 = Math.max(start.getY(), goal.getY()) + 6;
        int z0 = Math.min(start.getZ(), goal.getZ()) - 8;
        int z1 = Math.max(start.getZ(), goal.getZ()) + 8;

        Vec3 target = Vec3.atCenterOf(goal);
        boolean filler = hasFiller();
        // Polls the entry with the lowest cost plus estimate first; the start is given an estimate
        // of 0 because it is polled at once anyway.
        PriorityQueue<Node> open = new PriorityQueue<>(java.util.Comparator.comparingDouble(n -> n.cost() + n.estimate()));
        // Lowest cost known per block; an entry is only queued when it beats this, and stale
        // queued copies are skipped when polled.
        Map<BlockPos, Double> best = new HashMap<>();
        open.add(new Node(start, 0, 0, null));
        best.put(start, 0.0);

        int seen = 0;
        // Stops after MAX_NODES polls and returns null, the same as when no route exists.
        while (!open.isEmpty() && seen++ < MAX_NODES) {
            Node node = open.poll();
            BlockPos at = node.pos();
            // A cheaper copy of this block was queued after this one, so this copy is skipped.
            if (node.cost() > best.getOrDefault(at, Double.MAX_VALUE)) continue;

            // With eyes the reach is measured from 0.6 above the block's floor at its centre,
            // otherwise from the floor centre; both are compared to the goal's centre.
            Vec3 from = eyes ? new Vec3(at.getX() + 0.5, at.getY() + 0.6, at.getZ() + 0.5)
                : Vec3.atBottomCenterOf(at);
            if (from.distanceTo(target) <= arrive) {
                List<BlockPos> way = new ArrayList<>();
                // Follows the from links back to, but not including, the start, inserting at the
                // front so the list runs from the first step to the last; it is empty when the
                // start already satisfies arrive.
                for (Node n = node; n != null && n.from() != null; n = n.from()) way.add(0, n.pos());
                return way;
            }

            // each horizontal neighbour one below, level and one above, plus straight down
            List<BlockPos> moves = new ArrayList<>(13);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (int dy = -1; dy <= 1; dy++) moves.add(at.relative(dir).above(dy));
            }
            moves.add(at.below());
            for (BlockPos next : moves) {
                // Moves leaving the box are dropped, which also bounds the search together with
                // MAX_NODES.
                if (next.getX() < x0 || next.getX() > x1 || next.getY() < y0 || next.getY() > y1
                    || next.getZ() < z0 || next.getZ() > z1) continue;
                // A negative cost marks a move that cannot be made at all.
                double step = moveCost(level, at, next, job, filler);
                if (step < 0) continue;
                double cost = node.cost() + step;
                // Only a strictly cheaper cost replaces the known one, so equal-cost routes keep
                // the first found.
                if (cost >= best.getOrDefault(next, Double.MAX_VALUE)) continue;
                best.put(next, cost);
                // Straight-line distance beyond arrive, never below zero; with the goal 5.5 away
                // and arrive 4.5 the estimate is 1.0.
                double left = Math.max(0, Vec3.atCenterOf(next).distanceTo(target) - arrive);
                open.add(new Node(next, cost, left, node));
            }
        }
        return null;
    }

    /** The cost of entering {@code next}, or a negative value when it cannot be entered. */
    private double moveCost(ServerLevel level, BlockPos at, BlockPos next, Job job, boolean filler) {
        // Base cost 1, or 1.4 for a step that changes height.
        boolean down = next.equals(at.below());
        double cost = next.getY() != at.getY() ? 1.0 + CLIMB : 1.0;

        // Each blocking block adds BREAK, unless it is protected by the job or not breakable,
        // which rules the move out; climbing into stone with open space above gives 1.4 plus 4, or
        // 5.4.
        for (BlockPos clear : clearFor(at, next)) {
            if (passable(level, clear)) continue;
            if (job.isProtected(clear) || !breakable(level, clear)) return -1;
            cost += BREAK;
        }

        if (down) {
            // A drop is only allowed with ground within MAX_DROP below and no liquid on the way.
            if (!safeDrop(level, next)) return -1;
            return cost;
        }
        BlockPos beneath = next.below();
        if (sturdy(level, beneath)) return cost;
        // Filling is only counted when filler is carried and the block under the step can be
        // replaced; the cost then rises by FILL.
        if (filler && level.getBlockState(beneath).canBeReplaced()) return cost + FILL;
        return -1;
    }

    /** Steps straight toward {@code to} with the move control, leaving the navigator out of it. */
    private boolean walk(BlockPos to) {
        // The navigator is stopped so it does not keep steering elsewhere; the wanted position is
        // the block's floor centre at its own height, and the method always returns true.
        dorratra.getNavigation().stop();
        dorratra.getMoveControl().setWantedPosition(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, 1.0);
        return true;
    }

    /**
     * Heads toward {@code to}: by the navigator when it has a path that reaches it, otherwise one
     * block to the standable neighbour nearest to it.
     */
    private void head(ServerLevel level, BlockPos to) {
        // A navigator path is used only when it reports it reaches the target; otherwise one block
        // is walked by hand.
        Path path = dorratra.getNavigation().createPath(to, 1);
        if (path != null && path.canReach()) {
            dorratra.getNavigation().moveTo(path, 1.0);
            return;
        }
        BlockPos feet = dorratra.blockPosition();
        BlockPos best = null;
        // Starts from the distance of its own block, so only a neighbour strictly nearer the
        // target is chosen; with none it does nothing this call.
        double bestDist = net.minecraft.world.phys.Vec3.atCenterOf(feet)
            .distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(to));
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int up = -1; up <= 1; up++) {
                BlockPos n = feet.relative(dir).above(up);
                if (!passable(level, n) || !sturdy(level, n.below())) continue;
                // A step up is refused unless the block above its feet is open.
                if (up > 0 && !passable(level, feet.above())) continue; // no head room to step up
                double d = net.minecraft.world.phys.Vec3.atCenterOf(n)
                    .distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(to));
                if (d < bestDist) { bestDist = d; best = n; }
            }
        }
        if (best != null) walk(best);
    }

    /** Whether there is ground within {@link #MAX_DROP} once {@code opened} has been dug out. */
    static boolean safeDrop(ServerLevel level, BlockPos opened) {
        // Checks 1 to MAX_DROP blocks below: opened at y=63 looks at 62 down to 59, returning true
        // at the first block with a sturdy top and false at the first liquid met before that.
        for (int d = 1; d <= MAX_DROP; d++) {
            BlockPos at = opened.below(d);
            if (!level.getFluidState(at).isEmpty()) return false; // it must not drop into liquid
            if (sturdy(level, at)) return true;
        }
        return false;
    }

    private boolean dig(ServerLevel level, BlockPos pos, Job job) {
        // Same limits the search used, checked again because the world may have changed since
        // planning.
        if (job.isProtected(pos) || !breakable(level, pos)) return false;
        // seal any liquid next to it before opening it
        if (!plugAround(level, pos)) return false;
        BlockState before = level.getBlockState(pos);
        // whether the job wanted this block is judged before the break
        boolean wanted = job.area.contains(pos) && job.isTarget(level, pos, before);
        // The tool is chosen for the block being broken before breaking it.
        JobRunner.equipBestTool(dorratra, before);
        if (!BlockBreaker.breakBlock(dorratra, pos, dorratra.getTool())) return false;
        // leaves are not put back
        if (!wanted && !(before.getBlock() instanceof LeavesBlock) && !scars.containsKey(pos)) {
            scars.put(pos.immutable(), before); // what was there, to be put back when the work is done
        }
        return true;
    }

    /** Places a filler block at {@code pos} to stand on. */
    private boolean fill(ServerLevel level, BlockPos pos) {
        // Refuses a block its own bounding box overlaps, since it would place the block into
        // itself.
        if (!canFill(level, pos) || occupied(pos)) return false;
        // The filler is taken from storage before placing is tried.
        ItemStack filler = dorratra.takeOne(Job::isFiller);
        if (filler.isEmpty()) return false;
        return BlockBreaker.place(dorratra, pos, filler);
    }

    /** Whether {@code pos} can be replaced and it has a filler to do it with. */
    private boolean canFill(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).canBeReplaced() && hasFiller();
    }

    private boolean hasFiller() {
        // Looks at storage slots 0 to 35 only.
        for (int i = 0; i < 36; i++) if (Job.isFiller(dorratra.storage().getItem(i))) return true;
        return false;
    }

    /**
     * Fills in any liquid touching {@code pos}, so opening it lets nothing flow in.
     *
     * <p>False when a liquid is there and it has no filler for it or cannot place one.
     */
    private boolean plugAround(ServerLevel level, BlockPos pos) {
        // All six sides, up and down included, are sealed against liquid.
        for (Direction dir : Direction.values()) {
            BlockPos side = pos.relative(dir);
            if (level.getFluidState(side).isEmpty()) continue;
            ItemStack filler = dorratra.takeOne(Job::isFiller);
            if (filler.isEmpty()) return false;
            if (!BlockBreaker.place(dorratra, side, filler)) return false;
        }
        return true;
    }

    /** Whether it itself would be standing in this block. */
    private boolean occupied(BlockPos pos) {
        // Compares its bounding box with the full cube of the block.
        return dorratra.getBoundingBox().intersects(new net.minecraft.world.phys.AABB(pos));
    }

    // ----- what the world is made of ----------------------------------------------------------

    static boolean passable(ServerLevel level, BlockPos pos) {
        // Open means no collision shape and no liquid, so water counts as closed even though
        // nothing solid is there.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
            && level.getFluidState(pos).isEmpty();
    }

    static boolean sturdy(ServerLevel level, BlockPos pos) {
        // Ground means a block whose top face can hold something standing on it.
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    /**
     * Whether it may dig through this in order to reach something: natural ground or leaves
     * that are not persistent, with no block entity in it or resting on it, and not unbreakable.
     */
    static boolean breakable(ServerLevel level, BlockPos pos) {
        // Each check can only refuse; reaching the end still requires leaves that are not
        // persistent or a natural block.
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.hasBlockEntity()) return false;
        if (state.getDestroySpeed(level, pos) < 0) return false;
        // Refused so that breaking it does not take away what a block entity stands on.
        if (level.getBlockEntity(pos.above()) != null) return false; // supports a block entity
        if (state.getBlock() instanceof LeavesBlock) {
            // Leaves count only when not marked persistent.
            return !state.getValue(LeavesBlock.PERSISTENT);
        }
        return natural(state);
    }

    /** Natural stone, soil, sand, clay, snow and ore. */
    static boolean natural(BlockState state) {
        // Any block matching one of these tags or blocks counts as natural; everything else is
        // never dug.
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
            || state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(BlockTags.SAND)
            || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
            || state.is(BlockTags.TERRACOTTA) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
            || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL)
            || state.is(Tags.BlockItems.ORES.block());
    }

    // ----- putting back -------------------------------------------------------------------------

    /**
     * Works on putting back one of the blocks it has cleared, farthest from {@code exit} first.
     *
     * @return true while there is still putting back to do
     */
    boolean restore(ServerLevel level, @Nullable BlockPos exit) {
        // forget what something else has filled since it was cleared
        scars.keySet().removeIf(pos -> !passable(level, pos));
        // With nothing left, the block in hand is forgotten and false tells the caller restoring
        // is done.
        if (scars.isEmpty()) {
            restoring = null;
            return false;
        }

        // farthest from the way out first, so it works its way back toward it
        Vec3 out = exit != null ? Vec3.atCenterOf(exit) : dorratra.position();
        // Sorted by squared distance from the way out, farthest first; with no exit its own
        // position is used, so the order shifts as it moves.
        java.util.List<BlockPos> order = new java.util.ArrayList<>(scars.keySet());
        order.sort(java.util.Comparator.comparingDouble((BlockPos p) -> Vec3.atCenterOf(p).distanceToSqr(out)).reversed());

        // The block already being put back is kept while it is still a scar, and restoreTicks
        // starts over whenever the choice changes.
        BlockPos next = scars.containsKey(restoring) ? restoring : order.get(0);
        if (!next.equals(restoring)) {
            restoring = next;
            restoreTicks = 0;
        }
        restoreTicks++;
        // After 400 ticks the block is dropped from scars without being put back.
        if (restoreTicks > 400) {
            // it has not managed to put this one back in twenty seconds; leave it
            scars.remove(next);
            restoring = null;
            // Reports whether other blocks are still waiting.
            return !scars.isEmpty();
        }

        // It cannot place a block where it stands, so it steps away first.
        if (occupied(next)) {
            // standing in it, so move off toward the next one or the way out
            BlockPos toward = order.size() > 1 ? order.get(order.get(0).equals(next) ? 1 : 0) : exit;
            // Heads on ticks 1, 11, 21 and so on for this block rather than every tick; with no
            // further block and no exit it just waits.
            if (toward != null && restoreTicks % 10 == 1) head(level, toward);
            return true;
        }
        // Within reach it stops moving and faces the block before placing.
        if (dorratra.canReach(next)) {
            dorratra.getNavigation().stop();
            dorratra.lookAtBlock(next);
            // Places on ticks 8, 16 and so on, so it pauses between blocks.
            if (restoreTicks % 8 != 0) return true; // places only every eighth tick
            // the original block if it has one, otherwise any filler
            ItemStack block = original(scars.get(next));
            // Falls back to filler when the original block has no item or none is carried.
            if (block.isEmpty()) block = dorratra.takeOne(Job::isFiller);
            // With nothing at all to place, every remaining scar is forgotten, not only this one.
            if (block.isEmpty()) { scars.clear(); return false; } // nothing to place; give up on all of them
            // A failed place leaves the scar, so it is tried again on the next eighth tick until
            // the 400-tick limit.
            if (BlockBreaker.place(dorratra, next, block)) {
                dorratra.swingForAttack(InteractionHand.MAIN_HAND);
                scars.remove(next);
                restoring = null;
            }
            return true;
        }
        // Out of reach, it heads there on ticks 1, 11, 21 and so on.
        if (restoreTicks % 10 == 1) head(level, next);
        return true;
    }

    /** What used to be there, if it still has it to hand. */
    private ItemStack original(BlockState was) {
        // A block with no item form gives empty, which makes restore use filler instead.
        net.minecraft.world.item.Item item = was.getBlock().asItem();
        if (item == net.minecraft.world.item.Items.AIR) return ItemStack.EMPTY;
        return dorratra.takeOne(s -> s.is(item));
    }
}
