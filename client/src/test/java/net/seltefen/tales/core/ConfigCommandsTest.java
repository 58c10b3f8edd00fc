/*
 * Covers the config life cycle across two hosts on one directory. A legacy config folder is
 * migrated and rewritten with every default key. A renamed root command takes effect only at the
 * next start. An unreadable file is logged, replaced by defaults in memory, and left untouched on
 * disk.
 */
package net.seltefen.tales.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.config.ETConfig;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Configuration : écriture complète, migration, racine renommée, fichier illisible. */
class ConfigCommandsTest {

    @Test
    void configIsMigratedWrittenWholeAndRenamesTheRootAtTheNextStart() throws Exception {
        Path dir = Files.createTempDirectory("tailes-config");
        Path legacy = dir.resolve("config/seltefen_tales");
        Files.createDirectories(legacy);
        // The legacy file sets the root command to "royaume" with the alias "rk". Every other key
        // is missing and must be filled in when the file is written.
        Files.writeString(legacy.resolve("config.json"),
                "{\"general\":{\"adminCommand\":\"royaume\",\"adminCommandAliases\":[\"rk\"]}}");
        TestHost t = TestHost.start(dir);

        Path file = dir.resolve("config/tailes/config.json");
        // After start the legacy folder is gone. The new file must carry exactly the key tree of a
        // default ETConfig, compared recursively by assertSameKeys.
        assertFalse(Files.exists(legacy));
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertSameKeys(new Gson().toJsonTree(new ETConfig()), written);

        // The alias and the renamed root work. The default name "/tailes" is unknown while the
        // root is "royaume".
        List<String> out = t.run("join Alice", "op Alice 4", "/rk save", "/tailes save", "console /royaume reload");
        assertTrue(has(out, "[Alice] [Tailes] Données sauvegardées."), out::toString);
        assertTrue(has(out, "[Alice] Unknown or incomplete command"));
        assertTrue(has(out, "[console] [Tailes] Configuration rechargée."));

        // Racine renommée dans le fichier : elle ne vaut qu'au démarrage suivant.
        Files.writeString(file, Files.readString(file).replace("\"royaume\"", "\"tailes\""));
        out = t.run("console /royaume reload", "console /tailes reload");
        assertTrue(has(out, "Configuration rechargée."));
        assertTrue(has(out, "[console] Unknown or incomplete command"));
        // Stops the first host. The second host on the same directory registers the root now
        // written in the file.
        t.run("stop");
        TestHost again = TestHost.start(dir);
        assertTrue(has(again.run("console /tailes save"), "[console] [Tailes] Données sauvegardées."));

        // Fichier illisible : journalisé, valeurs par défaut, fichier laissé tel quel.
        Files.writeString(file, "{oops");
        // Both the root and its alias still reach reload. Reload logs the read failure and still
        // reports success with defaults, and the file keeps its broken text byte for byte.
        out = again.run("console /tailes reload", "console /tales reload");
        assertTrue(has(out, "Impossible de lire"), out::toString);
        assertTrue(has(out, "[console] [Tailes] Configuration rechargée."));
        assertEquals("{oops", Files.readString(file));
    }

    /**
     * Recurses only into JSON objects, so primitive and array values end the check without being
     * compared. Each nested object must have exactly the same key set, and an extra or missing key
     * fails the assertion.
     */
    private static void assertSameKeys(JsonElement expected, JsonElement actual) {
        if (!expected.isJsonObject()) return;
        JsonObject e = expected.getAsJsonObject();
        assertTrue(actual.isJsonObject());
        assertEquals(e.keySet(), actual.getAsJsonObject().keySet());
        for (String k : e.keySet()) assertSameKeys(e.get(k), actual.getAsJsonObject().get(k));
    }
}
