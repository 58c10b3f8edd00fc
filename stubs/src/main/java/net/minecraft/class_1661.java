/** Stand-in for Minecraft 1.21.1 PlayerInventory (class_1661): 36 main slots (0-8 hotbar), off-hand, selected slot. */
package net.minecraft;

public class class_1661 implements Inventory {
    public static final int OFF_HAND_SLOT = 40;

    public final DefaultedList<class_1799> field_7547 = DefaultedList.ofSize(36, class_1799.field_8037);
    public final DefaultedList<class_1799> field_7544 = DefaultedList.ofSize(1, class_1799.field_8037);
    public int field_7545;
    public final class_1657 player;
    private int changes;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    /** Slots 0-35 are main, 40 is the off-hand (as in the game's numbering). */
    @Override
    public int size() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot >= 0 && slot < 36) return field_7547.get(slot);
        if (slot == OFF_HAND_SLOT) return field_7544.get(0);
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < 36) field_7547.set(slot, stack);
        else if (slot == OFF_HAND_SLOT) field_7544.set(0, stack);
        method_5431();
    }

    public class_1799 getMainHandStack() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** insertStack: merges into matching stacks, then empty slots; the stack shrinks by what went in.
     *  True when all of it went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Stacks with room first (the selected slot, then 0..35), then empty slots in order.
        for (int i = -1; i < 36 && !stack.method_7960(); i++) {
            int slot = i < 0 ? field_7545 : i;
            class_1799 cur = field_7547.get(slot);
            if (!cur.method_7960() && class_1799.method_31577(cur, stack)) {
                int move = Math.min(cur.method_7914() - cur.method_7947(), stack.method_7947());
                if (move > 0) {
                    cur.method_7939(cur.method_7947() + move);
                    stack.method_7934(move);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int move = Math.min(stack.method_7914(), stack.method_7947());
                field_7547.set(i, stack.method_46651(move));
                stack.method_7934(move);
            }
        }
        method_5431();
        return stack.method_7960();
    }

    @Override
    public void method_5431() { changes++; }

    public int changeCount() { return changes; }

    @Override
    public void clear() {
        field_7547.clear();
        field_7544.clear();
        method_5431();
    }
}
