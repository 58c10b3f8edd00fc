/** Stand-in for Minecraft 1.21.1 SimpleInventory (class_1277): a plain list of slots. */
package net.minecraft;

public class class_1277 implements Inventory {
    private final DefaultedList<class_1799> stacks;
    private int changes;

    public class_1277(int size) {
        this.stacks = DefaultedList.ofSize(size, class_1799.field_8037);
    }

    @Override
    public int size() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Stored uncapped here, unlike the game's SimpleInventory, which trims the count to the
        // slot limit.
        stacks.set(slot, stack);
        method_5431();
    }

    @Override
    public void method_5431() { changes++; }

    public int changeCount() { return changes; }

    @Override
    public void clear() {
        stacks.clear();
        method_5431();
    }
}
