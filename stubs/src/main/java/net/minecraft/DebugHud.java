/** Stand-in for Minecraft 1.21.1 DebugHud: whether the F3 screen is shown. */
package net.minecraft;

public class DebugHud {
    private boolean shown;

    public boolean method_53536() { return shown; }

    public void toggle() { shown = !shown; }
}
