/*
 * Shows the live level behind a transparent overlay while OrbitCamera drives the view, so the
 * player can pick a chest or home block for one DorratraEntity and draw or resize its work area
 * through AreaDraft. init starts the draft and the camera once. Each frame, extractRenderState
 * updates the hovered block, feeds area drags into AreaDraft and draws the info card, the area
 * panel, a tooltip and a hint. The mouse handlers track one left-button press as either a camera
 * press or an area press, and decide on release whether it was a click or a drag. Area changes
 * reach the server as PickAreaPayload, either right after an area drag or after a delay held in
 * sendAt, which tick, onClose and removed all flush.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;
import com.dorratra.job.TunnelPlan;
import com.dorratra.network.PickAreaPayload;
import com.dorratra.network.PickTargetPayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * A transparent view of the real level
 *
 * <p>Two edits put everything on one click:
 * <ul>
 *   <li>click a block to pick it as the chest or home; a drag orbits the camera instead</li>
 *   <li><b>SHIFT</b>+drag, once a job takes a region, to draw it. Scroll nudges the depth,
 *       CTRL+scroll (and scrolling while nothing is editable) zooms the camera. The pick commits
 *       after a pause; leaving commits at once</li>
 * </ul>
 */
public class WorldViewScreen extends Screen {
    /**
     * Length in pixels of each arm of the corner brackets drawn by corners.
     */
    private static final int ARM = 20;
    /** Thickness in pixels of the corner brackets. */
    private static final int T = 3;
    /**
     * Inset in pixels from the screen edges, used by the corner brackets, the hint rows and the
     * area panel.
     */
    private static final int M = 6;

    private static final int BTN = 13;

    /**
     * Pointer travel in pixels that splits a click from a drag. A camera press that stays under 3
     * px picks a target on release; once it reaches 3 px, the press turns the camera instead.
     */
    private static final double CLICK_SLOP = 3.0;

    /**
     * Pause after the last depth step before the area is sent: 300,000,000 ns, which is 0.3 s.
     */
    private static final long SEND_DELAY_NS = 300_000_000L;

    private final DorratraEntity dorratra;

    private final int maxAreaSide;

    /**
     * Set on the first init so that later init calls, such as after a window resize, don't restart
     * the draft or the camera.
     */
    private boolean started;

    private double pressX;

    private double pressY;

    /**
     * Farthest straight-line distance the pointer has moved from the press point during the
     * current press, not the length of the path it took.
     */
    private double dragged;

    private Press press = Press.NONE;

    /**
     * System.nanoTime deadline for a delayed sendArea; 0 means nothing is pending.
     */
    private long sendAt;

    /**
     * X of the minus button as drawn in the last frame. -1 means the depth buttons were not drawn,
     * so clicks skip them; each frame resets it and drawAreaPanel sets it again.
     */
    private int minusX = -1;

    private int plusX;

    private int buttonsY;

    public WorldViewScreen(DorratraEntity dorratra, int maxAreaSide) {
        super(Component.translatable("dorratra.ui.show"));
        this.dorratra = dorratra;
        this.maxAreaSide = maxAreaSide;
    }

    @Override
    @SuppressWarnings("null")
    protected void init() {
        // Both helpers are started only once per screen.
        if (!started) {
            started = true;
            AreaDraft.begin(dorratra, maxAreaSide);
            OrbitCamera.start(dorratra);
        }
    }

    @Override
    public void tick() {
        // A delayed send waits while an area drag is in progress, because the release will send
        // the area anyway.
        if (sendAt != 0L && press != Press.AREA) {
            if (System.nanoTime() >= sendAt) {
                sendArea();
            }
        }
        // Once OrbitCamera stops being active, for example after onClose asked it to leave, the
        // screen closes itself here.
        if (!started || OrbitCamera.isActive() || minecraft == null) {
            return;
        }
        minecraft.gui.setScreen(null);
    }

    /**
     * Left empty so nothing dims the level behind the overlay.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    private boolean orbiting() {
        return OrbitCamera.phase() == OrbitCamera.Phase.ORBIT;
    }

    @Override
    @SuppressWarnings("null")
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The hovered block is re-picked every frame, except during a camera press that has passed
        // CLICK_SLOP; this freezes the hover while the camera turns.
        if (press != Press.CAMERA || dragged < CLICK_SLOP) {
            OrbitCamera.pick(mouseX, mouseY, width, height);
        }
        if (press == Press.AREA && OrbitCamera.hovered() != null) {
            AreaDraft.drag(OrbitCamera.hovered());
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        int w = width;
        int h = height;
        // Draws a faint 1 px line every 4 px over the whole view.
        for (int y = 0; y < h; y += 4) {
            g.fill(0, y, w, y + 1, 0x0B000000);
        }
        corners(g, w, h);
        // Button hit-testing stays off unless drawAreaPanel draws the buttons again in this frame.
        minusX = -1;
        // During the IN phase only the scanlines and corners are drawn, and the depth buttons stay
        // inert.
        if (OrbitCamera.phase() == OrbitCamera.Phase.IN) {
            return;
        }

        int x = 30;
        int y = 11;
        Component chest = place("dorratra.ui.view.chest", dorratra.getChest());
        Component home = place("dorratra.ui.view.home", dorratra.getHome());
        // The card is at least 110 px wide, or widens to fit the longer of the chest and home
        // lines plus 8 px.
        int cardW = Math.max(110, Math.max(font.width(chest), font.width(home)) + 8);
        g.fill(x - 4, y - 2, x + cardW - 4, y + 32, 0x881B181E);
        String name = font.plainSubstrByWidth(dorratra.getDisplayName().getString(), cardW - 8);
        g.text(font, name, x, y, 0xFFF4BDE9, false);
        g.text(font, chest, x, y + 11, dorratra.getChest() == null ? 0xFFC98F3A : 0xFF5CBFBF, false);
        g.text(font, home, x, y + 21, dorratra.getHome() == null ? 0xFFC98F3A : 0xFFFFE6B0, false);

        drawAreaPanel(g, mouseX, mouseY);

        Component tip = null;
        int tipColor = 0xFFFFE6B0;
        WorkArea draft = AreaDraft.area();
        if (press == Press.AREA && draft != null) {
            TunnelPlan plan = AreaDraft.plan();
            if (plan != null) {
                tip = Component.translatable(
                        "dorratra.ui.view.drag_tunnel", tunnelLength(draft, plan), AreaDraft.value());
            } else if (AreaDraft.editable()) {
                tip = Component.translatable("dorratra.ui.view.drag", draft.sizeX(),
                        draft.sizeZ(), Component.translatable(AreaDraft.key()), AreaDraft.value());
            } else {
                tip = Component.literal(draft.sizeX() + " \u00d7 " + draft.sizeZ());
            }

        } else if (orbiting() && press != Press.CAMERA && OrbitCamera.hovered() != null
                && OrbitCamera.hoveredKind() >= 0) {
            boolean near = OrbitCamera.inReach();
            // A block out of reach shows a warning instead of a pick prompt. In reach, kind 1
            // offers home and any other kind offers chest, which matches the kind that choose
            // sends.
            tip = !near ? Component.translatable("dorratra.ui.view.too_far")
                    : Component.translatable(OrbitCamera.hoveredKind() == 1 ? "dorratra.ui.view.pick_home"
                            : "dorratra.ui.view.pick_chest");
            if (!near) {
                tipColor = 0xFFE86A5A;
            }
        }
        if (tip != null) {
            int tw = font.width(tip);
            // The tooltip sits 12 px right of the cursor but is pulled left so it ends at least 6
            // px inside the right edge, and it is kept at least 4 px below the top.
            int tx = Math.min(mouseX + 12, w - tw - 6);
            int ty = Math.max(mouseY - 14, 4);
            g.fill(tx - 4, ty - 2, tx + tw + 4, ty + 10, 0xCC1B181E);
            g.text(font, tip, tx, ty, tipColor, false);
        }

        String hintKey = !AreaDraft.drawable(dorratra.getJob()) ? "dorratra.ui.view.hint"
                : AreaDraft.isTunnel() ? "dorratra.ui.view.hint_tunnel"
                : AreaDraft.editable() ? "dorratra.ui.view.hint_area" : "dorratra.ui.view.hint_area_box";
        Component hint = Component.translatable(hintKey);
        // The hint wraps to width minus 352 px, but never narrower than 120 px. For a 480 px
        // screen that is 128 px. The rows are stacked upward from the bottom inset, 10 px each.
        List<FormattedCharSequence> rows = font.split(hint, Math.max(120, w - 352));
        int hy = h - M - 4 - rows.size() * 10;
        for (FormattedCharSequence row : rows) {
            int hw = font.width(row);
            int hx = (w - hw) / 2;
            g.fill(hx - 5, hy - 2, hx + hw + 5, hy + 9, 0x881B181E);
            g.text(font, row, hx, hy, 0xFFFFE6B0, false);
            hy += 10;
        }
    }

    /**
     * The workarea panel bottom-right of the view
     */
    private void drawAreaPanel(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        WorkArea draft = AreaDraft.area();
        if (draft == null) {
            return;
        }
        TunnelPlan plan = AreaDraft.plan();
        Component hint = minecraft != null && minecraft.level != null ? AreaDraft.oreHint(minecraft.level) : null;
        int pw = 140;
        // The panel is 22 px tall for size only, 42 px when the depth row is shown, and 12 px more
        // for an ore hint.
        int ph = AreaDraft.editable() ? 42 : 22;
        if (hint != null) {
            ph += 12;
        }
        // Anchors the panel to the bottom-right corner: px is width minus 154, and py sits 36 px
        // plus its height above the bottom.
        int px = width - M - 8 - pw;
        int py = height - M - 30 - ph;
        g.fill(px, py, px + pw, py + ph, 0xCC1B181E);
        g.fill(px, py, px + pw, py + 1, 0xFFC98F3A);

        Component size = plan != null
                ? Component.translatable("dorratra.ui.view.tunnel_size",
                        tunnelLength(draft, plan), branchLength(draft, plan))
                : Component.translatable("dorratra.ui.view.size", draft.sizeX() + "\u00d7" + draft.sizeY() + "\u00d7" + draft.sizeZ());
        g.text(font, font.plainSubstrByWidth(size.getString(), pw - 10), px + 6, py + 6, 0xFFFFE6B0, false);
        // The depth row and its buttons are drawn only for an editable draft that has a key.
        if (!AreaDraft.editable() || AreaDraft.key() == null) {
            return;
        }

        int ry = py + 22;
        g.text(font, Component.translatable(AreaDraft.key()), px + 6, ry + 3, 0xFFF4BDE9, false);
        // With pw 140, the minus button sits at px+78 and the plus button at px+121. The value is
        // centred in the 30 px gap between them.
        minusX = px + pw - M - BTN * 2 - 30;
        plusX = px + pw - M - BTN;
        buttonsY = ry;
        smallButton(g, minusX, ry, "\u2212", mouseX, mouseY);
        smallButton(g, plusX, ry, "+", mouseX, mouseY);
        String value = String.valueOf(AreaDraft.value());
        int vx = minusX + BTN + (plusX - minusX - BTN - font.width(value)) / 2;
        g.text(font, value, vx, ry + 3, 0xFFFFE6B0, false);
        if (hint != null) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), pw - 10), px + 6, ry + 17, 0xFFC98F3A, false);
        }
    }

    /**
     * Tunnel length is the area's size along the forward axis; a 9×3×5 area facing along X gives
     * 9.
     */
    private static int tunnelLength(WorkArea area, TunnelPlan plan) {
        return plan.forward().getAxis() == Direction.Axis.X ? area.sizeX() : area.sizeZ();
    }

    /**
     * Branch length is the cross-axis width minus 1, minus half of that, rounded down, which is
     * the ceiling of (width−1)/2. A width of 5 gives 2, a width of 6 gives 3 and a width of 1
     * gives 0.
     */
    private static int branchLength(WorkArea area, TunnelPlan plan) {
        int width = plan.forward().getAxis() == Direction.Axis.X ? area.sizeZ() : area.sizeX();
        return width - 1 - (width - 1) / 2;
    }

    private void smallButton(GuiGraphicsExtractor g, int x, int y, String label, int mouseX, int mouseY) {
        boolean hover = over(mouseX, mouseY, x, y);
        g.fill(x, y, x + BTN, y + BTN, hover ? 0xFFF4BDE9 : 0xFF1B181E);
        g.fill(x, y, x + BTN, y + 1, 0xFFC98F3A);
        g.text(font, label, x + (BTN - font.width(label)) / 2 + 1, y + 3, hover ? 0xFF1B181E : 0xFFFFE6B0, false);
    }

    /**
     * Hit box of a BTN-square button; the right and bottom edges are excluded.
     */
    private static boolean over(double mx, double my, int x, int y) {
        return mx >= x && mx < x + BTN && my >= y && my < y + BTN;
    }

    private static Component place(String key, @Nullable BlockPos pos) {
        return Component.translatable(key, pos == null
                ? Component.translatable("dorratra.ui.view.none")
                : Component.literal(pos.getX() + " " + pos.getY() + " " + pos.getZ()));
    }

    private void corners(GuiGraphicsExtractor g, int w, int h) {
        int c = 0xFFF4BDE9;
        g.fill(M, M, M + ARM, M + T, c);
        g.fill(M, M, M + T, M + ARM, c);
        g.fill(w - M - ARM, M, w - M, M + T, c);
        g.fill(w - M - T, M, w - M, M + ARM, c);
        g.fill(M, h - M - T, M + ARM, h - M, c);
        g.fill(M, h - M - ARM, M + T, h - M, c);
        g.fill(w - M - ARM, h - M - T, w - M, h - M, c);
        g.fill(w - M - T, h - M - ARM, w - M, h - M, c);
    }

    @Override
    @SuppressWarnings("null")
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // Only the left button is handled here; other buttons fall through to Screen.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // The depth buttons are checked before any press state is recorded, so clicking them
        // starts neither a camera press nor an area press.
        if (minusX >= 0 && over(mx, my, minusX, buttonsY)) {
            changeDepth(-1);
            return true;
        }
        if (minusX >= 0 && over(mx, my, plusX, buttonsY)) {
            changeDepth(1);
            return true;
        }
        pressX = mx;
        pressY = my;
        dragged = 0.0;
        BlockPos at = OrbitCamera.hovered();
        // An area press needs SHIFT, the ORBIT phase, a hovered block and a job that AreaDraft can
        // draw for; otherwise the press becomes a camera press.
        if (event.hasShiftDown() && orbiting() && at != null && AreaDraft.drawable(dorratra.getJob())) {
            press = Press.AREA;
            // Drops any pending delayed send, since releasing this drag sends the area right away.
            sendAt = 0L;
            OrbitCamera.hold();
            AreaDraft.press(at);
        } else {
            press = Press.CAMERA;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x();
        double my = event.y();
        if (event.button() != 0 || press == Press.NONE) {
            return super.mouseDragged(event, dx, dy);
        }
        // Keeping the maximum means moving back toward the start doesn't turn a drag into a click.
        // For a press at (100,100), a move to (103,104) gives 5 px, which is at least CLICK_SLOP,
        // so rotation starts.
        dragged = Math.max(dragged, Math.hypot(mx - pressX, my - pressY));
        if (press == Press.CAMERA && dragged >= CLICK_SLOP) {
            OrbitCamera.rotate(dx, dy);
        }
        if (press == Press.AREA) {
            // Area drags pick at the event's position instead of waiting for the next frame.
            OrbitCamera.pick(mx, my, width, height);
            if (OrbitCamera.hovered() != null) {
                AreaDraft.drag(OrbitCamera.hovered());
            }
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != 0 || press == Press.NONE) {
            return super.mouseReleased(event);
        }
        Press was = press;
        // Press is cleared before sending or choosing, so nothing those calls trigger sees a live
        // press.
        press = Press.NONE;
        if (was == Press.AREA) {
            AreaDraft.release();
            sendArea();
        } else if (dragged < CLICK_SLOP) {
            choose();
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        double amount = scrollY != 0.0 ? scrollY : scrollX;
        // Zooms when CTRL is held or there is no editable draft; otherwise scrolling changes the
        // depth.
        if (minecraft != null && minecraft.hasControlDown() || !AreaDraft.exists() || !AreaDraft.editable()) {
            OrbitCamera.zoom(amount);
        } else {
            // Only the sign of the scroll is used, so each scroll event moves the depth by exactly
            // one step.
            changeDepth(amount > 0.0 ? 1 : amount < 0.0 ? -1 : 0);
        }
        return true;
    }

    @SuppressWarnings("null")
    private void changeDepth(int delta) {
        // When AreaDraft.step rejects the change, there is no sound and no send timer.
        if (delta == 0 || !AreaDraft.step(delta)) {
            return;
        }
        OrbitCamera.hold();
        if (press != Press.AREA) {
            // Each successful step moves the deadline 0.3 s later, so quick scrolling sends only
            // once, after the last step.
            sendAt = System.nanoTime() + SEND_DELAY_NS;
        }
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.6F, 0.4F));
        }
    }

    @SuppressWarnings("null")
    private void sendArea() {
        // Cleared first, so callers that flush pending sends don't send again even when this
        // returns early.
        sendAt = 0L;
        WorkArea area = AreaDraft.area();
        if (area == null || minecraft == null) {
            return;
        }
        // An area out of reach plays a low note and is not sent.
        if (!OrbitCamera.inReach()) {
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6F));
            return;
        }
        Direction dir = AreaDraft.tunnelDir();
        ClientPacketDistributor.sendToServer(new PickAreaPayload(
                dorratra.getId(), area.min(), area.max(), (byte) (dir == null ? -1 : dir.get3DDataValue())));
        minecraft.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @SuppressWarnings("null")
    private void choose() {
        if (minecraft == null || !orbiting()) {
            return;
        }
        BlockPos at = OrbitCamera.hovered();
        int kind = OrbitCamera.hoveredKind();
        // A negative kind means the hovered block can't be picked as chest or home.
        if (at == null || kind < 0) {
            return;
        }
        if (!OrbitCamera.inReach()) {
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6F));
            return;
        }
        ClientPacketDistributor
                .sendToServer(new PickTargetPayload(dorratra.getId(), kind, at));
        minecraft.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public void onClose() {
        // Sends any delayed depth change before asking the camera to leave.
        if (sendAt != 0L) {
            sendArea();
        }
        OrbitCamera.leave();
        // The screen closes now only if the camera is already inactive; otherwise tick closes it
        // once OrbitCamera.isActive turns false.
        if (!OrbitCamera.isActive() && minecraft != null) {
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public void removed() {
        // This flush must run before AreaDraft.end, because sendArea reads the draft's area.
        if (sendAt != 0L) {
            sendArea();
        }
        OrbitCamera.stop();
        AreaDraft.end();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    /**
     * Tracks what the current left-button press does. NONE passes drags and releases to Screen,
     * CAMERA turns the camera or makes a click on release, and AREA draws the area and sends it on
     * release.
     */
    private enum Press {
        NONE,
        CAMERA,
        AREA
    }
}
