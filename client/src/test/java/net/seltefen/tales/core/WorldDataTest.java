/*
 * Covers world data. A legacy world folder with an unreadable economy file is migrated, and that
 * file is backed up and never overwritten. The player index is written by the timed autosave, and
 * a player who left can still be found by name.
 */
package net.seltefen.tales.core;

import net.seltefen.tales.TestHost;
import net.seltefen.tales.core.util.Players;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Données du monde : migration, fichier illisible protégé, sauvegardes, index des joueurs. */
class WorldDataTest {

    @Test
    void worldDataIsMigratedSavedAndNeverOverwrittenWhenUnreadable() throws Exception {
        Path dir = Files.createTempDirectory("tailes-world");
        Path legacy = dir.resolve("world/seltefen_tales");
        Files.createDirectories(legacy);
        // Unreadable JSON in the legacy folder. After start the folder is gone, and world/tailes
        // holds a copy whose name starts with economy.json.corrupt-.
        Files.writeString(legacy.resolve("economy.json"), "{broken");
        TestHost t = TestHost.start(dir);
        Path data = dir.resolve("world/tailes");
        assertFalse(Files.exists(legacy));
        try (var files = Files.list(data)) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("economy.json.corrupt-")));
        }

        // Autosave toutes les autosaveMinutes (5) = 6000 ticks : l'index des joueurs est écrit.
        t.run("join Alice", "join Bob", "leave Bob");
        Path players = data.resolve("players.json");
        // Before the autosave, players.json is either missing or does not yet mention the player
        // who left.
        assertFalse(Files.exists(players) && Files.readString(players).contains("Bob"));
        // 5 minutes × 60 seconds × 20 ticks = 6000 ticks, one autosave interval. After it, the
        // index lists Bob even though he left.
        t.run("tick 6000");
        assertTrue(Files.readString(players).contains("Bob"));

        // Un joueur parti reste trouvable par son nom.
        var server = t.host.server();
        // The lowercase lookup finds the player, and nameOf returns the stored spelling "Bob".
        // /balance also resolves the offline player by name.
        Optional<java.util.UUID> bob = Players.uuidByName(server, "bob");
        assertTrue(bob.isPresent());
        assertEquals("Bob", Players.nameOf(server, bob.get()));
        assertTrue(has(t.run("as Alice", "/balance Bob"), "[Alice] [Tailes] Soldes de Bob :"));

        // The explicit save and the stop both go through without replacing the unreadable economy
        // file. The refusal is logged, and the file still holds its original broken text.
        List<String> out = t.run("console /tailes save", "stop");
        assertTrue(has(out, "Écriture refusée"));
        assertEquals("{broken", Files.readString(data.resolve("economy.json")));
    }
}
