/** Stand-in for Minecraft 1.21.1 EntityArgumentType (class_2186): one player, by name or @s / @p. */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));

    /** What was typed: a player name, "@s" or "@p"; resolved when the command runs. */
    public record Selector(String text) {
        class_3222 resolve(class_2168 source) throws CommandSyntaxException {
            if (text.equals("@s")) {
                class_3222 self = source.method_44023();
                if (self == null) throw PLAYER_NOT_FOUND.create();
                return self;
            }
            if (text.equals("@p")) {
                class_243 at = source.getPosition();
                class_3222 best = null;
                double bestDistance = Double.MAX_VALUE;
                for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                    if (source.method_9225() != null && player.method_37908() != source.method_9225()) continue;
                    class_243 pos = player.method_19538();
                    double d = at.squaredDistanceTo(pos.field_1352, pos.field_1351, pos.field_1350);
                    if (d < bestDistance) {
                        best = player;
                        bestDistance = d;
                    }
                }
                if (best == null) throw PLAYER_NOT_FOUND.create();
                return best;
            }
            class_3222 player = source.method_9211().method_3760().method_14566(text);
            if (player == null) throw PLAYER_NOT_FOUND.create();
            return player;
        }
    }

    private class_2186() {
    }

    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).resolve(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        return new Selector(readTarget(reader));
    }

    /** Reads "@x" (only @s and @p name a single player) or a name up to the next space. */
    static String readTarget(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Missing selector type");
            char type = reader.read();
            if (type == 'a' || type == 'e') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Only one player is allowed, but the provided selector allows more than one");
            }
            // @r and bracketed selector options are refused here; Minecraft accepts @r as one
            // random player and reads options after a selector.
            if (type != 's' && type != 'p') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + type + "'");
            }
            return "@" + type;
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        // A UUID is longer than 16 characters, so it is refused here, though Minecraft accepts a
        // UUID for this argument.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2172 source) {
            List<String> names = new ArrayList<>(source.method_9262());
            names.add("@s");
            names.add("@p");
            return class_2172.method_9265(names, builder);
        }
        return Suggestions.emptyFuture();
    }
}
