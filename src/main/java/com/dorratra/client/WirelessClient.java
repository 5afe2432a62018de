/*
 * Opens a new TrackerScreen for the given hand on the client instance, replacing the current
 * screen.
 */
package com.dorratra.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

/**
 * Client entry that opens the wireless tracker GUI.
 */
public final class WirelessClient {
    private WirelessClient() {
    }

    public static void open(InteractionHand hand) {
        Minecraft.getInstance().gui.setScreen(new TrackerScreen(hand));
    }
}
