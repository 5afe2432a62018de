// Stand-in for Minecraft's TestData: only what the Dorratra mod calls.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/** How a test runs: its environment, level, template, tick limits and whether it must pass. */
public record TestData<E>(E environment, ResourceKey<Level> dimension, Identifier structure, int maxTicks,
        int setupTicks, boolean required, Rotation rotation, boolean manualOnly, int maxAttempts,
        int requiredSuccesses, boolean skyAccess, int padding) {
}
