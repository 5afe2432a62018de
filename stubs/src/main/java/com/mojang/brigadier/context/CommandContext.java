// Stand-in for Brigadier's CommandContext: only what the Dorratra mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and the arguments parsed from its words. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (!type.isInstance(value)) throw new IllegalArgumentException("No argument " + name + " of type " + type.getSimpleName());
        return type.cast(value);
    }
}
