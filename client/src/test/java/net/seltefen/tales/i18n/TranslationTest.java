/*
 * Checks that command replies and chest menus follow general.language in config.json, while client
 * screens follow each client's own language, and that the English dictionary resource holds usable
 * text. Alice is a vanilla operator and Bob a client operator. The language helper rewrites
 * config.json and reloads from the console, and each server-language test sets the language itself
 * before asserting.
 */
package net.seltefen.tales.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Traduction anglaise : réponses de commandes, écran client, menu coffre ; le dictionnaire lui-même. */
class TranslationTest {

    /**
     * Shared by all tests, so the server language left by one test is still in effect in the next.
     */
    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        t.run("join Alice", "op Alice 4", "join Bob client", "op Bob 4");
    }

    /** Change general.language dans config.json puis recharge, comme un administrateur. */
    static List<String> language(String code) throws Exception {
        Path file = t.file("config/tailes/config.json");
        // Matches only a "language" value made of lowercase letters and underscores with exactly
        // one space after the colon; a file formatted differently is left unchanged and the reload
        // keeps the old language.
        String json = Files.readString(file).replaceAll("\"language\": \"[a-z_]*\"", "\"language\": \"" + code + "\"");
        Files.writeString(file, json);
        // Returns the reload output so callers can check that the confirmation is already in the
        // new language.
        return t.run("console /tailes reload");
    }

    @Test
    void commandRepliesFollowTheServerLanguage() throws Exception {
        assertTrue(has(language("en"), "[console] [Tailes] Configuration reloaded."));
        // Nobody is not a known player, so the not-found reply is produced.
        List<String> out = t.run("as Alice", "/tailes save", "/balance Nobody", "/credits");
        assertTrue(has(out, "[Alice] [Tailes] Data saved."), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Player not found: Nobody."), out::toString);
        assertTrue(has(out, "[Alice]   Schematics") && has(out, "[Alice]   Origins: detected"), out::toString);

        assertTrue(has(language("fr"), "[console] [Tailes] Configuration rechargée."));
        out = t.run("as Alice", "/tailes save", "/balance Nobody");
        assertTrue(has(out, "[Alice] [Tailes] Données sauvegardées."), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Joueur introuvable : Nobody."), out::toString);
    }

    @Test
    void clientScreenFollowsTheClientLanguage() {
        // "lang en_us" changes only Bob's client, so the screen text follows it whatever the
        // server language is.
        List<String> en = t.run("as Bob", "lang en_us", "/plots", "screen", "key escape");
        assertTrue(has(en, "button \"Close\""), en::toString);
        assertTrue(has(en, "button \"My plots\""), en::toString);
        assertTrue(has(en, "\"My plots (0)\""), en::toString);
        // The mouse move and "scroll -9" move the credits list before the screen is read, so the
        // licence line appears in the output.
        en = t.run("/schematics", "screen", "key escape", "/wallet", "screen", "key escape",
                "/credits", "mouse 200 180", "scroll -9", "screen", "key escape");
        assertTrue(has(en, "Screen SchematicsScreen \"Schematics\"") && has(en, "\"Available!\""), en::toString);
        assertTrue(has(en, "\"Proprietary software — all rights reserved.\""), en::toString);
        List<String> fr = t.run("as Bob", "lang fr_fr", "/plots", "screen", "key escape");
        assertTrue(has(fr, "button \"Fermer\""), fr::toString);
        assertTrue(has(fr, "\"Mes plots (0)\""), fr::toString);
    }

    @Test
    void chestMenuNamesAndLoreFollowTheServerLanguage() throws Exception {
        language("en");
        List<String> en = t.run("as Alice", "/shop", "menu", "close");
        assertTrue(has(en, "\"Player market\" | Other players' listings | Click: open"), en::toString);
        assertTrue(has(en, "\"Close\""), en::toString);
        language("fr");
        List<String> fr = t.run("as Alice", "/shop", "menu", "close");
        assertTrue(has(fr, "\"Marché des joueurs\" | Annonces des autres joueurs | Clic : ouvrir"), fr::toString);
    }

    /** Une valeur non textuelle arrêterait le chargement ; un gabarit doit garder ses emplacements. */
    @Test
    void dictionaryEntriesAreTextWithMatchingSlots() throws Exception {
        // Reads en.json from the test classpath as UTF-8 and checks every entry.
        try (var in = new InputStreamReader(TranslationTest.class.getResourceAsStream("/assets/tailes/i18n/en.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                // getAsString throws for objects and arrays, so an entry that is not plain text
                // fails the test.
                String en = e.getValue().getAsString();
                // A limit of -1 keeps trailing empty parts, so a {} at the end still counts: "a {}
                // b {}" splits into 3 parts, and the key and its translation must have the same
                // count.
                assertEquals(e.getKey().split("\\{\\}", -1).length, en.split("\\{\\}", -1).length, e.getKey());
                // Each translation must differ from its key, so an entry copied unchanged fails.
                assertNotEquals(e.getKey(), en);
            }
        }
    }
}
