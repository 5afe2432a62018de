// Stand-in for Minecraft's GroundPathNavigation: only what the Dorratra mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean can) { nodeEvaluator.setCanOpenDoors(can); }
    public void setCanFloat(boolean can) { nodeEvaluator.setCanFloat(can); }
}
