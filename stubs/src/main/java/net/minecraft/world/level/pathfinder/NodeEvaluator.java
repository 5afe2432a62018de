// Stand-in for Minecraft's NodeEvaluator: what each cell is to a walking mob, and where it can step from a cell.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class NodeEvaluator {
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private boolean canPassDoors = true, canOpenDoors, canFloat;

    public void setCanPassDoors(boolean can) { canPassDoors = can; }
    public void setCanOpenDoors(boolean can) { canOpenDoors = can; }
    public void setCanFloat(boolean can) { canFloat = can; }
    public boolean canOpenDoors() { return canOpenDoors; }

    /** What the cell is for feet or head: blocked, open, a door, water, or beside a cactus. */
    public PathType getPathType(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock door)
            return door.isOpen(state) ? (canPassDoors ? PathType.DOOR_OPEN : PathType.BLOCKED)
                    : canOpenDoors ? PathType.DOOR_OPEN : PathType.DOOR_WOOD_CLOSED;
        if (!state.getCollisionShape(level, pos).isEmpty()) return PathType.BLOCKED;
        if (!state.getFluidState().isEmpty()) return PathType.WATER;
        for (Direction d : SIDES)
            if (level.getBlockState(pos.relative(d)).is(Blocks.CACTUS)) return PathType.DAMAGING_IN_NEIGHBOR;
        return PathType.OPEN;
    }

    /** Extra cost of standing at pos for this mob, or negative when it cannot stand there. */
    public float standCost(Mob mob, Level level, BlockPos pos) {
        int height = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        float cost = 0;
        for (int i = 0; i < height; i++) {
            float m = mob.getPathfindingMalus(getPathType(level, pos.above(i)));
            if (m < 0) return -1;
            cost = Math.max(cost, m);
        }
        BlockPos below = pos.below();
        boolean floats = canFloat && getPathType(level, pos) == PathType.WATER;
        if (!floats && (level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                || level.getBlockState(below).getBlock() instanceof DoorBlock)) return -1;
        return cost;
    }

    /** Cells reachable in one step: level, one up, or down as far as the mob may fall. */
    public List<BlockPos> neighbours(Mob mob, Level level, BlockPos from) {
        List<BlockPos> out = new ArrayList<>();
        int height = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        for (Direction d : SIDES) {
            BlockPos side = from.relative(d);
            if (standCost(mob, level, side) >= 0) { out.add(side); continue; }
            if (mob.getPathfindingMalus(getPathType(level, from.above(height))) >= 0 && standCost(mob, level, side.above()) >= 0) {
                out.add(side.above());
                continue;
            }
            for (int drop = 1; drop <= mob.getMaxFallDistance(); drop++) {
                if (mob.getPathfindingMalus(getPathType(level, side.below(drop - 1))) < 0) break;
                if (standCost(mob, level, side.below(drop)) >= 0) { out.add(side.below(drop)); break; }
            }
        }
        return out;
    }
}
