// Stand-in for Minecraft's ARGB colour helpers: only what the Dorratra mod calls.
package net.minecraft.util;

/** Colours packed as 0xAARRGGBB. */
public final class ARGB {
    private ARGB() {
    }

    /** The RGB of rgb with the given alpha (0-255). */
    public static int color(int alpha, int rgb) { return alpha << 24 | rgb & 0xFFFFFF; }

    public static int colorFromFloat(float a, float r, float g, float b) {
        return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** Swaps red and blue: ARGB to ABGR and back. */
    public static int toABGR(int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
    }
}
