/*
 * With NeoForge on the classpath and the bridge left at its default, checks that break, use and
 * mob-grief events are cancelled where the plot or capital protections refuse them, and let
 * through outside both zones or for the operator. The test then turns off plots.noMobGrief on the
 * live config and checks that the capital and the block-placing rule still hold.
 */
package net.seltefen.tales.compat;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Runs with the NeoForge stand-in on the classpath (surefire execution "neoforge"). */
class NeoForgeBridgeTest {

    @Test
    void bridgeCancelsWhatTheProtectionsRefuse() throws Exception {
        // Skipped unless the JVM runs with the system property tailes.neoforge set to true.
        assumeTrue(Boolean.getBoolean("tailes.neoforge"), "NeoForge stand-in absent");
        TestHost t = TestHost.start();
        assertTrue(has(t.all(), "Pont d'événements NeoForge actif"));
        t.run(Zones.SETUP);
        // After the setup lines the last joined player acts. Breaks at 5,64,5 (plot) and 45,64,45
        // (capital) are cancelled through BreakEvent. At 20,64,20, outside both zones, the break
        // and the use succeed. After "as Admin", the op account can break the capital block.
        List<String> out = t.run("setblock 5 64 5 stone", "break 5 64 5", "setblock 45 64 45 stone", "break 45 64 45",
                "setblock 20 64 20 stone", "break 20 64 20", "give stone 2", "use 20 64 20",
                "as Admin", "hand 1", "break 45 64 45");
        assertTrue(has(out, "Bob did not break 5, 64, 5 (BreakEvent cancelled)")
                && has(out, "Bob did not break 45, 64, 45 (BreakEvent cancelled)")
                && has(out, "Bob broke minecraft:stone at 20, 64, 20")
                && has(out, "Bob used minecraft:stone on 20, 64, 20: SUCCESS")
                && has(out, "Admin broke minecraft:stone at 45, 64, 45"), out::toString);

        // A zombie may not grief at 6,64,6 or 46,64,46, inside the plot and the capital. It may
        // grief at 20,64,20.
        out = t.run("setblock 6 64 6 stone", "grief zombie 6 64 6", "setblock 46 64 46 stone", "grief zombie 46 64 46",
                "grief zombie 20 64 20");
        assertTrue(has(out, "zombie may not grief at 6, 64, 6") && has(out, "zombie may not grief at 46, 64, 46")
                && has(out, "zombie griefed minecraft:stone at 20, 64, 20"), out::toString);

        // Sans plots.noMobGrief, le mob peut agir sur un plot, mais pas y poser de bloc (il n'y est pas autorisé).
        SeltefenTales.config().plots.noMobGrief = false;
        // With noMobGrief off, the zombie can grief the plot block at 6,64,6. Its block placement
        // at 7,64,7 is still cancelled through EntityPlaceEvent, and the capital at 46,64,46 stays
        // refused.
        out = t.run("grief zombie 6 64 6", "grief zombie 7 64 7 stone", "grief zombie 46 64 46");
        assertTrue(has(out, "zombie griefed minecraft:stone at 6, 64, 6")
                && has(out, "zombie did not place minecraft:stone at 7, 64, 7 (EntityPlaceEvent cancelled)")
                && has(out, "zombie may not grief at 46, 64, 46"), out::toString);
    }
}
