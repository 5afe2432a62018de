// Stand-in for Brigadier's IntegerArgumentType: only what the Dorratra mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;

    private IntegerArgumentType(int min) { this.min = min; }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            // Parses the whole word; Brigadier reads the number from a StringReader and leaves
            // trailing text unread.
            int value = Integer.parseInt(word);
            if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
            return value;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, found " + word);
        }
    }
}
