/*
 * Seeds a temporary world folder with a plots.json before the host starts. It then checks that the
 * stored plot is loaded, that its hologram is refreshed once its faction exists, and that a new
 * plot does not reuse an id. The stored counter is 1 while the stored plot is elves-4. The next
 * plot becomes elves-5, and the saved counter becomes 5.
 */
package net.seltefen.tales.plot;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** plots.json d'une partie précédente : chargé au démarrage, hologrammes reposés, identifiants jamais réutilisés. */
class PlotStoreTest {

    @Test
    void loadsPlotsRefreshesHologramsAndNeverReusesIds() throws Exception {
        Path dir = Files.createTempDirectory("tailes-plots");
        Files.createDirectories(dir.resolve("world/tailes"));
        // The RECT region from (0,0) to (4,4) is inclusive, which is why the hologram reads 5 x 5.
        Files.writeString(dir.resolve("world/tailes/plots.json"), """
                {"counters": {"elves": 1}, "plots": [{"id": "elves-4", "world": "minecraft:overworld",
                 "faction": "elves", "region": {"shape": "RECT", "points": [[0, 0], [4, 4]]},
                 "price": 30, "currency": "or", "forSale": true, "groundY": 64}]}""");
        TestHost t = TestHost.start(dir);
        var out = t.run("join Admin vanilla", "op Admin 4", "/tailes faction create elves Elfes", "tick 40", "entities");
        // The load message is printed during startup, before this run, so it is searched in the
        // full output with all().
        assertTrue(has(t.all(), "1 plot(s) chargé(s)."));
        assertTrue(has(out, "Hologrammes de plots : 1 rafraîchi(s)"), out::toString);
        assertTrue(has(out, "text \"Plot elves-4 | 5 x 5 | Prix : 30 or\""), out::toString);
        // The server is stopped before plots.json is read back, and the file must then contain
        // both plots and the counter 5.
        out = t.run("/tailes wand", "attack 0 64 10", "use 4 64 14", "/tailes faction elves plot create 5", "stop");
        assertTrue(has(out, "Plot elves-5 créé"), out::toString);
        String json = Files.readString(dir.resolve("world/tailes/plots.json"));
        assertTrue(json.contains("\"elves-4\"") && json.contains("\"elves-5\"") && json.contains("\"elves\": 5"), json);
    }
}
