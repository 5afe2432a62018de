// Stand-in for Minecraft's EntityRenderer: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final ItemModelResolver itemModelResolver;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.itemModelResolver = context.getItemModelResolver();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /**
     * Light is never computed here, so lightCoords keeps its default, whereas the real renderer
     * reads block and sky light from the level.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isShiftKeyDown();
        state.outlineColor = entity.isCurrentlyGlowing() ? 0xFF000000 | entity.getTeamColor() : 0;
        Entity camera = Minecraft.getInstance().getCameraEntity();
        state.distanceToCameraSq = camera == null ? 0 : entity.distanceToSqr(camera);
        // Any custom name gives a tag here, without the real renderer's visibility and distance
        // checks.
        state.nameTag = entity.hasCustomName() ? entity.getDisplayName() : null;
        state.shadowPieces.clear();
        if (shadowRadius > 0) state.shadowPieces.add(shadowRadius);
    }

    /** Submits the name tag, when there is one; subclasses submit their model first. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null)
            collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, !state.isDiscrete, state.lightCoords, camera);
    }
}
