/*
 * Checks that /tailes reload and the /tales save alias succeed for a player at op level 2. For a
 * level-1 player the same two commands are reported as unknown rather than refused.
 */
package net.seltefen.tales.core;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /tailes reload et save, l'alias /tales, le niveau admin. */
class AdminCommandsTest {

    @Test
    void adminCommandsNeedTheAdminLevel() throws Exception {
        TestHost t = TestHost.start();
        List<String> out = t.run("join Alice", "join Bob", "op Alice 2", "as Alice",
                "/tailes reload", "/tales save", "as Bob", "op Bob 1", "/tailes reload", "/tales save");
        assertTrue(has(out, "[Alice] [Tailes] Configuration rechargée."), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Données sauvegardées."));
        // Exactly two lines: the level-1 player's reload and save both come back as an unknown or
        // incomplete command.
        assertEquals(2, out.stream().filter(l -> l.startsWith("[Bob] Unknown or incomplete command")).count());
    }
}
