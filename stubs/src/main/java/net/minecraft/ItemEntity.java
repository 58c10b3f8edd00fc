/** Stand-in for Minecraft 1.21.1 ItemEntity: an item stack lying in the world. */
package net.minecraft;

public class ItemEntity extends class_1297 {
    private class_1799 stack = class_1799.field_8037;

    public ItemEntity(class_1299<ItemEntity> type, class_1937 world) {
        super(type, world);
    }

    public class_1799 getStack() { return stack; }

    public void setStack(class_1799 stack) { this.stack = stack; }
}
