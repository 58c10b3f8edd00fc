package net.seltefen.tales.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;

/**
 * Palette commune (ARGB) des ecrans Seltefen.
 */
@Environment(EnvType.CLIENT)
public final class ETColors {
    /** Fond principal gris sombre translucide. */
    public static final int PANEL_BG = 0xF0141414;
    /** Cadre principal. */
    public static final int PANEL_BORDER = 0xFF5A5A5A;
    /** Fond de la zone centrale (liste / service). */
    public static final int INNER_BG = 0xFF0A0A0A;
    /** Fond d'une ligne dans une liste. */
    public static final int ROW_BG = 0xFF111111;
    /** Bordure d'une ligne. */
    public static final int ROW_BORDER = 0xFF3C3C3C;
    /** Survol d'une ligne. */
    public static final int ROW_HOVER = 0x30FFFFFF;
    /** Ligne selectionnee. */
    public static final int ROW_SELECTED = 0xC02F4F7F;
    /** Surbrillance. */
    public static final int HIGHLIGHT_BORDER = 0xFFFFFFFF;

    public static final int ACCENT = 0xFF4F6FA8;

    /**
     * Text colors are plain RGB with no alpha byte, unlike the panel colors above.
     */
    public static final int TEXT = 0xFFFFFF;
    public static final int TEXT_MUTED = 0xAAAAAA;
    public static final int TEXT_SOFT = 0xDDDDDD;
    public static final int TEXT_HEADER = 0xFFD040;
    public static final int TEXT_OK = 0x55FF55;
    public static final int TEXT_ERR = 0xFF5555;
    public static final int TEXT_INFO = 0xFFFF55;

    /**
     * Scrollbar colors carry partial alpha, so the track and bar let the list show through.
     */
    public static final int SCROLL_TRACK = 0x40FFFFFF;
    public static final int SCROLL_BAR = 0xC0FFFFFF;

    private ETColors() {
    }

    /**
     * Returns the formatting's color value. Falls back when the formatting is null or has no color
     * value.
     */
    public static int of(class_124 formatting, int fallback) {
        if (formatting == null) return fallback;
        Integer color = formatting.method_532();
        return color == null ? fallback : color;
    }

    /** Convertit un nom de couleur Minecraft en RGB (blanc par defaut). */
    public static int ofName(String name) {
        if (name == null || name.isBlank()) return 0xFFFFFF;
        // The name is trimmed and lower-cased before lookup, so " Gold " and "GOLD" resolve like
        // "gold".
        class_124 formatting = class_124.method_533(name.trim().toLowerCase());
        // A formatting for which method_543 is false gives white, like an unknown name.
        return formatting == null || !formatting.method_543() ? 0xFFFFFF : of(formatting, 0xFFFFFF);
    }

    /** S'assure que la couleur est opaque. */
    public static int opaque(int rgb) {
        // Sets the alpha byte to 0xFF and keeps the low 24 bits. Example: 0x55FF55 becomes
        // 0xFF55FF55, and an alpha already present is replaced.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }
}
