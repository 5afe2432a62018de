// Stand-in for Minecraft's GameRenderer: only what the Dorratra mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final RenderTarget mainRenderTarget;
    /** The last level frame: its field of view, the render states of the entities it drew and what was submitted. */
    public double fov;
    public List<EntityRenderState> drawn = List.of();
    public SubmitNodeCollector submitted = new SubmitNodeCollector();

    public GameRenderer(Window window) {
        mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /**
     * Extracts and submits every entity of the client level with a renderer, seen from the camera entity (which is
     * skipped in first person); players have no model here, their render only posts RenderPlayerEvent.Pre.
     */
    public void renderLevel(Minecraft mc, float partialTick) {
        fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mc.options.fov)).getFOV();
        drawn = new ArrayList<>();
        submitted = new SubmitNodeCollector();
        Entity cameraEntity = mc.getCameraEntity();
        if (mc.level == null || cameraEntity == null) return;
        CameraRenderState camera = new CameraRenderState();
        camera.pos = cameraEntity.getEyePosition(partialTick);
        List<Entity> entities = new ArrayList<>(mc.level.getAllEntities());
        if (mc.player != null && !entities.contains(mc.player)) entities.add(mc.player);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Nothing is culled here, so every entity with a renderer is submitted, unlike the real
        // level render, which skips entities outside the view.
        for (Entity e : entities) {
            if (e == cameraEntity && mc.options.getCameraType() == CameraType.FIRST_PERSON) continue;
            if (e instanceof Player player) {
                AvatarRenderState state = new AvatarRenderState();
                state.id = player.getId();
                state.x = player.getX();
                state.y = player.getY();
                state.z = player.getZ();
                if (!NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(state)).isCanceled()) drawn.add(state);
            } else if (dispatcher.hasRenderer(e)) {
                EntityRenderer<Entity, EntityRenderState> renderer = dispatcher.getRenderer(e);
                EntityRenderState state = renderer.createRenderState(e, partialTick);
                PoseStack pose = new PoseStack();
                // The pose carries only the offset from the camera eye; the real level render also
                // applies the camera rotation.
                pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
                renderer.submit(state, pose, submitted, camera);
                drawn.add(state);
            }
        }
    }
}
