/** Stand-in for Minecraft 1.21.1 ClickableWidget (with Widget): a positioned widget with a message, tooltip, active/visible flags. */
package net.minecraft;

public abstract class ClickableWidget implements class_364, Drawable {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    protected boolean hovered;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected ClickableWidget(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public void setX(int x) { this.x = x; }

    public void method_46419(int y) { this.y = y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    public void method_25355(class_2561 message) { this.message = message; }

    public class_2561 method_25369() { return message; }

    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public class_7919 getTooltip() { return tooltip; }

    public boolean method_49606() { return hovered; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = context.scissorContains(mouseX, mouseY)
                && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
        // The tooltip shows at once and only while hovered; the game can also show it for a
        // keyboard-focused widget and after a set delay.
        if (hovered && tooltip != null) context.setHoverTooltip(tooltip.content(), mouseX, mouseY);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** Called when the widget is clicked with the left button while active and visible. */
    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !field_22763 || !field_22764) return false;
        // Unlike the game, no click sound is played before onClick.
        if (mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }
}
