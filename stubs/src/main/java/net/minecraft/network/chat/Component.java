// Stand-in for Minecraft's chat Component: only what the Dorratra mod calls.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** Text shown to players: literal or translated, with a style and appended siblings. */
public interface Component {
    /** The plain text, translations resolved. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
