// Stand-in for Minecraft's AnimationState: only what the Dorratra mod calls.
package net.minecraft.world.entity;

/** Remembers the tick an animation started at, or that it is stopped. */
public class AnimationState {
    private int startTick = Integer.MIN_VALUE;

    public void start(int tick) { startTick = tick; }
    public void stop() { startTick = Integer.MIN_VALUE; }
    public boolean isStarted() { return startTick != Integer.MIN_VALUE; }
    public void copyFrom(AnimationState other) { startTick = other.startTick; }
    public long getTimeInMillis(float ageInTicks) { return (long) ((ageInTicks - startTick) * 50.0F); }
}
