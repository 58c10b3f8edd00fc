/** Stand-in for Minecraft 1.21.1 Block (class_2248): a block type with its state properties and canonical states. */
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 implements ItemConvertible {
    private final Settings settings;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private class_2680 defaultState;

    public class_2248(Settings settings, Property<?>... properties) {
        this.settings = settings;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            values.put(p, p.getValues().get(0));
        }
        this.defaultState = stateFor(values);
    }

    /** The single state object for these property values (states are compared with ==). */
    synchronized class_2680 stateFor(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return states.computeIfAbsent(key, k -> new class_2680(this, k));
    }

    protected final void setDefaultState(class_2680 state) {
        this.defaultState = state;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162;
        return class_1792.BLOCK_ITEMS.getOrDefault(this, air);
    }

    /** Whether this block may stand at {@code pos}; blocks that need support override it. */
    protected boolean canPlaceAt(class_2680 state, class_1937 world, class_2338 pos) {
        return true;
    }

    protected class_2464 getRenderType(class_2680 state) {
        if (settings.air) return class_2464.field_11455;
        return settings.blockEntity && settings.animated ? class_2464.ENTITYBLOCK_ANIMATED : class_2464.field_11458;
    }

    protected class_2680 rotate(class_2680 state, class_2470 rotation) {
        if (state.method_28498(class_2741.ROTATION)) {
            return state.method_11657(class_2741.ROTATION, rotation.rotate(state.method_11654(class_2741.ROTATION), 16));
        }
        return state;
    }

    public class_2960 getId() {
        return class_7923.field_41175.method_10221(this);
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }

    /** Stand-in for AbstractBlock.Settings: the few block traits these stand-ins need. */
    public static final class Settings {
        boolean air;
        boolean replaceable;
        boolean blockEntity;
        boolean animated;

        public static Settings create() {
            return new Settings();
        }

        public Settings air() {
            this.air = true;
            this.replaceable = true;
            return this;
        }

        public Settings replaceable() {
            this.replaceable = true;
            return this;
        }

        /** The block carries a block entity; {@code animated} ones are drawn by their entity renderer. */
        public Settings blockEntity(boolean animated) {
            this.blockEntity = true;
            this.animated = animated;
            return this;
        }
    }
}
