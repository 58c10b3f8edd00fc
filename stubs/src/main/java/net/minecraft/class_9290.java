/** Stand-in for Minecraft 1.21.1 LoreComponent (class_9290): the lore lines of an item stack. */
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

/** The record component {@code comp_2400} is LoreComponent.lines. */
public record class_9290(List<class_2561> comp_2400) {
    public static final int MAX_LORES = 256;
    public static final class_9290 field_49340 = new class_9290(List.of());
    public static final Codec<class_9290> CODEC = Codecs.xmap(Codecs.list(Codecs.STRINGIFIED_TEXT, MAX_LORES), class_9290::new, class_9290::comp_2400);

    public class_9290(List<class_2561> comp_2400) {
        this.comp_2400 = List.copyOf(comp_2400);
    }

    /** A new lore with {@code line} appended. */
    public class_9290 method_57499(class_2561 line) {
        List<class_2561> next = new ArrayList<>(comp_2400);
        next.add(line);
        return new class_9290(next);
    }
}
