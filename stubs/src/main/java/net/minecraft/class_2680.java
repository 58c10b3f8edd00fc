/** Stand-in for Minecraft 1.21.1 BlockState (class_2680): a block with one value for each of its properties. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds only its block and property values, unlike the game's state, which also caches shapes,
 * light data and a table of neighbouring states for each property.
 */
public final class class_2680 {
    private final class_2248 block;
    private final Map<Property<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public Map<Property<?>, Comparable<?>> getEntries() {
        return values;
    }

    public boolean method_28498(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T method_11654(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getType().cast(v);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    public boolean method_26215() {
        return block.getSettings().air;
    }

    public boolean method_45474() {
        return block.getSettings().replaceable;
    }

    /**
     * Reads the flag set by Settings.blockEntity; the game instead tests whether the block
     * implements BlockEntityProvider.
     */
    public boolean method_31709() {
        return block.getSettings().blockEntity;
    }

    public class_2464 method_26217() {
        return block.getRenderType(this);
    }

    public boolean method_26184(class_1937 world, class_2338 pos) {
        return block.canPlaceAt(this, world, pos);
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.rotate(this, rotation);
    }

    public boolean isOf(class_2248 other) {
        return block == other;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable v) {
        return p.name(v);
    }

    @Override
    public String toString() {
        String s = block.toString();
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
