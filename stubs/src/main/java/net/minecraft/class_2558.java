/** Stand-in for Minecraft 1.21.1 ClickEvent (class_2558): what clicking a chat text does. */
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    public class_2558.class_2559 getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    /** Stand-in for ClickEvent.Action (class_2559). */
    public enum class_2559 {
        OPEN_URL("open_url"),
        field_11750("run_command"),
        SUGGEST_COMMAND("suggest_command"),
        COPY_TO_CLIPBOARD("copy_to_clipboard");

        private final String name;

        class_2559(String name) {
            this.name = name;
        }

        public String asString() {
            return name;
        }
    }
}
