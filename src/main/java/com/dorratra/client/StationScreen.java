/*
 * Draws a two-panel container screen: the left panel holds 27 storage slots, a fuel slot at menu
 * index 27, the player inventory and an energy readout, and the right panel lists the entries in
 * StationBubiesPayload.latest through TrackerList. Each background pass clears and refills the
 * info and camera hit lists and the set of live camera ids. extractRenderState and mouseClicked
 * read that state afterwards, so tooltips and clicks always match the most recently drawn list.
 * The list scroll offset is in pixels and is clamped both when drawing and when scrolling.
 */
package com.dorratra.client;

import com.dorratra.menu.StationMenu;
import com.dorratra.network.StationBubiesPayload;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * Écran de la station : à gauche la machine (stockage, carburant, énergie),
 * à droite la liste de suivi des bubies avec boutons d'info et de caméra.
 */
public class StationScreen extends AbstractContainerScreen<StationMenu> {

    /** Panneau de suivi (droite). */
    private static final int LIST_X = 178;
    /**
     * LIST_X + LIST_W equals 350, the full image width passed to the constructor. The left panel
     * is 176 wide, so the two panels are separated by a 2-pixel gap.
     */
    private static final int LIST_W = 172;

    /**
     * Pixel offset into the tracker list, not a row index. It is kept within 0 to
     * TrackerList.maxScroll.
     */
    private int scroll;
    /**
     * Camera button areas, refilled by TrackerList.draw on every background pass. A row only gets
     * an entry when its whole button lies inside the list's clip.
     */
    private final List<TrackerList.RowHit> camHits = new ArrayList<>();
    /**
     * Info button areas, refilled in the same pass and under the same visibility rule as camHits.
     */
    private final List<TrackerList.RowHit> infoHits = new ArrayList<>();
    /** Identifiants dont « la caméra capte » ce frame (cam éteinte sinon). */
    private final Set<Integer> liveCams = new HashSet<>();

    /**
     * Image size is 350 by 204; both panels use the full 204 height.
     */
    public StationScreen(StationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 350, 204);
        // La liste est periodique : on repart vide a l'ouverture.
        StationBubiesPayload.latest = List.of();
        // This places the inventory label just above the player inventory slots, which start at y
        // + 122.
        this.inventoryLabelY = 111;
    }

    /**
     * Only one tooltip is set per frame, in priority order: the fuel hint, then an info button,
     * then a camera button. Each branch returns as soon as it matches.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        extractTooltip(g, mouseX, mouseY);
        // Index 27 is the fuel slot that follows the 27 storage slots. The hint shows only while
        // that slot is empty and the cursor holds nothing.
        if (this.hoveredSlot != null && this.hoveredSlot.index == 27 && !this.hoveredSlot.hasItem()
                && this.menu.getCarried().isEmpty()) {
            g.setTooltipForNextFrame(this.font, this.font
                    .split(Component.translatable("dorratra.ui.hint.station_fuel"), 160), mouseX, mouseY);
            return;
        }
        // Infobulles des boutons « Info » et « Caméra ».
        for (TrackerList.RowHit h : this.infoHits) {
            if (h.contains(mouseX, mouseY)) {
                g.setTooltipForNextFrame(this.font,
                        this.font.split(Component.translatable("dorratra.ui.info.tip"), 170), mouseX, mouseY);
                return;
            }
        }
        for (TrackerList.RowHit h : this.camHits) {
            if (h.contains(mouseX, mouseY)) {
                // The tooltip key depends on liveCams as filled during the last background pass.
                String key = this.liveCams.contains(h.entry().id())
                        ? "dorratra.ui.cam.tip" : "dorratra.ui.cam.tip_off";
                g.setTooltipForNextFrame(this.font,
                        this.font.split(Component.translatable(key), 170), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        int x = this.leftPos, y = this.topPos;

        // Les deux panneaux.
        DorratraUi.casing(g, x, y, 176, this.imageHeight);
        DorratraUi.casing(g, x + LIST_X, y, LIST_W, this.imageHeight);

        // LED d'état : en charge, alimentée ou vide.
        int led = this.menu.charging() ? 0xFF8FD18A
                : this.menu.energy() > 0 ? 0xFFF4BF69 : 0xFF9E978C;
        // The LED colour is green while charging, amber while any energy is stored, and grey at
        // zero energy.
        drawLed(g, x + 162, y + 7, led);
        // Séparatrice biseautée entre le stockage et le panneau d'énergie.
        g.fill(x + 7, y + 75, x + 169, y + 76, 0xFFBFA586);
        g.fill(x + 7, y + 76, x + 169, y + 77, 0xFFFFF9EE);

        // Stockage de la station.
        for (int i = 0; i < 27; i++) {
            // Storage slots form three rows of nine at 18-pixel pitch. For example, i = 10 gives
            // column 1 and row 1, which lands at x + 26, y + 36.
            DorratraUi.slot(g, x + 8 + (i % 9) * 18, y + 18 + (i / 9) * 18);
        }

        // Emplacement de carburant : éclair affiché tant qu'il est vide.
        g.fill(x + 6, y + 81, x + 26, y + 89, 0xFF2A2629);
        g.fill(x + 7, y + 82, x + 25, y + 88, 0xFF1B181E);
        int accent = this.menu.charging() ? 0xFF8FD18A : 0xFFF4BF69;
        g.fill(x + 9, y + 84, x + 23, y + 86, accent);
        DorratraUi.slot(g, x + 8, y + 92);
        // The bolt hint is drawn only while slot 27 holds no item.
        if (!this.menu.getSlot(27).hasItem()) {
            drawMiniBolt(g, x + 8 + 5, y + 92 + 3);
        }

        // Inventaire joueur + hotbar, décalée de quelques pixels.
        for (int i = 0; i < 27; i++) {
            DorratraUi.slot(g, x + 8 + (i % 9) * 18, y + 122 + (i / 9) * 18);
        }
        for (int i = 0; i < 9; i++) {
            // The third inventory row starts at y + 158 and ends at y + 176, so the hotbar at y +
            // 180 sits 4 pixels lower than the grid pitch would place it.
            DorratraUi.slot(g, x + 8 + i * 18, y + 122 + 58);
        }

        // Afficheur : énergie stockée.
        int mx0 = x + 30;
        int my0 = y + 81;
        int mw = 138;
        int mh = 28;
        DorratraUi.screen(g, mx0, my0, mw, mh);
        // Faint one-pixel scanlines are drawn every 3 pixels across the display area.
        for (int sy = my0 + 2; sy < my0 + mh - 1; sy += 3) {
            g.fill(mx0 + 1, sy, mx0 + mw - 1, sy + 1, 0x16000000);
        }
        // Fill fraction of the energy bar. For example, 2500 stored out of 10000 gives 0.25.
        float frac = (float) this.menu.energy() / (float) this.menu.capacity();
        int barX = mx0 + 5;
        int barY = my0 + 16;
        int barW = mw - 10;
        int barH = 7;
        DorratraUi.bar(g, barX, barY, barW, barH, frac,
                this.menu.charging() ? 0xFF8FD18A : 0xFFF4BF69);
        // Graduations discrètes.
        for (int sx = barX + 8; sx < barX + barW; sx += 8) {
            // Dark tick marks every 8 pixels across the bar, drawn over the fill.
            g.fill(sx, barY, sx + 1, barY + barH, 0xFF1B181E);
        }

        // Panneau de suivi (droite) — le « carnet de bubies ».
        List<StationBubiesPayload.Entry> list = tracked();
        // Compteur en haut à droite.
        drawCountBadge(g, x + LIST_X + LIST_W - 26, y + 5, list.size());
        // The inner display is inset 5 pixels from the panel sides and starts below the panel
        // title and count badge.
        int tx = x + LIST_X + 5;
        int ty = y + 18;
        int tw = LIST_W - 10;
        int th = this.imageHeight - 24;
        DorratraUi.screen(g, tx, ty, tw, th);
        for (int sy = ty + 2; sy < ty + th - 1; sy += 4) {
            g.fill(tx + 1, sy, tx + tw - 1, sy + 1, 0x12000000);
        }
        // The offset is re-clamped every frame because the list can change size between frames,
        // and a shorter list would otherwise leave the offset past its new maximum.
        this.scroll = Mth.clamp(this.scroll, 0, TrackerList.maxScroll(list, listHeight()));
        // Hit lists and live ids are cleared before TrackerList.draw refills them, so buttons from
        // earlier frames never stay clickable.
        this.camHits.clear();
        this.infoHits.clear();
        this.liveCams.clear();
        // Retrace-t-on ce dorratra à l'écran ce frame ? Sinon la caméra s'éteint.
        for (StationBubiesPayload.Entry e : list) {
            // A camera counts as live only when DorratraCam.find returns a result for the entry in
            // this frame.
            if (DorratraCam.find(e) != null) {
                this.liveCams.add(e.id());
            }
        }
        // The list content area is 154 wide and listHeight() tall, inset inside the display. The
        // ActionColumn passes in the mouse position, the currently watched id, the live set and
        // both hit lists.
        TrackerList.draw(g, this.font, x + LIST_X + 9, y + 21, 154, listHeight(),
                list, this.scroll, new TrackerList.ActionColumn(mx, my, DorratraCam.watchingId(),
                        this.liveCams, this.camHits, this.infoHits));
    }

    /**
     * Draws a 7-pixel square border, a 5-pixel dark well, a 3-pixel coloured core, and a single
     * translucent highlight pixel in its top-left corner.
     */
    private void drawLed(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(x - 1, y - 1, x + 6, y + 6, 0xFFBFA586);
        g.fill(x, y, x + 5, y + 5, 0xFF1B181E);
        g.fill(x + 1, y + 1, x + 4, y + 4, color);
        g.fill(x + 1, y + 1, x + 2, y + 2, 0x99FFFFFF);
    }

    /**
     * Draws a lightning-bolt outline from five stacked translucent rectangles, 6 pixels wide and
     * 10 tall.
     */
    private void drawMiniBolt(GuiGraphicsExtractor g, int bx, int by) {
        int c = 0x88C98F3A;
        g.fill(bx + 3, by, bx + 5, by + 2, c);
        g.fill(bx + 2, by + 2, bx + 4, by + 4, c);
        g.fill(bx + 1, by + 4, bx + 6, by + 6, c);
        g.fill(bx + 2, by + 6, bx + 4, by + 8, c);
        g.fill(bx + 1, by + 8, bx + 3, by + 10, c);
    }

    /**
     * Draws a 20 by 10 badge with a status dot that is green when count is above zero. The number
     * is right-aligned to end 2 pixels inside the right edge.
     */
    private void drawCountBadge(GuiGraphicsExtractor g, int bx, int by, int count) {
        g.fill(bx, by, bx + 20, by + 10, 0xFF1B181E);
        g.fill(bx + 1, by + 1, bx + 19, by + 9, 0xFF2A2629);
        g.fill(bx + 3, by + 4, bx + 5, by + 6, count > 0 ? 0xFF8FD18A : 0xFF9E978C);
        String s = String.valueOf(count);
        g.text(this.font, s, bx + 18 - this.font.width(s), by + 1,
                count > 0 ? 0xFFFFE6B0 : 0xFF9E978C, false);
    }

    /**
     * Clic gauche sur un bouton de la liste : « Info » ouvre l'inspection du
     * dorratra, « Caméra » lance le suivi s'il y a du signal. Sinon comportement
     * normal de l'écran.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClicked) {
        // Only the left button (0) is intercepted. Info buttons are checked before camera buttons,
        // and a hit consumes the click by returning true.
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (button == 0) {
            for (TrackerList.RowHit h : this.infoHits) {
                if (h.contains(mouseX, mouseY)) {
                    playClick();
                    if (this.minecraft != null) {
                        this.minecraft.gui.setScreen(new DorratraInfoScreen(h.entry(), null));
                    }
                    return true;
                }
            }
            for (TrackerList.RowHit h : this.camHits) {
                if (h.contains(mouseX, mouseY)) {
                    playClick();
                    // When DorratraCam.watch succeeds, the camera screen opens with this screen
                    // passed as its second argument.
                    if (DorratraCam.watch(h.entry())) {
                        if (this.minecraft != null) {
                            this.minecraft.gui.setScreen(new DorratraCamScreen(null, this));
                        }
                    } else if (this.minecraft != null && this.minecraft.player != null) {
                        this.minecraft.player.sendOverlayMessage(
                                Component.translatable("dorratra.ui.cam.no_signal",
                                        h.entry().name()));
                    }
                    return true;
                }
            }
        }
        // All other clicks, including slot interaction, go to the container screen.
        return super.mouseClicked(event, doubleClicked);
    }

    private void playClick() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /**
     * The visible list height is 204 - 30 = 174 pixels.
     */
    private int listHeight() {
        return this.imageHeight - 30;
    }

    /**
     * Returns the shared static list as it stands, which the constructor resets to empty when the
     * screen opens.
     */
    private List<StationBubiesPayload.Entry> tracked() {
        return StationBubiesPayload.latest;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input over the right panel scrolls the list and is always consumed. Each notch
        // moves half a row: with scrollY = 1 the offset drops by (int)(46 / 2.0) = 23 pixels, and
        // it is clamped to 0 to max.
        if (mouseX >= this.leftPos + LIST_X) {
            int max = TrackerList.maxScroll(tracked(), listHeight());
            this.scroll = Mth.clamp(this.scroll - (int) (scrollY * TrackerList.ROW / 2.0), 0, max);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        // Label coordinates are relative to leftPos and topPos.
        g.text(this.font, this.title, 8, 6, 0xFF3B3537, false);
        g.text(this.font, this.playerInventoryTitle, 8, this.inventoryLabelY, 0xFF605B54, false);
        // Énergie stockée, puis pourcentage ou état de charge à droite.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        // The percentage is rounded. For example, 2505 out of 10000 gives 25.05, which rounds to
        // 25.
        int pct = Math.round(100f * this.menu.energy() / this.menu.capacity());
        String fe = nf.format(this.menu.energy()) + " FE";
        g.text(this.font, fe, 35, 84, 0xFFF4BF69, false);
        String rightText = this.menu.charging()
                ? Component.translatable("dorratra.ui.charging").getString() : pct + "%";
        int rightColor = this.menu.charging() ? 0xFF8FD18A : 0xFFFFE6B0;
        // The right text, either a charging label or a percentage, is right-aligned to end at x =
        // 163.
        g.text(this.font, rightText, 163 - this.font.width(rightText), 84, rightColor, false);
        // Titre du panneau de suivi.
        g.text(this.font, Component.translatable("dorratra.ui.tracker"),
                LIST_X + 7, 6, 0xFF3B3537, false);
    }
}
