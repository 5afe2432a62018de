// Stand-in for Minecraft's PathFinder: plain A* over standable cells.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathFinder {
    private record Open(BlockPos pos, double f) {}

    private final NodeEvaluator evaluator;
    private final int maxVisited;

    public PathFinder(NodeEvaluator evaluator, int maxVisited) {
        this.evaluator = evaluator;
        this.maxVisited = maxVisited;
    }

    /** A path to within accuracy (on every axis) of target, or else to the closest cell found. */
    public Path findPath(Mob mob, Level level, BlockPos start, BlockPos target, int accuracy, double range) {
        Map<BlockPos, Double> cost = new HashMap<>();
        Map<BlockPos, BlockPos> from = new HashMap<>();
        PriorityQueue<Open> open = new PriorityQueue<>(Comparator.comparingDouble(Open::f));
        cost.put(start, 0.0);
        open.add(new Open(start, estimate(start, target)));
        BlockPos best = start;
        double bestLeft = estimate(start, target);
        int visited = 0;
        // The search stops after maxVisited polls, with no search-depth multiplier such as
        // Minecraft's PathFinder applies.
        while (!open.isEmpty() && visited++ < maxVisited) {
            Open o = open.poll();
            BlockPos at = o.pos();
            if (o.f() > cost.get(at) + estimate(at, target) + 1.0E-9) continue;
            if (reaches(at, target, accuracy)) return build(from, at, true);
            double left = estimate(at, target);
            if (left < bestLeft) { best = at; bestLeft = left; }
            for (BlockPos next : evaluator.neighbours(mob, level, at)) {
                if (next.distSqr(start) > range * range) continue;
                // A step costs 1, plus 0.5 per block climbed or dropped, plus the stand cost.
                // Minecraft's PathFinder charges the distance between nodes plus the node's malus.
                double c = cost.get(at) + 1 + Math.abs(next.getY() - at.getY()) * 0.5 + evaluator.standCost(mob, level, next);
                if (c < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, c);
                    from.put(next, at);
                    open.add(new Open(next, c + estimate(next, target)));
                }
            }
        }
        return build(from, best, false);
    }

    private static boolean reaches(BlockPos p, BlockPos target, int accuracy) {
        return Math.abs(p.getX() - target.getX()) <= accuracy && Math.abs(p.getY() - target.getY()) <= accuracy
                && Math.abs(p.getZ() - target.getZ()) <= accuracy;
    }

    private static double estimate(BlockPos a, BlockPos b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }

    private static Path build(Map<BlockPos, BlockPos> from, BlockPos end, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        for (BlockPos p = end; p != null; p = from.get(p)) nodes.addFirst(new Node(p.getX(), p.getY(), p.getZ()));
        return new Path(nodes, reached);
    }
}
