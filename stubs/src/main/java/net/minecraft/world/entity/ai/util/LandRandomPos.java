// Stand-in for Minecraft's LandRandomPos: only what the Dorratra mod calls.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class LandRandomPos {
    private LandRandomPos() {}

    /** A random cell within h blocks across and v up or down where the mob can stand, or null after ten tries. */
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int h, int v) {
        for (int i = 0; i < 10; i++) {
            BlockPos p = mob.blockPosition().offset(mob.getRandom().nextInt(2 * h + 1) - h,
                    mob.getRandom().nextInt(2 * v + 1) - v, mob.getRandom().nextInt(2 * h + 1) - h);
            if (mob.getNavigation().getNodeEvaluator().standCost(mob, mob.level(), p) >= 0) return Vec3.atBottomCenterOf(p);
        }
        return null;
    }
}
