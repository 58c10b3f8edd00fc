/** Stand-in for Minecraft 1.21.1 IntProperty: an integer block-state property over a range. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class IntProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    private IntProperty(String name, int min, int max) {
        super(name, Integer.class);
        // No range check here; the game throws when min < 0 or max <= min.
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static IntProperty of(String name, int min, int max) {
        return new IntProperty(name, min, max);
    }

    @Override
    public List<Integer> getValues() {
        return values;
    }

    @Override
    public String name(Integer value) {
        return value.toString();
    }
}
