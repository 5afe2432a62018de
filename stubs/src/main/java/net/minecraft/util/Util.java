// Stand-in for Minecraft's Util: only what the Dorratra mod calls.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
