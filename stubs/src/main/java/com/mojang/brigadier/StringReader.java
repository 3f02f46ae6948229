// Stand-in for Brigadier's StringReader: the cursor over one command line that the parser and the argument types share.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end of the line. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** Reads a double-quoted phrase, where a backslash escapes the next character, or else one word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readWord();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') return out.toString();
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
}
