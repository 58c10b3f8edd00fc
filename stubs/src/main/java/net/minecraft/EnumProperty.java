/** Stand-in for Minecraft 1.21.1 EnumProperty: a block-state property over the constants of an enum. */
package net.minecraft;

import java.util.List;
import java.util.Locale;

public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private final List<E> values;

    private EnumProperty(String name, Class<E> type) {
        super(name, type);
        this.values = List.of(type.getEnumConstants());
    }

    public static <E extends Enum<E>> EnumProperty<E> of(String name, Class<E> type) {
        return new EnumProperty<>(name, type);
    }

    @Override
    public List<E> getValues() {
        return values;
    }

    @Override
    public String name(E value) {
        // The game uses StringIdentifiable.asString; this stub lowercases toString instead.
        return value.toString().toLowerCase(Locale.ROOT);
    }
}
