// Stand-in for Minecraft's ProblemReporter: only what the Dorratra mod calls.
package net.minecraft.util;

/** Collects problems met while loading saved data. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> { };

    void report(String message);
}
