/** Stand-in for Minecraft 1.21.1 PlayerScreenHandler: the player's own inventory menu. */
package net.minecraft;

/**
 * Only main and off-hand slots; the game's adds crafting and armor.
 */
public class PlayerScreenHandler extends ScreenHandler {
    public PlayerScreenHandler(class_1661 inventory) {
        super(null, 0);
        for (int i = 0; i < 36; i++) addSlot(new class_1735(inventory, i, 0, 0));
        addSlot(new class_1735(inventory, class_1661.OFF_HAND_SLOT, 0, 0));
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
