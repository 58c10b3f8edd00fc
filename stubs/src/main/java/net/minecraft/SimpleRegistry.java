/** Stand-in for Minecraft 1.21.1 SimpleRegistry: a registry held in memory. */
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Keeps ids and values in two maps and never freezes; the game's registry also keeps raw ids and
 * throws on adds once frozen.
 */
public class SimpleRegistry<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public SimpleRegistry(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    @Override
    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    @Override
    public synchronized <V extends T> V add(class_2960 id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + key.method_29177());
        if (idOf.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.method_29177() + ": " + id);
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    @Override
    public synchronized class_2960 method_10221(T value) {
        return idOf.get(value);
    }

    @Override
    public synchronized Set<class_2960> method_10235() {
        // A snapshot copy; the game returns a live read-only view of its ids.
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }

    @Override
    public class_7225.Impl<T> method_46771() {
        SimpleRegistry<T> self = this;
        return new class_7225.Impl<>() {
            @Override
            public Optional<T> getOptional(class_5321<T> entryKey) {
                return self.method_17966(entryKey.method_29177());
            }

            @Override
            public Stream<class_5321<T>> streamKeys() {
                return self.method_10235().stream().map(id -> class_5321.method_29179(self.getKey(), id));
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
