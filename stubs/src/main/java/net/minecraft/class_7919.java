/** Stand-in for Minecraft 1.21.1 Tooltip (class_7919): the text shown when hovering a widget. */
package net.minecraft;

public final class class_7919 {
    private final class_2561 content;

    private class_7919(class_2561 content) {
        this.content = content;
    }

    public static class_7919 method_47407(class_2561 content) {
        return new class_7919(content);
    }

    public class_2561 content() {
        return content;
    }
}
