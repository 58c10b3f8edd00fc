/** Stand-in for Minecraft 1.21.1 Window: a handle and a scaled GUI size; no real window. */
package net.minecraft;

import java.util.concurrent.atomic.AtomicLong;

public class Window {
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private final long handle = HANDLES.getAndIncrement();
    private final int scaledWidth;
    private final int scaledHeight;

    public Window(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public long method_4490() { return handle; }

    public int getScaledWidth() { return scaledWidth; }

    public int getScaledHeight() { return scaledHeight; }
}
