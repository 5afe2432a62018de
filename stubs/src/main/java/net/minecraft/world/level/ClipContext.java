// Stand-in for Minecraft's ClipContext: a ray between two points and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /** COLLIDER stops at what blocks movement; OUTLINE at anything that is not air or fluid. */
    public VoxelShape getBlockShape(BlockState state, Level level, BlockPos pos) {
        VoxelShape collision = state.getCollisionShape(level, pos);
        if (block == Block.COLLIDER || !collision.isEmpty()) return collision;
        return state.isAir() || !state.getFluidState().isEmpty() ? Shapes.empty() : Shapes.block();
    }

    public enum Block { OUTLINE, COLLIDER }

    public enum Fluid { NONE }
}
