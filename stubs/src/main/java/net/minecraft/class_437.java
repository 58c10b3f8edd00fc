/** Stand-in for Minecraft 1.21.1 Screen (class_437, with ParentElement): holds children widgets, focus and routes input. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, Drawable {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<Drawable> drawables = new ArrayList<>();
    private class_364 focused;
    private class_364 initialFocus;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() { return title; }

    /** Screen.init(client, width, height): stores the size, rebuilds the widgets. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        clearAndInitInternal();
    }

    private void clearAndInitInternal() {
        method_37067();
        initialFocus = null;
        method_25426();
        if (initialFocus != null) method_25395(initialFocus);
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        clearAndInitInternal();
    }

    protected void method_37067() {
        children.clear();
        drawables.clear();
        focused = null;
    }

    protected <T extends class_364 & Drawable> T method_37063(T child) {
        children.add(child);
        drawables.add(child);
        return child;
    }

    protected void method_48265(class_364 element) {
        this.initialFocus = element;
    }

    public List<class_364> children() {
        return Collections.unmodifiableList(children);
    }

    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.setFocused(false);
        focused = element;
        if (element != null) element.setFocused(true);
    }

    public class_364 method_25399() { return focused; }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean method_25370() { return true; }

    public void method_25393() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (Drawable drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws nothing, while Minecraft's screen draws its in-game or panorama background here.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Called when the client replaces this screen. */
    public void removed() {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Minecraft's screen also moves focus on Tab and the arrow keys; this one passes every
        // other key to the focused child only.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return dragging && focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY)
                    && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) { return true; }
}
