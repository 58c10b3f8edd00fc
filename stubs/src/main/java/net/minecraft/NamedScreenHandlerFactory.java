/** Stand-in for Minecraft 1.21.1 NamedScreenHandlerFactory: makes a menu and names it. */
package net.minecraft;

public interface NamedScreenHandlerFactory extends ScreenHandlerFactory {
    class_2561 getDisplayName();
}
