/** Stand-in for Minecraft 1.21.1 NbtString (NBT tag type 8). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtString implements NbtElement {
    private final String value;

    private NbtString(String value) {
        this.value = value;
    }

    public static NbtString of(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new NbtString(value);
    }

    public String value() {
        return value;
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public byte getType() {
        return STRING_TYPE;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NbtString s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** Quotes a string for SNBT: double quotes unless the text holds a double quote and no single quote. */
    public static String quote(String s) {
        // Looks at the whole text, while the game quotes with the mark opposite the first quote it
        // meets, so text with " before ' gets ' there but " here.
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder().append(q);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == q) sb.append('\\');
            sb.append(c);
        }
        return sb.append(q).toString();
    }
}
