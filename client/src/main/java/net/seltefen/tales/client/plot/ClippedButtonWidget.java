package net.seltefen.tales.client.plot;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Bouton de rangée de plot. Ses rangées défilent dans une liste ; on lui donne une
 * bande de clipping et une couleur d'accentuation, pour n'accepter clics et survol
 * que dans cette bande, sans réécrire la logique de clic du bouton vanilla.
 */
@Environment(EnvType.CLIENT)
final class ClippedButtonWidget extends class_4185 {
    private static final int BORDER = 0xFF5A5A5A;
    private static final int BORDER_HOVER = 0xFFAAAAAA;
    private static final int DISABLED = 0xFF2A2A2A;
    private static final int TEXT = 0xFFFFFF;
    private static final int TEXT_MUTED = 0xAAAAAA;

    /**
     * The default band spans every int, so a button that never gets setClip accepts clicks and
     * hover at any y.
     */
    private int clipTop = Integer.MIN_VALUE;
    private int clipBottom = Integer.MAX_VALUE;

    /** Remplissage opaque + couleur de survol : couleur de bouton d'action ; 0 = préréglage vanilla. */
    private int accent;
    private int accentHover;

    ClippedButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    void setClip(int top, int bottom) {
        this.clipTop = top;
        this.clipBottom = bottom;
    }

    ClippedButtonWidget setAccent(int fill, int hover) {
        this.accent = fill;
        this.accentHover = hover;
        return this;
    }

    private boolean inClip(double mouseY) {
        // The band is half-open: top is included and bottom is excluded. setClip(0, 0) therefore
        // rejects every y.
        return mouseY >= clipTop && mouseY < clipBottom;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The band test runs first, so a click outside it never reaches the vanilla press logic.
        return inClip(mouseY) && super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Survol borné à la zone clippée.
        return inClip(mouseY) && super.method_25405(mouseX, mouseY);
    }

    @Override
    public void method_48579(class_332 ctx, int mouseX, int mouseY, float dt) {
        // An accent of 0 means setAccent was never called, or was called with 0. The vanilla look
        // is then kept.
        if (accent == 0) {
            super.method_48579(ctx, mouseX, mouseY, dt);
            return;
        }
        int bx = method_46426(), by = method_46427();
        int bw = method_25368(), bh = method_25364();
        boolean hovered = this.field_22763 && method_49606() && inClip(mouseY);
        // Disabled wins over hover. Hover needs the button to be active, hovered and inside the
        // band.
        int fill = !this.field_22763 ? DISABLED : (hovered ? accentHover : accent);
        ctx.method_25294(bx, by, bx + bw, by + bh, fill);
        ctx.method_49601(bx, by, bw, bh, hovered ? BORDER_HOVER : BORDER);

        class_327 font = class_310.method_1551().field_1772;
        String label = font.method_27523(method_25369().getString(), bw - 4);
        // (bh - 8) / 2 centres a line 8 px tall. With bh = 18 the text starts 5 px below the top.
        ctx.method_25300(font, label, bx + bw / 2, by + (bh - 8) / 2,
                this.field_22763 ? TEXT : TEXT_MUTED);
    }
}
