// Stand-in for Minecraft's KeyboardHandler: key presses and typed text, passed to the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void press(int key, int modifiers) {
        minecraft.getWindow().setKeyDown(key, true);
        Screen screen = minecraft.gui.screen();
        // The key only reaches the open screen; global keys such as F1 and F2 do nothing here.
        if (screen != null) screen.keyPressed(new KeyEvent(key, 0, modifiers));
    }

    public void release(int key) {
        minecraft.getWindow().setKeyDown(key, false);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            Screen screen = minecraft.gui.screen();
            if (screen != null) screen.charTyped(c);
        }
    }
}
