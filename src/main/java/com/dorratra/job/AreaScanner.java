/*
 * Finds the next block for a job, scanning its area a bounded number of positions per call and
 * keeping up to 64 found targets to choose the nearest from. A layered job scans one height at a
 * time from the top, rescans a layer while a pass still finds targets, and ends once it drops
 * below the bottom; any other job scans the whole volume top down and reports nothing after a pass
 * that yields no candidates. The cursor, layer and pass state persist between calls, so start must
 * be called before the first next.
 */
package com.dorratra.job;

import com.dorratra.DorratraConfig;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the next block to work on by scanning the job's area a slice of it per tick.
 *
 * <p>The scan cursor walks the volume across many ticks instead of walking it all at once, and
 * what it finds is kept as a bounded list of candidates to choose the nearest from.
 */
final class AreaScanner {
    /** Most candidates kept at once, so memory stays bounded. */
    private static final int MAX_CANDIDATES = 64;

    /** Targets found by the scan and not yet taken. */
    private final List<BlockPos> candidates = new ArrayList<>();

    /** The layer a layered scan is on. Counts down from the top of the area as layers are finished. */
    private int scanLayer;

    /** Position within the current layer/volume scan. */
    private long scanCursor;

    /** Whether the current scan pass has found any target, taken or not. */
    private boolean foundThisPass;

    /** Whether a layered scan has gone below the bottom of the area. */
    private boolean layersFinished;

    /**
     * Also clears the layer to 0; start then sets it to the top of the area.
     */
    void reset() {
        candidates.clear();
        scanLayer = 0;
        scanCursor = 0;
        foundThisPass = false;
        layersFinished = false;
    }

    void start(WorkArea area) {
        reset();
        // Layered scans begin at the highest layer of the area.
        scanLayer = area.max().getY();
    }

    boolean isFinished() {
        // Only a layered scan ever sets this; a volume scan never finishes in this sense.
        return layersFinished;
    }

    /** Drops {@code pos} from the candidates. */
    void removeCandidate(BlockPos pos) {
        // Does nothing when the position is not held.
        candidates.remove(pos);
    }

    /**
     * The nearest worthwhile, unclaimed block. Returns the block found,
     * {@link JobRunner#NOTHING} once the scan finds nothing more, or null while the scan is still in progress.
     */
    @Nullable
    BlockPos next(
        ServerLevel level,
        Job job,
        WorkArea area,
        DorratraEntity dorratra,
        java.util.function.Predicate<BlockPos> blacklisted
    ) {
        // nearest worthwhile, unclaimed candidate
        BlockPos best = null;
        // Candidates are rechecked on every call, so ones that changed, unloaded or were claimed
        // since being found are dropped here.
        double bestDist = Double.MAX_VALUE;
        java.util.Iterator<BlockPos> it = candidates.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            // drop candidates that are no longer targets, or are blacklisted or claimed by another
            if (!level.isLoaded(pos) || !job.isTarget(level, pos, level.getBlockState(pos))) {
                it.remove();
                continue;
            }
            if (blacklisted.test(pos) || Claims.takenByOther(level, pos, dorratra.getId(), job.claimRadius())) {
                it.remove();
                continue;
            }
            double d = dorratra.distanceToSqr(Vec3.atCenterOf(pos));
            // a layered job takes the highest candidates first
            if (job.layered()) {
                // Each layer up outweighs 4096 of squared distance: at y=70 and distance² 100 the
                // score is -286620, beating y=69 at distance² 0 with -282624, so higher blocks win
                // unless far away.
                d -= pos.getY() * 4096.0;
            }
            if (d < bestDist) {
                bestDist = d;
                best = pos;
            }
        }
        if (best != null) {
            return best;
        }

        // Set only by the layered scan reaching below the bottom; every later call returns NOTHING
        // until start or reset.
        if (layersFinished) {
            return JobRunner.NOTHING;
        }

        // scan a bounded slice of the area: one layer at a time for a layered job, the whole volume otherwise
        int sx = area.sizeX();
        int sz = area.sizeZ();
        // A layered pass covers one horizontal layer; otherwise a pass covers the whole box.
        long volume = job.layered() ? (long) sx * sz : (long) sx * sz * area.sizeY();

        int budget = DorratraConfig.SCAN_PER_TICK.get();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (budget-- > 0) {
            // A pass has ended; its cursor and found flag start over before anything is returned.
            if (scanCursor >= volume) {
                boolean found = foundThisPass;
                scanCursor = 0;
                foundThisPass = false;
                // Any candidates gathered make this call return null, leaving the choice to the
                // candidate loop on the next call.
                if (!candidates.isEmpty()) {
                    return null; // the candidates are chosen from next tick
                }
                if (job.layered()) {
                    // Targets were seen but all were blacklisted or claimed, so the same layer is
                    // scanned again instead of moving lower.
                    if (found) {
                        // this layer still has targets; scan it again before going lower
                        return null;
                    }
                    // The layer held no targets at all; it moves down and carries on with the
                    // remaining budget.
                    scanLayer--;
                    if (scanLayer < area.min().getY()) {
                        layersFinished = true;
                        return JobRunner.NOTHING;
                    }
                    continue;
                }
                // A full volume pass found no candidates; the next call starts another pass from
                // the top.
                return JobRunner.NOTHING;
            }
            long i = scanCursor++;
            int x;
            int z;
            int y;
            if (job.layered()) {
                // For width 5, index 7 gives x 2 and z 1 on the current layer.
                x = (int) (i % sx);
                z = (int) (i / sx);
                y = scanLayer;
            } else {
                long layerSize = (long) sx * sz;
                // Runs from the top down; for width 5 and depth 4 a layer is 20 positions, so
                // index 47 gives y two below the top, x 2 and z 1.
                y = area.max().getY() - (int) (i / layerSize);
                long r = i % layerSize;
                x = (int) (r % sx);
                z = (int) (r / sx);
            }
            pos.set(area.min().getX() + x, y, area.min().getZ() + z);
            // only loaded blocks are looked at
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || job.isProtected(pos) || !job.isTarget(level, pos, state)) {
                continue;
            }

            // a job that neither works instantly nor places blocks leaves alone a block that a block entity rests on
            if (!job.instant() && !job.placesBlocks() && supportsBlockEntity(level, pos)) {
                continue;
            }
            // Set before the blacklist and claim check, so a layer whose only targets are taken by
            // others keeps being rescanned.
            foundThisPass = true;
            if (blacklisted.test(pos) || Claims.takenByOther(level, pos, dorratra.getId(), job.claimRadius())) {
                continue;
            }
            candidates.add(pos.immutable());
            // At 64 the slice stops early, leaving the rest of the pass for later calls.
            if (candidates.size() >= MAX_CANDIDATES) {
                return null; // enough for now; the nearest is chosen next tick
            }
        }
        // Budget spent mid-pass; the cursor keeps its place for the next call.
        return null;
    }

    /** Whether a block entity rests on top of {@code pos}. */
    private static boolean supportsBlockEntity(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos.above()) != null;
    }
}
