/** Stand-in for Minecraft 1.21.1 state Property: a named block-state property with its allowed values. */
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    public abstract List<T> getValues();

    public abstract String name(T value);

    public Optional<T> parse(String text) {
        for (T v : getValues()) {
            if (name(v).equals(text)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Just the name; the game's also lists the value class and values.
        return name;
    }
}
