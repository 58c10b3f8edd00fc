/*
 * Writes an economy.json with two currencies, one account and one /daily timestamp, starts the
 * host on it and checks the balances, the cooldown and the currency list read back. It then
 * changes one balance and saves, and checks that icon, tier, account and daily data are written
 * out again.
 */
package net.seltefen.tales.economy;

import net.minecraft.server.MinecraftServer;
import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** economy.json relu au démarrage (devises avec icône et tier, comptes, dates du /daily) puis réécrit. */
class EconomyFileTest {

    @Test
    void job1_loadThenSave() throws Exception {
        Path dir = Files.createTempDirectory("tailes-eco");
        Path file = dir.resolve("world/tailes/economy.json");
        Files.createDirectories(file.getParent());
        // offlineUuid gives the same UUID the server assigns to this name offline, so the account
        // and daily keys match the joining player.
        String bob = MinecraftServer.offlineUuid("Bob").toString();
        // The daily claim lies 7,200,000 ms (2 h) in the past. With the default cooldown the
        // remaining time is just under 22 h, which /daily reports as 21 h.
        Files.writeString(file, """
                {"currencies": [{"name": "ecu", "icon": {"id": "minecraft:emerald"}, "tier": 2},
                                {"name": "or", "icon": {"id": "minecraft:gold_ingot"}, "tier": 1}],
                 "accounts": {"%s": {"or": 40, "ecu": 12}},
                 "daily": {"%s": %d}}""".formatted(bob, bob, System.currentTimeMillis() - 7_200_000L));
        TestHost t = TestHost.start(dir);
        List<String> out = t.run("join Bob vanilla", "/balance", "/daily", "/currency list");
        // The file already defines currencies, so no default currency is bootstrapped.
        assertFalse(TestHost.has(t.all(), "devise par défaut"));
        // The three balance lines after the header list Or before Ecu, although the file lists ecu
        // first and its account has "or" first.
        assertEquals(List.of("[Bob] [Tailes] Vos soldes :", "[Bob]   Or : 40", "[Bob]   Ecu : 12"),
                out.subList(out.indexOf("[Bob] [Tailes] Vos soldes :"), out.indexOf("[Bob] [Tailes] Vos soldes :") + 3));
        assertTrue(TestHost.has(out, "[Bob] [Tailes] Récompense déjà récupérée. Revenez dans 21 h."), out::toString);
        assertTrue(TestHost.has(out, "[Bob]   [tier 2] ecu — icône : Emerald"), out::toString);
        t.run("console /tailes eco set Bob ecu 5", "console /tailes save");
        String saved = Files.readString(file);
        // Either key order is accepted for the saved account, as long as ecu is now 5 and or is
        // still 40.
        assertTrue(saved.matches("(?s).*\"ecu\": 5.*\"or\": 40.*|(?s).*\"or\": 40.*\"ecu\": 5.*"), saved);
        assertTrue(saved.contains("\"id\": \"minecraft:emerald\"") && saved.contains("\"tier\": 2"), saved);
        // The daily map is written indented by four spaces, and Bob's entry survives the save.
        assertTrue(saved.contains("\"daily\": {\n    \"" + bob), saved);
    }
}
