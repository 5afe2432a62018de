// Stand-in for Minecraft's GameRenderer: only what the Dorratra mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

public class GameRenderer {
    private final RenderTarget mainRenderTarget;

    public GameRenderer(Window window) {
        mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
