// Stand-in for Minecraft's NbtIo: writes a compound to a file and reads it back, in the stand-in's own plain
// text form: {"name":value,...}, lists in [..], strings quoted with \ escaping, longs ending in L.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Minecraft's NbtIo stores binary NBT, while this one stores text.
 */
public final class NbtIo {
    private final String text;
    private int pos;

    private NbtIo(String text) {
        this.text = text;
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        StringBuilder out = new StringBuilder();
        format(tag, out);
        Files.writeString(file, out.append('\n'), StandardCharsets.UTF_8);
    }

    public static CompoundTag read(Path file) throws IOException {
        NbtIo reader = new NbtIo(Files.readString(file, StandardCharsets.UTF_8).trim());
        Object value = reader.value();
        if (!(value instanceof CompoundTag tag) || reader.pos != reader.text.length()) {
            throw new IOException("Not a saved compound: " + file);
        }
        return tag;
    }

    /**
     * Only compounds, lists, strings, ints and longs are written in a form the reader here can
     * parse back. Any other value goes through its toString and fails to read, while Minecraft's
     * NbtIo reads back every tag type.
     */
    private static void format(Object value, StringBuilder out) {
        if (value instanceof CompoundTag compound) {
            out.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : compound.values.entrySet()) {
                out.append(sep);
                format(e.getKey(), out);
                out.append(':');
                format(e.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof ListTag list) {
            out.append('[');
            for (int i = 0; i < list.values.size(); i++) {
                if (i > 0) out.append(',');
                format(list.values.get(i), out);
            }
            out.append(']');
        } else if (value instanceof String s) {
            out.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else {
            out.append(value).append(value instanceof Long ? "L" : "");
        }
    }

    private Object value() throws IOException {
        char c = next();
        if (c == '{') {
            CompoundTag compound = new CompoundTag();
            while (text.charAt(pos) != '}') {
                if (!(value() instanceof String key) || next() != ':') throw error();
                compound.values.put(key, value());
                if (text.charAt(pos) == ',') pos++;
            }
            pos++;
            return compound;
        }
        if (c == '[') {
            ListTag list = new ListTag();
            while (text.charAt(pos) != ']') {
                if (!(value() instanceof Tag tag)) throw error();
                list.add(tag);
                if (text.charAt(pos) == ',') pos++;
            }
            pos++;
            return list;
        }
        if (c == '"') {
            StringBuilder s = new StringBuilder();
            for (char d = next(); d != '"'; d = next()) s.append(d == '\\' ? next() : d);
            return s.toString();
        }
        int start = pos - 1;
        while (pos < text.length() && "-0123456789".indexOf(text.charAt(pos)) >= 0) pos++;
        try {
            if (pos < text.length() && text.charAt(pos) == 'L') return Long.parseLong(text.substring(start, pos++));
            return Integer.parseInt(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private char next() throws IOException {
        if (pos >= text.length()) throw error();
        return text.charAt(pos++);
    }

    private IOException error() {
        return new IOException("Bad saved data at character " + pos);
    }
}
