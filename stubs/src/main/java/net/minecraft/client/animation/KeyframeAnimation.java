// Stand-in for Minecraft's KeyframeAnimation: only what the Dorratra mod calls.
package net.minecraft.client.animation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.AnimationState;

public class KeyframeAnimation {
    private final AnimationDefinition definition;
    private final Map<ModelPart, List<AnimationChannel>> channels = new LinkedHashMap<>();

    KeyframeAnimation(AnimationDefinition definition, ModelPart root) {
        this.definition = definition;
        Map<String, ModelPart> byName = new HashMap<>();
        collect(root, byName);
        definition.boneAnimations().forEach((bone, list) -> {
            ModelPart part = byName.get(bone);
            if (part != null) channels.put(part, list);
        });
    }

    private static void collect(ModelPart part, Map<String, ModelPart> byName) {
        for (String name : part.childNames()) {
            ModelPart child = part.getChild(name);
            byName.putIfAbsent(name, child);
            collect(child, byName);
        }
    }

    /** Adds the animation's pose at the state's running time, when the state has started. */
    public void apply(AnimationState state, float ageInTicks) {
        if (!state.isStarted()) return;
        // Time is clamped to the length, so nothing loops here, whereas Minecraft wraps the time
        // of a looping animation around its length.
        float seconds = Math.min(definition.lengthInSeconds(), state.getTimeInMillis(ageInTicks) / 1000f);
        channels.forEach((part, list) -> list.forEach(c -> c.target().apply(part, c.sample(seconds))));
    }
}
