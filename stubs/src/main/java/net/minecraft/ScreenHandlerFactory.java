/** Stand-in for Minecraft 1.21.1 ScreenHandlerFactory: (syncId, player inventory, player) to a menu. */
package net.minecraft;

@FunctionalInterface
public interface ScreenHandlerFactory {
    ScreenHandler createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
