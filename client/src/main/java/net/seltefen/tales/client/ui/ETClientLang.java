/*
 * Decides whether client UI strings go through ETLang.translate, doing so only when the client's
 * current language string starts with "en" in any letter case. The result is cached between calls,
 * and tr and text both route through english().
 */
package net.seltefen.tales.client.ui;

import java.util.Locale;

import net.seltefen.tales.core.util.ETLang;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class ETClientLang {
    /**
     * Holds the language string seen on the last call, so the lowercase and prefix test is redone
     * only when that string changes.
     */
    private static String lastLanguage = "";
    private static boolean english;

    private ETClientLang() {
    }

    public static boolean english() {
        class_310 client = class_310.method_1551();
        // Before the client or its language value exists, strings are left untranslated.
        if (client == null || client.method_1526() == null) {
            return false;
        }
        String current = client.method_1526().method_4669();
        if (current == null) {
            return false;
        }
        if (!current.equals(lastLanguage)) {
            lastLanguage = current;
            english = current.toLowerCase(Locale.ROOT).startsWith("en");
        }
        return english;
    }

    public static String tr(String text) {
        // For example "en_us" or "EN_GB" sends text to ETLang.translate, while any other language
        // returns it unchanged.
        return english() ? ETLang.translate(text) : text;
    }

    public static class_5250 text(String text) {
        return class_2561.method_43470(tr(text));
    }
}
