// Stand-in for Mojang's RenderTarget: only what the Dorratra mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

public class RenderTarget {
    public final int width, height;
    /** What the frame shows. */
    public final NativeImage pixels;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new NativeImage(width, height, true);
    }
}
