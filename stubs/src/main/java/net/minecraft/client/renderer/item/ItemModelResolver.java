// Stand-in for Minecraft's ItemModelResolver: only what the Dorratra mod calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Resolves a stack's client item model (assets/<ns>/items/<path>.json); "minecraft:special" models bake their renderer. */
public class ItemModelResolver {
    /** Special model renderer types by id, filled by RegisterSpecialModelRendererEvent. */
    public final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> specialTypes = new HashMap<>();
    /**
     * The result is cached per item for the resolver's whole life, with no reload, unlike the real
     * resolver, which resolves each stack.
     */
    private final Map<Item, Optional<SpecialModelRenderer<?>>> specials = new HashMap<>();

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.clear();
        if (stack.isEmpty()) return;
        SpecialModelRenderer<?> special = specials.computeIfAbsent(stack.getItem(), this::special).orElse(null);
        state.set(stack, context, special, special == null ? null : special.extractArgument(stack));
    }

    /**
     * Reads the item's JSON through the resource manager and bakes only special models; every
     * other model type yields a plain item, whereas the real resolver uses the baked item models.
     */
    private Optional<SpecialModelRenderer<?>> special(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        JsonObject model;
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .open(Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json"))) {
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
        } catch (IOException e) {
            return Optional.empty(); // no client item model in the packs: a plain item
        }
        if (!"minecraft:special".equals(model.get("type").getAsString())) return Optional.empty();
        JsonObject unbaked = model.getAsJsonObject("model");
        MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = specialTypes.get(Identifier.parse(unbaked.get("type").getAsString()));
        if (codec == null) throw new IllegalStateException("Unknown special model type in " + unbaked);
        return Optional.of(codec.decode(JsonOps.INSTANCE, JsonOps.INSTANCE.getMap(unbaked).getOrThrow()).getOrThrow()
                .bake(new SpecialModelRenderer.BakingContext()));
    }
}
