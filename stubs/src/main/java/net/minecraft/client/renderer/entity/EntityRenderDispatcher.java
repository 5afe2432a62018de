// Stand-in for Minecraft's EntityRenderDispatcher: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** Layer definitions registered by mods, baked when a renderer asks for them. */
    public final Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    public final ItemModelResolver itemModelResolver = new ItemModelResolver();

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        // Each provider runs once, at registration, whereas the real dispatcher creates its
        // renderers again on every resource reload.
        renderers.put(type, provider.create(new EntityRendererProvider.Context(layers, itemModelResolver)));
    }

    public boolean hasRenderer(Entity entity) {
        return renderers.containsKey(entity.getType());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity, S extends EntityRenderState> EntityRenderer<T, S> getRenderer(T entity) {
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.getType());
        return (EntityRenderer<T, S>) renderer;
    }
}
