package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Look;
import com.dorratra.entity.Outfit;
import com.dorratra.entity.OutfitSet;
import com.dorratra.network.DorratraCommandPayload;
import com.dorratra.network.RenamePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Look editor for a Dorratra: an Appearance tab (colors, eyes, mouth) and an
 * Outfits tab (the catalog grouped by set), with the Dorratra turning on a stage
 * to the left. Random, Default, Cancel and Save stay along the bottom.
 *
 * Opening this screen sets dorratra.previewLook, so the entity shows the look
 * being edited. Save sends the look to the server (and a rename if the name
 * changed); Cancel or Esc just clear the preview.
 */
public class LookScreen extends Screen {

    /**
     * Panel size in GUI pixels. init centers it from these, and every layout number below is an
     * offset inside this 324 by 212 box.
     */
    private static final int W = 324;
    private static final int H = 212;

    // Stage on the left, controls on the right.
    private static final int STAGE_X = 8;
    /**
     * Stage rectangle for the turning model. It spans y 20 to 160, so the name box at NAME_Y 165
     * sits 5 px under it.
     */
    private static final int STAGE_Y = 20;
    private static final int STAGE_W = 112;
    private static final int STAGE_H = 140;
    /**
     * Every right-panel row starts here and is 186 px wide. 130 + 186 = 316 leaves an 8 px margin
     * inside W.
     */
    private static final int RIGHT = 130;  // right panel left edge
    private static final int NAME_Y = 165;
    private static final int NAME_H = 14;
    private static final int TAB_Y = 4;
    private static final int TAB_H = 14;
    private static final int CONTENT_Y = 24;
    /**
     * Bottom button row. Buttons are 14 px tall, so they end at 202, inside H = 212.
     */
    private static final int BOTTOM_Y = 188;

    /**
     * Screen restored by onClose, whether the user saves or cancels.
     */
    private final Screen parent;
    private final DorratraEntity dorratra;

    /** A clickable area in panel-local coordinates, with an optional tooltip. */
    private record Hit(int x, int y, int w, int h, Runnable action, Component tip) {
        /**
         * Half-open bounds. With x = 10 and w = 5, columns 10 through 14 hit and 15 does not, so
         * neighbouring areas never both match one pixel.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Rebuilt from scratch on every frame by the draw helpers. Clicks and tooltips test against
     * whatever the last frame drew.
     */
    private final List<Hit> hits = new ArrayList<>();

    private EditBox nameBox;
    /** What the server already knows, what the box currently holds. */
    private final String initialName;
    /**
     * Outlives nameBox. init runs again when the window is resized and rebuilds the box from this
     * value, so typed text is not lost.
     */
    private String draftName;

    /**
     * Working copy being edited. It is only replaced through set, which keeps dorratra.previewLook
     * pointing at the same value.
     */
    private Look look;

    /**
     * Panel origin in screen coordinates. It converts mouse positions to panel-local ones and
     * back.
     */
    private int left, top;
    // 0 = Appearance, 1 = Outfits.
    private int tab;
    /**
     * Pixels the outfit list is shifted up. It is kept within 0..outfitMaxScroll by the list
     * itself and by the wheel handler.
     */
    private int outfitScroll;
    private int outfitMaxScroll; // set by the list each frame; the wheel reads it

    /**
     * Degrees added to 180 for the body rotation in drawDorratra. It grows during the auto spin and
     * changes by 2° per pixel of drag.
     */
    private float yaw = DEFAULT_YAW;
    private static final float DEFAULT_YAW = -25f;
    private boolean dragging;
    private double lastX;
    /**
     * Wall-clock milliseconds before which the auto spin stays paused. 0 means no pause.
     */
    private long spinPause;
    /** Wall-clock milliseconds of the previous frame, 0 before the first one. */
    private long lastSpinFrame;

    public LookScreen(Screen parent, DorratraEntity dorratra) {
        super(Component.translatable("dorratra.look.title"));
        this.parent = parent;
        this.dorratra = dorratra;
        // Starts from the saved look rather than any preview, so reopening the editor discards an
        // unsaved draft.
        this.look = dorratra.getSavedLook();
        // An empty string stands for "no custom name". Save compares the trimmed draft against it.
        this.initialName = dorratra.hasCustomName() ? dorratra.getCustomName().getString() : "";
        this.draftName = initialName;
    }

    @Override
    protected void init() {
        // Centers the panel. For example, a 854 px wide window gives left = (854 − 324) / 2 = 265.
        left = (width - W) / 2;
        top = (height - H) / 2;
        nameBox = new EditBox(font, left + STAGE_X, top + NAME_Y, STAGE_W, NAME_H, Component.translatable("dorratra.ui.rename"));
        nameBox.setMaxLength(DorratraEntity.MAX_NAME);
        nameBox.setHint(Component.translatable("dorratra.ui.rename"));
        nameBox.setValue(draftName);
        // Keeps draftName current on every edit, so save and a later re-init both see the typed
        // text.
        nameBox.setResponder(value -> draftName = value);
        addWidget(nameBox); // input only; drawn by hand in extractRenderState
        // Points the entity's preview at the working look as soon as the widgets exist.
        dorratra.previewLook = look;
    }

    /**
     * Single path for every look change: buttons, swatches, pickers, cards and setLook. It updates
     * the working copy and the entity preview together.
     */
    private void set(Look next) {
        if (next.outfit() != look.outfit()) {
            yaw = DEFAULT_YAW; // new outfit: face the default angle again
            spinPause = 0;
        }
        look = next;
        dorratra.previewLook = look;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        dorratra.previewLook = null; // the synced look was never touched — nothing to roll back
        minecraft.gui.setScreen(parent);
    }

    /**
     * Runs whenever this screen stops being current. When onClose already switched to parent, this
     * clears an already-cleared preview.
     */
    @Override
    public void removed() {
        // Clear the preview whenever this screen is taken down; init sets it again if reopened.
        dorratra.previewLook = null;
    }

    private void save() {
        // Sends the packed look as command 7 for this entity id. The rename, if any, follows as a
        // separate payload.
        ClientPacketDistributor.sendToServer(new DorratraCommandPayload(dorratra.getId(), DorratraCommandPayload.SET_LOOK, look.pack()));
        // The trimmed draft decides whether a rename is needed. "Bob " against "Bob" sends
        // nothing, but a real change sends draftName untrimmed.
        if (!draftName.trim().equals(initialName)) {
            ClientPacketDistributor.sendToServer(new RenamePayload(dorratra.getId(), draftName));
        }
        // Clears the preview and returns to parent; both apply after a save as after a cancel.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Base screen rendering comes first, so the panel below draws over it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Hit areas are rebuilt in drawing order: tabs, content rows, then bottom buttons. The
        // first match wins in mouseClicked.
        hits.clear();

        // Mouse position in panel-local space, matching the coordinates the Hit records are stored
        // in.
        int mx = mouseX - left;
        int my = mouseY - top;
        // The palette is derived from the current look, so the casing recolors as the user edits.
        DorratraUi.Theme theme = DorratraUi.Theme.of(look);

        g.pose().pushMatrix();
        g.pose().translate(left, top);
        DorratraUi.casing(g, theme, 0, 0, W, H);
        g.text(font, title, 8, 7, theme.ink(), false);
        tabs(g, theme, mx, my);

        // The stage: panel and floor grid, drawn under the entity pass below.
        DorratraUi.screen(g, theme, STAGE_X, STAGE_Y, STAGE_W, STAGE_H);
        for (int i = 0; i < 6; i++) {
            int y = STAGE_Y + 106 + i * 6;
            g.fill(STAGE_X + 2, y, STAGE_X + STAGE_W, y + 1, theme.stageGrid());
        }
        // Popped before drawDorratra, which takes screen coordinates (left + STAGE_X and so on), not
        // panel-local ones.
        g.pose().popMatrix();

        // Keep turning whichever tab is open, unless dragged recently.
        long now = System.currentTimeMillis();
        long elapsed = lastSpinFrame == 0 ? 0 : now - lastSpinFrame;
        lastSpinFrame = now;
        if (!dragging && now > spinPause) {
            // Turns 0.8 degrees per 50 ms game tick, measured on the wall clock.
            yaw += elapsed * (0.8f / 50f);
        }

        // Drawn between the two translated passes, over the stage grid and under the hint text and
        // controls.
        drawDorratra(g, left + STAGE_X, top + STAGE_Y, STAGE_W, STAGE_H);

        g.pose().pushMatrix();
        g.pose().translate(left, top);
        // Centered under the stage: it is a control for the model.
        Component hint = Component.translatable("dorratra.look.drag");
        // Centered in the stage width, 11 px above its bottom edge.
        g.text(font, hint, STAGE_X + (STAGE_W - font.width(hint)) / 2, STAGE_Y + STAGE_H - 11, theme.dim(), false);

        // tab is only ever 0 or 1 here: selectTab clamps it and the tab hits assign index 0 or 1.
        if (tab == 0) appearance(g, theme, mx, my);
        else outfits(g, theme, mx, my);

        // Cancel and Save widths. Save spans 272 to 316, ending flush with the right panel. Cancel
        // spans 224 to 268, 4 px to its left.
        int bw = 44;
        button(g, theme, mx, my, 8, BOTTOM_Y, 54, Component.translatable("dorratra.look.random"), false,
                () -> set(Look.random(dorratra.getRandom())));
        button(g, theme, mx, my, 66, BOTTOM_Y, 54, Component.translatable("dorratra.look.default"), false,
                () -> set(Look.DEFAULT));
        button(g, theme, mx, my, RIGHT + 186 - bw * 2 - 4, BOTTOM_Y, bw, Component.translatable("gui.cancel"), false, this::onClose);
        button(g, theme, mx, my, RIGHT + 186 - bw, BOTTOM_Y, bw, Component.translatable("dorratra.look.save"), true, this::save);
        g.pose().popMatrix();

        // Drawn outside the translated pose because the box was created at screen coordinates.
        if (nameBox != null) nameBox.extractRenderState(g, mouseX, mouseY, partialTick);

        // Hits live in panel-local space, which tooltips do not — resolve them
        // here, after the transform's been popped.
        for (Hit hit : hits) {
            // The hit test uses panel-local mx and my, but the tooltip is placed at the raw mouse
            // position.
            if (hit.tip != null && hit.contains(mx, my)) {
                g.setTooltipForNextFrame(font, hit.tip, mouseX, mouseY);
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dim the world behind the dialog instead of blurring it.
        this.extractTransparentBackground(graphics);
    }

    // ---- Appearance -----------------------------------------------------

    private void appearance(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my) {
        int y = CONTENT_Y;
        // Each row helper draws at y and returns the y for the next row, which chains the rows
        // down the panel.
        y = swatches(g, theme, mx, my, y, "dorratra.look.shell", Look.SHELLS, look.shell(), i -> set(look.withShell(i)), null);
        // An outfit brings its own colors; say so next to the cloth row.
        Component clothNote = look.outfitType() != Outfit.NONE
                ? Component.translatable("dorratra.look.cloth_overridden") : null;
        y = swatches(g, theme, mx, my, y, "dorratra.look.cloth", Look.CLOTHS, look.cloth(), i -> set(look.withCloth(i)), clothNote);
        y = swatches(g, theme, mx, my, y, "dorratra.look.glow", Look.GLOWS, look.glow(), i -> set(look.withGlow(i)), null);

        // The value key comes from the EYES entry at the current index. Arrows pass index − 1 or +
        // 1 to withEyes and leave any range handling to Look.
        y = picker(g, theme, mx, my, y, "dorratra.look.eyes", "dorratra.look.eyes." + Look.EYES.get(look.eyes()),
                () -> set(look.withEyes(look.eyes() - 1)), () -> set(look.withEyes(look.eyes() + 1)));
        picker(g, theme, mx, my, y, "dorratra.look.mouth", "dorratra.look.mouth." + Look.MOUTHS.get(look.mouth()),
                () -> set(look.withMouth(look.mouth() - 1)), () -> set(look.withMouth(look.mouth() + 1)));
    }

    // ---- Outfits --------------------------------------------------------

    private void outfits(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my) {
        // Same 186 px width as the tabs and the Appearance rows.
        int x = RIGHT, w = 186;
        int top0 = CONTENT_Y, bottom = BOTTOM_Y - 6;
        // Clips the scrolling list to a window from just above CONTENT_Y down to bottom (176 + 6 =
        // 182), so rows scrolled under it are hidden.
        g.enableScissor(x - 2, top0 - 2, W - 6, bottom);
        // Shifting the start up by outfitScroll scrolls everything, including the hat row, the
        // headers and the description.
        int y = top0 - outfitScroll;

        // Every row helper returns its end y even when it skips drawing, so the total height, and
        // with it outfitMaxScroll, counts off-screen rows.
        y = hatToggle(g, theme, mx, my, x, y, w, bottom);

        // Wear nothing.
        y = card(g, theme, mx, my, x, y, w, Outfit.NONE, Component.translatable("dorratra.look.outfit.none"), bottom);

        for (OutfitSet set : OutfitSet.values()) {
            if (set == OutfitSet.NONE) continue; // 'no set' is the none card, not a header
            Outfit[] members = Outfit.of(set);
            if (members.length == 0) continue;  // an empty set gets no header
            // Each set takes a 5 px gap plus a 12 px header before its cards.
            y += 5;
            // Headers are not Hits, so only their drawing needs culling.
            if (y + 10 >= top0 && y <= bottom) // cull on purpose: headers scroll too
                g.text(font, Component.translatable("dorratra.outfit.set." + set.id()), x, y, theme.accent(), false);
            y += 12;
            for (Outfit outfit : members) {
                y = card(g, theme, mx, my, x, y, w, outfit, Component.translatable("dorratra.outfit." + outfit.id()), bottom);
            }
        }

        // Description of the worn outfit, under the list.
        Outfit equipped = look.outfitType();
        if (equipped != Outfit.NONE) {
            y += 4;
            // The description is wrapped to the list width and stepped 10 px per line.
            for (FormattedCharSequence line : font.split(
                    Component.translatable("dorratra.outfit." + equipped.id() + ".desc"), w)) {
                if (y + 10 >= top0 && y <= bottom) g.text(font, line, x, y, theme.dim(), false);
                y += 10;
            }
        }

        g.disableScissor();
        // The description lines count too, or the last words are unreachable.
        outfitMaxScroll = Math.max(0, (y + outfitScroll) - bottom);
        // Clamps right away, so switching to a shorter list never leaves blank space above its
        // end.
        if (outfitScroll > outfitMaxScroll) outfitScroll = outfitMaxScroll; // outfit changed, list shorter
    }

    /** The job-hat checkbox row at the top of the outfit list. */
    private int hatToggle(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my,
                          int x, int y, int w, int bottom) {
        // A 16 px row plus a 4 px gap. When fully off-screen it adds no Hit, so hidden rows cannot
        // be clicked.
        int h = 16, end = y + h + 4;
        if (end < CONTENT_Y || y > bottom) return end;
        boolean on = look.showsJobHat();
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, hover ? theme.screenHover() : theme.screenLine());
        g.fill(x, y + h - 1, x + w, y + h, theme.screenDeep());

        // A 10 px checkbox inside a 1 px outline, 3 px down from the row top.
        int bs = 10, bx = x + 4, by = y + 3;
        g.fill(bx - 1, by - 1, bx + bs + 1, by + bs + 1, theme.outline());
        g.fill(bx, by, bx + bs, by + bs, on ? theme.accent() : theme.screenDeep());
        if (on) g.text(font, "\u2714", bx + 2, by + 1, theme.screenDeep(), false);
        g.text(font, Component.translatable("dorratra.look.job_hat"), x + 19, y + 4, theme.accentLight(), false);

        // Explain why the hat may not show: no job with a hat, or an outfit on.
        Component tip = !DorratraJobHatModel.hasHat(dorratra.getJob())
                ? Component.translatable("dorratra.look.job_hat.tip_no_job")
                : look.outfitType() != Outfit.NONE ? Component.translatable("dorratra.look.job_hat.tip_outfit") : null;
        // Clicking always flips the flag. The tip only explains why the hat might still not
        // appear.
        hits.add(new Hit(x, y, w, h, () -> set(look.withShowsJobHat(!look.showsJobHat())), tip));
        return end;
    }

    /** One outfit card: a color swatch and the name; click to wear it. */
    private int card(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my,
                     int x, int y, int w, Outfit outfit, Component name, int bottom) {
        // A 20 px card plus a 3 px gap. When culled it returns only its end, so it draws nothing
        // and adds no Hit.
        int h = 20, end = y + h + 3;
        if (end < CONTENT_Y || y > bottom) return end;
        boolean active = look.outfitType() == outfit;
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, active ? theme.accent() : (hover ? theme.screenHover() : theme.screenLine()));
        g.fill(x, y + h - 1, x + w, y + h, active ? theme.accentDark() : theme.screenDeep());

        // 'None' shows the current cloth, since that is what it leaves on.
        int[] ramp = outfit == Outfit.NONE ? Look.CLOTHS.get(look.cloth()).ramp() : outfit.colors();
        // A 12 px swatch split into three 4 px bands.
        int sw = 12, sx = x + 4, sy = y + 4;
        g.fill(sx - 1, sy - 1, sx + sw + 1, sy + sw + 1, theme.outline());
        // The band index is capped at the last ramp entry, so a one-color ramp fills all three
        // bands with that color. The alpha is forced opaque.
        for (int band = 0; band < 3; band++)
            g.fill(sx, sy + band * 4, sx + sw, sy + band * 4 + 4, 0xFF000000 | ramp[Math.min(band, ramp.length - 1)]);

        g.text(font, name, x + 21, y + 6, active ? theme.screenDeep() : theme.accentLight(), false);
        if (active) g.text(font, "\u2714", x + w - 12, y + 6, theme.screenDeep(), false);

        // The ordinal is captured now, so the click hands withOutfit this card's index even after
        // the loop moves on.
        int index = outfit.ordinal();
        hits.add(new Hit(x, y, w, Math.min(h, bottom - y), () -> set(look.withOutfit(index)), null));
        return end;
    }

    /**
     * Gives code outside this class the same update path as set, so the entity preview follows.
     */
    void setLook(Look next) { set(next); }

    /**
     * Out-of-range input snaps to the nearest tab. For example, 5 selects Outfits and −1 selects
     * Appearance.
     */
    void selectTab(int next) { tab = Mth.clamp(next, 0, 1); }

    /** The tab strip above the right panel; the open tab is drawn active. */
    private void tabs(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my) {
        String[] names = {
            "dorratra.look.tab.appearance",
            "dorratra.look.tab.outfits"
        };
        // The tab width is (186 − 3) / 2 = 91.
        int gap = 3, x = RIGHT, total = 186, w = (total - gap) / 2;
        for (int i = 0; i < names.length; i++) {
            // For the second tab, 186 − 94 = 92, so the strip still ends exactly at RIGHT + 186.
            int tw = i == names.length - 1 ? total - (w + gap) * i : w; // last absorbs any rounding
            Component text = Component.translatable(names[i]);
            boolean hover = mx >= x && mx < x + tw && my >= TAB_Y && my < TAB_Y + TAB_H;
            DorratraUi.button(g, theme, font, x, TAB_Y, tw, TAB_H, text, tab == i, hover);
            final int idx = i;
            hits.add(new Hit(x, TAB_Y, tw, TAB_H, () -> {
                tab = idx;
                // Opening Outfits always starts the list at the top, even when it is already the
                // open tab.
                if (idx == 1) outfitScroll = 0;
            }, null));
            x += tw + gap;
        }
    }

    // ---- The Dorratra, in the window ---------------------------------------

    /** Render through the inventory-style path, fit to the stage and turned by yaw. */
    private void drawDorratra(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Pixels per model unit. The offset below is divided by it.
        float scale = 82f;

        EntityRenderer<? super DorratraEntity, ?> renderer = minecraft.getEntityRenderDispatcher().getRenderer(dorratra);

        // Builds a fresh render state each frame at partial tick 1, then overrides only shadow,
        // outline and rotations.
        EntityRenderState state = renderer.createRenderState(dorratra, 1f);
        state.shadowPieces.clear(); // no shadow under the preview
        state.outlineColor = 0; // no outline
        if (state instanceof LivingEntityRenderState living) {
            // Turn the body by yaw; head straight ahead.
            living.bodyRot = 180f + yaw;
            // Together with xRot this keeps the head neutral, so only the body angle follows the
            // drag.
            living.yRot = 0f;
            living.xRot = 0f;
        }

        // Roll 180° about Z to stand the model upright, then tilt slightly toward the camera.
        Quaternionf modelPose = new Quaternionf().rotateZ((float) Math.PI).rotateX(-0.18f);
        // Tilted by the same −0.18 rad as the model pose's second step.
        Quaternionf cameraPose = new Quaternionf().rotateX(-0.18f);
        // Lift the model so its feet sit near the stage floor.
        Vector3f offset = new Vector3f(0f, (h / 2f - 24f) / scale, 0f);

        // Renders into the stage rectangle in screen coordinates. With h = 140 the lift is (70 −
        // 24) / 82 ≈ 0.56 model units.
        g.entity(state, scale, offset, modelPose, cameraPose, x, y, x + w, y + h);
    }

    // ---- Widgets --------------------------------------------------------

    private int swatches(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my, int y, String labelKey,
                         List<Look.Swatch> swatches, int selected, IntConsumer onPick,
                         Component note) {
        // Draws a labelled row of color squares, with an optional note on the right. Returns the y
        // just below the row.
        Component label = Component.translatable(labelKey);
        g.text(font, label, RIGHT, y, theme.inkSoft(), false);
        // Right-aligned to the panel's right edge at RIGHT + 186.
        if (note != null) g.text(font, note, RIGHT + 186 - font.width(note), y, theme.dim(), false);
        y += 11;
        // Squares are 13 px, 15 px apart, so n swatches span 15n − 2 px.
        int size = 13, step = size + 2;
        for (int i = 0; i < swatches.size(); i++) {
            // The square's body uses the ramp's middle entry, forced opaque.
            int x = RIGHT + i * step, rgb = 0xFF000000 | swatches.get(i).ramp()[1];
            boolean on = i == selected;
            boolean hover = mx >= x && mx < x + size && my >= y && my < y + size;
            // The selected square gets a 2 px accent ring in addition to the 1 px border.
            if (on) g.fill(x - 2, y - 2, x + size + 2, y + size + 2, theme.accent());
            g.fill(x - 1, y - 1, x + size + 1, y + size + 1, on ? theme.outline() : (hover ? theme.inkSoft() : theme.casingDeep()));
            g.fill(x, y, x + size, y + size, rgb);
            // Top highlight and bottom shade from the swatch's ramp.
            g.fill(x, y, x + size, y + 2, 0xFF000000 | swatches.get(i).ramp()[0]);
            g.fill(x, y + size - 3, x + size, y + size, 0xFF000000 | swatches.get(i).ramp()[2]);
            int index = i;
            // Each square gets its own Hit with the color's name as a tooltip. The click passes
            // the square's list index to onPick.
            hits.add(new Hit(x, y, size, size, () -> onPick.accept(index),
                Component.translatable("dorratra.color." + swatches.get(i).id())));
        }
        // The next row starts 6 px below the squares, 30 px below the label in total.
        return y + size + 6;
    }

    private int picker(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my, int y, String labelKey,
                       String valueKey, Runnable prev, Runnable next) {
        // A label line, then a 20 px display with arrows, a face preview and the current value's
        // name.
        g.text(font, Component.translatable(labelKey), RIGHT, y, theme.inkSoft(), false);
        y += 11;
        int w = 186;
        DorratraUi.screen(g, theme, RIGHT, y, w, 20);
        button(g, theme, mx, my, RIGHT + 3, y + 3, 14, Component.literal("◀"), false, prev);
        button(g, theme, mx, my, RIGHT + w - 3 - 14, y + 3, 14, Component.literal("▶"), false, next);
        // The face preview takes the whole working look, so both the eyes and mouth rows show the
        // combined result.
        DorratraUi.face(g, look, Face.IDLE, RIGHT + 22, y + 3, 1);
        Component value = Component.translatable(valueKey);
        // Centered in the span between the face and the right arrow: it starts at RIGHT + 56 and
        // is w − 76 = 110 px wide.
        g.text(font, value, RIGHT + 56 + (w - 76 - font.width(value)) / 2, y + 6, theme.accent(), false);
        return y + 26;
    }

    private void button(GuiGraphicsExtractor g, DorratraUi.Theme theme, int mx, int my, int x, int y, int w, Component label, boolean primary, Runnable onClick) {
        // Buttons have a fixed height of 14, used for the hover test, the drawing and the Hit.
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + 14;
        if (primary) {
            // A primary button gets a 1 px dark frame drawn around it before its face.
            g.fill(x - 1, y - 1, x + w + 1, y + 15, theme.accentDark());
            DorratraUi.button(g, theme, font, x, y, w, 14, label, true, hover);
        } else {
            // Flat casing-colored face.
            g.fill(x, y, x + w, y + 14, hover ? theme.casingHi() : theme.casingShade());
            g.fill(x, y + 13, x + w, y + 14, theme.casingDeep());
            g.text(font, label, x + (w - font.width(label)) / 2, y + 3, theme.ink(), false);
        }
        // Added after drawing, so buttons drawn later come later in hits than the content rows
        // before them.
        hits.add(new Hit(x, y, w, 14, onClick, null));
    }

    // ---- Input ----------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Hand the box the click first, or take its focus away.
        if (nameBox != null) {
            // The name box sees the click before any Hit does, in screen coordinates.
            if (nameBox.mouseClicked(event, doubleClick)) {
                setFocused(nameBox);
                nameBox.setFocused(true);
                return true;
            }
            // Any other click ends editing, whether or not a Hit then handles it.
            nameBox.setFocused(false); // clicking anywhere else ends editing
            if (getFocused() == nameBox) setFocused(null);
        }
        double x = event.x(), y = event.y();
        int button = event.button();
        // Converts to panel-local coordinates for the Hit tests and the stage test.
        double mx = x - left, my = y - top;

        if (button == 0) {
            // Iterates a copy, so an action that changes the list cannot break the loop. Only the
            // first matching area runs, with one click sound.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.contains(mx, my)) {
                    hit.action.run();
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    return true;
                }
            }
            // Drag on the stage to turn the Dorratra.
            if (mx >= STAGE_X && mx < STAGE_X + STAGE_W && my >= STAGE_Y && my < STAGE_Y + STAGE_H) {
                // Dragging starts only when no Hit took the click. lastX is kept in screen
                // coordinates for mouseDragged.
                dragging = true;
                lastX = x;
                return true;
            }
        }
        // Right clicks and clicks outside every area fall through to the base screen.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the box holds focus every key goes to it; Enter or Escape only
        // leave the box, not the screen.
        if (nameBox != null && nameBox.isFocused()) {
            // Typing is consumed here, so keys never reach the base screen while the box is
            // focused.
            if (event.isConfirmation() || event.isEscape()) { nameBox.setFocused(false); setFocused(null); }
            else nameBox.keyPressed(event);
            return true;
        }
        // Esc is onClose via Screen — nothing else to say about it.
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Only the Outfits tab scrolls, and only with the pointer right of the panel's
        // right-column edge. One notch (scrollY = 1) moves the list 12 px up, limited by the last
        // frame's outfitMaxScroll.
        if (tab == 1 && x >= left + RIGHT) {
            outfitScroll = Mth.clamp(outfitScroll - (int) (scrollY * 12), 0, outfitMaxScroll);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (dragging) {
            // Each pixel dragged turns the model 2°. Dragging right lowers yaw.
            yaw -= (float) (event.x() - lastX) * 2f;
            lastX = event.x();
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // After a drag, the auto spin waits 3 seconds, so the chosen angle stays put for a moment.
        if (dragging) { dragging = false; spinPause = System.currentTimeMillis() + 3000L; return true; }
        return super.mouseReleased(event);
    }
}
