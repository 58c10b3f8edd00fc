/** Stand-in for Minecraft 1.21.1 ActionResult (class_1269): the outcomes this mod uses. */
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    /** True for SUCCESS and CONSUME (the action happened). */
    public boolean isAccepted() { return this == field_5812 || this == field_21466; }
}
