/** Stand-in for Minecraft 1.21.1 Drawable: something drawn on a render pass. */
package net.minecraft;

public interface Drawable {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
