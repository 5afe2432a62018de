/*
 * Registers the mod's client-only pieces through NeoForge client events. These are a special item
 * model renderer codec, the highlight key and its category, three model layer definitions, the
 * dorratra entity renderer, a resource reload listener, and screen factories for three menu types.
 * Each handler only passes references to its event and runs no game logic itself. The static KEYS
 * and HIGHLIGHT fields are shared, and HighlightKey polls HIGHLIGHT every tick.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.menu.DorratraMenu;
import com.dorratra.menu.StationMenu;
import com.dorratra.menu.WirelessFuelMenu;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** Client-only registrations: item renderer, key mapping, model layers, entity renderer, reload listener and menu screens. */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    /**
     * Category shared by this mod's key mappings, named with the mod's id helper.
     */
    public static final KeyMapping.Category KEYS = new KeyMapping.Category(Dorratra.id("dorratra"));

    /** Hold to turn on the dorratra highlight. */
    public static final KeyMapping HIGHLIGHT = new KeyMapping("key.dorratra.highlight", KeyConflictContext.IN_GAME,
            KeyModifier.ALT, InputConstants.Type.KEYBOARD, 5, KEYS);

    @SubscribeEvent
    static void itemRenderers(RegisterSpecialModelRendererEvent event) {
        // Registers the unbaked dorratra item renderer's codec under Dorratra.id("dorratra").
        event.register(Dorratra.id("dorratra"), DorratraItemRenderer.Unbaked.MAP_CODEC);
    }

    @SubscribeEvent
    static void keys(RegisterKeyMappingsEvent event) {
        // Registers the category before the mapping that names it. HIGHLIGHT defaults to the Alt
        // modifier plus keyboard code 5 and only applies in game, not in GUI screens.
        event.registerCategory(KEYS);
        event.register(HIGHLIGHT);
    }

    @SubscribeEvent
    static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs each model's layer location with its mesh factory, for the body, outfit and job
        // hat models.
        event.registerLayerDefinition(DorratraModel.LAYER, DorratraModel::createLayer);
        event.registerLayerDefinition(DorratraOutfitModel.LAYER, DorratraOutfitModel::createLayer);
        event.registerLayerDefinition(DorratraJobHatModel.LAYER, DorratraJobHatModel::createLayer);
    }

    @SubscribeEvent
    static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Binds the dorratra entity type to DorratraRenderer's constructor.
        event.registerEntityRenderer(Dorratra.DORRATRA_ENTITY.get(), DorratraRenderer::new);
    }

    /**
     * The listener ignores the resource manager and only empties LookTextures, so cached look
     * textures are dropped on every client resource reload.
     */
    @SubscribeEvent
    static void reload(AddClientReloadListenersEvent event) {
        // A resource reload clears the cached look textures.
        event.addListener(Dorratra.id("look_textures"), (ResourceManagerReloadListener) manager -> LookTextures.clear());
    }

    @SubscribeEvent
    static void screens(RegisterMenuScreensEvent event) {
        // Each menu type gets a factory that builds its screen from the menu, the player inventory
        // and the title.
        event.register(Dorratra.DORRATRA_MENU.get(), (DorratraMenu menu, Inventory inventory, Component title) -> new DorratraScreen(menu, inventory, title));
        event.register(Dorratra.STATION_MENU.get(), (StationMenu menu, Inventory inventory, Component title) -> new StationScreen(menu, inventory, title));
        event.register(Dorratra.WIRELESS_FUEL_MENU.get(), (WirelessFuelMenu menu, Inventory inventory, Component title) -> new WirelessFuelScreen(menu, inventory, title));
    }
}
