// Stand-in for Minecraft's DeltaTracker: only what the Dorratra mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
