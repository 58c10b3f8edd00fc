/** Stand-in for brigadier Suggestions: the sorted completions offered for one position. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static Suggestions empty() {
        return EMPTY;
    }

    public static CompletableFuture<Suggestions> emptyFuture() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Union of several results, without duplicates, sorted by text (case-insensitive). */
    public static Suggestions merge(Collection<Suggestions> all) {
        // Each suggestion keeps its own start and end; brigadier's merge takes the command text
        // and widens all suggestions to one shared range.
        LinkedHashSet<Suggestion> set = new LinkedHashSet<>();
        for (Suggestions s : all) set.addAll(s.list);
        List<Suggestion> sorted = new ArrayList<>(set);
        sorted.sort(Comparator.comparing((Suggestion s) -> s.text().toLowerCase()).thenComparing(Suggestion::text));
        return new Suggestions(sorted);
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
