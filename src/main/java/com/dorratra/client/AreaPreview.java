/*
 * Draws outline boxes every client tick, after the tick, on the client only, showing what a held
 * clipboard has selected, the work areas of nearby Bubies, and the orbit camera's hovered block,
 * tunnel plan or draft area. It reads its input each tick from the clipboard stack, the Dorratra
 * entities and the static OrbitCamera and AreaDraft state, and keeps no state of its own. Every
 * shape goes through box(), or through() for outlines that show through walls.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;
import com.dorratra.item.ClipboardItem;
import com.dorratra.job.TunnelPlan;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The area-preview gizmo layer: what the clipboard would grab, and nearby Bubies' areas. */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class AreaPreview {
	private AreaPreview() {}

	/** The clipboard held in either hand, if any. */
	@Nullable
	private static ItemStack clipboard(LocalPlayer player) {
		// Hands are checked in enum order, main hand first, so a clipboard in the main hand wins
		// when both hands hold one.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.getItemInHand(hand);
			if (stack.getItem() instanceof ClipboardItem) return stack;
		}
		return null;
	}

	@SubscribeEvent
	static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		// Without a player or a level there is no world to draw in, so the tick draws nothing.
		if (player == null || mc.level == null) return;

		ItemStack clipboard = clipboard(player);
		// Game time is the clock that each Dorratra's previewUntil is compared against below.
		long now = mc.level.getGameTime();

		// The selection being grabbed, if it is in this dimension.
		if (clipboard != null) {
			ClipboardItem.Selection selection = ClipboardItem.read(clipboard);
			// The selection's dimension is stored as a string, so it is compared with the current
			// dimension's identifier text, and a selection made elsewhere draws nothing.
			if (selection.dimension().equals(mc.level.dimension().identifier().toString())) {
				WorkArea area = selection.area();
				// A finished area is drawn whole; with only the first corner picked, that single
				// block is outlined in the same color.
				if (area != null) box(area.box(), 0.96f, 0.75f, 0.41f, 1);
				else if (selection.a() != null) box(new AABB(selection.a()), 0.96f, 0.75f, 0.41f, 1);
				// The chest and home boxes grow by different amounts (0.02 and 0.03) so their
				// outlines stay apart if both sit on the same block.
				if (selection.chest() != null) box(new AABB(selection.chest()).inflate(0.02), 0.36f, 0.75f, 0.75f, 1);
				if (selection.home() != null) box(new AABB(selection.home()).inflate(0.03), 1.0f, 0.98f, 0.93f, 1);
			}
		}

		// Nearby Bubies' areas - any one while its preview flashes, your own while the clipboard is out.
		for (DorratraEntity dorratra : mc.level.getEntitiesOfClass(DorratraEntity.class, player.getBoundingBox().inflate(64))) {
			boolean flash = dorratra.previewUntil > now;
			// A Dorratra is shown either while its preview is flashing, e.g. previewUntil = now + 5,
			// or, when not flashing, only if the player holds a clipboard and owns it; a
			// non-flashing area is drawn at alpha 0.45, and its chest and home are left out.
			if (!flash && (clipboard == null || !dorratra.isOwnedBy(player))) continue;
			WorkArea area = dorratra.getWorkArea();
			float a = flash ? 1f : 0.45f;
			// Inflated by 0.01, so it sits just inside the clipboard selection's 0.02 box when
			// both outline the same area.
			if (area != null) box(area.box().inflate(0.01), 0.95f, 0.91f, 0.84f, a);
			BlockPos chest = dorratra.getChest();
			if (flash && chest != null) box(new AABB(chest).inflate(0.02), 0.36f, 0.75f, 0.75f, 1);
			BlockPos home = dorratra.getHome();
			if (flash && home != null) box(new AABB(home).inflate(0.03), 1.0f, 0.98f, 0.93f, 1);
		}

		// Orbit mode: the block under the cursor, colored by its kind.
		BlockPos hovered = OrbitCamera.hovered();
		if (hovered != null && OrbitCamera.phase() == OrbitCamera.Phase.ORBIT) {
			int kind = OrbitCamera.hoveredKind();
			// Kind 0 takes the chest color, kind 1 the home color, and any other kind a grey. A
			// negative kind also drops alpha to 0.6, so kind -1 draws (0.55, 0.52, 0.50) at 0.6,
			// with a stroke twice as thick as box().
			float r = kind == 0 ? 0.36f : kind == 1 ? 1.0f : 0.55f;
			float g = kind == 0 ? 0.75f : kind == 1 ? 0.98f : 0.52f;
			float b = kind == 0 ? 0.75f : kind == 1 ? 0.93f : 0.50f;
			float a = kind >= 0 ? 1f : 0.6f;
			Gizmos.cuboid(new AABB(hovered).inflate(0.04), GizmoStyle.stroke(ARGB.colorFromFloat(a, r, g, b), 4f));
		}
		// The draft and the plan are read only while the orbit camera is active, so both are null
		// otherwise.
		WorkArea draft = OrbitCamera.isActive() ? AreaDraft.area() : null;
		TunnelPlan tunnel = OrbitCamera.isActive() ? AreaDraft.plan() : null;
		// A tunnel plan takes precedence: while one exists, the draft area is not drawn.
		if (tunnel != null) {
			// The dig plan's segments, and its first floor block.
			for (AABB seg : tunnel.segments()) {
				box(seg.inflate(0.02), 0.96f, 0.75f, 0.41f, 1);
			}
			if (!tunnel.floors().isEmpty()) {
				// expandTowards(0, 1, 0) stretches the one-block box up by a block, so the first
				// floor block is marked two blocks tall.
				box(new AABB(tunnel.floors().get(0)).expandTowards(0, 1, 0).inflate(0.08), 1.0f, 0.98f, 0.93f, 1);
			}
		} else if (draft != null) {
			// The draft area, in the clipboard's colors.
			box(draft.box().inflate(0.02), 0.96f, 0.75f, 0.41f, 1);
		}

		// Through-walls outlines while orbiting: the plan, the draft, or the orbited Dorratra's area.
		if (OrbitCamera.isActive()) {
			DorratraEntity orbited = OrbitCamera.dorratra();
			if (tunnel != null) {
				for (AABB seg : tunnel.segments()) through(seg.inflate(0.02), 0.96f, 0.75f, 0.41f, 0.45f);
			} else {
				// The draft is preferred; without one, the orbited Dorratra's own area is outlined,
				// if it has one.
				WorkArea area = draft != null ? draft : orbited != null ? orbited.getWorkArea() : null;
				if (area != null) {
					float r = draft != null ? 0.96f : 0.95f;
					float g = draft != null ? 0.75f : 0.91f;
					float b = draft != null ? 0.41f : 0.84f;
					through(area.box().inflate(0.02), r, g, b, 0.35f);
				}
			}
		}
	}

	/**
	 * The same stroke as box(), but set always-on-top so the outline stays visible behind blocks.
	 */
	private static void through(AABB box, float r, float g, float b, float a) {
		Gizmos.cuboid(box, GizmoStyle.stroke(ARGB.colorFromFloat(a, r, g, b), 2f)).setAlwaysOnTop();
	}

	private static void box(AABB box, float r, float g, float b, float a) {
		Gizmos.cuboid(box, GizmoStyle.stroke(ARGB.colorFromFloat(a, r, g, b), 2f));
	}
}
