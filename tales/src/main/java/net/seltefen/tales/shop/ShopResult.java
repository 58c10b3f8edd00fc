package net.seltefen.tales.shop;

import net.seltefen.tales.core.util.ETText;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * The outcome of a shop action, in both its display form and its plain logging form.
 */
public record ShopResult(boolean success, class_5250 body) {

    /**
     * The String overloads colour the text with OK or ERR. The component overloads keep the body's
     * own styling.
     */
    public static ShopResult ok(class_5250 body) {
        return new ShopResult(true, body);
    }

    public static ShopResult ok(String body) {
        return new ShopResult(true, class_2561.method_43470(body).method_27692(ETText.OK));
    }

    public static ShopResult fail(class_5250 body) {
        return new ShopResult(false, body);
    }

    public static ShopResult fail(String body) {
        return new ShopResult(false, class_2561.method_43470(body).method_27692(ETText.ERR));
    }

    /** The chat form, prefix included. */
    public class_5250 chat() {
        // The body is appended to a fresh prefix component.
        return ETText.prefix().method_10852(body.method_27661());
    }

    /** The flat form, for logs and result payloads. */
    public String plain() {
        // Styling is dropped, leaving only the text content.
        return body.getString();
    }
}
