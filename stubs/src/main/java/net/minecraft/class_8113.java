/** Stand-in for Minecraft 1.21.1 DisplayEntity (class_8113) and its TextDisplayEntity (class_8123). */
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    private String billboard = "fixed";

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public String getBillboard() { return billboard; }

    /**
     * Only the billboard is read and written here. Minecraft's display entity also stores its
     * transformation, interpolation, brightness and other fields. Minecraft also parses the
     * billboard name into its billboard-mode enum and ignores a name it does not know, while this
     * stub keeps any string.
     */
    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.contains("billboard")) billboard = nbt.method_10558("billboard");
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        nbt.method_10582("billboard", billboard);
    }

    /** Stand-in for DisplayEntity.TextDisplayEntity (class_8123): floating text, kept as its JSON form and read-back data. */
    public static class class_8123 extends class_8113 {
        private String textJson = "\"\"";
        private String alignment = "center";
        private int lineWidth = 200;
        private int background = 0x40000000;
        private boolean shadow;
        private boolean seeThrough;

        public class_8123(class_1299<class_8123> type, class_1937 world) {
            super(type, world);
        }

        public String getTextJson() { return textJson; }

        /** The plain text shown, read from the JSON form. */
        public String getPlainText() { return class_2561.class_2562.fromJson(textJson).getString(); }

        public int getLineWidth() { return lineWidth; }
        public int getBackground() { return background; }
        public boolean hasShadow() { return shadow; }
        public boolean isSeeThrough() { return seeThrough; }
        public String getAlignment() { return alignment; }

        @Override
        protected void readCustomDataFromNbt(class_2487 nbt) {
            super.readCustomDataFromNbt(nbt);
            // The text is kept as its raw JSON string and is parsed only by getPlainText.
            // Minecraft parses the JSON while reading the NBT and logs a failure rather than
            // keeping the unparsed string.
            if (nbt.contains("text")) textJson = nbt.method_10558("text");
            if (nbt.contains("alignment")) alignment = nbt.method_10558("alignment");
            if (nbt.contains("line_width")) lineWidth = nbt.method_10550("line_width");
            if (nbt.contains("background")) background = nbt.method_10550("background");
            if (nbt.contains("shadow")) shadow = nbt.getBoolean("shadow");
            if (nbt.contains("see_through")) seeThrough = nbt.getBoolean("see_through");
        }

        @Override
        protected void writeCustomDataToNbt(class_2487 nbt) {
            super.writeCustomDataToNbt(nbt);
            nbt.method_10582("text", textJson);
            nbt.method_10582("alignment", alignment);
            nbt.method_10569("line_width", lineWidth);
            nbt.method_10569("background", background);
            nbt.method_10556("shadow", shadow);
            nbt.method_10556("see_through", seeThrough);
        }
    }
}
