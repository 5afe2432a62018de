// Stand-in for Minecraft's AnimationDefinition: only what the Dorratra mod calls.
package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

/**
 * This has no looping flag, unlike Minecraft's definition, so every animation here plays once and
 * holds its end pose.
 */
public record AnimationDefinition(float lengthInSeconds, Map<String, List<AnimationChannel>> boneAnimations) {
    public KeyframeAnimation bake(ModelPart root) {
        return new KeyframeAnimation(this, root);
    }

    public static class Builder {
        private final float length;
        private final Map<String, List<AnimationChannel>> bones = new LinkedHashMap<>();

        private Builder(float length) {
            this.length = length;
        }

        public static Builder withLength(float seconds) {
            return new Builder(seconds);
        }

        public Builder addAnimation(String bone, AnimationChannel channel) {
            bones.computeIfAbsent(bone, b -> new ArrayList<>()).add(channel);
            return this;
        }

        public AnimationDefinition build() {
            return new AnimationDefinition(length, Map.copyOf(bones));
        }
    }
}
