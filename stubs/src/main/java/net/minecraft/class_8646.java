/** Stand-in for Minecraft 1.21.1 ScoreboardDisplaySlot (class_8646). */
package net.minecraft;

public enum class_8646 {
    LIST, field_45157, BELOW_NAME
}
