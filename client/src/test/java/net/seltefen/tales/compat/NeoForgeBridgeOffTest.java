/*
 * Starts a host whose config sets neoforgeEventBridge to false. It checks that the bridge logs
 * neither its active nor its absent message, and then checks how a block break inside the plot and
 * a mob grief on it turn out.
 */
package net.seltefen.tales.compat;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** NeoForge stand-in present, bridge disabled in the config: nothing subscribes, only the Fabric protections act. */
class NeoForgeBridgeOffTest {

    @Test
    void disabledBridgeLeavesTheEventsAlone() throws Exception {
        // Skipped unless the JVM runs with the system property tailes.neoforge set to true.
        assumeTrue(Boolean.getBoolean("tailes.neoforge"), "NeoForge stand-in absent");
        Path dir = Files.createTempDirectory("tailes-test");
        Files.createDirectories(dir.resolve("config/tailes"));
        Files.writeString(dir.resolve("config/tailes/config.json"), "{\"compat\": {\"neoforgeEventBridge\": false}}");
        TestHost t = TestHost.start(dir);
        // Neither message appearing shows the bridge setup logged nothing at all, instead of
        // deciding that the bus was missing.
        assertFalse(has(t.all(), "Pont d'événements NeoForge") || has(t.all(), "Bus NeoForge absent"), t.all()::toString);
        t.run(Zones.SETUP);
        // The break at 5,64,5 inside the plot is refused with the plot message and a plain
        // "cancelled" reason, not the BreakEvent one. The zombie's grief at 6,64,6 goes through.
        List<String> out = t.run("setblock 5 64 5 stone", "break 5 64 5", "setblock 6 64 6 stone", "grief zombie 6 64 6");
        assertTrue(has(out, "Vous ne pouvez pas casser de blocs dans le plot anges-1.")
                && has(out, "Bob did not break 5, 64, 5 (cancelled)")
                && has(out, "zombie griefed minecraft:stone at 6, 64, 6"), out::toString);
    }
}
