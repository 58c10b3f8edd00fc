/** Stand-in for Minecraft 1.21.1 Slot (class_1735): one inventory slot shown in a menu. */
package net.minecraft;

public class class_1735 {
    public final Inventory inventory;
    private final int index;
    public int id;

    public class_1735(Inventory inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
    }

    public int getIndex() { return index; }

    public class_1799 getStack() { return inventory.method_5438(index); }

    public void setStack(class_1799 stack) {
        inventory.method_5447(index, stack);
    }
}
