/** Stand-in for Minecraft 1.21.1 RegistryEntryLookup (class_7871): finds registry entries by key. */
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    Optional<T> getOptional(class_5321<T> key);
}
