/*
 * Keeps a viewport rectangle, a total content height and a scroll offset held between 0 and
 * contentH - h. From these it maps row indices to screen y and mouse y back to rows, and handles
 * the wheel and scrollbar dragging. Callers set the bounds and content height, wrap drawing in
 * begin and end so content is clipped and the scrollbar drawn last, and pass mouse events on. A
 * drag lasts from a mouseClicked on the scrollbar strip until mouseReleased.
 */
package net.seltefen.tales.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Regles communes de clipping, scrollbar, drag, molette et visibilite pour les
 * zones scrollables.
 */
@Environment(EnvType.CLIENT)
public final class ScrollPanel {
    public static final int SCROLLBAR_W = 4;
    public static final int SCROLL_STEP = 24;

    private int x;
    private int y;
    private int w;
    private int h;
    private int contentH;
    /**
     * A double so that fractional wheel steps add up, while offset() truncates it to whole pixels.
     */
    private double scroll;
    private boolean dragging;

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = Math.max(0, w);
        this.h = Math.max(0, h);
        clamp();
    }

    public void setContentHeight(int contentH) {
        this.contentH = Math.max(0, contentH);
        clamp();
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return w;
    }

    public int height() {
        return h;
    }

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    public int innerWidth() {
        // Reserves the same SCROLLBAR_W + 2 strip that rowAt excludes and mouseClicked accepts.
        return needsScrollbar() ? w - SCROLLBAR_W - 2 : w;
    }

    public int offset() {
        return (int) scroll;
    }

    public boolean needsScrollbar() {
        return contentH > h && h > 0;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    public int rowY(int index, int rowH) {
        return y + index * rowH - offset();
    }

    /**
     * True only when the whole row fits, so rows that are partly clipped count as hidden.
     */
    public boolean isRowVisible(int rowTop, int rowH) {
        return rowTop >= y && rowTop + rowH <= y + h;
    }

    public int rowAt(double mouseX, double mouseY, int rowH, int count) {
        if (!contains(mouseX, mouseY) || rowH <= 0
                || (needsScrollbar() && mouseX >= x + w - SCROLLBAR_W - 2)) {
            return -1;
        }
        // Example: y 50, scroll 30, rowH 12 and mouseY 70 give (70-50+30)/12 = 4.16, which is row
        // 4.
        int index = (int) ((mouseY - y + scroll) / rowH);
        return index >= 0 && index < count ? index : -1;
    }

    public void scrollTo(double value) {
        scroll = value;
        clamp();
    }

    public void scrollBy(double delta) {
        scrollTo(scroll + delta);
    }

    public void ensureVisible(int contentTop, int rowH) {
        // contentTop is in content coordinates, for example index * rowH, not a screen y.
        if (contentTop < scroll) {
            scroll = contentTop;
        } else if (contentTop + rowH > scroll + h) {
            scroll = contentTop + rowH - h;
        }
        clamp();
    }

    public void reset() {
        scroll = 0.0D;
        dragging = false;
    }

    private void clamp() {
        // When the content fits, the upper bound is 0, which forces the scroll back to the top.
        scroll = class_3532.method_15350(scroll, 0.0D, Math.max(0, contentH - h));
    }

    public void begin(class_332 context) {
        context.method_44379(x, y, x + w, y + h);
    }

    public void end(class_332 context) {
        context.method_44380();
        drawScrollbar(context);
    }

    private void drawScrollbar(class_332 context) {
        if (!needsScrollbar()) {
            return;
        }
        int barX = x + w - SCROLLBAR_W - 1;
        int top = y + 1;
        int bottom = y + h - 1;
        int view = bottom - top;
        // The long product avoids int overflow. Example: h 100 gives view 98, and contentH 400
        // gives barH 24 and track 74, so scroll 150 of 300 puts barY at top + 37.
        int barH = Math.max(8, (int) ((long) view * h / contentH));
        int track = view - barH;
        int barY = top + (int) Math.round((scroll / (contentH - h)) * track);
        context.method_25294(barX, top, barX + SCROLLBAR_W, bottom, ETColors.SCROLL_TRACK);
        context.method_25294(barX, barY, barX + SCROLLBAR_W, barY + barH, ETColors.SCROLL_BAR);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (!contains(mouseX, mouseY)) {
            return false;
        }
        // A positive wheel amount moves the scroll toward the top.
        scrollBy(-verticalAmount * SCROLL_STEP);
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !needsScrollbar() || !contains(mouseX, mouseY)
                || mouseX < x + w - SCROLLBAR_W - 2) {
            return false;
        }
        dragging = true;
        dragTo(mouseY);
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        if (!dragging || button != 0) {
            return false;
        }
        // The content may have shrunk during the drag, and if it now fits, the drag ends.
        if (!needsScrollbar()) {
            dragging = false;
            return false;
        }
        dragTo(mouseY);
        return true;
    }

    public void mouseReleased() {
        dragging = false;
    }

    private void dragTo(double mouseY) {
        int top = y + 1;
        int view = h - 2;
        if (view <= 0 || !needsScrollbar()) {
            return;
        }
        int barH = Math.max(8, (int) ((long) view * h / contentH));
        int track = Math.max(1, view - barH);
        // Keeps the bar centered on the cursor, with the ratio at 0 when the cursor is half a bar
        // below the top. scrollTo clamps any overshoot.
        double ratio = ((mouseY - top - barH / 2.0D) / track);
        scrollTo(ratio * (contentH - h));
    }
}
