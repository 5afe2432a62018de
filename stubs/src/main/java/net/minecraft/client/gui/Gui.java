// Stand-in for Minecraft's Gui: only what the Dorratra mod calls.
package net.minecraft.client.gui;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    /** Whether the in-game overlay (hotbar, hearts...) is drawn. */
    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }

        public void toggle() {
            hidden = !hidden;
        }
    }

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;
    private @Nullable Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** The action-bar line above the hotbar, as the last overlay message set it. */
    public @Nullable Component overlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
    }

    /** Removes the open screen, then opens and lays out the new one. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
