/** Stand-in for Minecraft 1.21.1 ItemGroups (class_7706): keys of the creative tabs this mod adds to. */
package net.minecraft;

public final class class_7706 {
    private class_7706() {
    }

    public static final class_5321<ItemGroup> field_41060 = class_5321.method_29179(class_7924.ITEM_GROUP, class_2960.method_60655("minecraft", "tools_and_utilities"));
}
