/*
 * Collects and shows the blocks that builder bubies near the player still plan to place, as long
 * as the blueprint integration is loaded and the ghost option is on. onTick rebuilds the ghost map
 * every tenth tick from builders within 64 blocks. On every tick it also finds the hovered ghost
 * with lookedAt and queues tinted cuboid gizmos through draw. onHud reads the same static map and
 * hovered cell to print a label. The map is swapped for a new one rather than edited, so any
 * reader holding a reference sees a complete set.
 */
package com.dorratra.client;

import com.dorratra.DorratraClientConfig;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Ghost-block preview for builder bubies: a faint outline of every block a nearby builder's plan still places,
 * tinted by the block's map colour. Looking at a ghost shows the block and the dorratra that will place it. Cells
 * that are no longer replaceable are skipped, so placed blocks drop their outline.
 */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class BuildGhosts {
    /**
     * Stores the block to show and the display name of the dorratra whose plan claimed the cell.
     */
    private record Ghost(Block block, Component dorratra) {
    }

    /** Ticks between rescans of the builders' plans. */
    private static final int REFRESH_TICKS = 10;
    /** Cap on collected ghosts. */
    private static final int MAX_GHOSTS = 3000;
    /** Range around the player in which builders are scanned. */
    private static final double SEE = 64;
    /** Range around the eye in which ghosts are drawn. */
    private static final double DRAW = 48;
    /** Faint fill and edge alphas. */
    private static final float FILL_ALPHA = 0.08F;
    private static final float EDGE_ALPHA = 0.45F;

    /**
     * Starts as an empty immutable map and is only ever replaced by a whole new map, never changed
     * in place.
     */
    private static Map<BlockPos, Ghost> ghosts = Map.of();
    @Nullable
    private static BlockPos hovered;
    /**
     * Not reset when ghosts are switched off, so after re-enabling the next rescan can be up to
     * nine ticks away.
     */
    private static int tick;

    private BuildGhosts() {
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing both fields here removes stale ghosts and the label when the player leaves the
        // world, the integration is absent, or the option is off.
        if (player == null || mc.level == null || !BlueprintCompat.loaded() || !DorratraClientConfig.BUILD_GHOSTS.get()) {
            ghosts = Map.of();
            hovered = null;
            return;
        }
        // Uses a post-increment, so counts 0, 10, 20 and so on rebuild the map; the nine ticks in
        // between only refresh the hover and redraw.
        if (tick++ % REFRESH_TICKS == 0) {
            Map<BlockPos, Ghost> next = new HashMap<>();
            for (DorratraEntity dorratra : mc.level.getEntitiesOfClass(DorratraEntity.class, player.getBoundingBox().inflate(SEE))) {
                if (dorratra.getJob() != JobType.BUILDER || dorratra.getBuildPlan().isEmpty()) {
                    continue;
                }
                for (BlueprintCompat.Step step : BlueprintCompat.ghost(dorratra)) {
                    // The cap is checked before each insert, so the map stops at 3000 entries.
                    // Once it is full, every later builder's loop stops at its first step.
                    if (next.size() >= MAX_GHOSTS) {
                        break;
                    }
                    // Overlapping builders: first claim wins.
                    next.putIfAbsent(step.pos(), new Ghost(step.block(), dorratra.getDisplayName()));
                }
            }
            ghosts = next;
        }
        // Hover is recomputed on every tick, even between rescans, so it follows the crosshair at
        // tick rate.
        hovered = ghosts.isEmpty() ? null : lookedAt(mc, player);
        draw(mc, player);
    }

    /** The ghost cell (if any) the crosshair is on: a walk of the view ray up to the block's own hit. */
    @Nullable
    private static BlockPos lookedAt(Minecraft mc, LocalPlayer player) {
        Vec3 from = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0F);
        // The ray stops at interaction range, or sooner at the vanilla hit point, so a ghost
        // behind a solid block is not picked.
        double reach = player.blockInteractionRange();
        if (mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS) {
            reach = Math.min(reach, mc.hitResult.getLocation().distanceTo(from));
        }
        BlockPos last = null; // check each cell only once as the ray crosses it
        // Samples the ray every 0.05 blocks. With a reach of 4.5 that is t = 0 to 4.5, about 91
        // samples, each tested only when it enters a new cell.
        for (double t = 0.0; t <= reach; t += 0.05) {
            BlockPos at = BlockPos.containing(from.x + dir.x * t, from.y + dir.y * t, from.z + dir.z * t);
            if (at.equals(last)) {
                continue;
            }
            last = at;
            // Cells that already hold a non-replaceable block are skipped, matching draw, so a
            // placed block stops being hoverable.
            if (ghosts.containsKey(at) && mc.level.getBlockState(at).canBeReplaced()) {
                return at;
            }
        }
        return null;
    }

    private static void draw(Minecraft mc, LocalPlayer player) {
        // Reads the field once so the loop and the hover check work on the same map.
        Map<BlockPos, Ghost> snapshot = ghosts;
        if (snapshot.isEmpty() || mc.level == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // 0.08 and 0.45 of 255 round to alphas of 20 and 115.
        int fill = Math.round(255F * FILL_ALPHA);
        int edge = Math.round(255F * EDGE_ALPHA);
        for (Map.Entry<BlockPos, Ghost> entry : snapshot.entrySet()) {
            BlockPos at = entry.getKey();
            // Compares the squared distance to the cell centre with 48² = 2304, which avoids a
            // square root.
            if (at.distToCenterSqr(eye) > DRAW * DRAW || !mc.level.getBlockState(at).canBeReplaced()) {
                continue;
            }
            // Tint the outline by the block's own map colour.
            int rgb = entry.getValue().block().defaultMapColor().col;
            // deflate pulls every face in by 0.002 of a block, so the faint ghost sits just inside
            // the cell while the hovered box below uses the full cell.
            Gizmos.cuboid(new AABB(at).deflate(0.002), GizmoStyle.strokeAndFill(ARGB.color(edge, rgb), 1.0F, ARGB.color(fill, rgb)));
        }
        BlockPos aim = hovered;
        // Draws the highlight only if the hovered cell is in this snapshot.
        if (aim != null && snapshot.containsKey(aim)) {
            // Brighter outline box over the ghost being looked at.
            Gizmos.cuboid(new AABB(aim), GizmoStyle.stroke(ARGB.colorFromFloat(1.0F, 0.96F, 0.75F, 0.41F), 2.0F));
        }
    }

    /** Name plate: the hovered ghost's block and the dorratra that will place it. */
    @SubscribeEvent
    static void onHud(RenderGuiEvent.Post event) {
        BlockPos aim = hovered;
        Ghost ghost = aim == null ? null : ghosts.get(aim);
        Minecraft mc = Minecraft.getInstance();
        // Shows no label while a screen is open or the HUD is hidden.
        if (ghost == null || mc.gui.screen() != null || mc.gui.hud.isHidden()) {
            return;
        }
        GuiGraphicsExtractor g = event.getGuiGraphics();
        Component label = Component.translatable("dorratra.ghost.place", ghost.block().getName(), ghost.dorratra());
        // Centred horizontally, 24 GUI pixels above the screen centre, in the amber accent.
        g.centeredText(mc.font, label, g.guiWidth() / 2, g.guiHeight() / 2 - 24, DorratraUi.AMBER);
    }
}
