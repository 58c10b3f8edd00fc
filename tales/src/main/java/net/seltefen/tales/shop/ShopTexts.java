package net.seltefen.tales.shop;

import net.seltefen.tales.core.util.ETText;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Fabrique des textes composés du module : une phrase d'une seule couleur
 * autour d'un texte inséré par {@code append}.
 */
final class ShopTexts {

    private ShopTexts() {
    }

    /** Préfixe du mod suivi d'un corps de confirmation. */
    static class_5250 ok(String before, class_2561 middle, String after) {
        return ETText.prefix().method_10852(okBody(before, middle, after));
    }

    /** Préfixe du mod suivi d'un corps d'erreur. */
    static class_5250 err(String before, class_2561 middle, String after) {
        return ETText.prefix().method_10852(errBody(before, middle, after));
    }

    /** Corps d'une confirmation : {@code before} + item/montant + {@code after}. */
    static class_5250 okBody(String before, class_2561 middle, String after) {
        return compose(ETText.OK, before, middle, after);
    }

    /** Corps d'une erreur : {@code before} + item/montant + {@code after}. */
    static class_5250 errBody(String before, class_2561 middle, String after) {
        return compose(ETText.ERR, before, middle, after);
    }

    private static class_5250 compose(class_124 color, String before, class_2561 middle, String after) {
        // Only the root text gets the color, so middle and after show in it unless they carry
        // their own.
        class_5250 body = class_2561.method_43470(before).method_27692(color);
        // A null middle is skipped, leaving just before and after.
        if (middle != null) {
            body.method_10852(middle.method_27661());
        }
        // A null or empty after adds nothing.
        if (after != null && !after.isEmpty()) {
            body.method_27693(after);
        }
        return body;
    }

    /** Étiquette d'item : {@code "48x Fer"}. */
    static class_5250 label(class_1799 stack) {
        // The stack's own count and name are used, for example 48 gives "48x " followed by the
        // name.
        return class_2561.method_43470(stack.method_7947() + "x ")
                .method_10852(stack.method_7964().method_27661());
    }

    /** Étiquette d'une entrée catalogue : {@code "48x Fer"}. */
    static class_5250 label(class_1792 item, int count) {
        // The name comes from a fresh stack of the item, and count is supplied separately. For
        // example, 16 per lot over 4 lots gives "64x …".
        return class_2561.method_43470(count + "x ")
                .method_10852(new class_1799(item).method_7964().method_27661());
    }
}
