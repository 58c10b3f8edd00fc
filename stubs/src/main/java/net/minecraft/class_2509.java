/** Stand-in for Minecraft 1.21.1 NbtOps (class_2509): DynamicOps over NBT values. */
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Maps values between NBT tags and DataFixerUpper codecs, but chooses number tag types and wraps
 * mixed lists differently from the game's NbtOps.
 */
public class class_2509 implements DynamicOps<NbtElement> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    @Override
    public NbtElement empty() {
        return NbtEnd.INSTANCE;
    }

    @Override
    public NbtElement createNumeric(Number value) {
        // Keeps the boxed type's own tag, so a Long gives a long tag, whereas the game's
        // createNumeric always stores a double tag.
        if (value instanceof Byte b) return NbtByte.of(b);
        if (value instanceof Short s) return NbtShort.of(s);
        if (value instanceof Integer i) return NbtInt.of(i);
        if (value instanceof Long l) return NbtLong.of(l);
        if (value instanceof Float f) return class_2494.method_23244(f);
        if (value instanceof Double d) return class_2489.method_23241(d);
        double d = value.doubleValue();
        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return NbtInt.of((int) d);
        if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return NbtLong.of(value.longValue());
        return class_2489.method_23241(d);
    }

    @Override
    public NbtElement createBoolean(boolean value) {
        return NbtByte.of(value);
    }

    @Override
    public NbtElement createString(String value) {
        return NbtString.of(value);
    }

    /** Builds a list; int, long and byte lists become the matching array tags, as NBT does. */
    @Override
    public NbtElement createList(Stream<NbtElement> values) {
        List<NbtElement> all = values.toList();
        if (!all.isEmpty()) {
            byte t = all.get(0).getType();
            boolean same = all.stream().allMatch(e -> e.getType() == t);
            if (same && t == NbtElement.INT_TYPE) {
                return new NbtIntArray(all.stream().mapToInt(e -> ((AbstractNbtNumber) e).intValue()).toArray());
            }
            if (same && t == NbtElement.LONG_TYPE) {
                return new NbtLongArray(all.stream().mapToLong(e -> ((AbstractNbtNumber) e).longValue()).toArray());
            }
            if (same && t == NbtElement.BYTE_TYPE) {
                byte[] bytes = new byte[all.size()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = ((AbstractNbtNumber) all.get(i)).byteValue();
                return new NbtByteArray(bytes);
            }
            if (!same) {
                // Mixed lists are stored as a list of compounds wrapping each value under "".
                class_2499 list = new class_2499();
                for (NbtElement e : all) {
                    // Any compound goes in as it is, even one whose only key is ""; getStream then
                    // unwraps that compound into its inner value. The game's NbtOps wraps such a
                    // compound as well, so the compound comes back intact.
                    if (e instanceof class_2487 c) {
                        list.add(c);
                    } else {
                        class_2487 wrap = new class_2487();
                        wrap.method_10566("", e);
                        list.add(wrap);
                    }
                }
                return list;
            }
        }
        class_2499 list = new class_2499();
        list.addAll(all);
        return list;
    }

    @Override
    public NbtElement createMap(Map<String, NbtElement> entries) {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> {
            if (v.getType() != NbtElement.END_TYPE) c.method_10566(k, v);
        });
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(NbtElement input) {
        if (input instanceof AbstractNbtNumber n) return DataResult.success(n.numberValue());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(NbtElement input) {
        if (input instanceof NbtString s) return DataResult.success(s.value());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<NbtElement>> getStream(NbtElement input) {
        List<NbtElement> out = new ArrayList<>();
        if (input instanceof class_2499 l) {
            for (NbtElement e : l) {
                if (e instanceof class_2487 c && c.getSize() == 1 && c.contains("")) out.add(c.method_10580(""));
                else out.add(e);
            }
        } else if (input instanceof NbtIntArray a) {
            for (int v : a.getValue()) out.add(NbtInt.of(v));
        } else if (input instanceof NbtLongArray a) {
            for (long v : a.getValue()) out.add(NbtLong.of(v));
        } else if (input instanceof NbtByteArray a) {
            for (byte v : a.getValue()) out.add(NbtByte.of(v));
        } else {
            return DataResult.error(() -> "Not a list: " + input);
        }
        return DataResult.success(out.stream());
    }

    @Override
    public DataResult<Map<String, NbtElement>> getMap(NbtElement input) {
        if (input instanceof class_2487 c) {
            Map<String, NbtElement> map = new LinkedHashMap<>();
            for (String k : c.method_10541()) map.put(k, c.method_10580(k));
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
