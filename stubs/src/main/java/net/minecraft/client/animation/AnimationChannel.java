// Stand-in for Minecraft's AnimationChannel: only what the Dorratra mod calls.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3f;

public record AnimationChannel(Target target, Keyframe... keyframes) {
    /** Adds a sampled value onto a part. */
    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    /** Blends keyframe {@code from} into {@code to} at alpha 0..1. */
    public interface Interpolation {
        /**
         * Takes no scale factor and returns a new vector, whereas Minecraft's Interpolation writes
         * into a given vector and multiplies the result by the animation's scale.
         */
        Vector3f apply(Keyframe[] keys, int from, int to, float alpha);
    }

    public static final class Targets {
        public static final Target POSITION = (part, v) -> {
            part.x += v.x;
            part.y += v.y;
            part.z += v.z;
        };
        public static final Target ROTATION = (part, v) -> {
            part.xRot += v.x;
            part.yRot += v.y;
            part.zRot += v.z;
        };
    }

    public static final class Interpolations {
        public static final Interpolation LINEAR = (keys, from, to, alpha) ->
                new Vector3f(keys[from].target()).lerp(keys[to].target(), alpha);
        public static final Interpolation CATMULLROM = (keys, from, to, alpha) -> {
            Vector3f p0 = keys[Math.max(0, from - 1)].target(), p1 = keys[from].target();
            Vector3f p2 = keys[to].target(), p3 = keys[Math.min(keys.length - 1, to + 1)].target();
            return new Vector3f(cr(alpha, p0.x, p1.x, p2.x, p3.x), cr(alpha, p0.y, p1.y, p2.y, p3.y),
                    cr(alpha, p0.z, p1.z, p2.z, p3.z));
        };

        private static float cr(float t, float a, float b, float c, float d) {
            return 0.5f * (2 * b + (c - a) * t + (2 * a - 5 * b + 4 * c - d) * t * t + (3 * b - a - 3 * c + d) * t * t * t);
        }
    }

    /** The channel's value at {@code seconds}, holding the first and last keys outside them. */
    public Vector3f sample(float seconds) {
        int to = 0;
        while (to < keyframes.length - 1 && keyframes[to].timestamp() < seconds) to++;
        int from = Math.max(0, to - 1);
        float span = keyframes[to].timestamp() - keyframes[from].timestamp();
        float alpha = span <= 0 ? 1 : Math.clamp((seconds - keyframes[from].timestamp()) / span, 0f, 1f);
        return keyframes[to].interpolation().apply(keyframes, from, to, alpha);
    }
}
