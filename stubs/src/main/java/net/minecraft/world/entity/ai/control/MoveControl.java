// Stand-in for Minecraft's MoveControl: turns the mob toward a wanted position and walks there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z;
        speedModifier = speed;
        moving = true;
    }

    /**
     * Only walks toward a point; Minecraft's MoveControl can also strafe, which this stub cannot.
     */
    public void tick() {
        if (!moving) { mob.setZza(0); mob.setSpeed(0); return; }
        moving = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dy = wantedY - mob.getY();
        if (dx * dx + dz * dz + dy * dy < 2.5E-7) { mob.setZza(0); return; }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYRot(turn(mob.getYRot(), yaw, 90.0F));
        mob.yBodyRot = mob.getYRot();
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        mob.setZza(1.0F);
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())) mob.getJumpControl().jump();
    }

    /** From one angle toward another by at most max degrees. */
    public static float turn(float from, float to, float max) {
        float d = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, d));
    }
}
