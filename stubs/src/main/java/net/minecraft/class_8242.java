/** Stand-in for Minecraft 1.21.1 SignText (class_8242): the four lines of one sign face, immutable. */
package net.minecraft;

import java.util.Arrays;

public final class class_8242 {
    private final class_2561[] messages;
    /**
     * The dye colour is kept as its name string here, where Minecraft's SignText holds a DyeColor.
     * This stub also keeps no filtered copy of the four lines.
     */
    private final String color;
    private final boolean glowing;

    public class_8242() {
        this(new class_2561[]{class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()}, "black", false);
    }

    public class_8242(class_2561[] messages, String color, boolean glowing) {
        this.messages = messages;
        this.color = color;
        this.glowing = glowing;
    }

    public class_2561 getMessage(int line) { return messages[line]; }

    public String getColor() { return color; }

    public boolean isGlowing() { return glowing; }

    /** withMessage: a copy with one line replaced. */
    public class_8242 method_49857(int line, class_2561 message) {
        class_2561[] copy = Arrays.copyOf(messages, messages.length);
        copy[line] = message;
        return new class_8242(copy, color, glowing);
    }

    class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        class_2499 list = new class_2499();
        for (class_2561 m : messages) list.add(NbtString.of(class_2561.class_2562.method_10867(m, DynamicRegistryManager.INSTANCE)));
        nbt.method_10566("messages", list);
        nbt.method_10582("color", color);
        nbt.method_10556("has_glowing_text", glowing);
        return nbt;
    }

    static class_8242 fromNbt(class_2487 nbt) {
        class_2499 list = nbt.method_10554("messages", 8);
        class_2561[] lines = new class_2561[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = i < list.size() ? class_2561.class_2562.fromJson(list.getString(i)) : class_2561.method_43473();
        }
        String color = nbt.contains("color") ? nbt.method_10558("color") : "black";
        return new class_8242(lines, color, nbt.getBoolean("has_glowing_text"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_8242 t) || !color.equals(t.color) || glowing != t.glowing) return false;
        for (int i = 0; i < 4; i++) if (!messages[i].getString().equals(t.messages[i].getString())) return false;
        return true;
    }

    @Override
    public int hashCode() { return color.hashCode(); }
}
