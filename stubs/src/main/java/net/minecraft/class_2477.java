/** Stand-in for Minecraft 1.21.1 Language (class_2477): the current language (left to right, no translations loaded). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** Turns styled text into an ordered run of code points, keeping each part's style. */
    public class_5481 method_30934(StringVisitable text) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(cp -> {
                styles.add(style);
                points.add(cp);
            });
            return Optional.empty();
        }, class_2583.field_24360);
        return visitor -> {
            for (int i = 0; i < points.size(); i++) {
                if (!visitor.accept(i, styles.get(i), points.get(i))) return false;
            }
            return true;
        };
    }
}
