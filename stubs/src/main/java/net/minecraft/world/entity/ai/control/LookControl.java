// Stand-in for Minecraft's LookControl: turns the head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double x, y, z;
    private float yMax = 10, xMax = 40;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e, float yMax, float xMax) { setLookAt(e.getX(), e.getEyeY(), e.getZ(), yMax, xMax); }
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10, mob.getMaxHeadXRot()); }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        this.x = x; this.y = y; this.z = z;
        this.yMax = yMax; this.xMax = xMax;
        lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = x - mob.getX(), dy = y - mob.getEyeY(), dz = z - mob.getZ();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                mob.yHeadRot = MoveControl.turn(mob.yHeadRot, (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, yMax);
                mob.setXRot(MoveControl.turn(mob.getXRot(), (float) -Math.toDegrees(Math.atan2(dy, h)), xMax));
            }
        } else {
            mob.yHeadRot = MoveControl.turn(mob.yHeadRot, mob.yBodyRot, 10);
            mob.setXRot(MoveControl.turn(mob.getXRot(), 0, 10));
        }
        float off = ((mob.yHeadRot - mob.yBodyRot) % 360 + 540) % 360 - 180;
        // Here the body is turned to within getMaxHeadYRot of the head on every tick; Minecraft
        // instead turns the head back toward the body, and only while navigating.
        if (Math.abs(off) > mob.getMaxHeadYRot()) mob.yBodyRot = mob.yHeadRot - Math.signum(off) * mob.getMaxHeadYRot();
    }
}
