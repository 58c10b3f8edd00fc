/** Stand-in for Minecraft 1.21.1 CommandSource (class_2172): permission check, player names and suggestion matching. */
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    Collection<String> method_9262();

    boolean method_9259(int level);

    /** Suggests each candidate that starts with the typed text, or has a word (after _ . : / or space) that does. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (shouldSuggest(remaining, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    private static boolean shouldSuggest(String remaining, String candidate) {
        if (candidate.startsWith(remaining)) return true;
        for (int i = 0; i < candidate.length() - 1; i++) {
            char c = candidate.charAt(i);
            if ((c == '_' || c == '.' || c == ':' || c == '/' || c == ' ') && candidate.startsWith(remaining, i + 1)) {
                return true;
            }
        }
        return false;
    }
}
