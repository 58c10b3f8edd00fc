/** Stand-in for Minecraft 1.21.1 RegistryWrapper (class_7225): a read-only view of one registry, and WrapperLookup over all of them. */
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_7225<T> extends class_7871<T> {
    Stream<class_5321<T>> streamKeys();

    /** Stand-in for RegistryWrapper.Impl: the wrapper of one registry. */
    interface Impl<T> extends class_7225<T> {
    }

    /** Stand-in for RegistryWrapper.WrapperLookup (class_7874): finds the wrapper of each registry. */
    interface class_7874 {
        <T> Optional<Impl<T>> getOptionalWrapper(class_5321<? extends class_2378<? extends T>> registryKey);

        default <T> Impl<T> getWrapperOrThrow(class_5321<? extends class_2378<? extends T>> registryKey) {
            return this.<T>getOptionalWrapper(registryKey)
                    .orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey.method_29177()));
        }

        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) {
            return class_6903.of(delegate, this);
        }
    }
}
