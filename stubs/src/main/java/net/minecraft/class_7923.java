/** Stand-in for Minecraft 1.21.1 Registries (class_7923): the item and block registries, filled with the vanilla entries this mod names. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_7923 {
    private class_7923() {
    }

    public static final DefaultedRegistry<class_2248> field_41175 = new DefaultedRegistry<>("minecraft:air", class_7924.BLOCK);
    public static final DefaultedRegistry<class_1792> field_41178 = new DefaultedRegistry<>("minecraft:air", class_7924.ITEM);
    public static final SimpleRegistry<ComponentType<?>> DATA_COMPONENT_TYPE = new SimpleRegistry<>(class_7924.DATA_COMPONENT_TYPE);

    private static final Map<class_5321<?>, class_2378<?>> ROOT = new LinkedHashMap<>();

    static {
        ROOT.put(class_7924.BLOCK, field_41175);
        ROOT.put(class_7924.ITEM, field_41178);
        ROOT.put(class_7924.DATA_COMPONENT_TYPE, DATA_COMPONENT_TYPE);
        class_2246.VANILLA.forEach(field_41175::add);
        class_1802.VANILLA.forEach(field_41178::add);
        class_9334.VANILLA.forEach(DATA_COMPONENT_TYPE::add);
    }

    /** The registry with the given key, if it is one of the registries above. */
    @SuppressWarnings("unchecked")
    public static <T> Optional<class_2378<T>> byKey(class_5321<? extends class_2378<? extends T>> key) {
        return Optional.ofNullable((class_2378<T>) ROOT.get(key));
    }
}
