/*
 * Checks the explosion filter that removes protected blocks from an explosion's affected list, on
 * a host started from a config whose compat and factions.mayor sections are JSON null. Both tests
 * share one host built when the class loads. Config flags switched off by one test therefore stay
 * off for the other.
 */
package net.seltefen.tales.compat;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What ExplosionMixin does after the game collected an explosion's blocks (no mixin runtime here). */
class ExplosionTest {
    /**
     * Built during class initialisation, so a failure to prepare the directory surfaces as the
     * unchecked wrapper thrown in start rather than as a test failure.
     */
    static final TestHost T = start();

    /** Started on a config whose compat and factions.mayor sections are null, as a hand-edited file may have them. */
    static TestHost start() {
        try {
            Path dir = Files.createTempDirectory("tailes-test");
            Files.createDirectories(dir.resolve("config/tailes"));
            // Explicit nulls for whole sections. The mod must still start, log the bridge line and
            // run its election loop without a scheduled-task error.
            Files.writeString(dir.resolve("config/tailes/config.json"), "{\"compat\": null, \"factions\": {\"mayor\": null}}");
            return TestHost.start(dir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void nullSectionsAreHealedTheBridgeLooksForNeoForgeAndElectionsRun() {
        assertTrue(TestHost.has(T.all(), "Bus NeoForge absent : pont d'événements inactif (serveur Fabric)."), T.all()::toString);
        // La boucle des élections (toutes les 200 ticks) lit la section mayor.
        List<String> out = T.run("tick 200");
        assertFalse(TestHost.has(out, "Tâche planifiée en erreur"), out::toString);
    }

    @Test
    void protectedPlotAndCapitalBlocksAreTakenOut() {
        TestHost t = T;
        List<String> out = t.run(Zones.SETUP);
        assertTrue(TestHost.has(out, "Plot anges-1 créé") && TestHost.has(out, "Zone de capitale des Anges définie"), out::toString);
        class_3218 world = t.host.server().overworld();
        class_2338 plot = new class_2338(5, 64, 5), capital = new class_2338(45, 64, 45), outside = new class_2338(20, 64, 20);

        // A fresh mutable list each round, because filterExplosion removes entries in place. The
        // immutable List.of result could not be changed that way.
        List<class_2338> affected = new ArrayList<>(List.of(plot, capital, outside));
        ProtectionHooks.filterExplosion(world, affected);
        // With both protections at their defaults, the block at 5,64,5 (inside the plot on 0..9)
        // and the one at 45,64,45 (inside the capital zone on 40..49) are dropped. The one at
        // 20,64,20 stays, with the list order kept.
        assertEquals(List.of(outside), affected);

        // Switching off plot protection lets the plot block through while the capital block is
        // still removed. The two flags act independently.
        SeltefenTales.config().plots.protectFromExplosions = false;
        affected = new ArrayList<>(List.of(plot, capital, outside));
        ProtectionHooks.filterExplosion(world, affected);
        assertEquals(List.of(plot, outside), affected);

        // With both flags off, nothing is removed. The flags are never restored, and the host is
        // shared.
        SeltefenTales.config().factions.capitalNoExplosions = false;
        affected = new ArrayList<>(List.of(plot, capital, outside));
        ProtectionHooks.filterExplosion(world, affected);
        assertEquals(List.of(plot, capital, outside), affected);
    }
}
