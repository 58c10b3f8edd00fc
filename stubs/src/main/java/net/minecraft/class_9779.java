/** Stand-in for Minecraft 1.21.1 RenderTickCounter (class_9779): the frame's tick progress (whole ticks here). */
package net.minecraft;

public class class_9779 {
    private final float tickDelta;

    public class_9779(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    public float getTickDelta(boolean ignoreFreeze) { return tickDelta; }
}
