// Stand-in for Minecraft's EntityRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords = 15728880;
    public int outlineColor;
    public boolean isInvisible;
    public boolean isDiscrete;
    public double distanceToCameraSq;
    public @Nullable Component nameTag;
    public @Nullable Vec3 nameTagAttachment;
    /** Shadow blobs to draw under the entity; items and portraits clear them. */
    public final List<Float> shadowPieces = new ArrayList<>();
}
