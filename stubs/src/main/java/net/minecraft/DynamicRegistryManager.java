/** Stand-in for Minecraft 1.21.1 DynamicRegistryManager: the registries a world or server sees (here the static ones). */
package net.minecraft;

import java.util.Optional;

public final class DynamicRegistryManager implements class_7225.class_7874 {
    /** Every world and the server share this view; it reads the registries of class_7923. */
    public static final DynamicRegistryManager INSTANCE = new DynamicRegistryManager();

    private DynamicRegistryManager() {
    }

    @Override
    public <T> Optional<class_7225.Impl<T>> getOptionalWrapper(class_5321<? extends class_2378<? extends T>> registryKey) {
        return class_7923.<T>byKey(registryKey).map(class_2378::method_46771);
    }
}
