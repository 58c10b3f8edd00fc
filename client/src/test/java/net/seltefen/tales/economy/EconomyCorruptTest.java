/*
 * Starts on an unreadable economy.json with currency bootstrap disabled. It checks that a backup
 * copy holds the exact text and that every economy command reports that no currency exists. A
 * currency can still be added in memory, but saving is refused and the file is left as it was.
 */
package net.seltefen.tales.economy;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** economy.json illisible : copie de sauvegarde, jamais réécrit ; sans amorçage, aucune devise. */
class EconomyCorruptTest {

    @Test
    void job1_corruptFileKeptAndNoCurrencyRefusals() throws Exception {
        Path dir = Files.createTempDirectory("tailes-eco");
        Path file = dir.resolve("world/tailes/economy.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{ \"currencies\": [ cassé");
        Files.createDirectories(dir.resolve("config/tailes"));
        // Without bootstrap, the unreadable file leaves the server with no currency at all.
        Files.writeString(dir.resolve("config/tailes/config.json"), "{\"economy\": {\"bootstrapDefaultCurrency\": false}}");
        TestHost t = TestHost.start(dir);
        try (var files = Files.list(file.getParent())) {
            Path backup = files.filter(p -> p.getFileName().toString().startsWith("economy.json.corrupt-")).findFirst().orElseThrow();
            assertEquals("{ \"currencies\": [ cassé", Files.readString(backup));
        }
        // The last joined player acts. "tick 21" gives the sidebar time to appear if it would.
        // /pay and /balance both produce the no-currency line, hence the count of 2 below. /daily
        // finds no tier-1 reward, and the console's added currency still cannot be written.
        List<String> out = t.run("join Yan vanilla", "join Zed vanilla", "tick 21", "/pay Yan 5", "/balance", "/daily",
                "sidebar", "console /currency add or minecraft:gold_ingot 1", "console /tailes save");
        for (String text : List.of("[Zed] [Tailes] Aucune devise n'est enregistrée sur ce serveur.",
                "[Zed] [Tailes] Aucune récompense quotidienne n'est configurée (aucune devise de tier 1 ?).",
                "Zed sees no sidebar", "[console] [Tailes] Devise « or » ajoutée", "Écriture refusée : "))
            assertTrue(TestHost.has(out, text), () -> text + " absent de " + out);
        assertEquals(2, out.stream().filter(l -> l.equals("[Zed] [Tailes] Aucune devise n'est enregistrée sur ce serveur.")).count(), out::toString);
        // The refused save leaves the original unreadable content in place.
        assertEquals("{ \"currencies\": [ cassé", Files.readString(file));
    }
}
