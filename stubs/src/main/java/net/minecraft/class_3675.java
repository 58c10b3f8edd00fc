/** Stand-in for Minecraft 1.21.1 InputUtil (class_3675): key types and key names (GLFW key codes). */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private static final Map<String, Integer> NAMED = new LinkedHashMap<>();

    static {
        NAMED.put("ESC", GLFW.GLFW_KEY_ESCAPE);
        NAMED.put("ESCAPE", GLFW.GLFW_KEY_ESCAPE);
        NAMED.put("ENTER", GLFW.GLFW_KEY_ENTER);
        NAMED.put("KP_ENTER", GLFW.GLFW_KEY_KP_ENTER);
        NAMED.put("TAB", GLFW.GLFW_KEY_TAB);
        NAMED.put("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
        NAMED.put("DELETE", GLFW.GLFW_KEY_DELETE);
        NAMED.put("SPACE", GLFW.GLFW_KEY_SPACE);
        NAMED.put("LEFT", GLFW.GLFW_KEY_LEFT);
        NAMED.put("RIGHT", GLFW.GLFW_KEY_RIGHT);
        NAMED.put("UP", GLFW.GLFW_KEY_UP);
        NAMED.put("DOWN", GLFW.GLFW_KEY_DOWN);
        NAMED.put("HOME", GLFW.GLFW_KEY_HOME);
        NAMED.put("END", GLFW.GLFW_KEY_END);
        NAMED.put("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP);
        NAMED.put("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN);
        NAMED.put("F1", GLFW.GLFW_KEY_F1);
        NAMED.put("F3", GLFW.GLFW_KEY_F3);
    }

    private class_3675() {
    }

    /** The GLFW code of a key name: a letter or digit, or ESC, ENTER, TAB, BACKSPACE, arrows, ...; -1 if unknown. */
    public static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.length() == 1) {
            char c = n.charAt(0);
            if (c >= 'A' && c <= 'Z') return GLFW.GLFW_KEY_A + (c - 'A');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        }
        // Only letters, digits and the listed names are known; any other key, such as F2, gives
        // -1, whereas the game's InputUtil knows every GLFW key.
        return NAMED.getOrDefault(n, -1);
    }

    /** The display name of a GLFW key code. */
    public static String keyName(int code) {
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) return String.valueOf((char) ('A' + code - GLFW.GLFW_KEY_A));
        if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) return String.valueOf((char) ('0' + code - GLFW.GLFW_KEY_0));
        for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
            if (e.getValue() == code) return e.getKey();
        }
        return "key " + code;
    }

    /** InputUtil$Type. */
    public enum class_307 {
        field_1668,
        SCANCODE,
        MOUSE
    }
}
