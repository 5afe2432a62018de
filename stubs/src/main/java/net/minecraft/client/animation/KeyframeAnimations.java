// Stand-in for Minecraft's KeyframeAnimations: only what the Dorratra mod calls.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    public static Vector3f degreeVec(float x, float y, float z) {
        return new Vector3f((float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
    }

    /** Model y grows downwards, so an upward offset is negated. */
    public static Vector3f posVec(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }
}
