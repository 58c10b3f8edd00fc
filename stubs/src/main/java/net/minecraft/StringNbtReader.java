/** Stand-in for Minecraft 1.21.1 StringNbtReader: parses SNBT text (the form NBT toString prints) back into NBT. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Errors come as IllegalArgumentException here; the game's reader throws Brigadier's
 * CommandSyntaxException.
 */
public final class StringNbtReader {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    /** A parsed value and the index just after it. */
    public record Result(NbtElement value, int end) {
    }

    private final String s;
    private int pos;

    private StringNbtReader(String s, int pos) {
        this.s = s;
        this.pos = pos;
    }

    /** Parses the whole string as one value; throws IllegalArgumentException on bad input. */
    public static NbtElement parse(String text) {
        // Any value is accepted at the top level; the game's parse reads only a compound, so text
        // such as 5 or [1] fails there.
        StringNbtReader r = new StringNbtReader(text, 0);
        NbtElement v = r.value();
        r.skipWs();
        if (r.pos != text.length()) throw r.error("Unexpected trailing data");
        return v;
    }

    /** Parses one value starting at {@code start}, leaving whatever follows it. */
    public static Result read(String text, int start) {
        StringNbtReader r = new StringNbtReader(text, start);
        NbtElement v = r.value();
        return new Result(v, r.pos);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private void skipWs() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean canRead() {
        return pos < s.length();
    }

    private char peek() {
        return s.charAt(pos);
    }

    private void expect(char c) {
        skipWs();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private NbtElement value() {
        skipWs();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return listOrArray();
        if (c == '"' || c == '\'') return NbtString.of(quoted());
        return typed(unquoted());
    }

    private String unquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) pos++;
        if (pos == start) throw error("Expected value");
        return s.substring(start, pos);
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = s.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) break;
                char n = s.charAt(pos++);
                if (n != q && n != '\\') throw error("Invalid escape sequence '\\" + n + "'");
                sb.append(n);
            } else if (c == q) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String key() {
        skipWs();
        if (!canRead()) throw error("Expected key");
        char c = peek();
        return c == '"' || c == '\'' ? quoted() : unquoted();
    }

    private static NbtElement typed(String t) {
        try {
            if (FLOAT.matcher(t).matches()) return class_2494.method_23244(Float.parseFloat(t.substring(0, t.length() - 1)));
            if (BYTE.matcher(t).matches()) return NbtByte.of(Byte.parseByte(t.substring(0, t.length() - 1)));
            if (LONG.matcher(t).matches()) return NbtLong.of(Long.parseLong(t.substring(0, t.length() - 1)));
            if (SHORT.matcher(t).matches()) return NbtShort.of(Short.parseShort(t.substring(0, t.length() - 1)));
            if (INT.matcher(t).matches()) return NbtInt.of(Integer.parseInt(t));
            if (DOUBLE.matcher(t).matches()) return class_2489.method_23241(Double.parseDouble(t.substring(0, t.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(t).matches()) return class_2489.method_23241(Double.parseDouble(t));
        } catch (NumberFormatException ignored) {
            // Out of range numbers are kept as text.
        }
        if (t.equalsIgnoreCase("true")) return NbtByte.of(true);
        if (t.equalsIgnoreCase("false")) return NbtByte.of(false);
        return NbtString.of(t);
    }

    private class_2487 compound() {
        expect('{');
        class_2487 c = new class_2487();
        skipWs();
        if (canRead() && peek() == '}') {
            pos++;
            return c;
        }
        while (true) {
            String k = key();
            expect(':');
            c.method_10566(k, value());
            skipWs();
            // After a comma a key is required, so {a:1,} fails here; the game ends the compound at
            // a } that follows a comma and accepts it.
            if (canRead() && peek() == ',') {
                pos++;
                continue;
            }
            expect('}');
            return c;
        }
    }

    private NbtElement listOrArray() {
        expect('[');
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<NbtElement> items = elements();
            byte want = kind == 'B' ? NbtElement.BYTE_TYPE : kind == 'I' ? NbtElement.INT_TYPE : NbtElement.LONG_TYPE;
            for (NbtElement e : items) {
                if (e.getType() != want) throw error("Can't insert " + e + " into array of " + kind);
            }
            if (kind == 'B') {
                byte[] a = new byte[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((AbstractNbtNumber) items.get(i)).byteValue();
                return new NbtByteArray(a);
            }
            if (kind == 'I') return new NbtIntArray(items.stream().mapToInt(e -> ((AbstractNbtNumber) e).intValue()).toArray());
            return new NbtLongArray(items.stream().mapToLong(e -> ((AbstractNbtNumber) e).longValue()).toArray());
        }
        class_2499 list = new class_2499();
        for (NbtElement e : elements()) {
            try {
                list.add(e);
            } catch (UnsupportedOperationException ex) {
                throw error("Can't insert " + e + " into list of type " + list.getHeldType());
            }
        }
        return list;
    }

    private List<NbtElement> elements() {
        List<NbtElement> out = new ArrayList<>();
        skipWs();
        if (canRead() && peek() == ']') {
            pos++;
            return out;
        }
        while (true) {
            out.add(value());
            skipWs();
            // As in compounds, a trailing comma such as [1,2,] fails here but is accepted by the
            // game.
            if (canRead() && peek() == ',') {
                pos++;
                continue;
            }
            expect(']');
            return out;
        }
    }
}
