/*
 * Shows a scrollable tracker of the Bubies tied to the station link on the item in one hand. It
 * asks the server for the list when opened and once a second afterwards. Each frame reads the
 * shared StationBubiesPayload.latest list and draws it through TrackerList. That draw also
 * collects hit boxes for each row's camera and info actions into camHits and infoHits, and the
 * tooltip and click code tests those same boxes, so they always match the last drawn frame. The
 * screen closes itself once the held item stops resolving to a link. Clicks open the info screen
 * or the camera screen, or send a WirelessFuelPayload.
 */
package com.dorratra.client;

import com.dorratra.item.WirelessStationItem;
import com.dorratra.network.StationBubiesPayload;
import com.dorratra.network.TrackerRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;

/**
 * Wireless tracker GUI: lists the linked station's Bubies, each row with a camera
 * and an info action, plus a footer button for the station's wireless fuel.
 */
public class TrackerScreen extends Screen {
    /**
     * Panel width and height in GUI pixels; PAD is the inner margin, TOP the list panel's offset
     * below top, and FOOTER the height kept for the bottom strip.
     */
    private static final int W = 204;
    private static final int H = 224;
    private static final int PAD = 10;
    private static final int TOP = 38;
    private static final int FOOTER = 18;

    /**
     * Hand whose item supplies the station link; it is passed on to the info and camera screens.
     */
    private final InteractionHand hand;
    /**
     * Rebuilt every frame: cleared, refilled during TrackerList.draw, then read by the tooltip
     * code and by mouseClicked.
     */
    private final List<TrackerList.RowHit> camHits = new ArrayList<>();
    private final List<TrackerList.RowHit> infoHits = new ArrayList<>();
    private int left;
    private int top;
    /**
     * List scroll offset, clamped to 0..TrackerList.maxScroll for the current data on every scroll
     * and again on every frame.
     */
    private int scroll;
    /**
     * Client ticks since opening; drives the once-a-second refresh and the 10-tick blink.
     */
    private int ticks;

    public TrackerScreen(InteractionHand hand) {
        super(Component.translatable("item.dorratra.wireless_station"));
        this.hand = hand;
        // Empties the shared list so entries from an earlier tracker are not drawn before fresh
        // data arrives.
        StationBubiesPayload.latest = List.of();
    }

    @Override
    protected void init() {
        // Centres the panel, but keeps it at least 18 from the top so the beacon drawn above it
        // stays visible: width 480 gives left 138, height 240 gives (16 / 2) + 6 = 14, raised to
        // 18.
        this.left = (this.width - W) / 2;
        this.top = Math.max(18, (this.height - H) / 2 + 6);
        // First request goes out here; tick repeats it every 20 ticks.
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new TrackerRequestPayload());
    }

    @Override
    public void tick() {
        // Closes once the player is gone or the item in this hand no longer carries a link, for
        // example after it is swapped out.
        if (minecraft == null || minecraft.player == null
                || WirelessStationItem.link(minecraft.player.getItemInHand(hand)) == null) {
            onClose();
            return;
        }
        // Pre-increment makes the first repeat fire on tick 20, one second after the request sent
        // from init.
        if (++ticks % 20 == 0) {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new TrackerRequestPayload());
        }
    }

    private int listHeight() {
        return 158;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // A blinking beacon anchored to the screen's top-right corner, clear of the title.
        int bx = left + W - 12 - 14;
        int by = top - 14;
        g.fill(bx + 1, by + 4, bx + 6, top + 1, 0xFF3B3537);
        g.fill(bx + 2, by + 4, bx + 5, top + 1, 0xFF565B72);
        g.fill(bx + 2, by + 4, bx + 3, top + 1, 0xFF8187A0);
        // beat flips every 10 ticks (true for ticks 0-9, false for 10-19) and drives the beacon,
        // the status dot and the last signal bar.
        boolean beat = ticks / 10 % 2 == 0;
        g.fill(bx, by, bx + 7, by + 5, 0xFF3B3537);
        g.fill(bx + 1, by + 1, bx + 6, by + 4, beat ? 0xFFFFE6B0 : 0xFFF4BF69);
        g.fill(bx + 2, by + 1, bx + 5, by + 2, 0xFFFFF9EE);

        DorratraUi.casing(g, left, top, W, H);

        // Title row with pulsing signal bars.
        g.text(font, this.title, left + PAD, top + 7, 0xFF3B3537, false);
        drawSignalBars(g, left + W - PAD - 15, top + 7, beat);

        // Station strip (anchor + link state + live count).
        int sx = left + PAD - 2;
        int sy = top + 19;
        int sw = W - PAD * 2 + 4;
        g.fill(sx, sy, sx + sw, sy + 13, 0xFF1B181E);
        g.fill(sx + 1, sy + 1, sx + sw - 1, sy + 12, 0xFF2A2629);
        g.fill(sx + 4, sy + 5, sx + 7, sy + 8, beat ? 0xFF8FD18A : 0xFF2A9480);
        // The link is looked up again for drawing; if it is missing before tick closes the screen,
        // the coordinates are simply left out.
        WirelessStationItem.Link lk = minecraft != null && minecraft.player != null
                ? WirelessStationItem.link(minecraft.player.getItemInHand(hand)) : null;
        if (lk != null) {
            g.text(font, Component.translatable("dorratra.ui.tracker.station",
                            lk.pos().getX(), lk.pos().getY(), lk.pos().getZ()),
                    sx + 10, sy + 3, 0xFFF4BF69, false);
        }
        java.util.List<StationBubiesPayload.Entry> data = StationBubiesPayload.latest;
        String cnt = String.valueOf(data.size());
        g.text(font, cnt, sx + sw - 4 - font.width(cnt), sy + 3, data.isEmpty() ? 0xFF9E978C : 0xFFFFE6B0, false);

        // The list panel — scan-lined pixel grid.
        int listX = left + PAD - 2;
        int listY = top + TOP - 2;
        int bw = W - PAD * 2 + 4;
        int bh = listHeight() + 4;
        DorratraUi.screen(g, listX, listY, bw, bh);
        for (int lin = listY + 2; lin < listY + bh - 1; lin += 4) {
            g.fill(listX + 1, lin, listX + bw - 1, lin + 1, 0x12000000);
        }
        // Clamped before drawing because a new reply can shrink the list and leave scroll past its
        // new end.
        scroll = Mth.clamp(scroll, 0, TrackerList.maxScroll(data, listHeight() - 2));
        camHits.clear();
        infoHits.clear();
        // IDs of entries for which DorratraCam.find returns a feed; they decide the camera tooltip
        // text and go into ActionColumn.
        java.util.Set<Integer> liveCams = new java.util.HashSet<>();
        for (StationBubiesPayload.Entry e : data) {
            if (DorratraCam.find(e) != null) {
                liveCams.add(e.id());
            }
        }
        TrackerList.draw(g, font, left + PAD + 1, top + TOP + 1, W - PAD * 2 - 2, listHeight() - 2,
                data, scroll, new TrackerList.ActionColumn(mouseX, mouseY, DorratraCam.watchingId(), liveCams, camHits, infoHits));

        // Footer: plug glyph, centre dots and the wireless-fuel button in the corner.
        int fy = top + H - FOOTER + 2;
        int fx = left + PAD + 4;
        // plug
        g.fill(fx + 3, fy + 1, fx + 6, fy + 10, 0xFF3B3537);
        g.fill(fx, fy + 4, fx + 9, fy + 7, 0xFF3B3537);
        g.fill(fx + 4, fy + 2, fx + 5, fy + 9, 0xFF565B72);
        g.fill(fx + 1, fy + 5, fx + 8, fy + 6, 0xFF565B72);
        for (int i = 0; i < 4; i++) {
            int px = left + W / 2 - 14 + i * 8;
            g.fill(px, fy + 4, px + 5, fy + 6, 0xFFBFA586);
            g.fill(px, fy + 6, px + 5, fy + 7, 0xFFFFF9EE);
        }
        // Tooltip precedence: fuel button, then info, then camera; each return skips the rest.
        boolean hotFuel = overFuel(mouseX, mouseY);
        DorratraUi.button(g, font, fuelX(), fuelY(), fuelW(), 13,
                Component.translatable("dorratra.ui.wireless_fuel.button"), false, hotFuel);

        // Tips are queued for the next frame; only the first hovered one is shown.
        if (hotFuel) {
            g.setTooltipForNextFrame(font, font.split(Component.translatable("dorratra.ui.wireless_fuel.tip"), 170), mouseX, mouseY);
            return;
        }
        for (TrackerList.RowHit r : infoHits) {
            if (r.contains(mouseX, mouseY)) {
                g.setTooltipForNextFrame(font, font.split(Component.translatable("dorratra.ui.info.tip"), 170), mouseX, mouseY);
                return;
            }
        }
        for (TrackerList.RowHit r : camHits) {
            if (r.contains(mouseX, mouseY)) {
                String key = liveCams.contains(r.entry().id()) ? "dorratra.ui.cam.tip" : "dorratra.ui.cam.tip_off";
                g.setTooltipForNextFrame(font, font.split(Component.translatable(key), 170), mouseX, mouseY);
                return;
            }
        }
    }

    private int fuelW() {
        // The button is as wide as its label plus 12, and fuelX right-aligns it so its right edge
        // is at left + 194.
        return font.width(Component.translatable("dorratra.ui.wireless_fuel.button")) + 12;
    }

    private int fuelX() {
        return left + W - PAD - fuelW();
    }

    private int fuelY() {
        return top + H - FOOTER + 1;
    }

    private boolean overFuel(double mx, double my) {
        // Half-open bounds, so the first pixel past the right or bottom edge is outside; the 13
        // matches the button height drawn each frame.
        return mx >= fuelX() && mx < fuelX() + fuelW() && my >= fuelY() && my < fuelY() + 13;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean b) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();
        // Only the left button acts, with the same priority as the tooltips: fuel, then info, then
        // camera.
        if (button == 0 && overFuel(mx, my)) {
            playClick();
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.dorratra.network.WirelessFuelPayload());
            return true;
        }
        if (button == 0) {
            // Info opens the Dorratra's detail screen.
            for (TrackerList.RowHit h : infoHits) {
                if (h.contains(mx, my)) {
                    playClick();
                    if (minecraft != null) {
                        minecraft.gui.setScreen(new DorratraInfoScreen(h.entry(), hand));
                    }
                    return true;
                }
            }
            // Camera: jump into the Dorratra's camera feed.
            for (TrackerList.RowHit h : camHits) {
                if (h.contains(mx, my)) {
                    playClick();
                    watch(h.entry());
                    return true;
                }
            }
        }
        // Other buttons, and clicks outside every box, fall through to Screen.
        return super.mouseClicked(event, b);
    }

    private void playClick() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                            net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    private void watch(StationBubiesPayload.Entry entry) {
        // If DorratraCam.watch reports failure, the player gets a no-signal message naming the Dorratra
        // and the tracker stays open.
        if (!DorratraCam.watch(entry)) {
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.sendOverlayMessage(Component.translatable("dorratra.ui.cam.no_signal", entry.name()));
            }
            return;
        }
        if (minecraft != null) {
            minecraft.gui.setScreen(new DorratraCamScreen(hand));
        }
    }

    private void drawSignalBars(GuiGraphicsExtractor g, int x, int y, boolean beat) {
        for (int b = 0; b < 4; b++) {
            // Bars are 2, 4, 6 and 8 pixels tall, 4 apart; each is a 3-wide shadow under a 2-wide
            // bar, and only the fourth changes colour with beat.
            int h = 2 + b * 2;
            int c = b < 3 || beat ? 0xFF8FD18A : 0xFF2A9480;
            g.fill(x + b * 4, y + 8 - h, x + b * 4 + 3, y + 8, 0xFF1B181E);
            g.fill(x + b * 4, y + 8 - h, x + b * 4 + 2, y + 7, c);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each scroll unit moves 23 (46 / 2): sy = 1 gives scroll - 23, and the int cast
        // truncates, so sy = 0.5 moves 11; the event is always consumed.
        scroll = Mth.clamp(scroll - (int) (sy * 46.0 / 2.0), 0,
                TrackerList.maxScroll(StationBubiesPayload.latest, listHeight() - 2));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
