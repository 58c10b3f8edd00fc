/** Stand-in for Minecraft 1.21.1 CommandRegistryAccess (class_7157): the registries commands parse against. */
package net.minecraft;

public final class class_7157 {
    private final class_7225.class_7874 registries;

    /** registries may be null: argument types then read the global registries with plain NBT ops. */
    public class_7157(class_7225.class_7874 registries) {
        this.registries = registries;
    }

    public class_7225.class_7874 registries() {
        return registries;
    }
}
