/** Stand-in for Minecraft 1.21.1 TextRenderer (class_327): a fixed-width font (6 px per glyph, 9 px high) that measures, trims and wraps text. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_327 {
    public static final int GLYPH_WIDTH = 6;
    public final int field_2000 = 9;

    /** The text without its section-sign formatting codes. */
    public static String stripFormatting(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Widths here are the code-point count times 6, with section-sign codes dropped, while the
     * game's font gives each glyph its own advance width; so measured, trimmed and wrapped text
     * differs from the game's for most strings.
     */
    public int method_1727(String text) {
        String plain = stripFormatting(text);
        return plain.codePointCount(0, plain.length()) * GLYPH_WIDTH;
    }

    public int method_27525(StringVisitable text) {
        return method_1727(text.getString());
    }

    public int getWidth(class_5481 text) {
        return method_1727(plain(text));
    }

    /** The longest prefix whose width is at most maxWidth. */
    public String method_27523(String text, int maxWidth) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '§' && i + 1 < text.length()) {
                sb.append(text, i, i + 2);
                i += 2;
                continue;
            }
            if (width + GLYPH_WIDTH > maxWidth) break;
            width += GLYPH_WIDTH;
            sb.appendCodePoint(cp);
            i += n;
        }
        return sb.toString();
    }

    public StringVisitable method_1714(StringVisitable text, int maxWidth) {
        List<class_2583> styles = new ArrayList<>();
        List<String> parts = new ArrayList<>();
        int[] room = {Math.max(0, maxWidth) / GLYPH_WIDTH};
        text.visit((style, part) -> {
            String plainPart = stripFormatting(part);
            int n = plainPart.codePointCount(0, plainPart.length());
            if (n > room[0]) {
                plainPart = plainPart.substring(0, plainPart.offsetByCodePoints(0, room[0]));
                n = room[0];
            }
            room[0] -= n;
            styles.add(style);
            parts.add(plainPart);
            return room[0] <= 0 ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, class_2583.field_24360);
        return new StringVisitable() {
            @Override
            public <T> Optional<T> visit(StyledVisitor<T> visitor, class_2583 parent) {
                for (int i = 0; i < parts.size(); i++) {
                    Optional<T> r = visitor.accept(styles.get(i).withParent(parent), parts.get(i));
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    /** Word-wraps at spaces (and inside words longer than a line) and at line breaks, keeping styles. */
    public List<class_5481> method_1728(StringVisitable text, int maxWidth) {
        List<class_2583> styles = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        text.visit((style, part) -> {
            stripFormatting(part).codePoints().forEach(cp -> {
                styles.add(style);
                all.appendCodePoint(cp);
            });
            return Optional.empty();
        }, class_2583.field_24360);
        int[] cps = all.codePoints().toArray();
        List<class_5481> lines = new ArrayList<>();
        int pos = 0;
        for (String line : wrap(all.toString(), maxWidth)) {
            int[] lineCps = line.codePoints().toArray();
            while (pos < cps.length && lineCps.length > 0 && cps[pos] != lineCps[0]) pos++;
            int from = pos;
            int count = lineCps.length;
            lines.add(visitor -> {
                for (int i = 0; i < count; i++) {
                    if (!visitor.accept(i, styles.get(from + i), cps[from + i])) return false;
                }
                return true;
            });
            pos += count;
        }
        return lines;
    }

    /** The wrapped lines as plain strings. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String w = word;
                int lineLen = len(line);
                if (lineLen > 0 && lineLen + 1 + len(w) <= perLine) {
                    line.append(' ').append(w);
                    continue;
                }
                if (lineLen > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                while (len(w) > perLine) {
                    int cut = w.offsetByCodePoints(0, perLine);
                    out.add(w.substring(0, cut));
                    w = w.substring(cut);
                }
                line.append(w);
            }
            out.add(line.toString());
        }
        return out;
    }

    private static int len(CharSequence s) {
        String plain = stripFormatting(s.toString());
        return plain.codePointCount(0, plain.length());
    }

    /** The characters of an ordered text, in order. */
    public static String plain(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
