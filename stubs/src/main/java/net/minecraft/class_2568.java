/** Stand-in for Minecraft 1.21.1 HoverEvent (class_2568): what hovering a chat text shows. */
package net.minecraft;

import java.util.Objects;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    public class_5247<?> getAction() {
        return action;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(class_5247<T> wanted) {
        return action == wanted ? (T) contents : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 h && h.action == action && Objects.equals(h.contents, contents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, contents);
    }

    @Override
    public String toString() {
        return "HoverEvent{" + action.name + "," + contents + "}";
    }

    /** Stand-in for HoverEvent.Action (class_5247). */
    public static final class class_5247<T> {
        /**
         * Only show_text is defined here; Minecraft's HoverEvent also has show_item and
         * show_entity actions.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
