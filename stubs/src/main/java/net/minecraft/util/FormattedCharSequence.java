// Stand-in for Minecraft's FormattedCharSequence: only what the Dorratra mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of text ready to draw, with its style. */
public interface FormattedCharSequence {
    String text();

    Style style();

    static FormattedCharSequence forward(String text, Style style) {
        record Run(String text, Style style) implements FormattedCharSequence {
        }
        return new Run(text, style);
    }
}
