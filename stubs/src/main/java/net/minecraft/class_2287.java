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
                // This checks only the id's syntax. The game at this point also rejects an id
                // under which no component type is registered.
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

    /** Reads one SNBT value with {@link StringNbtReader}, for the component's ops. */
    private static <T> T readValue(StringReader reader, DynamicOps<T> ops) throws CommandSyntaxException {
        StringNbtReader.Result value;
        try {
            value = StringNbtReader.read(reader.getString(), reader.getCursor());
        } catch (IllegalArgumentException e) {
            throw CommandSyntaxException.at(reader, e.getMessage());
        }
        reader.setCursor(value.end());
        return class_2509.field_11560.convertTo(ops, value.value());
    }

    /**
     * Unlike the game's argument, which goes on to suggest brackets and component names after an
     * item id, this ignores the input and always offers every registered item id.
     */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) ids.add(id.toString());
        return class_2172.method_9265(ids, builder);
    }
}
