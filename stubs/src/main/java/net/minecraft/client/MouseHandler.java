// Stand-in for Minecraft's MouseHandler: the pointer in GUI coordinates, its buttons passed to the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x, y;
    private int held = -1, heldModifiers;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    /** Moves the pointer; with a button held the screen gets a drag. */
    public void move(double x, double y) {
        double dx = x - this.x, dy = y - this.y;
        this.x = x;
        this.y = y;
        Screen screen = minecraft.gui.screen();
        if (held >= 0 && screen != null && (dx != 0 || dy != 0)) screen.mouseDragged(new MouseButtonEvent(x, y, held, heldModifiers), dx, dy);
    }

    public void press(double x, double y, int button, int modifiers) {
        move(x, y);
        held = button;
        heldModifiers = modifiers;
        Screen screen = minecraft.gui.screen();
        // Double clicks are never reported here, unlike Minecraft, which flags a second click that
        // follows the first quickly.
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button, modifiers), false);
    }

    public void release(int button) {
        held = -1;
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, button, heldModifiers));
    }

    public void scroll(double amount) {
        Screen screen = minecraft.gui.screen();
        // Horizontal scroll is always 0 in this stub.
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }
}
