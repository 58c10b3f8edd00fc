/** Stand-in for Minecraft 1.21.1 TextFieldWidget (class_342): an editable one-line text field. */
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

public class class_342 extends ClickableWidget {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public String method_1882() { return text; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            changed();
        }
    }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public void method_1890(Predicate<String> predicate) { this.textPredicate = predicate; }

    public void method_1888(boolean editable) { this.editable = editable; }

    public boolean isEditable() { return editable; }

    /**
     * The shift flag is ignored and there is no selection, unlike the game's field, where shift
     * extends a selection to the end.
     */
    public void method_1872(boolean shiftKeyPressed) { cursor = text.length(); }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** Inserts at the cursor, cut to the max length, if the predicate accepts the result. */
    public void write(String insert) {
        String result = text.substring(0, cursor) + insert + text.substring(cursor);
        int room = maxLength - text.length();
        if (room < insert.length()) {
            insert = insert.substring(0, Math.max(0, room));
            result = text.substring(0, cursor) + insert + text.substring(cursor);
        }
        if (!textPredicate.test(result)) return;
        text = result;
        cursor += insert.length();
        changed();
    }

    private void erase(int from, int to) {
        if (from < 0 || to > text.length() || from >= to) return;
        String result = text.substring(0, from) + text.substring(to);
        if (!textPredicate.test(result)) return;
        text = result;
        cursor = from;
        changed();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !editable || !field_22763 || !field_22764) return false;
        if (chr < ' ' || chr == 127 || chr == '§') return false;
        write(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22763 || !field_22764) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (editable) erase(cursor - 1, cursor); return true; }
            case GLFW.GLFW_KEY_DELETE -> { if (editable) erase(cursor, cursor + 1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { cursor = Math.max(0, cursor - 1); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { cursor = Math.min(text.length(), cursor + 1); return true; }
            case GLFW.GLFW_KEY_HOME -> { cursor = 0; return true; }
            case GLFW.GLFW_KEY_END -> { cursor = text.length(); return true; }
            default -> { return false; }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764) return false;
        boolean inside = mouseX >= method_46426() && mouseY >= method_46427()
                && mouseX < method_46426() + width && mouseY < method_46427() + height;
        // A left click puts the cursor at the end of the text, not at the clicked character as in
        // the game.
        if (inside && button == 0) cursor = text.length();
        return inside;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_27535(textRenderer, placeholder, x + 4, ty, 0xFF808080);
        } else {
            // Only the prefix that fits is shown, with no cursor and no scrolling, unlike the
            // game's field.
            String shown = textRenderer.method_27523(text, width - 8);
            context.method_25303(textRenderer, shown, x + 4, ty, editable ? 0xE0E0E0 : 0x707070);
        }
    }
}
