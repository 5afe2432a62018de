/*
 * Draws the container screen for WirelessFuelMenu. It shows a one-slot fuel panel, an energy meter
 * and readout fed by the menu's energy, capacity and charging values, the station coordinates, and
 * frames for the 27 inventory slots and the 9 hotbar slots. The background pass draws the frames
 * and meter, the label pass draws text relative to the panel origin, and the render pass picks at
 * most one tooltip. A back button closes the container and reopens TrackerScreen when a hand still
 * holds a linked station item.
 */
package com.dorratra.client;

import com.dorratra.menu.WirelessFuelMenu;

import java.text.NumberFormat;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Wireless fuel GUI: a single fuel slot above the player inventory, an energy
 * meter that follows the linked station's buffer, and a back-button to the
 * tracker. Every figure comes from {@link WirelessFuelMenu}'s synced station energy.
 */
public class WirelessFuelScreen extends AbstractContainerScreen<WirelessFuelMenu> {
    /**
     * Meter and back-button rectangles, relative to the panel's top-left corner (leftPos, topPos).
     */
    private static final int METER_X = 30;
    private static final int METER_Y = 17;
    private static final int METER_W = 138;
    private static final int METER_H = 26;

    private static final int BACK_X = 154;
    private static final int BACK_Y = 4;
    private static final int BACK_W = 14;
    private static final int BACK_H = 11;

    public WirelessFuelScreen(WirelessFuelMenu menu, Inventory inv, Component title) {
        // A 176 by 144 panel; the inventory label sits at y 51, above the slot grid that starts at
        // y 62.
        super(menu, inv, title, 176, 144);
        this.inventoryLabelY = 51;
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Tooltips are handed over for the next frame rather than drawn inline.
        if (overBack(mouseX, mouseY)) {
            g.setTooltipForNextFrame(font, font.split(Component.translatable("dorratra.ui.wireless_fuel.back"), 160),
                    mouseX, mouseY);
            return;
        }
        // Hint over the empty fuel slot while nothing is carried.
        if (hoveredSlot != null && hoveredSlot.index == WirelessFuelMenu.FUEL
                && !hoveredSlot.hasItem()
                && menu.getCarried().isEmpty()) {
            g.setTooltipForNextFrame(font,
                    font.split(Component.translatable("dorratra.ui.hint.station_fuel"), 160), mouseX, mouseY);
            return;
        }
        extractTooltip(g, mouseX, mouseY);
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractBackground(g, mx, my, partialTick);
        int x = leftPos;
        int y = topPos;
        DorratraUi.casing(g, x, y, imageWidth, imageHeight);

        // Back button to the tracker.
        DorratraUi.button(g, font, x + BACK_X, y + BACK_Y, BACK_W, BACK_H,
                Component.literal("\u2039"), false, overBack(mx, my));

        // Fuel slot.
        DorratraUi.slot(g, x + WirelessFuelMenu.FUEL_X, y + WirelessFuelMenu.FUEL_Y);
        if (!menu.getSlot(WirelessFuelMenu.FUEL).hasItem()) {
            drawMiniBolt(g, x + 8 + 5, y + 22 + 3); // hint glyph only while empty
        }

        // Energy meter: scan-lined screen with a segmented bar.
        int mx0 = x + METER_X;
        int my0 = y + METER_Y;
        DorratraUi.screen(g, mx0, my0, METER_W, METER_H);
        // One translucent line every 3 pixels across the meter's inside.
        for (int lin = my0 + 2; lin < my0 + METER_H - 1; lin += 3) {
            g.fill(mx0 + 1, lin, mx0 + METER_W - 1, lin + 1, 0x16000000);
        }
        // energy over capacity as floats, for example 30,000 of 120,000 gives 0.25, handed to
        // DorratraUi.bar.
        float frac = (float) menu.energy() / (float) menu.capacity();
        // Bar is 128 by 7, 5 in from the meter's left and 14 down, below the readout text at
        // METER_Y + 3.
        int barX = mx0 + 5;
        int barY = my0 + 14;
        int barW = METER_W - 10;
        int barH = 7;
        DorratraUi.bar(g, barX, barY, barW, barH, frac, menu.charging() ? 0xFF8FD18A : 0xFFF4BF69);
        // Dark dividers every 8 pixels across the 128-wide bar: 15 of them, at offsets 8 through
        // 120.
        for (int sx = barX + 8; sx < barX + barW; sx += 8) {
            g.fill(sx, barY, sx + 1, barY + barH, 0xFF1B181E);
        }

        // Player inventory frame (divider + tray).
        int invY = y + WirelessFuelMenu.INV_Y;
        // Two one-pixel lines at y + 46 and y + 47 (meter bottom plus 3) separate the meter from
        // the inventory.
        g.fill(x + 7, y + METER_Y + METER_H + 3, x + imageWidth - 7, y + METER_Y + METER_H + 4, 0xFFBFA586);
        g.fill(x + 7, y + METER_Y + METER_H + 4, x + imageWidth - 7, y + METER_Y + METER_H + 5, 0xFFFFF9EE);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                DorratraUi.slot(g, x + 8 + c * 18, invY + r * 18);
            }
        }
        for (int c = 0; c < 9; c++) {
            DorratraUi.slot(g, x + 8 + c * 18, invY + 58);
        }
    }

    @Override
    protected void extractLabels(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my) {
        g.text(font, title, 8, 6, 0xFF3B3537, false);
        g.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF605B54, false);

        // The station coordinates, right-aligned on the top line left of the back-button.
        String where = menu.stationPos().getX() + " " + menu.stationPos().getY() + " " + menu.stationPos().getZ();
        g.text(font, where, BACK_X - 4 - font.width(where), 6, 0xFF605B54, false);

        // Meter readout.
        int pct = Math.round(100f * menu.energy() / menu.capacity());
        // Grouped with the default locale's separators, for example 12,345 FE.
        String left = NumberFormat.getIntegerInstance().format(menu.energy()) + " FE";
        g.text(font, left, METER_X + 5, METER_Y + 3, 0xFFF4BF69, false);
        // While charging, the charging word replaces the percentage and the text changes colour.
        String right = menu.charging() ? Component.translatable("dorratra.ui.charging").getString() : pct + "%";
        g.text(font, right, METER_X + METER_W - 5 - font.width(right), METER_Y + 3,
                menu.charging() ? 0xFF8FD18A : 0xFFFFE6B0, false);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        // A player is needed to close the container; without one the click falls through to the
        // default handling.
        if (event.button() == 0 && overBack(event.x(), event.y()) && minecraft != null
                && minecraft.player != null) {
            minecraft.getSoundManager().play(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                            net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Resolve the hand before closing the container.
            net.minecraft.world.InteractionHand hand = linkedHand();
            // If neither hand holds a linked station, the container just closes and no tracker
            // opens.
            minecraft.player.closeContainer();
            if (hand != null) {
                // Back to the tracker held in that hand.
                minecraft.gui.setScreen(new TrackerScreen(hand));
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The hand carrying a linked wireless station, if any. */
    private net.minecraft.world.InteractionHand linkedHand() {
        if (minecraft == null || minecraft.player == null) {
            return null;
        }
        // InteractionHand.values() lists MAIN_HAND before OFF_HAND, so the main hand wins when
        // both hold linked stations.
        for (net.minecraft.world.InteractionHand h : net.minecraft.world.InteractionHand.values()) {
            if (com.dorratra.item.WirelessStationItem.link(minecraft.player.getItemInHand(h)) != null) {
                return h;
            }
        }
        return null;
    }

    private boolean overBack(double mx, double my) {
        // Half-open bounds matching the 14 by 11 button drawn in extractBackground.
        return mx >= leftPos + BACK_X && mx < leftPos + BACK_X + BACK_W
                && my >= topPos + BACK_Y && my < topPos + BACK_Y + BACK_H;
    }

    private void drawMiniBolt(net.minecraft.client.gui.GuiGraphicsExtractor g, int x, int y) {
        // A 10-pixel-tall bolt made of five small fills in one translucent colour, placed 5 right
        // and 3 down from the fuel slot's corner.
        final int c = 0x88C98F3A;
        g.fill(x + 3, y + 0, x + 5, y + 2, c);
        g.fill(x + 2, y + 2, x + 4, y + 4, c);
        g.fill(x + 1, y + 4, x + 6, y + 6, c);
        g.fill(x + 2, y + 6, x + 4, y + 8, c);
        g.fill(x + 1, y + 8, x + 3, y + 10, c);
    }
}
