// Stand-in for Minecraft's chat Style: only what the Dorratra mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The colour of a piece of text; null is the default colour. */
public record Style(ChatFormatting color) {
    public static final Style EMPTY = new Style(null);
}
