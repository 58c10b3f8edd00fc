/** Stand-in for Minecraft 1.21.1 ScoreboardCriterion (class_274): only the dummy criterion. */
package net.minecraft;

public class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    private class_274(String name) { this.name = name; }

    public String getName() { return name; }

    /** Stand-in for ScoreboardCriterion.RenderType (class_275). */
    public enum class_275 { field_1472, HEARTS }
}
