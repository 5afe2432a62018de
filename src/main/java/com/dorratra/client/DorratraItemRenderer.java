/*
 * Renders item stacks as a small dorratra entity model built from the look, job and tool stored in
 * the stack's custom data. extractArgument turns a stack into a Data record with a string key, and
 * submit() asks model() for the entity matching that key. It then builds a render state, removes
 * the shadow, name tag and rotation, and submits it through the normal entity renderer. Entities
 * are cached in an access-ordered map of at most 64 entries, cleared whenever the client level
 * changes. Unbaked is the unit-codec factory that bakes a fresh renderer.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.data.Nbt;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special item model renderer that draws the dorratra entity model for an item, in the look, job
 * and tool stored in the item's custom data under "Dorratra".
 *
 * One entity is created per distinct configuration and cached per level, then submitted through
 * the entity renderer from the dispatcher.
 */
public final class DorratraItemRenderer implements SpecialModelRenderer<DorratraItemRenderer.Data> {

    /**
     * Upper bound on cached model entities.
     */
    private static final int CACHE = 64;
    /** Default camera state handed to the entity renderer. */
    private static final CameraRenderState CAMERA = new CameraRenderState();

    /** Cache key + the decoded look, job and tool for one stack. */
    public record Data(String key, @Nullable CompoundTag look, JobType job, @Nullable CompoundTag tool) {}

    /** LRU cache keyed on the config string, one model per distinct configuration. */
    private final Map<String, DorratraEntity> models = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, DorratraEntity> eldest) {
            return size() > CACHE;
        }
    };
    /** The level the cached models were spawned in — a change (different world) invalidates them. */
    @Nullable
    private ClientLevel cachedFor;

    @Override
    public void submit(@Nullable Data data, PoseStack pose, SubmitNodeCollector collector,
            int light, int overlay, boolean hasFoil, int outlineColor) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Nothing is drawn without a client level, since the entity has to be created in one.
        if (level == null) return;
        // Stacks without data share the key "-", which never equals a real key because real keys
        // always contain "|".
        DorratraEntity dorratra = model(level, data != null ? data : new Data("-", null, JobType.NONE, null));
        if (dorratra == null) return;

        EntityRenderer<DorratraEntity, EntityRenderState> renderer =
                mc.getEntityRenderDispatcher().getRenderer(dorratra);
        // Partial tick 0: the item model has no motion to interpolate.
        EntityRenderState state = renderer.createRenderState(dorratra, 0f);
        state.lightCoords = light;
        state.outlineColor = outlineColor;
        // an item is not a creature in the world: drop shadow and name tag and face the model forward
        state.shadowPieces.clear();
        state.nameTag = null;
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = 0f;
            living.yRot = 0f;
            living.xRot = 0f;
        }
        pose.pushPose();
        // centre the model horizontally, lifted slightly
        pose.translate(0.5f, 0.02f, 0.5f);
        renderer.submit(state, pose, collector, CAMERA);
        pose.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // corners of the model's bounding box
        for (float x : new float[]{0.1f, 0.9f})
            for (float y : new float[]{0.0f, 1.0f})
                for (float z : new float[]{0.2f, 0.8f})
                    output.accept(new Vector3f(x, y, z));
    }

    @Override
    @Nullable
    public Data extractArgument(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return null;
        CompoundTag root = custom.copyTag();
        // Stacks without a "Dorratra" compound give null, which submit draws with the default look.
        if (!root.contains("Dorratra")) return null;
        CompoundTag data = root.getCompoundOrEmpty("Dorratra");
        CompoundTag look = data.contains("Look") ? data.getCompoundOrEmpty("Look") : null;
        // Job is stored as a byte id; when absent the model has no job.
        JobType job = data.contains("Job") ? JobType.byId(data.getByteOr("Job", (byte) 0)) : JobType.NONE;
        CompoundTag tool = data.contains("Tool") ? data.getCompoundOrEmpty("Tool") : null;
        // A distinct key per look, job and full tool data.
        String key = (look == null ? "-" : look.toString()) + "|" + job.ordinal()
                + "|" + (tool == null ? "-" : tool.toString());
        return new Data(key, look, job, tool);
    }

    @Nullable
    private DorratraEntity model(ClientLevel level, Data data) {
        // A new or different level empties the cache before any lookup.
        if (level != cachedFor) {
            models.clear();
            cachedFor = level;
        }
        DorratraEntity cached = models.get(data.key());
        if (cached != null) return cached;
        // Only constructed, never added to the level, so it exists purely for rendering.
        DorratraEntity dorratra = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.LOAD);
        // A failed creation is not cached, so it is tried again on the next frame.
        if (dorratra == null) return null;
        Look look = data.look() != null ? Look.load(data.look()) : Look.DEFAULT;
        ItemStack tool = data.tool() != null ? Nbt.parseStack(level.registryAccess(), data.tool()) : ItemStack.EMPTY;
        dorratra.showAsItem(look, data.job(), tool);
        // All rotations zeroed so every cached model faces the same way.
        dorratra.setYRot(0f);
        dorratra.yBodyRot = 0f;
        dorratra.yHeadRot = 0f;
        models.put(data.key(), dorratra);
        return dorratra;
    }

    /**
     * Carries no settings, so its codec is a unit codec; each bake returns a new renderer with an
     * empty cache.
     */
    public record Unbaked() implements SpecialModelRenderer.Unbaked<Data> {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<Data> bake(SpecialModelRenderer.BakingContext context) {
            return new DorratraItemRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
