/** Stand-in for Minecraft 1.21.1 AbstractSignBlock (class_2478): a block that carries sign text. */
package net.minecraft;

public abstract class class_2478 extends class_2248 {
    protected class_2478(class_2248.Settings settings, Property<?>... properties) {
        super(settings.blockEntity(false), properties);
    }
}
