/*
 * Gives screens a centered panel, sized from a requested maximum that is limited to the window on
 * each layoutPanel call. Its two overridden render methods draw the background, panel and
 * renderBehindWidgets, then the inherited content, the title and renderAboveWidgets, in that
 * order. Subclasses place content with contentX, contentY, contentW and contentBottom. String
 * label helpers translate through ETClientLang and trim text to the panel edge. A notice is shown
 * for NOTICE_TICKS calls of method_25393.
 */
package net.seltefen.tales.client.ui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

/**
 * Base commune des ecrans : panneau centre auto-dimensionne, mise en
 * page commune, libelles simples ou traduits, widgets compacts et notice.
 */
@Environment(EnvType.CLIENT)
public abstract class ETScreen extends class_437 {
    protected static final int MARGIN = 6;
    protected static final int PAD = 8;
    protected static final int GAP = 4;
    protected static final int LINE_H = 10;
    protected static final int BTN_H = 20;
    protected static final int ICON = 16;
    protected static final int TITLE_H = 16;
    protected static final int NOTICE_TICKS = 160; // ~8 s

    private int maxPanelW;
    private int maxPanelH;
    protected int panelX;
    protected int panelY;
    protected int panelW;
    protected int panelH;
    /** Si faux, aucun panneau de fond n'est dessine. */
    protected boolean panelVisible = true;

    private String notice;
    private boolean noticeError;
    /**
     * Counts down once per method_25393 call, and the notice shows only while it is above zero.
     */
    private int noticeTicks;

    protected ETScreen(class_2561 title, int maxPanelW, int maxPanelH) {
        super(title);
        this.maxPanelW = maxPanelW;
        this.maxPanelH = maxPanelH;
    }

    /**
     * Only stores the limits, so the panel does not change size until layoutPanel runs again.
     */
    protected void setPanelSize(int maxW, int maxH) {
        this.maxPanelW = maxW;
        this.maxPanelH = maxH;
    }

    @Override
    protected void method_25426() {
        layoutPanel();
    }

    protected void layoutPanel() {
        // The panel is never narrower than 100 or shorter than 60, even when that overflows the
        // window. For example, maxPanelW 300 in a 250-wide window gives 238 and panelX 6, while an
        // 80-wide window gives 100 and panelX -10.
        panelW = class_3532.method_15340(maxPanelW, 100, Math.max(100, this.field_22789 - 2 * MARGIN));
        panelH = class_3532.method_15340(maxPanelH, 60, Math.max(60, this.field_22790 - 2 * MARGIN));
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;
    }

    protected int contentX() {
        return panelX + PAD;
    }

    protected int contentY() {
        // Skips the title row, which renderTitle draws at panelY + PAD.
        return panelY + PAD + TITLE_H;
    }

    protected int contentW() {
        return panelW - 2 * PAD;
    }

    protected int contentBottom() {
        return panelY + panelH - PAD;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        if (this.noticeTicks > 0) {
            this.noticeTicks--;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        if (panelVisible) {
            panel(context, panelX, panelY, panelW, panelH);
        }
        // Runs after the panel is filled, so anything a subclass draws here lies on top of the
        // panel.
        renderBehindWidgets(context, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        renderTitle(context);
        renderAboveWidgets(context, mouseX, mouseY);
    }

    protected void renderTitle(class_332 context) {
        context.method_27534(this.field_22793, this.method_25440(),
                panelX + panelW / 2, panelY + PAD, ETColors.TEXT);
    }

    protected void renderBehindWidgets(class_332 context, int mouseX, int mouseY) {
    }

    protected void renderAboveWidgets(class_332 context, int mouseX, int mouseY) {
    }

    protected void panel(class_332 context, int x, int y, int w, int h) {
        panel(context, x, y, w, h, ETColors.PANEL_BG, ETColors.PANEL_BORDER);
    }

    protected void panel(class_332 context, int x, int y, int w, int h, int bg, int border) {
        context.method_25294(x, y, x + w, y + h, bg);
        context.method_49601(x, y, w, h, border);
    }

    protected void label(class_332 context, String text, int x, int y, int color) {
        text = ETClientLang.tr(text);
        context.method_25303(this.field_22793, clipToPanel(text, x), x, y, color);
    }

    protected int widthToPanelEdge(int x) {
        // A result of -1 means no limit, which happens when there is no panel or x lies outside
        // it. Otherwise the width runs to 2 pixels into the right padding, e.g. panelX 10, panelW
        // 200 and x 30 give 10+200-8+2-30 = 174.
        if (!panelVisible || panelW <= 0 || x < panelX || x >= panelX + panelW) {
            return -1;
        }
        return Math.max(0, panelX + panelW - PAD + 2 - x);
    }

    private String clipToPanel(String text, int x) {
        int maxW = widthToPanelEdge(x);
        // Text that is null, unlimited or already narrow enough is returned as is, and only longer
        // text is cut to maxW.
        if (maxW < 0 || text == null || this.field_22793.method_1727(text) <= maxW) {
            return text;
        }
        return this.field_22793.method_27523(text, maxW);
    }

    /**
     * Ignores the panel and trims to the caller's width instead, with a negative width treated as
     * 0.
     */
    protected void label(class_332 context, String text, int x, int y, int maxWidth, int color) {
        text = ETClientLang.tr(text);
        context.method_25303(this.field_22793,
                this.field_22793.method_27523(text, Math.max(0, maxWidth)), x, y, color);
    }

    protected void labelCentered(class_332 context, String text, int centerX, int y,
                                 int maxWidth, int color) {
        text = ETClientLang.tr(text);
        context.method_25300(this.field_22793,
                this.field_22793.method_27523(text, Math.max(0, maxWidth)), centerX, y, color);
    }

    protected void labelRight(class_332 context, String text, int rightX, int y, int color) {
        text = ETClientLang.tr(text);
        // Trims only when rightX lies inside the panel, keeping the text right of panelX + PAD -
        // 2. The width is measured again after trimming, so the text still ends exactly at rightX.
        if (panelVisible && panelW > 0 && rightX > panelX && rightX <= panelX + panelW) {
            int maxW = Math.max(0, rightX - (panelX + PAD - 2));
            if (this.field_22793.method_1727(text) > maxW) {
                text = this.field_22793.method_27523(text, maxW);
            }
        }
        context.method_25303(this.field_22793, text,
                rightX - this.field_22793.method_1727(text), y, color);
    }

    /**
     * Unlike the String overloads, this one does not translate. It draws a trimmed copy only when
     * the text is wider than the panel edge allows.
     */
    protected void label(class_332 context, class_2561 text, int x, int y, int color) {
        int maxW = widthToPanelEdge(x);
        if (maxW >= 0 && this.field_22793.method_27525(text) > maxW) {
            context.method_35720(this.field_22793,
                    class_2477.method_10517().method_30934(this.field_22793.method_1714(text, maxW)), x, y, color);
            return;
        }
        context.method_27535(this.field_22793, text, x, y, color);
    }

    protected List<class_5481> wrap(String text, int maxWidth) {
        text = ETClientLang.tr(text);
        // A null string becomes empty, and widths below 10 are raised to 10 before wrapping.
        return this.field_22793.method_1728(class_2561.method_43470(text == null ? "" : text), Math.max(10, maxWidth));
    }

    /**
     * Draws lines from wrap, which are already translated, as they are, without clipping.
     */
    protected void label(class_332 context, class_5481 line, int x, int y, int color) {
        context.method_35720(this.field_22793, line, x, y, color);
    }

    protected void labelCentered(class_332 context, class_5481 line, int centerX, int y, int color) {
        context.method_35719(this.field_22793, line, centerX, y, color);
    }

    protected void drawItemIcon(class_332 context, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        context.method_51427(stack, x, y);
    }

    protected void drawItemIcon(class_332 context, class_1799 stack, int x, int y, float scale) {
        // Leaves an empty or null stack undrawn.
        if (stack == null || stack.method_7960()) return;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Moves to (x, y) before scaling so the icon's corner stays at x, y at any scale. Because
        // the stack is drawn at 0, 0, the matrix push and pop keep the translation and scale from
        // reaching later drawing.
        matrices.method_22904(x, y, 0.0D);
        matrices.method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        matrices.method_22909();
    }

    protected class_4185 button(String label, int x, int y, int w,
                                Runnable action) {
        // Translates the label once when the button is made. The button has height BTN_H and is
        // registered through method_37063 before being returned.
        label = ETClientLang.tr(label);
        return this.method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> action.run())
                .method_46434(x, y, w, BTN_H).method_46431());
    }

    protected class_342 field(int x, int y, int w, String placeholder, int maxLength) {
        placeholder = ETClientLang.tr(placeholder);
        // Uses the translated placeholder both as the field's message and as its hint formatted
        // with class_124.field_1063.
        class_342 field = new class_342(this.field_22793, x, y, w, BTN_H, class_2561.method_43470(placeholder));
        field.method_1880(maxLength);
        field.method_47404(class_2561.method_43470(placeholder).method_27692(class_124.field_1063));
        this.method_37063(field);
        return field;
    }

    /**
     * Replaces any current notice and restarts its full countdown, translating the message first.
     */
    public void showNotice(String message, boolean error) {
        message = ETClientLang.tr(message);
        this.notice = message;
        this.noticeError = error;
        this.noticeTicks = NOTICE_TICKS;
    }

    public void clearNotice() {
        // Leaves the stored text in place, but with the counter at zero hasNotice reports false.
        this.noticeTicks = 0;
    }

    protected boolean hasNotice() {
        return noticeTicks > 0 && notice != null;
    }

    protected String noticeText() {
        return hasNotice() ? notice : "";
    }

    protected int noticeColor() {
        return noticeError ? ETColors.TEXT_ERR : ETColors.TEXT_OK;
    }

    protected void renderNotice(class_332 context, int centerX, int y, int maxWidth) {
        if (hasNotice()) {
            labelCentered(context, notice, centerX, y, maxWidth, noticeColor());
        }
    }
}
