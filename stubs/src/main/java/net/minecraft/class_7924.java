/** Stand-in for Minecraft 1.21.1 RegistryKeys (class_7924): keys of the registries this mod names. */
package net.minecraft;

/**
 * Only five registry keys are defined here. Minecraft's RegistryKeys has a key for every registry.
 */
public final class class_7924 {
    private class_7924() {
    }

    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60655("minecraft", "dimension"));
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.ofRegistry(class_2960.method_60655("minecraft", "item"));
    public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry(class_2960.method_60655("minecraft", "block"));
    public static final class_5321<class_2378<ItemGroup>> ITEM_GROUP = class_5321.ofRegistry(class_2960.method_60655("minecraft", "item_group"));
    public static final class_5321<class_2378<ComponentType<?>>> DATA_COMPONENT_TYPE = class_5321.ofRegistry(class_2960.method_60655("minecraft", "data_component_type"));
}
