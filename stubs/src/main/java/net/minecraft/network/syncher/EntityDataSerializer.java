// Stand-in for Minecraft's EntityDataSerializer: only what the Dorratra mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy safe to hand to another side (stacks are copied, immutable values returned as they are). */
    T copy(T value);
}
