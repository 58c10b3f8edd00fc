package net.seltefen.tales.shop;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2287;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_7157;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9326;

/**
 * Resolves an item argument (an id, optionally followed by a component block) into a stack
 * carrying its components, and writes a stack's components back as such a block.
 * Grammar errors are reported as data rather than thrown.
 */
public final class ShopItems {

    /** Longest item description {@link #parse} accepts. */
    public static final int MAX_TEXT = 4096;

    /**
     * Null until setRegistryAccess is called. While it is null, parse only accepts a bare id or a
     * loose name match, not a component block.
     */
    private static volatile class_7157 registryAccess;

    private ShopItems() {
    }

    public static void setRegistryAccess(class_7157 lookup) {
        registryAccess = lookup;
    }

    /**
     * Never throws for bad input. A failure comes back as a Parsed with an empty stack and a
     * message. A count below 1 becomes 1, and a count above the item's stack size is capped.
     */
    public static Parsed parse(class_7225.class_7874 lookup, String text, int count) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return Parsed.fail("Indiquez l'identifiant de l'objet (ex : minecraft:diamond_sword).");
        }
        if (trimmed.length() > MAX_TEXT) {
            return Parsed.fail("Description trop longue (" + MAX_TEXT + " caractères maximum).");
        }
        int amount = Math.max(1, count);
        // Read the volatile field once so the null check and the parser see the same value.
        var access = registryAccess;
        if (access != null) {
            try {
                var reader = new StringReader(trimmed);
                var parsed = class_2287.method_9776(access).method_9778(reader);
                // Text left after the item argument means the whole text is not an item argument.
                if (reader.canRead()) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
                }
                var stack = parsed.method_9781(amount, false);
                // Clamp the requested count to the item's stack size.
                if (stack.method_7947() > stack.method_7914()) {
                    stack.method_7939(stack.method_7914());
                }
                return Parsed.ok(stack);
            } catch (CommandSyntaxException exception) {
                // Not a valid item argument: try a loose match on the id path or the in-game name.
                var byName = byDisplayName(trimmed);
                if (byName.isPresent()) {
                    // The loose match builds a plain stack with no components, so its count is
                    // capped here directly.
                    return Parsed.ok(new class_1799(byName.get(), Math.min(amount, byName.get().method_7882())));
                }
                String message = exception.getRawMessage() == null ? "syntaxe invalide" : exception.getRawMessage().getString();
                return Parsed.fail("Objet invalide : " + message + ".");
            } catch (RuntimeException exception) {
                // Unexpected failures are logged and reported as an invalid item.
                SeltefenTales.LOGGER.warn("Admin shop : lecture impossible de « {} »", trimmed, exception);
                return Parsed.fail("Objet invalide : " + trimmed + ".");
            }
        }
        // Without registry access, the lowercased text is tried as an id first, then as a loose
        // name.
        var item = ItemStacks.itemById(trimmed.toLowerCase(Locale.ROOT)).or(() -> byDisplayName(trimmed));
        return item.map(value -> Parsed.ok(new class_1799(value, Math.min(amount, value.method_7882()))))
                .orElseGet(() -> Parsed.fail("Objet inconnu : " + trimmed + "."));
    }

    /**
     * Looks an item up by its id path or its in-game name, ignoring case and anything
     * that is not a letter or a digit.
     */
    private static Optional<class_1792> byDisplayName(String text) {
        // Both "Diamond Sword" and "diamond_sword" normalize to "diamondsword".
        String wanted = normalize(text);
        // Text made only of punctuation normalizes to "". Without this guard it would match any
        // item whose normalized id or name is also empty.
        if (wanted.isEmpty()) {
            return Optional.empty();
        }
        // Linear scan of the whole item registry. The first match in registry order wins, so ties
        // between names are resolved by that order.
        for (var item : class_7923.field_41178) {
            var id = class_7923.field_41178.method_10221(item);
            if (normalize(id.method_12832()).equals(wanted)
                    || normalize(item.method_7848().getString()).equals(wanted)) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    private static String normalize(String text) {
        var builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Renders a stack's data components back as a command-suffix fragment - the inverse of
     * {@link #parse}. Empty when the stack carries no component changes.
     */
    public static String componentsOf(class_7225.class_7874 lookup, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "";
        }
        var changes = stack.method_57380();
        if (changes.method_57848()) {
            return "";
        }
        // The ops carry the registry lookup so that registry-backed component values can be
        // encoded.
        var ops = lookup.method_57093(class_2509.field_11560);
        var encoded = class_9326.field_49589.encodeStart(ops, changes).result();
        // A failed encode, a non-compound result or an empty compound all yield "", the same as a
        // stack without changes.
        if (encoded.isEmpty() || !(encoded.get() instanceof class_2487 tag) || tag.method_33133()) {
            return "";
        }
        // Removed components are written as their "!"-prefixed key alone.
        var parts = new ArrayList<String>();
        for (String key : tag.method_10541()) {
            var value = tag.method_10580(key);
            if (key.startsWith("!")) {
                parts.add(key);
                continue;
            }
            if (value != null) {
                // Values are written in the tag's string form, giving for example
                // "[minecraft:damage=5,!minecraft:food]".
                parts.add(key + "=" + value);
            }
        }
        return parts.isEmpty() ? "" : "[" + String.join(",", parts) + "]";
    }

    /** Rebuilds a stack from its id and its {@link #componentsOf} fragment. */
    public static class_1799 stackOf(class_7225.class_7874 lookup, String itemId, String components, int count) {
        var item = ItemStacks.itemById(itemId);
        if (item.isEmpty()) {
            return class_1799.field_8037;
        }
        // The count is forced into 1..stack size: 0 becomes 1, and 100 on a 64-stack item becomes
        // 64.
        int amount = Math.max(1, Math.min(count, item.get().method_7882()));
        String fragment = components == null ? "" : components.trim();
        if (fragment.isEmpty()) {
            return new class_1799(item.get(), amount);
        }
        // Appending the fragment to the id rebuilds the full argument, so this relies on parse
        // having registry access.
        var parsed = parse(lookup, itemId + fragment, amount);
        if (!parsed.success()) {
            // Unparseable components fall back on the plain item.
            SeltefenTales.LOGGER.warn("Admin shop : composants ignorés pour {} ({}).", itemId, parsed.error());
            return new class_1799(item.get(), amount);
        }
        return parsed.stack();
    }

    /** Outcome of a parse: either the stack or the error. */
    public record Parsed(class_1799 stack, String error) {

        static Parsed ok(class_1799 stack) {
            return new Parsed(stack, "");
        }

        static Parsed fail(String error) {
            return new Parsed(class_1799.field_8037, error);
        }

        /**
         * Success is judged from the stack alone, so ok() with an empty stack would read as a
         * failure.
         */
        public boolean success() {
            return !stack.method_7960();
        }
    }
}
