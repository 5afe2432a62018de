// Stand-in for Minecraft's MutableComponent: only what the Dorratra mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Sets the style to one holding only this formatting as its colour, replacing any earlier
     * style; Minecraft instead merges the formatting into the existing style, so a colour and bold
     * can be combined.
     */
    public MutableComponent withStyle(ChatFormatting color) {
        style = new Style(color);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    @Override
    public Style getStyle() { return style; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : format(Translations.get(key)));
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    /** Fills %s and %n$s with the arguments, components by their text; a missing argument stays as written. */
    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String put;
            if (m.group(2).equals("%")) put = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                put = i < args.length ? args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(put));
        }
        return m.appendTail(out).toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        for (Component c : siblings) copy.siblings.add(c.copy());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}
