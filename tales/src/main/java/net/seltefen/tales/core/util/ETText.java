package net.seltefen.tales.core.util;

import java.text.NumberFormat;
import java.util.Locale;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Couche unique de texte du mod : préfixe, palette, fabrication de {@link class_2561} à partir de chaînes de caractères,
 * traduites au besoin par {@link ETLang}.
 */
public final class ETText {

	// Palette
	public static final class_124 PRIMARY = class_124.field_1065; // or, pour le préfixe
	public static final class_124 OK = class_124.field_1060; // vert
	public static final class_124 ERR = class_124.field_1061; // rouge
	public static final class_124 INFO = class_124.field_1054; // jaune
	public static final class_124 MUTED = class_124.field_1080; // gris

	private ETText() {
	}

	/** Préfixe configurable placé devant tout message de chat du mod. */
	public static class_5250 prefix() {
		String p;
		try {
			// A missing config (including a null one) falls back to "[Tailes]".
			p = SeltefenTales.config().general.chatPrefix;
		} catch (RuntimeException ignored) {
			p = "[Tailes]";
		}
		// A blank prefix yields no prefix at all, not a lone space.
		if (p == null || p.isBlank())
			return class_2561.method_43473();
		return class_2561.method_43470(p.trim() + " ").method_27692(PRIMARY);
	}

	/** Message de succès colorisé. */
	public static class_5250 ok(String msg) {
		// Pass the French text: it is translated before styling. ok, err and info carry the
		// prefix, while muted and plain don't.
		return prefix().method_10852(class_2561.method_43470(ETLang.tr(msg)).method_27692(OK));
	}

	/** Message d'erreur colorisé. */
	public static class_5250 err(String msg) {
		return prefix().method_10852(class_2561.method_43470(ETLang.tr(msg)).method_27692(ERR));
	}

	/** Message d'information colorisé. */
	public static class_5250 info(String msg) {
		return prefix().method_10852(class_2561.method_43470(ETLang.tr(msg)).method_27692(INFO));
	}

	/** Message discret (gris). */
	public static class_5250 muted(String msg) {
		return class_2561.method_43470(ETLang.tr(msg)).method_27692(MUTED);
	}

	/**
	 * Texte brut (sans préfixe) teinté et désitalicisé.
	 */
	public static class_5250 plain(String msg, class_124 color) {
		return class_2561.method_43470(ETLang.tr(msg))
				.method_10862(class_2583.field_24360.method_10978(false).method_10977(color));
	}

	// ----- argent -----

	/** Nombre entier avec séparateurs de milliers à la française. */
	public static String number(long amount) {
		// Always uses French grouping, whatever the language option, and the result is not
		// translated.
		return NUMBER.get().format(amount);
	}

	public static String money(long amount, String currencyName) {
		return number(amount) + " " + currencyName;
	}

	/**
	 * NumberFormat is not thread-safe, hence one per thread. For example, 1234567 gives "1 234
	 * 567" with a space-like separator.
	 */
	private static final ThreadLocal<NumberFormat> NUMBER = ThreadLocal.withInitial(() -> NumberFormat.getIntegerInstance(Locale.FRANCE));

	// ----- envoi -----

	/** Envoi via la barre de chat. */
	public static void send(class_3222 player, class_2561 text) {
		// false sends to chat; actionBar passes true instead.
		player.method_7353(text, false);
	}

	/**
	 * Envoi via la barre d'action.
	 */
	public static void actionBar(class_3222 player, class_2561 text) {
		player.method_7353(text, true);
	}
}
