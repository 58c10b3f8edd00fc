package net.seltefen.tales.core.util;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Utilitaires autour des {@link class_1799}. Tolère les ids d'items invalides ou inconnus en
 * renvoyant {@code Optional.empty()}.
 */
public final class ItemStacks {

    private ItemStacks() {
    }

    public static Optional<class_1792> itemById(String id) {
        // Malformed ids parse to null and unknown ids give an empty lookup, so neither throws.
        class_2960 ident = class_2960.method_12829(id);
        if (ident == null) return Optional.empty();
        return class_7923.field_41178.method_17966(ident);
    }

    public static String idOf(class_1792 item) {
        return class_7923.field_41178.method_10221(item).toString();
    }

    public static class_1799 stackOf(String id, int count) {
        // An invalid id yields the empty stack. count is passed as is.
        return itemById(id).map(item -> new class_1799(item, count)).orElse(class_1799.field_8037);
    }

    // ----- comptage / retrait dans l'inventaire principal (+ hotbar) -----

    public static int count(class_1661 inv, Predicate<class_1799> matcher) {
        int total = 0;
        // Only the main inventory including the hotbar is counted. Armor and offhand are not.
        for (int i = 0; i < inv.field_7547.size(); i++) {
            class_1799 s = inv.field_7547.get(i);
            if (!s.method_7960() && matcher.test(s)) total += s.method_7947();
        }
        return total;
    }

    /** Retire jusqu'à {@code amount} unités; retourne le nombre réellement retiré. */
    public static int remove(class_1661 inv, Predicate<class_1799> matcher, int amount) {
        int remaining = amount;
        // Stops once amount is reached. An amount of 0 or less removes nothing and returns 0.
        for (int i = 0; i < inv.field_7547.size() && remaining > 0; i++) {
            class_1799 s = inv.field_7547.get(i);
            if (!s.method_7960() && matcher.test(s)) {
                int take = Math.min(remaining, s.method_7947());
                s.method_7934(take);
                remaining -= take;
            }
        }
        // Marked changed even when nothing was removed.
        inv.method_5431();
        return amount - remaining;
    }

    /** Donne {@code stack} au joueur (insertion inventaire, drop au sol si plein). */
    public static void give(class_3222 player, class_1799 stack) {
        if (stack.method_7960()) return;
        // Works on a copy, so the caller's stack is left untouched.
        class_1799 copy = stack.method_7972();
        // Insertion par piles d'au plus la taille maximale de l'item.
        while (!copy.method_7960()) {
            // Splits at most one full stack per pass. For example, 100 of an item with max 64 goes
            // in as 64, then 36. Each split shrinks the copy, so the loop ends.
            class_1799 part = copy.method_7971(Math.min(copy.method_7947(), copy.method_7914()));
            // Insertion may take only part of the piece. Whatever remains is dropped at the
            // player.
            if (!player.method_31548().method_7394(part) || !part.method_7960()) {
                if (!part.method_7960()) {
                    player.method_7328(part, false);
                }
            }
        }
        player.method_31548().method_5431();
    }

    /** Même item et mêmes composants, quantité ignorée. */
    public static boolean sameType(class_1799 a, class_1799 b) {
        return class_1799.method_31577(a, b);
    }
}
