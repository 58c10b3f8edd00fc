/** Stand-in for Minecraft 1.21.1 Formatting (class_124): the 22 chat formatting codes with their colours. */
package net.minecraft;

import java.util.Locale;

public enum class_124 {
    BLACK("BLACK", '0', 0x000000),
    DARK_BLUE("DARK_BLUE", '1', 0x0000AA),
    DARK_GREEN("DARK_GREEN", '2', 0x00AA00),
    DARK_AQUA("DARK_AQUA", '3', 0x00AAAA),
    DARK_RED("DARK_RED", '4', 0xAA0000),
    field_1064("DARK_PURPLE", '5', 0xAA00AA),
    field_1065("GOLD", '6', 0xFFAA00),
    field_1080("GRAY", '7', 0xAAAAAA),
    field_1063("DARK_GRAY", '8', 0x555555),
    BLUE("BLUE", '9', 0x5555FF),
    field_1060("GREEN", 'a', 0x55FF55),
    field_1075("AQUA", 'b', 0x55FFFF),
    field_1061("RED", 'c', 0xFF5555),
    LIGHT_PURPLE("LIGHT_PURPLE", 'd', 0xFF55FF),
    field_1054("YELLOW", 'e', 0xFFFF55),
    field_1068("WHITE", 'f', 0xFFFFFF),
    OBFUSCATED("OBFUSCATED", 'k', null),
    field_1067("BOLD", 'l', null),
    STRIKETHROUGH("STRIKETHROUGH", 'm', null),
    UNDERLINE("UNDERLINE", 'n', null),
    ITALIC("ITALIC", 'o', null),
    RESET("RESET", 'r', null);

    private final String name;
    private final char code;
    private final Integer color;

    class_124(String upperName, char code, Integer color) {
        this.name = upperName.toLowerCase(Locale.ROOT);
        this.code = code;
        this.color = color;
    }

    public char getCode() {
        return code;
    }

    public Integer method_532() {
        return color;
    }

    public String method_537() {
        return name;
    }

    public boolean method_543() {
        return color != null;
    }

    public boolean isModifier() {
        return color == null && this != RESET;
    }

    public static class_124 method_533(String name) {
        if (name == null) return null;
        // Only spaces become underscores here; the game strips every non-letter from both names,
        // so "darkred" and "dark-red" also find DARK_RED.
        String wanted = name.toLowerCase(Locale.ROOT).replace(" ", "_");
        for (class_124 f : values()) {
            if (f.name.equals(wanted)) return f;
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
