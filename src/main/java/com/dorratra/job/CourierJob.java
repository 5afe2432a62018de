/*
 * Moves items between containers for a Dorratra, choosing its behaviour on every call from the
 * Dorratra's CourierMode. In collect mode next() is left to the base Job, while isTarget and perform
 * pull from each container only what amountWanted reports. amountWanted rebuilds the wanted map
 * from nearby builders' shopping lists at most every RECHECK ticks, and perform lowers it as items
 * are taken. In sort mode next() drives the work: it first finishes a budgeted scan of the area
 * into containers and frames, then sends the Dorratra to the best destination for its load or back to
 * its source. sortInto records containers that kept part of a load in refused, and pickDestination
 * and hasDestination skip them until their cooldown ends.
 */
package com.dorratra.job;

import com.dorratra.block.StationBlockEntity;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.JobType;
import com.dorratra.entity.WorkArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Moves items between containers, in one of two variants off CourierMode:
 *
 *  COLLECT  Take from containers in the area what the builders sharing the
 *           Dorratra's chest still need (or anything, when there are none), never
 *           from the Dorratra's own chest or home.
 *  SORT     Take from the Dorratra's own chest (or home) and put each load into
 *           the best container in the area. Item frames on a container mark
 *           what it accepts; a container that turns something away is skipped
 *           for a while.
 */
public class CourierJob extends Job {

    /**
     * Builders count only when they are within this many blocks of the chest's block box on every
     * axis, since the box is inflated by this amount on all sides.
     */
    private static final double BUILDER_RANGE = 96;
    /**
     * Ticks between refreshes of the builders' needs in amountWanted; perform forces a refresh by
     * rewinding wantedAt.
     */
    private static final int RECHECK = 40;

    /** Most taken from one source slot at a time. */
    private static final int SORT_TRIP = 64;
    /** Ticks a container that turned something away is skipped. */
    private static final int FULL_COOLDOWN = 200;
    /** Blocks checked per tick while scanning the area. */
    private static final int SCAN_BUDGET = 256;
    /** Ticks before a finished scan is done again. */
    private static final int RESCAN = 100;

    /** When COLLECT last asked the builders, and what they said. */
    @Nullable
    private Map<Item, Integer> wanted;
    /**
     * Starting at -RECHECK makes the very first amountWanted call refresh: at game time 0, 0 -
     * (-40) = 40, which meets RECHECK.
     */
    private long wantedAt = -RECHECK;

    /** Every container in the area that can be sorted into. */
    private final List<BlockPos> containers = new ArrayList<>();
    /** What has already been seen, so a resumed scan does not visit a block twice. */
    private final Set<BlockPos> seenContainers = new HashSet<>();
    /** Item frame filters known right now, by the container each is aimed at. */
    private final Map<BlockPos, List<ItemStack>> frames = new HashMap<>();
    /** Containers that turned something away, with when to try again. */
    private final Map<BlockPos, Long> refused = new HashMap<>();

    /**
     * True once a full pass has finished at scannedAt; it stays true until startScan clears it
     * RESCAN ticks later.
     */
    private boolean scanned;
    /**
     * True while a pass is part way through, so scanContainers resumes from scanCursor instead of
     * starting over.
     */
    private boolean scanning;
    private long scannedAt;
    /** Where the resumable scan has got to, flattened x first, then z, then y. */
    private int scanCursor;
    /**
     * Number of blocks in the area, sizeX * sizeY * sizeZ, taken when the scan starts; the scan
     * ends when scanCursor reaches it.
     */
    private int scanVolume;

    public CourierJob(DorratraEntity dorratra, WorkArea area) {
        super(dorratra, area);
    }

    /**
     * Read on every call, so changing the mode changes isTarget, perform and next at once; scan
     * results from an earlier sort pass stay until the next rescan.
     */
    public boolean isSorting() {
        return dorratra.getCourierMode() == CourierMode.SORT;
    }

    @Override
    public boolean instant() {
        return true;
    }

    @Override
    public boolean plugsFluids() {
        return false;
    }

    @Override
    public boolean collectsItems() {
        // Sorting takes what it sorts rather than leaving it to be picked up in passing.
        return !isSorting();
    }

    /**
     * In sort mode the source is a target only while something in it has a destination, and any
     * other block must be a valid destination that takes part of the current load. In collect mode
     * the Dorratra's chest, its home and stations are never targets. Any other container is a target
     * only when some slot holds an item that amountWanted reports above zero.
     */
    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        if (isSorting()) {
            if (pos.equals(source())) {
                return sourceHasSomething(level, pos);
            }
            // Any other container is a target if it would take something being carried.
            return destination(level, pos) != null && carriesSomethingFor(level, pos);
        }

        if (isDestination(level, pos, state)) {
            return false;
        }

        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || be instanceof StationBlockEntity) {
            return false;
        }

        // Only worth the trip if there is something here someone wants.
        ResourceHandler<ItemResource> source = source(level, pos);
        if (source == null) {
            return false;
        }

        // Each slot is only simulated here, with at most 64 asked for, so nothing moves;
        // amountWanted may refresh the wanted map as a side effect.
        for (int slot = 0; slot < source.size(); slot++) {
            ItemStack peek = Inv.extract(source, slot, 64, true);
            if (!peek.isEmpty() && amountWanted(level, peek.getItem()) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The Dorratra's own chest or home, which collecting fills rather than empties. */
    private boolean isDestination(ServerLevel level, BlockPos pos, BlockState state) {
        // For the second-half check, the connected direction comes from the state at pos, so the
        // block at pos must be the half that points at the chest.
        BlockPos chest = dorratra.getChest();
        if (pos.equals(chest) || pos.equals(dorratra.getHome())) {
            return true;
        }
        // A double chest is two containers, and the other half is just as much the chest.
        return chest != null
                && state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                        != net.minecraft.world.level.block.state.properties.ChestType.SINGLE
                && pos.relative(net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state)).equals(chest);
    }

    /** The handler to take from: the bottom face first, then the one without a side. */
    @Nullable
    static ResourceHandler<ItemResource> source(ServerLevel level, BlockPos pos) {
        // Prefers what the bottom face offers and falls back to the unsided handler, so a block
        // that only exposes an unsided handler can still be emptied.
        ResourceHandler<ItemResource> handler = Inv.at(level, pos, Direction.DOWN);
        return handler != null ? handler : Inv.at(level, pos, null);
    }

    /** The handler to put into: the one without a side first, then the top face. */
    @Nullable
    static ResourceHandler<ItemResource> destinationHandler(ServerLevel level, BlockPos pos) {
        ResourceHandler<ItemResource> handler = Inv.at(level, pos, null);
        return handler != null ? handler : Inv.at(level, pos, Direction.UP);
    }

    @Override
    public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        // Sorting uses the same position for two jobs: at the source it loads up, and anywhere
        // else it unloads.
        if (isSorting()) {
            return pos.equals(source()) ? takeForSorting(level, pos) : sortInto(level, pos);
        }

        ResourceHandler<ItemResource> source = source(level, pos);
        if (source == null) {
            return false;
        }

        // Ask the builders again now rather than trusting a list up to two seconds old.
        wantedAt = -RECHECK;

        boolean took = false;
        for (int slot = 0; slot < source.size(); slot++) {
            // Look before taking.
            ItemStack peek = Inv.extract(source, slot, 64, true);
            if (peek.isEmpty()) {
                continue;
            }

            // Takes the smaller of what is in the slot and what is still wanted. For example, a
            // slot with 64 cobblestone and builders short by 20 gives want 20. With no builders
            // amountWanted returns Integer.MAX_VALUE, so the whole peek is taken.
            int want = Math.min(peek.getCount(), amountWanted(level, peek.getItem()));
            if (want <= 0) {
                continue;
            }

            ItemStack got = Inv.extract(source, slot, want, false);
            if (got.isEmpty()) {
                continue;
            }

            // insert returns what did not fit, so a partly accepted load still counts as taken
            // below.
            ItemStack rest = dorratra.insert(got);
            if (rest.getCount() < got.getCount()) {
                took = true;
            }
            if (!rest.isEmpty()) {
                // Filled up. Put back the bit we could not carry and stop.
                Inv.insert(source, slot, rest, false);
                break;
            }

            // Stop counting what is already underway.
            if (wanted != null) {
                // Lowering the count keeps later slots in this pass from taking the same need
                // twice. The value can drop below zero, and amountWanted clamps it to 0.
                wanted.merge(got.getItem(), -got.getCount(), Integer::sum);
            }
        }
        return took;
    }

    /** How much of {@code item} the builders will still take. */
    private int amountWanted(ServerLevel level, Item item) {
        long now = level.getGameTime();
        // With RECHECK at 40, a value fetched at tick 100 is reused through tick 139 and refreshed
        // at tick 140.
        if (now - wantedAt >= RECHECK) {
            wanted = builderNeeds(level);
            wantedAt = now;
        }
        // builderNeeds returns null only when there is no chest or no matching builder nearby. A
        // matching builder with an empty list gives an empty map instead, and then nothing is
        // wanted.
        if (wanted == null) {
            // No builders to serve, so anything is worth taking.
            return Integer.MAX_VALUE;
        }
        // Missing items count as 0, and negative values, which come from over-supply, are clamped
        // to 0.
        return Math.max(0, wanted.getOrDefault(item, 0));
    }

    /**
     * What the builders working from this chest are short by, net of what
     * they hold and what is already waiting on the chest.
     */
    @Nullable
    private Map<Item, Integer> builderNeeds(ServerLevel level) {
        BlockPos chest = dorratra.getChest();
        if (chest == null) {
            return null;
        }

        Map<Item, Integer> need = null;

        // Matches other Bubies whose job type is BUILDER and whose chest is this Dorratra's chest.
        // The Dorratra itself is excluded.
        for (DorratraEntity other : level.getEntitiesOfClass(DorratraEntity.class,
                new AABB(chest).inflate(BUILDER_RANGE),
                b -> b != dorratra && b.getJob() == JobType.BUILDER && chest.equals(b.getChest()))) {
            // The map is created on the first match even if that builder's runner holds no
            // BuilderJob yet, so any matching builder turns "take anything" into "take only what
            // is listed".
            if (need == null) {
                need = new HashMap<>();
            }
            Job job = other.runner().job();
            if (!(job instanceof BuilderJob builder)) {
                continue;
            }
            for (Map.Entry<Item, Integer> e : builder.shoppingList().entrySet()) {
                // Less what that builder already carries.
                need.merge(e.getKey(), e.getValue() - other.count(e.getKey()), Integer::sum);
            }
        }
        if (need == null) {
            return null;
        }

        // Work out what is already waiting.
        ResourceHandler<ItemResource> dest = Inv.at(level, chest, null);
        if (dest != null) {
            for (int slot = 0; slot < dest.size(); slot++) {
                ItemStack s = Inv.get(dest, slot);
                if (!s.isEmpty() && need.containsKey(s.getItem())) {
                    // Only items already on the list are reduced. For example, a need of 20 planks
                    // with 15 in the chest leaves 5.
                    need.merge(s.getItem(), -s.getCount(), Integer::sum);
                }
            }
        }

        // And what I am carrying.
        for (Map.Entry<Item, Integer> e : need.entrySet()) {
            // Subtracts this courier's own load last, so items it already carries toward the chest
            // are not fetched again.
            e.setValue(e.getValue() - dorratra.count(e.getKey()));
        }

        return need;
    }

    // ----- sorting ---------------------------------------------------------

    /** Where a sorting Dorratra works from: its own chest if it was given one, otherwise its home. */
    @Nullable
    private BlockPos source() {
        BlockPos chest = dorratra.getChest();
        return chest != null ? chest : dorratra.getHome();
    }

    /** The other half of a double chest is the source too. */
    private boolean isSourceHalf(ServerLevel level, BlockPos pos) {
        // Reads the block state at the source, not at pos, and needs the source loaded; pos counts
        // only when the source chest's connected direction leads from the source to pos.
        BlockPos src = source();
        if (src == null || pos.equals(src) || !level.isLoaded(src)) {
            return false;
        }
        BlockState state = level.getBlockState(src);
        return state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                        != net.minecraft.world.level.block.state.properties.ChestType.SINGLE
                && src.relative(net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state)).equals(pos);
    }

    /** The filters hanging on the container's faces, both halves of a double one. */
    static List<ItemStack> frameFilters(ServerLevel level, BlockPos pos) {
        // A double chest's frames can hang on either half, so both positions are checked and their
        // filters pooled.
        List<BlockPos> parts = new ArrayList<>(2);
        parts.add(pos);
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                        != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            parts.add(pos.relative(net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state)));
        }

        List<ItemStack> out = new ArrayList<>();
        for (BlockPos part : parts) {
            for (net.minecraft.world.entity.decoration.ItemFrame frame
                    : level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame.class,
                            new AABB(part).inflate(1.1))) {
                if (frame.isRemoved() || frame.getItem().isEmpty()) {
                    continue;
                }
                // Only frames hanging on this block.
                if (frame.getPos().relative(frame.getDirection().getOpposite()).equals(part)) {
                    // Copies are stored, so the list does not share stacks with the frames.
                    out.add(frame.getItem().copy());
                }
            }
        }
        return out;
    }

    @Nullable
    private ResourceHandler<ItemResource> destination(ServerLevel level, BlockPos pos) {
        // The source and its other half are never destinations, so sorting cannot put a load back
        // where it came from.
        if (pos.equals(source()) || isSourceHalf(level, pos)) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || be instanceof StationBlockEntity) {
            return null;
        }
        return destinationHandler(level, pos);
    }

    @Override
    @Nullable
    public BlockPos next(JobRunner runner) {
        // Collect mode uses the base Job's target search, which asks isTarget.
        if (!isSorting()) {
            return super.next(runner);
        }

        ServerLevel level = (ServerLevel) dorratra.level();

        // Returns null while the scan is unfinished, unlike JobRunner.NOTHING, which is returned
        // below when the finished list offers nothing to do.
        if (!scanContainers(level)) {
            // Still scanning.
            return null;
        }

        long now = level.getGameTime();

        // Any carried stack sends the Dorratra to unload before it fetches more, so it never returns
        // to the source half loaded.
        if (carrying()) {
            BlockPos best = pickDestination(level, now);
            return best == null ? JobRunner.NOTHING : best;
        }

        // Only go to the source if something there has somewhere to go.
        BlockPos src = source();
        if (src == null || !level.isLoaded(src)) {
            return JobRunner.NOTHING;
        }
        // Going to the source only when something there has a destination avoids trips that would
        // take nothing.
        return sourceHasSomething(level, src) ? src : JobRunner.NOTHING;
    }

    /**
     * Find the containers in the area, a budget of blocks per tick, resuming
     * from a cursor.
     *
     * @return true once there is a list to work from
     */
    private boolean scanContainers(ServerLevel level) {
        long now = level.getGameTime();

        // A finished scan is reused for RESCAN ticks. After that startScan clears the lists, and
        // next returns null until the new pass completes.
        if (scanned) {
            if (now - scannedAt < RESCAN) {
                return true;
            }
            startScan();
        } else if (!scanning) {
            startScan();
        }

        int sx = area.sizeX();
        int sz = area.sizeZ();
        // One y layer holds sizeX * sizeZ blocks. It is kept as a long so the flattening below
        // does not overflow in int.
        long layer = (long) sx * sz;

        // Each call checks at most SCAN_BUDGET blocks. A 16x16x16 area of 4096 blocks takes 16
        // calls to check, and the 17th call finds the cursor at the end and finishes.
        int budget = SCAN_BUDGET;
        while (budget-- > 0) {
            if (scanCursor >= scanVolume) {
                scanned = true;
                scanning = false;
                scannedAt = now;
                return true;
            }

            // Unflattens the cursor. For example, with sizeX 4 and sizeZ 3 a layer is 12, so i =
            // 17 gives y = 1 and r = 5, then x offset 5 % 4 = 1 and z offset 5 / 4 = 1.
            long i = scanCursor++;
            int y = (int) (i / layer);
            long r = i % layer;
            BlockPos pos = new BlockPos(area.min().getX() + (int) (r % sx),
                    area.min().getY() + y,
                    area.min().getZ() + (int) (r / sx));

            // Skip unloaded blocks and ones already seen, such as the other half of a double chest.
            if (!level.isLoaded(pos) || !seenContainers.add(pos.immutable())) {
                continue;
            }
            // Keeps only positions that have a block entity, are not a station, and are not the
            // source or its other half.
            if (destination(level, pos) == null) {
                continue;
            }
            BlockPos imm = pos.immutable();
            BlockState st = level.getBlockState(imm);
            // Marking the other half as seen lists a double chest once, under whichever half the
            // scan reaches first.
            if (st.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                    && st.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                            != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                // List a double chest once; its frames are read from both halves.
                seenContainers.add(imm.relative(net.minecraft.world.level.block.ChestBlock
                        .getConnectedDirection(st)));
            }
            containers.add(imm);
            List<ItemStack> filters = frameFilters(level, imm);
            // Only framed containers get an entry, and an absent entry reads as no filters, which
            // lets the container take any load.
            if (!filters.isEmpty()) {
                frames.put(imm, filters);
            }
        }
        return false;
    }

    /**
     * The refused map is not cleared here, so a cooldown carries over into a new scan.
     */
    private void startScan() {
        containers.clear();
        seenContainers.clear();
        frames.clear();
        scanCursor = 0;
        scanVolume = area.sizeX() * area.sizeY() * area.sizeZ();
        scanned = false;
        scanning = true;
    }

    /**
     * Looks only at storage slots 0 to 35; carried() and sortInto use the same range.
     */
    private boolean carrying() {
        for (int i = 0; i < 36; i++) {
            if (!dorratra.storage().getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The non-empty stacks being carried. */
    private List<ItemStack> carried() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            ItemStack stack = dorratra.storage().getItem(i);
            if (!stack.isEmpty()) {
                out.add(stack);
            }
        }
        return out;
    }

    /**
     * The best place for the load: the container with the lowest rank for it,
     * the nearest among equals, skipping containers that recently refused.
     */
    @Nullable
    private BlockPos pickDestination(ServerLevel level, long now) {
        List<ItemStack> load = carried();
        BlockPos best = null;
        int bestRank = Integer.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;

        for (BlockPos pos : containers) {
            // isRefused also removes cooldowns that have expired as it checks them.
            if (isRefused(pos, now)) {
                continue;
            }
            ResourceHandler<ItemResource> handler = destinationHandler(level, pos);
            if (handler == null) {
                continue;
            }

            // A rank is computed for the whole load, and the container's best-fitting stack
            // decides it.
            int rank = rank(handler, load, frames.getOrDefault(pos, List.of()));
            // A rank of -1 means nothing fits, and a worse rank than the best so far is skipped
            // before its distance is measured.
            if (rank < 0 || rank > bestRank) {
                continue;
            }
            double d = dorratra.distanceToSqr(Vec3.atCenterOf(pos));
            // A lower rank always wins, and an equal rank wins only when it is nearer. For
            // example, a framed match 10 blocks away beats a partly filled match 5 blocks away.
            if (rank < bestRank || d < bestDist) {
                bestRank = rank;
                bestDist = d;
                best = pos;
            }
        }
        return best;
    }

    /**
     * How well a container fits the load: 1 when a frame on it names a stack,
     * 2 when it already holds some of one, 3 when it is empty and unframed, or
     * -1 when no stack fits.
     * <p>
     * A framed container takes only what its frames name, and a stack it has
     * no room for does not count.
     */
    private static int rank(ResourceHandler<ItemResource> handler, List<ItemStack> load,
            List<ItemStack> filters) {
        boolean framed = !filters.isEmpty();
        boolean empty = handlerEmpty(handler);
        int best = -1;
        for (ItemStack stack : load) {
            int r;
            // A framed container ignores every stack its frames do not name, even if it already
            // holds that stack or is empty.
            if (framed && !hasFrame(filters, stack)) {
                continue;
            }
            // Frames match by item alone, while holds matches item and components, so a frame of a
            // plain item accepts every variant of that item.
            if (hasFrame(filters, stack)) {
                r = 1;
            } else if (holds(handler, stack)) {
                r = 2;
            } else if (!framed && empty) {
                r = 3;
            } else {
                continue;
            }
            // Skip what it has no room for.
            if (!canInsertAny(handler, stack)) {
                continue;
            }
            if (best == -1 || r < best) {
                best = r;
            }
            // Rank 1 cannot be beaten, so the remaining stacks are not checked.
            if (best == 1) {
                return 1;
            }
        }
        return best;
    }

    private static boolean canInsertAny(ResourceHandler<ItemResource> handler, ItemStack stack) {
        // A single-item copy is only simulated; it counts as fitting when nothing comes back.
        return Inv.insert(handler, stack.copyWithCount(1), true).isEmpty();
    }

    private static boolean hasFrame(List<ItemStack> filters, ItemStack stack) {
        for (ItemStack filter : filters) {
            if (ItemStack.isSameItem(filter, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(ResourceHandler<ItemResource> handler, ItemStack stack) {
        for (int slot = 0; slot < handler.size(); slot++) {
            ItemStack in = Inv.get(handler, slot);
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean handlerEmpty(ResourceHandler<ItemResource> handler) {
        for (int slot = 0; slot < handler.size(); slot++) {
            if (!Inv.get(handler, slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the source holds anything that has somewhere to go. */
    private boolean sourceHasSomething(ServerLevel level, BlockPos pos) {
        ResourceHandler<ItemResource> handler = source(level, pos);
        if (handler == null) {
            return false;
        }
        long now = level.getGameTime();
        for (int slot = 0; slot < handler.size(); slot++) {
            // Peeks at up to SORT_TRIP from each slot, the same amount takeForSorting would take.
            ItemStack stack = Inv.extract(handler, slot, SORT_TRIP, true);
            if (!stack.isEmpty() && hasDestination(level, stack, now)) {
                return true;
            }
        }
        return false;
    }

    /** Whether some container not currently refused would take the stack. */
    private boolean hasDestination(ServerLevel level, ItemStack stack, long now) {
        // The stack is wrapped as a one-stack load so rank judges it alone.
        List<ItemStack> one = List.of(stack);
        for (BlockPos pos : containers) {
            if (isRefused(pos, now)) {
                continue;
            }
            ResourceHandler<ItemResource> handler = destinationHandler(level, pos);
            if (handler != null && rank(handler, one, frames.getOrDefault(pos, List.of())) >= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean carriesSomethingFor(ServerLevel level, BlockPos pos) {
        ResourceHandler<ItemResource> handler = destinationHandler(level, pos);
        if (handler == null) {
            return false;
        }
        return rank(handler, carried(), frames.getOrDefault(pos, List.of())) >= 0;
    }

    private boolean isRefused(BlockPos pos, long now) {
        Long until = refused.get(pos);
        if (until == null) {
            return false;
        }
        // Expired entries are removed when they are looked up, not on a timer.
        if (until <= now) {
            refused.remove(pos);
            return false;
        }
        return true;
    }

    /** Takes the first stack from the source that has somewhere to go. */
    private boolean takeForSorting(ServerLevel level, BlockPos pos) {
        ResourceHandler<ItemResource> handler = source(level, pos);
        if (handler == null) {
            return false;
        }

        long now = level.getGameTime();
        // Takes from the first slot whose stack has somewhere to go, at most SORT_TRIP items, and
        // stops after that one slot.
        for (int slot = 0; slot < handler.size(); slot++) {
            ItemStack peek = Inv.extract(handler, slot, SORT_TRIP, true);
            if (!peek.isEmpty() && hasDestination(level, peek, now)) {
                ItemStack got = Inv.extract(handler, slot, SORT_TRIP, false);
                if (got.isEmpty()) {
                    continue;
                }
                ItemStack rest = dorratra.insert(got);
                if (!rest.isEmpty()) {
                    // Whatever did not fit goes back into the slot it came from.
                    Inv.insert(handler, slot, rest, false);
                }
                // Succeeds when at least one item ended up carried.
                return got.getCount() > rest.getCount();
            }
        }
        return false;
    }

    private boolean sortInto(ServerLevel level, BlockPos pos) {
        ResourceHandler<ItemResource> handler = destinationHandler(level, pos);
        if (handler == null) {
            return false;
        }

        List<ItemStack> filters = frames.getOrDefault(pos, List.of());
        boolean moved = false;
        boolean leftover = false;

        // Walks each carried stack, so one visit can unload several kinds into the same container.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = dorratra.storage().getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            // Only what this container would take.
            if (rank(handler, List.of(stack), filters) < 0) {
                continue;
            }

            // The carried stack is shrunk in place by what was accepted, so the storage is marked
            // changed below.
            ItemStack out = stack.copy();
            ItemStack rest = Inv.insert(handler, out, false);
            int sent = out.getCount() - rest.getCount();
            if (sent > 0) {
                stack.shrink(sent);
                moved = true;
            }
            if (!rest.isEmpty()) {
                // Full; the rest stays carried.
                leftover = true;
            }
        }

        if (moved) {
            dorratra.storage().setChanged();
        }
        // Any stack that did not fully fit puts the container on cooldown until the current time
        // plus FULL_COOLDOWN, so pickDestination stops choosing it.
        if (leftover) {
            // Skip this container for a while.
            refused.put(pos.immutable(), level.getGameTime() + FULL_COOLDOWN);
        }
        return moved;
    }
}
