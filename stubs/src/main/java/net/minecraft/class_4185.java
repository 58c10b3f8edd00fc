/** Stand-in for Minecraft 1.21.1 ButtonWidget (class_4185): a clickable button that runs its press action. */
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends ClickableWidget {
    public static final NarrationSupplier field_40754 = textSupplier -> textSupplier.get();

    protected final class_4241 onPress;

    /**
     * The narration supplier is accepted but not stored, while Minecraft's button keeps it to
     * build its narration.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
                         NarrationSupplier narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, class_4241 onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        // Unlike Minecraft's button, no click sound is played before the press.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE
                || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Flat filled rectangles stand in for Minecraft's textured button sprites.
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + width, y + height, !field_22763 ? 0xFF2A2A2A : hovered ? 0xFF8A8A8A : 0xFF6A6A6A);
        class_327 font = class_310.method_1551().field_1772;
        String label = font.method_27523(method_25369().getString(), width - 4);
        context.method_25300(font, label, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** ButtonWidget$PressAction. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget$NarrationSupplier. */
    public interface NarrationSupplier {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }

    /** ButtonWidget$Builder. */
    public static final class Builder {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private class_7919 tooltip;

        private Builder(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public class_4185 method_46431() {
            class_4185 button = new class_4185(x, y, width, height, message, onPress, field_40754);
            button.method_47400(tooltip);
            return button;
        }
    }
}
