/** Stand-in for Fabric API's Event: listeners grouped in phases, ordered by the phase orderings, and called through an invoker rebuilt from the ordered listeners on every change. */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.class_2960;

public final class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    /** Phases in creation order, each with its listeners in registration order. */
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    /** Edges first -> second: "first" runs before "second". */
    private final Map<class_2960, Set<class_2960>> before = new LinkedHashMap<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public void register(class_2960 phase, T listener) {
        if (phase == null || listener == null) {
            throw new NullPointerException("phase and listener must not be null");
        }
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    public void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
        if (firstPhase.equals(secondPhase)) {
            throw new IllegalArgumentException("A phase cannot be ordered before itself: " + firstPhase);
        }
        phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
        phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
        before.computeIfAbsent(firstPhase, p -> new HashSet<>()).add(secondPhase);
        rebuild();
    }

    /**
     * Orders the phases: a phase is taken once every phase ordered before it has been taken;
     * among the phases ready together, the one created first goes first. Phases caught in a cycle
     * keep their creation order after the others.
     */
    private List<class_2960> orderedPhases() {
        List<class_2960> remaining = new ArrayList<>(phases.keySet());
        List<class_2960> ordered = new ArrayList<>();
        while (!remaining.isEmpty()) {
            class_2960 next = null;
            for (class_2960 candidate : remaining) {
                boolean blocked = false;
                for (class_2960 other : remaining) {
                    if (other != candidate && before.getOrDefault(other, Set.of()).contains(candidate)) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    next = candidate;
                    break;
                }
            }
            if (next == null) {
                next = remaining.get(0);
            }
            remaining.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<T> all = new ArrayList<>();
        for (class_2960 phase : orderedPhases()) {
            all.addAll(phases.get(phase));
        }
        T[] array = (T[]) Array.newInstance(type, all.size());
        invoker = invokerFactory.apply(all.toArray(array));
    }
}
