/*
 * Holds static client state for showing a Dorratra's view: watch() points the camera at a live Dorratra
 * and hides the HUD, and stop() puts back the player's camera and the earlier HUD state. tick() is
 * meant to run each client tick; it ends the cam when the Dorratra goes away or the player loses
 * health.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.network.StationBubiesPayload;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Switches the client camera to a Dorratra picked from the station roster, hiding the HUD, and back again.
 */
public final class DorratraCam {
	@Nullable
	private static DorratraEntity watching;
	/** Whether the camera is on a Dorratra; stop() restores the HUD only when set. */
	private static boolean active;
	/**
	 * The HUD's hidden state from before the first watch; stop() restores it.
	 */
	private static boolean wasHudHidden;
	/** The player's health baseline; any drop below it ends the cam. */
	private static float startHealth;

	private DorratraCam() {}

	public static boolean isActive() {
		return active;
	}

	@Nullable
	public static DorratraEntity watching() {
		return watching;
	}

	/** The entity id of the watched Dorratra, or -1. */
	public static int watchingId() {
		return watching == null ? -1 : watching.getId();
	}

	/** The live Dorratra this entry points at, if it is in this dimension and loaded. */
	@Nullable
	public static DorratraEntity find(StationBubiesPayload.Entry e) {
		Minecraft mc = Minecraft.getInstance();
		// Entries flagged elsewhere, or with an id of zero or below, never resolve to an entity.
		if (mc.level == null || e.elsewhere() || e.id() <= 0) return null;
		Entity entity = mc.level.getEntity(e.id());
		return entity instanceof DorratraEntity dorratra && !dorratra.isRemoved() ? dorratra : null;
	}

	/** Become that Dorratra. False, and any running cam stopped, if it is out of reach of this client. */
	public static boolean watch(StationBubiesPayload.Entry e) {
		Minecraft mc = Minecraft.getInstance();
		DorratraEntity dorratra = find(e);
		if (dorratra == null || mc.player == null) {
			stop();
			return false;
		}
		// Save the HUD state only on the first enter - switching Bubies must not overwrite the real one.
		if (!active) wasHudHidden = mc.gui.hud.isHidden();
		active = true;
		watching = dorratra;
		// The health baseline is reset on every watch, switches between Bubies included.
		startHealth = mc.player.getHealth();
		DorratraUi.hideHud(mc, true);
		mc.setCameraEntity(dorratra);
		return true;
	}

	/** Back to the player's own camera and HUD state. */
	public static void stop() {
		Minecraft mc = Minecraft.getInstance();
		boolean was = active;
		// The state is cleared before the early return, so watching is null even when no cam was
		// running.
		active = false;
		watching = null;
		if (!was) return;
		DorratraUi.hideHud(mc, wasHudHidden);
		if (mc.player != null) mc.setCameraEntity(mc.player);
	}

	/** Every client tick: end the cam when the Dorratra is gone or the player takes damage. */
	public static void tick() {
		if (!active || watching == null) return;
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || watching.isRemoved()
				|| watching.level() != mc.level || mc.player.getHealth() < startHealth) {
			stop();
			return;
		}
		// Example: with the baseline at 16, healing to 18 raises it to 18, and a later drop to 17
		// ends the cam.
		startHealth = mc.player.getHealth(); // follow healing so only new damage counts
	}
}
