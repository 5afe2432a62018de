/*
 * Renders a vertically scrolling list of entries, each ROW pixels tall, clipped to a rectangle by
 * scissor. Each row shows a face, the name with direction and distance, the job or mode, the
 * status, coordinates and an energy bar. When an ActionColumn is given, every row also gets info
 * and camera buttons, and the hit areas of fully visible buttons are appended to the caller's
 * lists. maxScroll defines the pixel range that callers clamp their offsets to.
 */
package com.dorratra.client;

import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.network.StationBubiesPayload;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Rendu de la liste des bubies suivis, avec en option des boutons d'info et
 * de caméra sur chaque ligne.
 */
public final class TrackerList {

    /** Hauteur d'une ligne (en pixels GUI). */
    public static final int ROW = 46;
    /** Zone cliquable d'un bouton de ligne. */
    public record RowHit(int x, int y, int w, int h, StationBubiesPayload.Entry entry) {
        /**
         * The test is half-open, so a point exactly on the right or bottom edge falls outside.
         */
        public boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** Contexte des boutons de vision (null = liste sans boutons). */
    public record ActionColumn(int mouseX, int mouseY, int watchingId, Set<Integer> live,
                               List<RowHit> camHits, List<RowHit> infoHits) {
    }

    /**
     * Side length in pixels of the square info and camera buttons.
     */
    public static final int CAM = 12;
    /** Écart entre les pastilles info et caméra. */
    private static final int BTN_GAP = 2;

    /** Les 8 flèches de direction, par pas de 45°. */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    /**
     * Only static members; instances are never created.
     */
    private TrackerList() {
    }

    /**
     * Returns the largest pixel offset for the list. For example, five rows take 230 pixels, so a
     * 174-pixel view gives 56. A list that fits, or an empty list, gives 0.
     */
    public static int maxScroll(List<StationBubiesPayload.Entry> list, int height) {
        return Math.max(0, list.size() * ROW - height);
    }

    /** Dessin pur. Scissor : les lignes hors cadre n'écrasent rien. */
    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
                            List<StationBubiesPayload.Entry> list, int scroll) {
        // Passes no ActionColumn, so rows get no buttons and no hit lists are touched.
        draw(g, font, x, y, w, h, list, scroll, null);
    }

    /** Variante interactive : {@code actions} = boutons de vision (caméra + info). */
    public static void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
                            List<StationBubiesPayload.Entry> list, int scroll,
                            @Nullable ActionColumn actions) {
        if (list.isEmpty()) {
            int ty = y;
            for (FormattedCharSequence line : font.split(Component.translatable("dorratra.ui.station.none"), w)) {
                g.text(font, line, x, ty, 0xFF9E978C, false);
                ty += 10;
            }
            return;
        }
        // The player may be null; in that case rows skip direction and distance and show the
        // elsewhere text.
        Player player = Minecraft.getInstance().player;

        int max = maxScroll(list, h);
        // A scrollbar appears only when content overflows, and it takes 5 pixels off the row
        // width.
        boolean bar = max > 0;
        int rw = bar ? w - 5 : w;
        g.enableScissor(x, y, x + w, y + h);
        // The first row starts scroll pixels above the top of the view.
        int ry = y - scroll;
        for (int i = 0; i < list.size(); i++) {
            StationBubiesPayload.Entry e = list.get(i);
            // Rows that touch the view even partly are drawn, and the scissor trims the overhang.
            // Rows fully outside are skipped entirely.
            if (ry + ROW > y && ry < y + h) {
                row(g, font, x, ry, rw, y, y + h, e, player, actions);
                // Séparatrice inter-lignes (la dernière respire seule).
                if (i + 1 < list.size()) {
                    g.fill(x, ry + ROW - 2, x + rw, ry + ROW - 1, 0xFF3A3436);
                }
            }
            ry += ROW;
        }
        g.disableScissor();

        // Ascenseur.
        if (bar) {
            int total = list.size() * ROW;
            // The knob size is proportional to view over content, with a 12-pixel minimum. With h
            // = 174 and total = 230 it is 131 pixels, and it travels over the remaining 43 pixels
            // as scroll goes from 0 to max.
            int knob = Math.max(12, h * h / total);
            int ky = y + (h - knob) * scroll / max;
            g.fill(x + w - 3, y, x + w - 1, y + h, 0xFF1B181E);
            g.fill(x + w - 3, ky, x + w - 1, ky + knob, 0xFFF4BF69);
        }
    }

    /**
     * Text lines sit at y, y + 9, y + 19 and y + 29, with a 2-pixel energy bar at y + 40. Text
     * starts 34 pixels in to leave room for the face.
     */
    private static void row(GuiGraphicsExtractor g, Font font, int x, int y, int w,
                            int clipTop, int clipBottom,
                            StationBubiesPayload.Entry e, Player player,
                            @Nullable ActionColumn actions) {
        Status status = Status.byId(e.status());
        Look look = Look.unpack(e.look());
        var theme = DorratraUi.Theme.of(look);

        DorratraUi.face(g, look, Face.byId(e.face()), x, y + 2, 1);

        // Réserve à droite pour les boutons d'action (lignes 3-4 seulement).
        int actionStrip = actions == null ? 0 : CAM + 18;
        int topTextW = w;            // lignes 1-2 : pleine largeur
        int lowerTextW = w - actionStrip; // lignes 3-4 : laissent la place aux boutons
        int tx = x + 30 + 4;
        int tw = topTextW - 30 - 4;

        // Ligne 1 : nom à gauche, direction et distance à droite.
        Component far = Component.translatable("dorratra.ui.tracker.elsewhere");
        BlockPos pos = e.blockPos();
        if (!e.elsewhere() && player != null) {
            // dx and dz point from the player to the block's horizontal centre; dy uses the
            // block's base height.
            double dx = pos.getX() + 0.5 - player.getX();
            double dz = pos.getZ() + 0.5 - player.getZ();
            double dy = pos.getY() - player.getY();
            int blocks = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
            // atan2(-dx, dz) gives a yaw in the game's convention, where 0 points toward +Z.
            // Subtracting the player's yaw and wrapping gives the turn relative to where the
            // player faces, in -180 to 180.
            float turn = Mth.wrapDegrees(
                    (float) Math.toDegrees(Math.atan2(-dx, dz)) - player.getYRot());
            // The turn is rounded to the nearest 45° sector. For example, -90 gives round(-2) =
            // -2, which floorMod maps to 6, the left arrow. Entries under 2 blocks away show a dot
            // instead.
            String arrow = blocks < 2 ? "•" : ARROWS[Math.floorMod(Math.round(turn / 45f), 8)];
            far = Component.literal(arrow + " ").append(
                    Component.translatable("dorratra.ui.tracker.distance", blocks));
        }
        int fw = e.elsewhere() ? 0 : font.width(far);
        // The name is truncated to leave room for the distance text plus 3 pixels, but never
        // narrower than 8 pixels.
        g.text(font, font.plainSubstrByWidth(e.name(), Math.max(8, tw - fw - 3)),
                tx, y, theme.accentLight(), false);
        if (!e.elsewhere()) {
            g.text(font, far, x + topTextW - fw, y, theme.accent(), false);
        }

        // Ligne 2 : métier ou mode en cours.
        Component doing = e.job() >= 0
                ? Component.translatable(JobType.byId(e.job()).key())
                : Component.translatable(Mode.byId(-1 - e.job()).key());
        // A non-negative job selects a job type. Negative values encode a mode as -1 - job, so -1
        // maps to mode 0 and -3 to mode 2.
        g.text(font, font.plainSubstrByWidth(doing.getString(), Math.max(8, tw)),
                tx, y + 9, theme.accent(), false);

        // Ligne 3 : statut, en rouge s'il bloque.
        g.text(font, font.plainSubstrByWidth(
                Component.translatable(status.key()).getString(), Math.max(12, lowerTextW)), x,
                y + 19, status.problem ? 0xFFE86A5A : 0xFF9E978C, false);

        // Ligne 4 : coordonnées.
        String where = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        // Only elsewhere entries get the far text appended after the coordinates.
        if (e.elsewhere()) {
            where += " (" + far.getString() + ")";
        }
        g.text(font, font.plainSubstrByWidth(where, Math.max(12, lowerTextW)), x,
                y + 29, 0xFF9E978C, false);

        // Energy is read as a 0 to 100 value. Below 10 the bar turns red.
        DorratraUi.bar(g, theme, x, y + 40, w, 2, e.energy() / 100f,
                e.energy() < 10 ? 0xFFE86A5A : theme.accent());

        if (actions == null) {
            return;
        }
        int by = y + 22;
        // A button counts as visible only when all of it lies within the clip rectangle. Partly
        // clipped buttons are still drawn but are neither hoverable nor recorded.
        boolean visible = by >= clipTop && by + CAM <= clipBottom;
        // Boutons côte à côte : info à gauche, caméra à droite.
        int camX = x + w - CAM;
        // The info button sits one button width plus BTN_GAP, 14 pixels, to the left of the camera
        // button.
        int infoX = camX - CAM - BTN_GAP;
        boolean infoHover = visible && actions.mouseX >= infoX && actions.mouseX < infoX + CAM
                && actions.mouseY >= by && actions.mouseY < by + CAM;
        DorratraUi.infoIcon(g, infoX, by, infoHover);
        if (visible) {
            actions.infoHits.add(new RowHit(infoX, by, CAM, CAM, e));
        }
        // active marks the entry currently being watched, while live marks an entry whose camera
        // found its target this frame; the icon receives both separately.
        boolean active = e.id() == actions.watchingId;
        boolean live = actions.live.contains(e.id());
        boolean hover = visible && actions.mouseX >= camX && actions.mouseX < camX + CAM
                && actions.mouseY >= by && actions.mouseY < by + CAM;
        DorratraUi.camIcon(g, camX, by, active, hover, live);
        // N'entre dans la liste des clics que si visible (sinon le vide
        // d'une ligne à moitié sortie capturerait le clic).
        if (visible) {
            actions.camHits.add(new RowHit(camX, by, CAM, CAM, e));
        }
    }
}
