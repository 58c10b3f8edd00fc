package net.seltefen.tales.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;

/**
 * Traduction à la volée des textes français émis par le mod, vers l'anglais.
 *
 * <p>
 * Le mod rédige ses messages en français ; la traduction s'effectue à l'envoi, dans {@link ETText}.
 *
 * <p>
 * La correspondance s'appuie sur {@code /assets/tailes/i18n/en.json}. Deux sortes d'entrées s'y trouvent :
 * <ul>
 * <li><b>exacte</b> : le texte français est sans emplacement</li>
 * <li><b>avec emplacements</b> : les {@code {}} correspondent aux morceaux variables du texte, capturés un à un pour être replacés dans la même position
 * côté anglais.</li>
 * </ul>
 *
 * <p>
 * Un texte introuvable est conservé tel quel.
 *
 * <p>
 * La traduction n'est appliquée que lorsque l'option {@code general.language} de la configuration commence par {@code en}.
 */
public final class ETLang {

	private static final String RESOURCE = "/assets/tailes/i18n/en.json";

	/**
	 * Borne du cache des traductions ; il est vidé entièrement une fois atteinte.
	 */
	private static final int CACHE_MAX = 4096;

	private ETLang() {
	}

	/** Langue servie par le serveur : {@code en} déclenche la traduction. */
	public static boolean serverEnglish() {
		String language = SeltefenTales.config() == null ? null : SeltefenTales.config().general.language;
		return language != null && language.trim().toLowerCase(Locale.ROOT).startsWith("en");
	}

	/**
	 * Traduit si la langue serveur le demande, sinon rend le texte inchangé.
	 */
	public static String tr(String s) {
		return serverEnglish() ? translate(s) : s;
	}

	/**
	 * Traduit un texte français. Rend le texte tel quel s'il n'y a pas de correspondance.
	 */
	public static String translate(String s) {
		// Null and empty text are returned unchanged, before the dictionary is even loaded.
		if (s == null || s.isEmpty())
			return s;
		load();
		// Misses are cached too, as the text itself, so untranslated messages skip the template
		// scan next time.
		String cached = CACHE.get(s);
		if (cached != null)
			return cached;

		// Exact entries win over templates.
		String out = exact.get(s);
		if (out == null) {
			// The first matching template wins. The list is sorted by decreasing fixed length, so
			// longer literal text is tried first.
			for (Template t : templates) {
				Matcher m = t.pattern().matcher(s);
				if (m.matches()) {
					out = t.apply(m);
					break;
				}
			}
		}
		if (out == null)
			out = s;

		// The cache is cleared wholesale rather than evicting entries one by one.
		if (CACHE.size() >= CACHE_MAX)
			CACHE.clear();
		CACHE.put(s, out);
		return out;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------

	/** Un gabarit {@code texte {} texte {} texte}, compilé en expression régulière. */
	private record Template(Pattern pattern, String[] parts) {

		/** Réassemble la partie anglaise autour des captures du message réel. */
		String apply(Matcher m) {
			StringBuilder sb = new StringBuilder(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				// Capture i goes before parts[i]. For example, "Vous avez {} pièces" → "You have
				// {} coins" turns "Vous avez 12 pièces" into "You have 12 coins". Extra English
				// slots get empty text, and extra captures are dropped.
				sb.append(i <= m.groupCount() ? m.group(i) : "").append(parts[i]);
			}
			return sb.toString();
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------

	private static volatile boolean loaded;
	private static Map<String, String> exact = Map.of();
	private static List<Template> templates = List.of();

	private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

	private static synchronized void load() {
		if (loaded)
			return;
		// Set before reading, so a missing or broken file is never retried. Translation then
		// leaves texts unchanged.
		loaded = true;

		Map<String, String> exactMap = new HashMap<>();
		List<Template> templateList = new ArrayList<>();
		try (InputStream in = ETLang.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				SeltefenTales.LOGGER.warn("Dictionnaire de traduction absent : {}", RESOURCE);
				return;
			}
			JsonObject root = JsonParser
					.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();

			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				String fr = e.getKey();
				// A non-string value throws and ends the whole load. Entries read before it are
				// still installed, and templates are left unsorted.
				String en = e.getValue().getAsString();
				if (fr.isEmpty() || en.isEmpty())
					continue;
				if (fr.contains("{}")) {
					// découpage selon les emplacements
					String[] frParts = fr.split("\\{\\}", -1);
					StringBuilder regex = new StringBuilder();
					for (int i = 0; i < frParts.length; i++) {
						if (i > 0)
							regex.append("(.*?)");
						// Quoting makes regex metacharacters in the French text match literally.
						regex.append(Pattern.quote(frParts[i]));
					}
					templateList.add(new Template(Pattern.compile(regex.toString(), Pattern.DOTALL), en.split("\\{\\}", -1)));
				} else {
					exactMap.put(fr, en);
				}
			}
			// les gabarits les plus précis (texte fixe le plus long) passent en premier
			templateList.sort((a, b) -> Integer.compare(fixedLength(b), fixedLength(a)));
		} catch (Exception e) {
			SeltefenTales.LOGGER.warn("Dictionnaire de traduction illisible : {}", e.toString());
		}
		exact = exactMap;
		templates = templateList;
		SeltefenTales.LOGGER.info("Dictionnaire de traduction chargé : {} texte(s), {} gabarit(s).", exactMap.size(), templateList.size());
	}

	/** Longueur des morceaux fixes d'un gabarit, sert à trier les plus précis en tête. */
	private static int fixedLength(Template t) {
		// French fixed text: the regex minus each "(.*?)" and each "\Q...\E" wrapper from Pattern.quote.
		int groups = t.pattern().matcher("").groupCount();
		return t.pattern().pattern().length() - 5 * groups - 4 * (groups + 1);
	}
}
