/*
 * On every client tick, writes the local player's UUID into the shared static
 * DorratraEntity.highlightFor while the highlight key is held and no screen is open, and writes null
 * otherwise.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client half of the highlight: while {@link ClientSetup#HIGHLIGHT} is held and no screen is open, sets
 * {@link DorratraEntity#highlightFor} to the local player; otherwise clears it.
 */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class HighlightKey {
    private HighlightKey() {
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Because this is checked every tick, releasing the key, opening a screen or leaving the
        // world clears the highlight on the next tick.
        boolean held = mc.player != null && mc.gui.screen() == null && ClientSetup.HIGHLIGHT.isDown();
        DorratraEntity.highlightFor = held ? mc.player.getUUID() : null;
    }
}
