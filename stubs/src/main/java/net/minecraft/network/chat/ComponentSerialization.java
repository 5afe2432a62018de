// Stand-in for Minecraft's ComponentSerialization: only what the Dorratra mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    /** Saves a component as its plain text; it loads back as literal text. */
    public static final Codec<Component> CODEC = Codec.STRING.xmap(Component::literal, Component::getString);

    private ComponentSerialization() {
    }
}
