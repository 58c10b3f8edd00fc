/** Stand-in for Minecraft 1.21.1 Inventory (inventory.Inventory): numbered item slots. */
package net.minecraft;

public interface Inventory extends class_3829 {
    int size();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    void method_5431();
}
