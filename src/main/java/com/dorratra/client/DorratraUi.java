/*
 * Draws the mod's GUI widgets by stacking flat colour rectangles: a casing, a recessed screen,
 * item slots, stat bars, buttons, a face preview and small icons. Each widget has a Theme overload
 * and a short form that passes Theme.DEFAULT. Theme.of maps a Look's shell index to a theme that
 * is built once per shell from its colour ramp. Later fills cover earlier ones, so the order of
 * fill calls decides where each frame, bevel and shadow shows.
 */
package com.dorratra.client;

import com.dorratra.entity.Face;
import com.dorratra.entity.Look;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/** UI helpers */
public final class DorratraUi {
    private DorratraUi() {
    }

    /**
     * Palette for one screen, picked by a dorratra's body shell in {@link Theme#of(Look)}. Shared widgets take a theme
     * so the casing, screen, slots, bars and buttons follow that shell's colours. Shell {@code 0} uses
     * {@link #DEFAULT}; every other shell is derived from its colour ramp.
     */
    public record Theme(
            int outline,          // dark edge line around the casing / bar
            int casingHi,         // casing bevel highlight (top/left)
            int casing,           // casing body
            int casingShade,      // casing bevel shadow (bottom/right)
            int casingDeep,       // deepest casing shadow (outer bevel)
            int slotBg,           // unlocked slot interior
            int lockedSlotBg,     // locked slot interior (hatch-shaded)
            int ink,              // dark readable ink
            int inkSoft,          // secondary ink
            int inkMuted,         // muted / inactive ink
            int screen,           // CRT screen face
            int screenDeep,       // CRT screen border shadow
            int screenLine,       // idle button fill
            int screenHover,      // hovered button fill
            int accentLight,      // accent highlight
            int accent,           // accent
            int accentDark,       // button bottom-edge shadow
            int dim,
            int stageGrid
    ) {
        /** The default skin, also used for shell 0. */
        public static final Theme DEFAULT = new Theme(DorratraUi.OUTLINE, DorratraUi.CREAM_HI, DorratraUi.CREAM, DorratraUi.CREAM_SHADE, DorratraUi.CREAM_DEEP, 0xFFE8DEC9, 0xFFE2D6C2, DorratraUi.INK, DorratraUi.INK_SOFT, DorratraUi.CREAM_DEEP, DorratraUi.SCREEN, DorratraUi.SCREEN_DEEP, DorratraUi.SCREEN_LINE, 0xFF4A4347, DorratraUi.AMBER_LIGHT, DorratraUi.AMBER, DorratraUi.AMBER_DARK, DorratraUi.DIM, 0x22F4BF69);

        /**
         * Holds one theme per entry in Look.SHELLS, indexed by shell number. It is filled once
         * when Theme is first loaded, and nothing writes to it afterward.
         */
        private static final Theme[] BY_SHELL = new Theme[Look.SHELLS.size()];

        static {
            for (int i = 0; i < BY_SHELL.length; i++) {
                // Index 0 reuses DEFAULT instead of its ramp, so shell 0 always gets the cream
                // skin.
                BY_SHELL[i] = i == 0 ? DEFAULT : build(i);
            }
        }

        /**
         * A null look falls back to shell 0, the default skin.
         */
        public static Theme of(Look look) {
            return forShell(look == null ? 0 : look.shell());
        }

        public static Theme forShell(int shell) {
            // floorMod wraps any int into range, negatives included: with 8 entries, shell 9 reads
            // index 1 and shell -1 reads index 7.
            return BY_SHELL[Math.floorMod(shell, BY_SHELL.length)];
        }

        /** Derives a theme from a shell's four-stop colour ramp; the CRT screen colours stay fixed. */
        private static Theme build(int shell) {
            // Reads the first four ramp entries as highlight, body, shadow and deep shadow. The OR
            // forces full alpha whatever the ramp's top byte holds.
            int[] r = Look.SHELLS.get(shell).ramp();
            int hi = 0xFF000000 | r[0];   // casing highlight (palette)
            int c = 0xFF000000 | r[1];    // body shell (palette)
            int sd = 0xFF000000 | r[2];   // shadow (palette)
            int deep = 0xFF000000 | r[3]; // deep shadow (palette)
            // Uses 140 as the cut-off on the 0–255 luminance scale. Mid grey 0x808080 gives 128
            // and counts as dark, while 0xA0A0A0 gives 160 and counts as light.
            boolean darkBody = luminance(c) < 140;
            // Dark bodies get fixed light inks so text stays readable; light bodies keep the default inks.
            int outline = darkBody ? 0xFF1F1C24 : DorratraUi.OUTLINE;
            int ink = darkBody ? 0xFFF3F0F7 : DorratraUi.INK;
            int inkSoft = darkBody ? 0xFFD2CDD9 : DorratraUi.INK_SOFT;
            // On light bodies, muted ink takes the shell's own deep shadow colour instead of a
            // fixed grey.
            int inkMuted = darkBody ? 0xFFA6A0AE : deep;
            int accentLight;
            int accent;
            int accentDark;
            if (darkBody) {
                // Dark bodies use a fixed neutral accent instead of their own ramp.
                accentLight = 0xFFDDD9E3;
                accent = 0xFFB8B2C2;
                accentDark = 0xFF8A8590;
            } else {
                // Light bodies reuse their own ramp: highlight, body and shadow become the accent
                // highlight, the accent and the button edge.
                accentLight = hi;
                accent = c;
                accentDark = sd;
            }
            // Slot interiors sit 45% of the way from body to shadow and locked ones 70%, so locked
            // slots come out darker. Each channel is blended and rounded in mix.
            int slotBg = lerp(c, sd, 0.45F);
            int lockedSlotBg = lerp(c, sd, 0.70F);
            // The background grid keeps the accent's RGB and sets its alpha to 0x22, giving a
            // faint overlay.
            int stageGrid = 0x22000000 | (accent & 0xFFFFFF);
            // The screen, screen border, idle and hover button fills and dim are fixed constants,
            // so every shell's CRT area matches the default skin.
            return new Theme(outline, hi, c, sd, deep, slotBg, lockedSlotBg, ink, inkSoft, inkMuted, DorratraUi.SCREEN, DorratraUi.SCREEN_DEEP, DorratraUi.SCREEN_LINE, 0xFF4A4347, accentLight, accent, accentDark, DorratraUi.DIM, stageGrid);
        }
    }

    /**
     * Weights R, G and B by 299, 587 and 114 per thousand (the Rec. 601 luma weights), giving
     * 0–255 and ignoring alpha. For example, white gives 255 and pure green gives 149.
     */
    private static int luminance(int argb) {
        int rr = (argb >> 16) & 0xFF;
        int gg = (argb >> 8) & 0xFF;
        int bb = argb & 0xFF;
        return (299 * rr + 587 * gg + 114 * bb) / 1000;
    }

    /** Palette colours. */
    public static final int RED = 0xFFE86A5A;
    /**
     * RED and GREEN are compared by exact value in bar, which lightens them for the sheen; any
     * other bar colour gets the theme accent instead.
     */
    public static final int GREEN = 0xFF8FD18A;
    public static final int OUTLINE = 0xFF3B3537;      // dark edge line
    public static final int CREAM_HI = 0xFFFFF9EE;     // casing highlight
    public static final int CREAM = 0xFFF3E7D5;        // casing body
    public static final int CREAM_SHADE = 0xFFDDCBB2;  // casing shadow
    public static final int CREAM_DEEP = 0xFFBFA586;   // deep shadow
    public static final int SCREEN = 0xFF2A2629;       // CRT screen face
    public static final int SCREEN_DEEP = 0xFF1B181E;  // CRT screen border
    public static final int SCREEN_LINE = 0xFF3A3436;  // idle button fill
    public static final int AMBER = 0xFFF4BF69;        // accent (over CRT)
    public static final int AMBER_LIGHT = 0xFFFFE6B0;  // accent highlight
    public static final int AMBER_DARK = 0xFFC98F3A;   // accent bottom shadow
    public static final int INK = 0xFF3B3537;          // dark readable ink
    public static final int INK_SOFT = 0xFF605B54;     // secondary ink
    public static final int DIM = 0xFF9E978C;

    /**
     * Window casing: a dark outline with clipped corners, a body, and a bevel lit on the top-left and shaded on
     * the bottom-right.
     */
    public static void casing(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        casing(g, Theme.DEFAULT, x, y, w, h);
    }

    /**
     * Paints three layers: the outline, the body one pixel in, and the bevel two pixels in. The
     * two offset outline rectangles plus the one-pixel-inset one leave three pixels undrawn at
     * each corner, which makes the clipped corners.
     */
    public static void casing(GuiGraphicsExtractor g, Theme t, int x, int y, int w, int h) {
        // Dark outline mass.
        g.fill(x + 2, y, x + w - 2, y + h, t.outline());
        g.fill(x, y + 2, x + w, y + h - 2, t.outline());
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, t.outline());
        // Body.
        g.fill(x + 2, y + 1, x + w - 2, y + h - 1, t.casing());
        g.fill(x + 1, y + 2, x + w - 1, y + h - 2, t.casing());
        // 3D bevel: light catches top/left, shadow falls bottom/right.
        g.fill(x + 2, y + 2, x + w - 2, y + 3, t.casingHi());
        g.fill(x + 2, y + 2, x + 3, y + h - 2, t.casingHi());
        // The shade strips are drawn after the highlight strips, so the shade colour wins at the
        // top-right and bottom-left corners where they cross.
        g.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, t.casingShade());
        g.fill(x + w - 3, y + 2, x + w - 2, y + h - 2, t.casingShade());
    }

    /** CRT screen: a recessed dark screen face with a beveled frame and an inset shadow. */
    public static void screen(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        screen(g, Theme.DEFAULT, x, y, w, h);
    }

    /**
     * Each fill shows only where the next one leaves a gap. casingDeep ends up as a one-pixel
     * border on the top and left, casingHi as one on the right and bottom, and the face covers
     * exactly x..x+w by y..y+h.
     */
    public static void screen(GuiGraphicsExtractor g, Theme t, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, t.casingDeep());
        g.fill(x, y, x + w + 1, y + h + 1, t.casingHi());   // bevel highlight
        g.fill(x, y, x + w, y + h, t.screen());
        // Two-pixel dark strips along the face's top and left edges make it look sunk into the
        // casing.
        g.fill(x, y, x + w, y + 2, t.screenDeep());         // inset shadow
        g.fill(x, y, x + 2, y + h, t.screenDeep());
    }

    /** Item slot: a beveled frame around a 16×16 face. */
    public static void slot(GuiGraphicsExtractor g, int x, int y) {
        slot(g, Theme.DEFAULT, x, y);
    }

    /**
     * Uses the same stacking as screen at a fixed 16×16 size: the frame spans x-1 to x+17, with
     * deep shadow showing top and left and highlight right and bottom.
     */
    public static void slot(GuiGraphicsExtractor g, Theme t, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, t.casingDeep());
        g.fill(x, y, x + 17, y + 17, t.casingHi());
        g.fill(x, y, x + 16, y + 16, t.slotBg());
    }

    /** Locked slot: framed, with a hatched interior. */
    public static void lockedSlot(GuiGraphicsExtractor g, int x, int y) {
        lockedSlot(g, Theme.DEFAULT, x, y);
    }

    /**
     * Unlike slot, the frame is a single casingShade ring with no highlight edge.
     */
    public static void lockedSlot(GuiGraphicsExtractor g, Theme t, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, t.casingShade());
        g.fill(x, y, x + 16, y + 16, t.lockedSlotBg());
        // For i = 0, 4, 8 and 12 it draws a 2×1 mark, stepping up and right from (x, y+15) to
        // (x+12, y+3). This forms one diagonal hatch line.
        for (int i = 0; i < 16; i += 4) {
            g.fill(x + i, y + 15 - i, x + i + 2, y + 16 - i, t.casingDeep());
        }
    }

    /** Stat bar: a dark track plus a filled portion, inside a dark outline. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float fraction, int argb) {
        bar(g, Theme.DEFAULT, x, y, w, h, fraction, argb);
    }

    /**
     * The outline ring sits one pixel outside the given rectangle, so the bar itself occupies
     * exactly w by h.
     */
    public static void bar(GuiGraphicsExtractor g, Theme t, int x, int y, int w, int h, float fraction, int argb) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, t.outline());
        g.fill(x, y, x + w, y + h, t.screenDeep());
        // The fraction is clamped to 0..1, scaled and rounded. With w = 40, a fraction of 0.5
        // fills 20 pixels, 1.3 fills all 40, and a negative fraction fills none, leaving only the
        // track.
        int filled = Math.round(w * Math.max(0F, Math.min(1F, fraction)));
        if (filled > 0) {
            g.fill(x, y, x + filled, y + h, argb);
            // Top highlight sheen: red and green get a lightened copy of themselves, others the theme accent.
            int hi = (argb != RED && argb != GREEN) ? t.accentLight() : mix(argb, 0xFFFFFFFF, 0.45F);
            g.fill(x, y, x + filled, y + 1, hi);
        }
    }

    /**
     * Flat button with a bottom edge. {@code active} fills it with the accent over a dark accent edge; otherwise
     * the idle fill, lighter on {@code hover}.
     */
    public static void button(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, Component label, boolean active, boolean hover) {
        button(g, Theme.DEFAULT, font, x, y, w, h, label, active, hover);
    }

    /**
     * Fill and text colours follow the same precedence: active first, then hover, then idle.
     * Active buttons get dark text on the accent; the others get accent text on a dark fill.
     */
    public static void button(GuiGraphicsExtractor g, Theme t, Font font, int x, int y, int w, int h, Component label, boolean active, boolean hover) {
        int fill = active ? t.accent() : hover ? t.screenHover() : t.screenLine();
        g.fill(x, y, x + w, y + h, fill);
        // Drop edge.
        if (!active) {
            g.fill(x, y + h - 1, x + w, y + h, t.screenDeep());
        } else {
            g.fill(x, y + h - 1, x + w, y + h, t.accentDark());
        }
        int text = active ? t.screenDeep() : hover ? t.accentLight() : t.accent();
        int tw = font.width(label);
        // Centres the label by its pixel width and by an 8-pixel line height. A label wider than w
        // gets a negative offset and extends past both sides.
        g.text(font, label, x + (w - tw) / 2, y + (h - 8) / 2, text, false);
    }

    /** Hides or shows the vanilla HUD, toggling only when it isn't already in that state. */
    public static void hideHud(Minecraft mc, boolean hidden) {
        // toggle flips the HUD state, so the comparison makes repeated calls with the same flag do
        // nothing instead of flipping the HUD back.
        if (mc.gui.hud.isHidden() != hidden) {
            mc.gui.hud.toggle();
        }
    }

    /** A face image from the look texture sheet on a recessed screen, drawn at {@code scale}. */
    public static void face(GuiGraphicsExtractor g, Look look, Face face, int x, int y, int scale) {
        // The face image is 30×15 and scale multiplies both sides, so scale 2 draws 60×30 inside a
        // 2-pixel border.
        int w = 30 * scale;
        int h = 15 * scale;
        // Always uses the default theme's screen colours, whatever shell the look has.
        g.fill(x - scale, y - scale, x + w + scale, y + h + scale, Theme.DEFAULT.screenDeep());
        g.fill(x, y, x + w, y + h, Theme.DEFAULT.screen());
        // Copies the 30×15 region at texel 27,27 of the 192×192 texture onto the w×h area,
        // stretching it by scale.
        g.blit(RenderPipelines.GUI_TEXTURED, LookTextures.face(look, face, false), x, y, 27f, 27f, w, h, 30, 15,
                192, 192);
    }

    /**
     * Side length in pixels shared by infoIcon and camIcon. Both draw their glyphs at fixed
     * offsets inside it, so changing this resizes the frame but not the glyph.
     */
    public static final int CAM_ICON = 12;

    /** The inset info (i) icon: a dark frame with an amber "i" mark. */
    public static void infoIcon(GuiGraphicsExtractor g, int x, int y, boolean hover) {
        int s = CAM_ICON;
        int ink = hover ? AMBER_LIGHT : AMBER;
        // Hover swaps the dark frame for the amber accent and brightens the glyph.
        g.fill(x, y, x + s, y + s, hover ? AMBER : SCREEN_DEEP);
        g.fill(x + 1, y + 1, x + s - 1, y + s - 1, SCREEN);
        g.fill(x + 5, y + 2, x + 7, y + 4, ink);       // dot
        g.fill(x + 5, y + 5, x + 7, y + 9, ink);       // stem
        g.fill(x + 4, y + 9, x + 8, y + 10, ink);      // foot
    }

    /** The inset camera icon: a dark frame with a camera body (red frame and dot = active, grey = not live). */
    public static void camIcon(GuiGraphicsExtractor g, int x, int y, boolean active, boolean hover, boolean live) {
        int s = CAM_ICON;
        // active takes precedence over live: an active icon always gets light-amber ink and a red
        // frame. A non-live icon uses the idle line colour and ignores hover.
        int ink = active ? AMBER_LIGHT : live ? (hover ? AMBER_LIGHT : AMBER) : SCREEN_LINE;
        g.fill(x, y, x + s, y + s, active ? RED : (hover && live ? AMBER : SCREEN_DEEP));
        g.fill(x + 1, y + 1, x + s - 1, y + s - 1, SCREEN);
        g.fill(x + 4, y + 2, x + 8, y + 4, ink);        // shutter cowl
        g.fill(x + 2, y + 4, x + 10, y + 10, ink);      // body
        // The lens is painted over the body afterward, cutting a dark 3×3 hole into it.
        g.fill(x + 5, y + 6, x + 8, y + 9, SCREEN_DEEP); // dark lens
        if (active) {
            g.fill(x + 9, y + 2, x + 11, y + 4, RED);  // REC dot
        }
    }

    /**
     * Opaque blend that Theme.build uses for the slot interiors.
     */
    private static int lerp(int a, int b, float t) {
        return 0xFF000000 | mix(a, b, t);
    }

    /**
     * Blends each channel linearly, where t = 0 gives a and t = 1 gives b, rounding to the nearest
     * integer; input alpha is dropped and the result is opaque. For example, black toward white at
     * 0.45 gives 114.75, which rounds to 0x73 per channel.
     */
    private static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) * (1f - t) + ((b >> 16) & 0xFF) * t);
        int gr = Math.round(((a >> 8) & 0xFF) * (1f - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1f - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | bl;
    }
}
