/*
 * Starts TestHost on a temporary directory holding a hand-written config.json, with forceChoice on
 * and mayors allowed to set the capital, and a factions.json that puts Alice and Bob in Humains
 * with motd Salut and an election with Alice as the only candidate and endsAt 1000. The tests run
 * in @Order sequence on that shared state: join behaviour first, then the election closing, then
 * capital zone protection, then the public FactionApi. The team helper reads the same server
 * lookup as the admin tests.
 */
package net.seltefen.tales.faction;

import net.minecraft.class_2338;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionApi;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Connexion, élections programmées, protection des capitales, Origins et API publique. Démarre sur
 * une configuration (forceChoice, maire pouvant déplacer la capitale) et des données où l'élection
 * des Humains est échue.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FactionRulesTest {
    static TestHost t;
    /**
     * Built as UUID.nameUUIDFromBytes over "OfflinePlayer:" plus the name, so the ids written into
     * factions.json match the players when they join by name.
     */
    static final UUID ALICE = uuid("Alice"), BOB = uuid("Bob");

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("tailes-factions");
        Files.createDirectories(dir.resolve("config/tailes"));
        Files.writeString(dir.resolve("config/tailes/config.json"),
                "{\"factions\":{\"forceChoice\":true,\"mayor\":{\"canSetCapital\":true}}}");
        Files.createDirectories(dir.resolve("world/tailes"));
        // The JSON uses the placeholders "A" and "B", which are replaced afterwards with the
        // quoted UUIDs of Alice and Bob.
        Files.writeString(dir.resolve("world/tailes/factions.json"), ("{\"factions\":{\"humains\":{\"motd\":\"Salut\","
                + "\"election\":{\"endsAt\":1000,\"candidates\":{\"A\":\"Alice\"},\"votes\":{}}}},"
                + "\"players\":{\"A\":{\"faction\":\"humains\"},\"B\":{\"faction\":\"humains\"}}}")
                .replace("\"A\"", "\"" + ALICE + "\"").replace("\"B\"", "\"" + BOB + "\""));
        t = TestHost.start(dir);
    }

    static String team(String player) {
        var team = t.host.server().method_3845().method_1164(player);
        return team == null ? null : team.method_1197();
    }

    @Test
    @Order(1)
    void joinAppliesTeamOriginAndMessages() {
        // The team is already applied at join, before any tick. The origin appears after 5 ticks,
        // and the motd and election notices after 60 more.
        List<String> out = t.run("join Bob vanilla");
        assertEquals("et_humains", team("Bob"));
        out = t.run("tick 5");
        assertTrue(has(out, "Origin of Bob in layer origins:origin set to seltefen_origins:human"), out::toString);
        out = t.run("tick 60");
        assertTrue(has(out, "[Bob] [Tailes] Message du maire : Salut"), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Élection du maire en cours : /faction mayor"));
        // Carl has no saved faction, so he gets origins:human and a welcome. With forceChoice set
        // he also gets a reminder, and the chooser menu is open again after he closes it.
        out = t.run("join Carl vanilla", "tick 60", "close", "tick 40", "menu");
        assertTrue(has(out, "Origin of Carl in layer origins:origin set to origins:human"), out::toString);
        assertTrue(has(out, "[Carl] [Tailes] Bienvenue sur Seltefen ! Choisissez votre faction."));
        assertTrue(has(out, "[Carl] [Tailes] Vous devez choisir une faction pour jouer sur Seltefen."));
        assertTrue(has(out, "Menu \"Choisissez votre faction\""));
        // Dan, a modded client, gets FactionChoiceScreen instead of a chest menu, and the reminder
        // arrives within the following 600 ticks.
        out = t.run("join Dan client fr_fr", "tick 60", "screen", "tick 600");
        assertTrue(has(out, "[Dan client] Screen FactionChoiceScreen"), out::toString);
        assertTrue(has(out, "[Dan] [Tailes] Vous devez choisir une faction pour jouer sur Seltefen."));
        // Revenu avant la relance suivante : une seule relance par période, pas deux.
        out = t.run("leave Dan", "join Dan client fr_fr", "tick 700");
        // Counts exact reminder lines over the 700 ticks after Dan reconnects and requires exactly
        // one.
        assertEquals(1, out.stream().filter(l -> l.equals("[Dan] [Tailes] Vous devez choisir une faction pour jouer sur Seltefen.")).count(), out::toString);
    }

    @Test
    @Order(2)
    void electionsCloseWhenDueAndOpenAutomatically() {
        // L'élection échue des Humains est close au premier contrôle (toutes les 200 ticks).
        assertTrue(has(t.all(), "[Bob] [Tailes] Alice est élu(e) maire des Humains avec 0 voix !"));
        // Carl clicks slot 13 in the chooser still open from the previous test, and Dan joins
        // Faunides. The check 200 ticks later opens an automatic 48 h election for Faunides.
        List<String> out = t.run("as Carl", "click 13", "as Dan", "/faction join faunides", "tick 200");
        assertTrue(has(out, "[Carl] [Tailes] Élection du maire des Faunides ouverte (automatique) pour 48 h"), out::toString);
        // Alice, mayor since the closed election, is on et_humains_m and may move the capital
        // point because canSetCapital is true; Bob may not.
        out = t.run("join Alice client fr_fr", "tick 1", "/faction mayor capital", "as Bob", "/faction mayor capital");
        assertEquals("et_humains_m", team("Alice"));
        assertTrue(has(out, "[Alice] [Tailes] Point de capitale des Humains déplacé ici."), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Seul le maire peut déplacer le point de capitale."));
    }

    @Test
    @Order(3)
    void capitalRefusesBuildAndPvpToNonAdmins() {
        // Wand corners (0,64,0) and (20,64,30) define the Humains zone. Alice is lowered back to
        // level 0 after setting it.
        t.run("as Alice", "op Alice 4", "/tailes wand", "attack 0 64 0", "use 20 64 30",
                "/tailes faction humains zone set", "op Alice 0");
        // Inside the zone Bob tries to place, break, place stone, empty a bucket and attack Alice.
        // Outside the zone at 50,64 his attack goes through, while breaking 5 63 5 is still
        // cancelled.
        List<String> out = t.run("as Bob", "tp 5 64 5", "setblock 5 63 5 dirt", "break 5 63 5", "give stone",
                "use 5 63 5 up", "give water_bucket", "hand 1", "use", "attack Alice", "as Alice", "tp 50 64 50",
                "as Bob", "tp 51 64 50", "attack Alice", "break 5 63 5");
        // Build and PvP refusals are counted together and must total 5, so the split between the
        // two messages is not fixed.
        assertEquals(5, out.stream().filter(l -> l.equals("[Bob bar] [Tailes] Construction interdite dans la capitale des Humains.")).count()
                + out.stream().filter(l -> l.equals("[Bob bar] [Tailes] Zone de non-agression : capitale des Humains.")).count(), out::toString);
        assertTrue(has(out, "Bob did not break 5, 63, 5 (cancelled)"));
        assertTrue(has(out, "Bob attacked Alice: health"));
        // Outside the zone, placing and breaking give no refusal.
        out = t.run("tp 50 64 50", "setblock 50 63 50 dirt", "break 50 63 50");
        assertFalse(has(out, "Construction interdite"), out::toString);
    }

    @Test
    @Order(4)
    void publicApiAndOrigins() {
        FactionApi api = ETServices.factions();
        // Ids come back in alphabetical order, and the "HUMAINS" lookup shows that case is
        // ignored.
        assertEquals(List.of("anges", "faunides", "humains"), api.factions().stream().map(f -> f.id()).toList());
        assertEquals("Humains", api.faction("HUMAINS").orElseThrow().displayName());
        assertEquals("humains", api.factionOf(BOB).orElseThrow().id());
        var world = t.host.server().overworld();
        // The zone covers x 0..20 inclusive: x 20 is inside and x 21 is outside. Y is ignored, so
        // y 0 and y 99 both count although the corners were at 64.
        assertTrue(api.isInCapitalZone(world, new class_2338(20, 0, 30)));
        assertFalse(api.isInCapitalZone(world, new class_2338(21, 0, 30)));
        assertEquals("humains", api.capitalZoneAt(world, new class_2338(0, 99, 0)).orElseThrow().id());
        assertTrue(OriginsBridge.isOriginsLoaded());
        // The init log reports the three factions and Origins as present.
        assertTrue(has(t.all(), "Module factions initialisé (3 faction(s) configurée(s), Origins : présent)."));
    }
}
