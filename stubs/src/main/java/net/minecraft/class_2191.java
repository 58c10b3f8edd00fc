/** Stand-in for Minecraft 1.21.1 GameProfileArgumentType (class_2191): player profiles by name (online, or who joined this server) or @s / @p. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2191 implements ArgumentType<class_2191.Profiles> {
    private static final SimpleCommandExceptionType UNKNOWN_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("That player does not exist"));

    /** What was typed; resolved to the online players it names when the command runs. */
    public record Profiles(String text) {
    }

    private class_2191() {
    }

    public static class_2191 method_9329() {
        return new class_2191();
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String text = context.getArgument(name, Profiles.class).text();
        class_2168 source = context.getSource();
        if (text.startsWith("@")) {
            return List.of(new class_2186.Selector(text).resolve(source).method_7334());
        }
        class_3222 player = source.method_9211().method_3760().method_14566(text);
        GameProfile profile = player != null ? player.method_7334() : source.method_9211().method_3760().joinedProfile(text);
        if (profile == null) throw UNKNOWN_PLAYER.create();
        return List.of(profile);
    }

    @Override
    public Profiles parse(StringReader reader) throws CommandSyntaxException {
        // Selectors that allow several players, such as @a, are refused here; Minecraft's profile
        // argument accepts them and returns each matching profile.
        return new Profiles(class_2186.readTarget(reader));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2172 source) {
            return class_2172.method_9265(source.method_9262(), builder);
        }
        return Suggestions.emptyFuture();
    }
}
