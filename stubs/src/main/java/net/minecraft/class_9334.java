/** Stand-in for Minecraft 1.21.1 DataComponentTypes (class_9334): the item component types this mod uses. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9334 {
    /** Vanilla component types by id, in order; class_7923 registers them. */
    static final Map<class_2960, ComponentType<?>> VANILLA = new LinkedHashMap<>();

    private class_9334() {
    }

    public static final ComponentType<class_9279> field_49628 = register("custom_data", new ComponentType<>(class_9279.CODEC));
    public static final ComponentType<Integer> DAMAGE = register("damage", new ComponentType<>(Codecs.INT));
    public static final ComponentType<class_2561> field_49631 = register("custom_name", new ComponentType<>(Codecs.STRINGIFIED_TEXT));
    public static final ComponentType<class_9290> field_49632 = register("lore", new ComponentType<>(class_9290.CODEC));
    public static final ComponentType<class_9296> field_49617 = register("profile", new ComponentType<>(class_9296.CODEC));
    /** Food values (nutrition, saturation...) kept as their compound; the shop's item text may set or remove it. */
    public static final ComponentType<class_2487> FOOD = register("food", new ComponentType<>(Codecs.NBT_COMPOUND));

    private static <T> ComponentType<T> register(String path, ComponentType<T> type) {
        VANILLA.put(class_2960.method_60655("minecraft", path), type);
        return type;
    }
}
