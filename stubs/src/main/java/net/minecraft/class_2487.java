/** Stand-in for Minecraft 1.21.1 NbtCompound (class_2487): named NBT values; getters give defaults for missing or mistyped keys. */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Keys keep insertion order through a LinkedHashMap, so method_10541, write and toString walk
 * entries in the order they were put, whereas the game's compound keeps them in a plain hash map
 * with no set order.
 */
public class class_2487 implements NbtElement {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, NbtElement> entries = new LinkedHashMap<>();

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public int getSize() {
        return entries.size();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    public NbtElement method_10566(String key, NbtElement element) {
        if (element == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) {
        entries.put(key, NbtInt.of(value));
    }

    public void putLong(String key, long value) {
        entries.put(key, NbtLong.of(value));
    }

    public void putByte(String key, byte value) {
        entries.put(key, NbtByte.of(value));
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, NbtByte.of(value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, NbtString.of(value));
    }

    public void method_10539(String key, int[] value) {
        entries.put(key, new NbtIntArray(value));
    }

    public NbtElement method_10580(String key) {
        return entries.get(key);
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof AbstractNbtNumber n ? n.intValue() : 0;
    }

    public long getLong(String key) {
        return entries.get(key) instanceof AbstractNbtNumber n ? n.longValue() : 0L;
    }

    public double getDouble(String key) {
        return entries.get(key) instanceof AbstractNbtNumber n ? n.doubleValue() : 0.0;
    }

    public boolean getBoolean(String key) {
        return entries.get(key) instanceof AbstractNbtNumber n && n.byteValue() != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof NbtString s ? s.value() : "";
    }

    public int[] method_10561(String key) {
        return entries.get(key) instanceof NbtIntArray a ? a.getValue() : new int[0];
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under a key when it holds elements of {@code type} (or is empty); an empty list otherwise. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.getHeldType() == type)) return l;
        return new class_2499();
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    @Override
    public class_2487 copy() {
        return method_10553();
    }

    @Override
    public byte getType() {
        return COMPOUND_TYPE;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NbtElement> e : entries.entrySet()) {
            out.writeByte(e.getValue().getType());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(END_TYPE);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, NbtElement> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : NbtString.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
