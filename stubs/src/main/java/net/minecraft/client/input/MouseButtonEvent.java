// Stand-in for Minecraft's MouseButtonEvent: only what the Dorratra mod calls.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }
}
