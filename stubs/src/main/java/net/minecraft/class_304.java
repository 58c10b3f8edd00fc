/** Stand-in for Minecraft 1.21.1 KeyBinding (class_304): a named key that counts its presses until polled. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public static List<class_304> all() {
        return Collections.unmodifiableList(ALL);
    }

    public String translationKey() { return translationKey; }

    public String category() { return category; }

    public int code() { return code; }

    /** Presses every binding bound to this keyboard key; returns how many matched. */
    public static int press(int keyCode) {
        int n = 0;
        for (class_304 binding : ALL) {
            if (binding.type == class_3675.class_307.field_1668 && binding.code == keyCode) {
                binding.timesPressed++;
                n++;
            }
        }
        return n;
    }

    /** Clears pending presses (a new client session). */
    public static void releaseAll() {
        for (class_304 binding : ALL) binding.timesPressed = 0;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(class_3675.keyName(code));
    }
}
