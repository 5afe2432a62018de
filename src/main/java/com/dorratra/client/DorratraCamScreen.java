/*
 * Draws a camera HUD over the live world while DorratraCam follows a dorratra, and hands control back to
 * a sensible screen when viewing stops. Each client tick advances a blink counter, lets DorratraCam
 * move the camera, and leaves once the camera is no longer active or the player is gone. Rendering
 * layers a red border and scanlines, amber corner ticks, a tag with the watched dorratra's name and
 * energy, a stop button and a centred hint. The stop button, Escape and the camera ending all go
 * through leave(). removed() stops the camera again for any exit that skips leave().
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.WirelessStationItem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;

/**
 * Fullscreen first-person camera view following a dorratra, with a viewfinder frame, a live tag
 * and a stop control. The camera is driven by {@link DorratraCam}. Leaving returns to the parent
 * screen if it is still open, else to the {@link TrackerScreen} while the held station is
 * linked, else just closes.
 */
public class DorratraCamScreen extends Screen {

    /**
     * ARM is the length of each corner tick, T its thickness and M the margin from every screen
     * edge; M also places the live tag, the stop button and the hint.
     */
    private static final int ARM = 20;
    private static final int T = 3;
    private static final int M = 6;
    /**
     * Side of the square stop button in pixels; the drawn box and both hit tests use it, so the
     * visible and clickable areas always match.
     */
    private static final int BTN = 12;

    /**
     * Hand holding the station; when null, leave() never offers the tracker fallback.
     */
    @Nullable
    private final InteractionHand hand;
    @Nullable
    private final Screen parent; // the screen to return to, if any
    /**
     * Ticks since the screen opened, used only for the blink of the live tag.
     */
    private int ticks;

    public DorratraCamScreen(@Nullable InteractionHand hand) {
        this(hand, null);
    }

    public DorratraCamScreen(@Nullable InteractionHand hand, @Nullable Screen parent) {
        super(Component.empty());
        this.hand = hand;
        this.parent = parent;
    }

    /**
     * Right-anchored: with width 320 this gives 320 - 6 - 12 - 4 = 298, so the button spans x 298
     * to 309, inside the top-right corner tick.
     */
    private int btnX() {
        return width - M - BTN - 4;
    }

    private int btnY() {
        return M + 8;
    }

    /**
     * Left empty so nothing covers the world that the camera is showing.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // the world is the background — never blur or fill
    }

    @Override
    public void tick() {
        // Counted before the checks so the blink keeps its timing.
        ticks++;
        // A missing client or player means there is nothing to follow, so the screen ends.
        if (minecraft == null || minecraft.player == null) {
            leave();
            return;
        }
        DorratraCam.tick(); // keep the camera following, or return to the clean view when it ends
        // Checked after DorratraCam.tick() because that call can itself end the camera on this tick.
        if (!DorratraCam.isActive()) leave();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int w = width;
        int h = height;

        // screen border, then scanlines — a faint CRT feel over the whole view
        g.fill(0, 0, w, 1, 0xFFE86A5A);
        g.fill(0, h - 1, w, h, 0xFFE86A5A);
        g.fill(0, 0, 1, h, 0xFFE86A5A);
        g.fill(w - 1, 0, w, h, 0xFFE86A5A);
        // One 1-pixel line every 4 pixels at very low alpha, so the world stays readable
        // underneath.
        for (int y = 0; y < h; y += 4) g.fill(0, y, w, y + 1, 0x0B000000);

        // viewfinder frame — corner ticks
        g.fill(M, M, M + ARM, M + T, 0xFFF4BF69);
        g.fill(M, M, M + T, M + ARM, 0xFFF4BF69);
        g.fill(w - M - ARM, M, w - M, M + T, 0xFFF4BF69);
        g.fill(w - M - T, M, w - M, M + ARM, 0xFFF4BF69);
        g.fill(M, h - M - T, M + ARM, h - M, 0xFFF4BF69);
        g.fill(M, h - M - ARM, M + T, h - M, 0xFFF4BF69);
        g.fill(w - M - ARM, h - M - T, w - M, h - M, 0xFFF4BF69);
        g.fill(w - M - T, h - M - ARM, w - M, h - M, 0xFFF4BF69);

        // blinking live tag + target name and energy
        boolean blink = ticks / 12 % 2 == 0;
        int lx = M + 24;
        int ly = M + 5;
        // Dark backdrop 128 by 24 pixels behind the tag and the name/energy line.
        g.fill(lx - 4, ly - 2, lx + 124, ly + 22, 0x881B181E);
        g.text(font, Component.translatable("dorratra.ui.cam.live"), lx, ly, blink ? 0xFFE86A5A : 0xFFF4BF69, false);
        DorratraEntity dorratra = DorratraCam.watching();
        if (dorratra != null) {
            // Cut to 88 pixels so the name stays clear of the percentage, which is right-aligned
            // to lx + 120.
            String name = font.plainSubstrByWidth(dorratra.getDisplayName().getString(), 88);
            g.text(font, name, lx, ly + 10, 0xFFFFE6B0, false);
            // Rounded percent of energyFraction; for example 0.456 shows "46%", and anything below
            // 0.1 is coloured red.
            String pct = Math.round(dorratra.energyFraction() * 100) + "%";
            g.text(font, pct, lx + 120 - font.width(pct), ly + 10,
                    dorratra.energyFraction() < 0.1f ? 0xFFE86A5A : 0xFF8FD18A, false);
        }

        // stop control
        int bx = btnX();
        int by = btnY();
        // Half-open bounds, the same test mouseClicked uses.
        boolean hover = mouseX >= bx && mouseX < bx + BTN && mouseY >= by && mouseY < by + BTN;
        // 1-pixel dark outline drawn before the icon.
        g.fill(bx - 1, by - 1, bx + BTN + 1, by + BTN + 1, 0xFF1B181E);
        DorratraUi.camIcon(g, bx, by, true, hover, true);
        if (hover) g.setTooltipForNextFrame(font, Component.translatable("dorratra.ui.cam.stop"), mouseX, mouseY);

        // hint
        Component hint = Component.translatable("dorratra.ui.cam.hint");
        int hw = font.width(hint);
        int hx = (w - hw) / 2;
        int hy = h - M - 14;
        g.fill(hx - 5, hy - 2, hx + hw + 5, hy + 10, 0x881B181E);
        g.text(font, hint, hx, hy, 0xFFFFE6B0, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left button inside the stop box is handled; any other click goes to the default
        // handling.
        if (button == 0 && mouseX >= btnX() && mouseX < btnX() + BTN && mouseY >= btnY() && mouseY < btnY() + BTN) {
            if (minecraft != null)
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            leave();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Stops the camera first, then chooses the next screen: the parent, else the tracker, else
     * nothing.
     */
    private void leave() {
        DorratraCam.stop();
        // Return to the parent screen while it's still valid (a container screen only while its
        // menu is still open), else to the tracker while the held station is linked, else close.
        Minecraft mc = Minecraft.getInstance();
        // A non-container parent is always reused; a container parent only while the player's open
        // menu is still that screen's menu.
        if (parent != null && mc.player != null
                && (!(parent instanceof AbstractContainerScreen<?> c)
                        || mc.player.containerMenu == c.getMenu())) {
            mc.gui.setScreen(parent);
        } else if (hand != null && mc.player != null
                && WirelessStationItem.link(mc.player.getItemInHand(hand)) != null) {
            mc.gui.setScreen(new TrackerScreen(hand));
        } else {
            mc.gui.setScreen(null);
        }
    }

    @Override
    public void removed() {
        DorratraCam.stop(); // however the screen ends, never leave the camera attached
        super.removed();
    }

    /**
     * Escape goes through leave() so it returns to the parent or tracker instead of simply
     * closing.
     */
    @Override
    public void onClose() {
        leave();
    }

    /**
     * False so the game keeps running behind the camera view.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
