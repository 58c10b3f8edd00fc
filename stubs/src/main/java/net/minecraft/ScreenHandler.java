/** Stand-in for Minecraft 1.21.1 ScreenHandler: an open menu's slots, cursor stack and clicks. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenHandler {
    public final class_3917<?> type;
    public final int syncId;
    public final List<class_1735> slots = new ArrayList<>();
    private class_1799 cursorStack = class_1799.field_8037;
    private int revision;

    protected ScreenHandler(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    protected class_1735 addSlot(class_1735 slot) {
        slot.id = slots.size();
        slots.add(slot);
        return slot;
    }

    public class_1735 getSlot(int index) { return slots.get(index); }

    public class_1799 getCursorStack() { return cursorStack; }

    public void method_34254(class_1799 stack) { cursorStack = stack; }

    /** Number of times the contents were sent to the client. */
    public int revision() { return revision; }

    public void method_7623() { revision++; }

    public void method_34252() { revision++; }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public boolean method_7613(class_1799 stack, class_1735 slot) { return true; }

    /** A plain click: PICKUP swaps or merges the cursor with the slot, QUICK_MOVE calls quickMove. */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        class_1735 slot = slots.get(slotIndex);
        if (action == class_1713.field_7794) {
            method_7601(player, slotIndex);
        } else if (action == class_1713.field_7790) {
            class_1799 inSlot = slot.getStack();
            if (!cursorStack.method_7960() && !inSlot.method_7960() && class_1799.method_31577(cursorStack, inSlot)) {
                int move = Math.min(inSlot.method_7914() - inSlot.method_7947(), cursorStack.method_7947());
                inSlot.method_7939(inSlot.method_7947() + move);
                cursorStack.method_7934(move);
                slot.setStack(inSlot);
            } else {
                slot.setStack(cursorStack);
                cursorStack = inSlot;
            }
        }
        method_7623();
    }

    /** onClosed: a stack left on the cursor goes back to the player's inventory. */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            class_1799 rest = cursorStack;
            cursorStack = class_1799.field_8037;
            if (!player.method_31548().method_7394(rest) && !rest.method_7960()) player.method_7328(rest, false);
        }
    }
}
