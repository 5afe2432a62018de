// Stand-in for Minecraft's ChatFormatting: only what the Dorratra mod calls.
package net.minecraft;

import java.util.regex.Pattern;

/** The text colours, each with its section-sign code. */
public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");
    private final char code;

    ChatFormatting(char code) { this.code = code; }

    /** The text without its section-sign formatting codes. */
    public static String stripFormatting(String text) { return text == null ? null : CODES.matcher(text).replaceAll(""); }

    @Override
    public String toString() { return "\u00a7" + code; }
}
