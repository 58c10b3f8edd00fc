/** Stand-in for Minecraft 1.21.1 ItemStackArgumentType (class_2287): an item id, optionally followed by [component=value,!component,...]. */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public class class_2287 implements ArgumentType<ItemStackArgument> {
    private final class_7157 access;

    private class_2287(class_7157 access) {
        this.access = access;
    }

    public static class_2287 method_9776(class_7157 access) {
        return new class_2287(access);
    }

    public static ItemStackArgument method_9777(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, ItemStackArgument.class);
    }

    @Override
    public ItemStackArgument parse(StringReader reader) throws CommandSyntaxException {
        return method_9778(reader);
    }

    public ItemStackArgument method_9778(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String idText = readId(reader);
        class_2960 id = class_2960.method_12829(idText);
        class_1792 item = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Unknown item '" + idText + "'");
        }
        class_9326 changes = null;
        if (reader.canRead() && reader.peek() == '[') {
            changes = readComponents(reader, access == null || access.registries() == null
                    ? class_2509.field_11560 : access.registries().method_57093(class_2509.field_11560));
        }
        return new ItemStackArgument(item, changes);
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    /** Reads the [..] block into a map of component id to value (removals as "!id" with an empty map), then decodes it. */
    private static <T> class_9326 readComponents(StringReader reader, DynamicOps<T> ops) throws CommandSyntaxException {
        reader.expect('[');
        Map<String, T> entries = new LinkedHashMap<>();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ']') {
            reader.skip();
        } else {
            while (true) {
                reader.skipWhitespace();
                int keyStart = reader.getCursor();
                boolean removed = reader.canRead() && reader.peek() == '!';
                if (removed) reader.skip();
                String raw = readId(reader);
                class_2960 key = class_2960.method_12829(raw);
                if (raw.isEmpty() || key == null) {
                    reader.setCursor(keyStart);
                    throw CommandSyntaxException.at(reader, "Unknown component '" + raw + "'");
                }
                String name = (removed ? "!" : "") + key;
                if (entries.containsKey(name) || entries.containsKey(removed ? key.toString() : "!" + key)) {
                    reader.setCursor(keyStart);
                    throw CommandSyntaxException.at(reader, "Component '" + key + "' was repeated, but only one value can be specified");
                }
                reader.skipWhitespace();
                if (removed) {
                    entries.put(name, ops.createMap(Map.of()));
                } else {
                    reader.expect('=');
                    reader.skipWhitespace();
                    entries.put(name, readValue(reader, ops));
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    continue;
                }
                reader.expect(']');
                break;
            }
        }
        int end = reader.getCursor();
        DataResult<class_9326> result = class_9326.field_49589.parse(ops, ops.createMap(entries));
        if (result.error().isPresent()) {
            reader.setCursor(end);
            throw CommandSyntaxException.at(reader, "Malformed components: " + result.error().get().message());
        }
        return result.getOrThrow();
    }

    /** Reads one SNBT value (compound, list, typed array, quoted string, number, boolean or bare word). */
    static <T> T readValue(StringReader reader, DynamicOps<T> ops) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected value");
        char c = reader.peek();
        if (c == '{') return readCompound(reader, ops);
        if (c == '[') return readList(reader, ops);
        if (StringReader.isQuotedStringStart(c)) return ops.createString(reader.readQuotedString());
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw CommandSyntaxException.at(reader, "Expected value");
        T number = number(word, ops);
        if (number != null) return number;
        if (word.equals("true")) return ops.createBoolean(true);
        if (word.equals("false")) return ops.createBoolean(false);
        reader.setCursor(start + word.length());
        return ops.createString(word);
    }

    private static <T> T readCompound(StringReader reader, DynamicOps<T> ops) throws CommandSyntaxException {
        reader.expect('{');
        Map<String, T> map = new LinkedHashMap<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            reader.skipWhitespace();
            String key = reader.canRead() && StringReader.isQuotedStringStart(reader.peek())
                    ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty()) throw CommandSyntaxException.at(reader, "Expected key");
            reader.skipWhitespace();
            reader.expect(':');
            map.put(key, readValue(reader, ops));
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        reader.expect('}');
        return ops.createMap(map);
    }

    private static <T> T readList(StringReader reader, DynamicOps<T> ops) throws CommandSyntaxException {
        reader.expect('[');
        char arrayType = 0;
        if (reader.canRead(2) && reader.peek(1) == ';' && "BIL".indexOf(reader.peek()) >= 0) {
            arrayType = reader.read();
            reader.skip();
        }
        List<T> values = new ArrayList<>();
        List<Number> numbers = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            if (arrayType != 0) {
                int start = reader.getCursor();
                String word = reader.readUnquotedString();
                String digits = word.replaceAll("[bBlL]$", "");
                try {
                    numbers.add(Long.parseLong(digits));
                } catch (NumberFormatException e) {
                    reader.setCursor(start);
                    throw CommandSyntaxException.at(reader, "Invalid array element '" + word + "'");
                }
            } else {
                values.add(readValue(reader, ops));
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        reader.expect(']');
        return switch (arrayType) {
            case 'B' -> {
                byte[] bytes = new byte[numbers.size()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = numbers.get(i).byteValue();
                yield ops.createByteList(bytes);
            }
            case 'I' -> ops.createIntList(IntStream.range(0, numbers.size()).map(i -> numbers.get(i).intValue()));
            case 'L' -> ops.createLongList(LongStream.range(0, numbers.size()).map(i -> numbers.get((int) i).longValue()));
            default -> ops.createList(values.stream());
        };
    }

    /** SNBT number forms: 1b 2s 3 4L 5.0f 6.0d 7.5 (null when the word is not a number). */
    private static <T> T number(String word, DynamicOps<T> ops) {
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String body = word.substring(0, word.length() - 1);
            if (word.matches("[-+]?(0|[1-9][0-9]*)[bBsSlL]")) {
                return switch (last) {
                    case 'b' -> ops.createNumeric(Byte.parseByte(body));
                    case 's' -> ops.createNumeric(Short.parseShort(body));
                    default -> ops.createNumeric(Long.parseLong(body));
                };
            }
            if (word.matches("[-+]?(0|[1-9][0-9]*)")) return ops.createNumeric(Integer.parseInt(word));
            if (word.matches("[-+]?([0-9]+\\.?|[0-9]*\\.[0-9]+)([eE][-+]?[0-9]+)?[fF]")) {
                return ops.createNumeric(Float.parseFloat(body));
            }
            if (word.matches("[-+]?([0-9]+\\.?|[0-9]*\\.[0-9]+)([eE][-+]?[0-9]+)?[dD]")) {
                return ops.createNumeric(Double.parseDouble(body));
            }
            if (word.matches("[-+]?([0-9]+\\.|[0-9]*\\.[0-9]+)([eE][-+]?[0-9]+)?")) {
                return ops.createNumeric(Double.parseDouble(word));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) ids.add(id.toString());
        return class_2172.method_9265(ids, builder);
    }
}
