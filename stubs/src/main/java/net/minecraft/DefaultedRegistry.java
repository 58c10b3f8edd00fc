/** Stand-in for Minecraft 1.21.1 DefaultedRegistry: a registry whose unknown ids and values fall back to a default entry. */
package net.minecraft;

public class DefaultedRegistry<T> extends SimpleRegistry<T> {
    private final class_2960 defaultId;

    public DefaultedRegistry(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_12829(defaultId);
    }

    public class_2960 getDefaultId() {
        return defaultId;
    }

    /** The default id for a value that is not registered. */
    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id != null ? id : defaultId;
    }

    /** The value under an id, or the default entry. */
    public T get(class_2960 id) {
        return method_17966(id).orElseGet(() -> method_17966(defaultId).orElse(null));
    }
}
