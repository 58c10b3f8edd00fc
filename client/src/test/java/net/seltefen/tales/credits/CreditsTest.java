/*
 * Checks that /credits and its /credit alias open a CreditsScreen for a player with the client
 * mod, while vanilla players and the console get the same credits as chat lines. A second test
 * flips Origins detection through the live config. Both tests share one host built at class load.
 */
package net.seltefen.tales.credits;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CreditsTest {
    /**
     * One host for both tests, so the config change in the second test must be undone for the
     * first.
     */
    static final TestHost T = start();

    static TestHost start() {
        try {
            return TestHost.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void clientGetsScreenOthersGetChat() {
        List<String> out = T.run("join Alice client fr_fr", "/credits", "screen");
        assertTrue(has(out, "Screen CreditsScreen \"Crédits\""), out::toString);
        // The screen dump holds the version label, the logo texture id and the version line, and
        // no credits were sent to chat.
        assertTrue(has(out, "\"v1.0.0\"") && has(out, "tailes:textures/gui/logo.png") && has(out, "\"Version 1.0.0\""), out::toString);
        assertFalse(has(out, "[Alice] [Tailes] Crédits"), out::toString);
        // La liste défile (et garde sa position à la réouverture) ; Fermer ferme l'écran.
        T.run("mouse 200 180", "scroll -3", "screen");
        out = T.run("press Fermer", "/credit", "screen", "press Fermer", "screen");
        assertTrue(has(out, "\"Édité pour\"") && !has(out, "\"Version 1.0.0\""), out::toString);
        assertTrue(has(out, "No screen is open."), out::toString);

        out = T.run("join Bob vanilla", "/credit", "console /credits");
        // The vanilla player and the console get the same block: title, version and integrations
        // with Origins detected.
        for (String who : List.of("[Bob] ", "[console] ")) {
            assertTrue(has(out, who + "[Tailes] Crédits") && has(out, who + "  Version 1.0.0")
                    && has(out, who + "Intégrations") && has(out, who + "  Origins : détecté"), out::toString);
        }
    }

    @Test
    void integrationsTellWhetherOriginsIsMissing() {
        // originsModIds is the live list from the config. Its first entry is set to an id no
        // loaded mod has, so detection fails. The finally block puts "origins" back for the shared
        // host.
        List<String> ids = SeltefenTales.config().factions.originsModIds;
        ids.set(0, "absent"); // aucun mod chargé sous ce nom (le stand-in d'Origins l'est sous « origins »)
        try {
            assertTrue(has(T.run("console /credits"), "  Origins : non détecté"));
        } finally {
            ids.set(0, "origins");
        }
    }
}
