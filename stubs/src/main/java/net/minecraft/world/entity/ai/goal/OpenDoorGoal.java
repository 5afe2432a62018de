// Stand-in for Minecraft's OpenDoorGoal: only what the Dorratra mod calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

/** Opens a door on the mob's path when it comes near, and closes it again once passed if asked to. */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    @Nullable private BlockPos door;
    private int ticks;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        // Minecraft also needs the mob to be pushing against a wall and the door to be wooden;
        // here any closed DoorBlock within 1.5 blocks of the next two nodes counts.
        if (!(mob.getNavigation() instanceof GroundPathNavigation nav) || !nav.getNodeEvaluator().canOpenDoors() || nav.isDone()) return false;
        Path path = nav.getPath();
        for (int i = path.getNextNodeIndex(); i < Math.min(path.getNodeCount(), path.getNextNodeIndex() + 2); i++) {
            BlockPos p = path.getNode(i).asBlockPos();
            if (mob.distanceToSqr(p.getX() + 0.5, mob.getY(), p.getZ() + 0.5) > 2.25) continue;
            BlockState s = mob.level().getBlockState(p);
            if (s.getBlock() instanceof DoorBlock d && !d.isOpen(s)) { door = p; return true; }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return closeDoor && door != null && ticks < 200
                && (ticks < 10 || mob.distanceToSqr(door.getX() + 0.5, mob.getY(), door.getZ() + 0.5) < 2.25);
    }

    @Override
    public void start() {
        ticks = 0;
        setOpen(true);
    }

    @Override public void tick() { ticks++; }

    @Override
    public void stop() {
        if (closeDoor) setOpen(false);
        door = null;
    }

    private void setOpen(boolean open) {
        BlockState s = mob.level().getBlockState(door);
        if (s.getBlock() instanceof DoorBlock d) d.setOpen(mob, mob.level(), s, door, open);
    }
}
