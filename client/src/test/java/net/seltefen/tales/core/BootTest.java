/*
 * Starts a fresh host and checks that the startup log holds the server and client initialisation
 * lines and the message that no NeoForge bus was found.
 */
package net.seltefen.tales.core;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class BootTest {

    @Test
    void bothEntrypointsRunFromFabricModJson() throws Exception {
        TestHost t = TestHost.start();
        var log = t.all();
        assertTrue(TestHost.has(log, "Tailes initialisé (Fabric, Minecraft 1.21.1)."), log::toString);
        assertTrue(TestHost.has(log, "Tailes (client) initialisé."));
        assertTrue(TestHost.has(log, "Bus NeoForge absent : pont d'événements inactif (serveur Fabric)."));
    }
}
