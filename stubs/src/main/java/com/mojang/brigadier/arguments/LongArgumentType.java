// Stand-in for Brigadier's LongArgumentType: a whole number no less than its minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        return readNumber(reader, "Long", minimum, Long.MAX_VALUE);
    }

    // Shared by the integer type: reads one word as a number of the named kind and checks its bounds.
    static long readNumber(StringReader reader, String kind, long min, long max) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The whole word is read, so +5 parses and 5x fails as invalid; Brigadier reads only
        // digits, dots and minus signs.
        String word = reader.readWord();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected " + kind.toLowerCase(Locale.ROOT));
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid " + kind.toLowerCase(Locale.ROOT) + " '" + word + "'");
        }
        if (value < min) throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value);
        return value;
    }
}
