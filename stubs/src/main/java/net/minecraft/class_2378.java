/** Stand-in for Minecraft 1.21.1 Registry (class_2378): ids mapped to values, in registration order. */
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    class_5321<? extends class_2378<T>> getKey();

    /** The id of a registered value; null when it is not registered. */
    class_2960 method_10221(T value);

    Set<class_2960> method_10235();

    boolean method_10250(class_2960 id);

    Optional<T> method_17966(class_2960 id);

    class_7225.Impl<T> method_46771();

    /** Adds a value under an id; the id and the value must both be new to this registry. */
    <V extends T> V add(class_2960 id, V value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }
}
