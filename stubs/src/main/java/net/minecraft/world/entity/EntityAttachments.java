// Stand-in for Minecraft's EntityAttachments: points on an entity where things attach, from its size.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

public final class EntityAttachments {
    private final float height;

    EntityAttachments(float height) { this.height = height; }

    /** The attachment point, turned by the body yaw; only one point per attachment. */
    @Nullable
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        if (index != 0) return null;
        return switch (attachment) {
            case NAME_TAG -> new Vec3(0, height + 0.5, 0);
        };
    }
}
