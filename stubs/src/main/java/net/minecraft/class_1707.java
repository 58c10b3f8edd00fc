/** Stand-in for Minecraft 1.21.1 GenericContainerScreenHandler (class_1707): a chest menu of rows x 9 slots, then the player's 36. */
package net.minecraft;

public class class_1707 extends ScreenHandler {
    private final Inventory inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, Inventory inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new class_1735(inventory, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        for (int i = 9; i < 36; i++) addSlot(new class_1735(playerInventory, i, 0, 0));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(playerInventory, i, 0, 0));
    }

    public Inventory getInventory() { return inventory; }

    public int getRows() { return rows; }

    /**
     * Always answers true here, whereas Minecraft's GenericContainerScreenHandler asks the
     * inventory's canPlayerUse.
     */
    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /** Shift-click: moves the stack between the chest part and the player part. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = slots.get(index);
        class_1799 stack = slot.getStack();
        if (stack.method_7960()) return class_1799.field_8037;
        class_1799 original = stack.method_7972();
        int chest = rows * 9;
        int from = index < chest ? chest : 0;
        int to = index < chest ? slots.size() : chest;
        for (int i = from; i < to && !stack.method_7960(); i++) {
            class_1799 other = slots.get(i).getStack();
            if (!other.method_7960() && class_1799.method_31577(other, stack)) {
                int move = Math.min(other.method_7914() - other.method_7947(), stack.method_7947());
                other.method_7939(other.method_7947() + move);
                stack.method_7934(move);
            }
        }
        for (int i = from; i < to && !stack.method_7960(); i++) {
            if (slots.get(i).getStack().method_7960()) {
                slots.get(i).setStack(stack.method_7972());
                stack.method_7939(0);
            }
        }
        slot.setStack(stack.method_7960() ? class_1799.field_8037 : stack);
        // Returns this copy even when nothing moved, whereas Minecraft returns an empty stack
        // then.
        return original;
    }
}
