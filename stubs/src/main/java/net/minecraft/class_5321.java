/** Stand-in for Minecraft 1.21.1 RegistryKey (class_5321): the id of a value inside a given registry. */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return (class_5321<T>) of(registry.value, value);
    }

    /** The key of a registry itself (in the root registry). */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registry) {
        return (class_5321<class_2378<T>>) of(class_2960.method_60655("minecraft", "root"), registry);
    }

    private static class_5321<?> of(class_2960 registry, class_2960 value) {
        return INSTANCES.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }

    public class_2960 method_29177() {
        return value;
    }

    public class_2960 getRegistry() {
        return registry;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
