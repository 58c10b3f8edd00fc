/** Stand-in for Minecraft 1.21.1 BooleanProperty: a true/false block-state property. */
package net.minecraft;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty of(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getValues() {
        return List.of(true, false);
    }

    @Override
    public String name(Boolean value) {
        return value.toString();
    }
}
