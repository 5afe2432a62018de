// Stand-in for NeoForge's KeyModifier: only what the Dorratra mod calls.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.Window;

public enum KeyModifier {
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    public boolean isActive(Window window) {
        if (keys.length == 0) return true;
        for (int key : keys) if (window.isKeyDown(key)) return true;
        return false;
    }
}
