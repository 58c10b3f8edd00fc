/*
 * Drives the faction administration commands end to end on one TestHost that is started once for
 * the class. Alice joins with a French client and gets operator level 4, Bob joins with a vanilla
 * client, and the script then acts as Alice. Each test passes scripted lines to t.run and checks
 * the returned output lines, the team helper, config/tailes/config.json and FactionModule's data.
 * No test order is declared and the server state is shared, so a test sets the memberships it
 * relies on before it asserts, as tpElectionAndMayor does.
 */
package net.seltefen.tales.faction;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Commandes d'administration des factions (/tailes faction …, set-faction, allow-faction-for). */
class FactionAdminTest {
    /**
     * Assigned once in start, so factions, memberships and config edits left by one test are still
     * there in the next.
     */
    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        // After "as Alice", lines without their own actor run as Alice, who is the operator; "as
        // Bob" switches the actor the same way later on.
        t.run("join Alice client fr_fr", "op Alice 4", "join Bob vanilla", "tick 70", "as Alice");
    }

    /**
     * Returns method_1197() of whatever method_3845().method_1164(player) finds on the server, or
     * null when nothing is found; the tests compare it with values such as et_orcs, et_humains and
     * et_humains_m.
     */
    static String team(String player) {
        var team = t.host.server().method_3845().method_1164(player);
        return team == null ? null : team.method_1197();
    }

    @Test
    void createEditList() throws Exception {
        // One run covers a successful create and three refusals: an id containing a dot, an
        // unknown colour, and an id that already exists. The first create writes "Elfes" and the
        // reply shows id elfes, so the later "elfes" is reported as a duplicate.
        List<String> out = t.run("/tailes faction create Elfes \"Les Elfes\" green \"elfes:elf\"",
                "/tailes faction create bad.id X", "/tailes faction create nains Nains purple_x",
                "/tailes faction create elfes Doublon",
                "/tailes faction elfes edit description add Peuple des bois",
                "/tailes faction elfes edit border minecraft:nope", "/tailes faction list");
        assertTrue(has(out, "Faction « Les Elfes » (elfes) créée."), out::toString);
        assertTrue(has(out, "Identifiant invalide"));
        assertTrue(has(out, "Couleur inconnue : « purple_x »"));
        assertTrue(has(out, "La faction « elfes » existe déjà."));
        assertTrue(has(out, "Faction elfes : description mis à jour."));
        assertTrue(has(out, "Bloc inconnu : « minecraft:nope »."));
        assertTrue(has(out, "Les Elfes (elfes) : capitale non définie"));
        // Checks persistence: the added description line and the fourth create argument must both
        // appear in config.json, not only in memory.
        String config = Files.readString(t.file("config/tailes/config.json"));
        assertTrue(config.contains("Peuple des bois") && config.contains("elfes:elf"), config);
    }

    @Test
    void deleteConfirmFreesMembers() throws Exception {
        // Bob is made a member and a capital is set, so the deletion has one member to release and
        // a capital to drop.
        t.run("/tailes faction create orcs Orcs red", "/tailes set-faction Bob orcs", "/tailes faction orcs capital set 1 70 1");
        assertEquals("et_orcs", team("Bob"));
        // Without "confirm" the command only asks for confirmation, and the faction still exists
        // for the confirmed delete that follows.
        assertTrue(has(t.run("/tailes faction orcs delete"), "Confirmez"));
        List<String> out = t.run("/tailes faction orcs delete confirm");
        // The count is 1 because Bob is the only member, and his origin is reset to origins:human.
        assertTrue(has(out, "Faction « Orcs » supprimée ; 1 joueur(s) redeviennent sans faction"), out::toString);
        assertTrue(has(out, "Origin of Bob in layer origins:origin set to origins:human"));
        assertNull(team("Bob"));
        // After deletion, method_1153 finds nothing for et_orcs, config.json no longer contains
        // "orcs" and the service's data has no such faction; a second confirm then reports it as
        // unknown.
        assertNull(t.host.server().method_3845().method_1153("et_orcs"));
        assertFalse(Files.readString(t.file("config/tailes/config.json")).contains("\"orcs\""));
        assertNull(FactionModule.service().data().factionIfPresent("orcs"));
        assertTrue(has(t.run("/tailes faction orcs delete confirm"), "Faction inconnue : « orcs »."));
        // Because the deletion left Bob without a faction, his own /faction join faunides succeeds
        // without any admin step.
        out = t.run("as Bob", "/faction join faunides", "/tailes set-faction Bob faunides", "as Alice");
        assertTrue(has(out, "[Bob] [Tailes] Vous avez rejoint les Faunides !"), out::toString);
    }

    @Test
    void capitalPointAndZoneFromWand() {
        // The second command runs before any wand selection exists, so it gets "Sélection
        // invalide".
        List<String> out = t.run("/tailes faction faunides capital set -5 70 8", "/tailes faction anges zone set");
        assertTrue(has(out, "Capitale des Faunides définie en -5, 70, 8 (minecraft:overworld)."), out::toString);
        assertTrue(has(out, "Sélection invalide"));
        // The attack and use corners (200,64,200) and (220,64,230) give an inclusive 21x31 area:
        // 220-200+1 = 21 and 230-200+1 = 31. Capital set with no coordinates then reports 210, 71,
        // 215, which is one block above the stone placed at 210 70 215.
        out = t.run("/tailes wand", "attack 200 64 200", "use 220 64 230", "setblock 210 70 215 stone",
                "/tailes faction anges capital set", "/tailes faction list");
        assertTrue(has(out, "Zone de capitale des Anges définie : 21x31 blocs (rect), capitale en 210, 71, 215"), out::toString);
        assertTrue(has(out, "Anges (anges) : capitale 210, 71, 215 (minecraft:overworld), zone 21x31"));
    }

    @Test
    void tpElectionAndMayor() {
        // Both players join Humains and a capital exists, so tp has a destination.
        t.run("/tailes set-faction Alice humains", "/tailes set-faction Bob humains",
                "/tailes faction humains capital set 40 65 40");
        // "election start 3" opens a 3-hour election, and the start without a duration is refused
        // because one is already running. Alice is the only candidate and Bob votes for her, so
        // she wins with 1 vote.
        List<String> out = t.run("/tailes faction humains tp Bob", "/tailes faction nope tp",
                "/tailes faction humains election start 3", "/tailes faction humains election start",
                "/faction mayor candidate", "as Bob", "/faction mayor vote Alice", "as Alice",
                "/tailes faction humains election end", "/faction mayor");
        assertTrue(has(out, "[Bob] [Tailes] Téléportation à la capitale des Humains."), out::toString);
        assertTrue(has(out, "Bob téléporté à la capitale des Humains."));
        assertTrue(has(out, "Faction inconnue : « nope »."));
        assertTrue(has(out, "[Bob] [Tailes] Élection du maire des Humains ouverte (administration) pour 3 h"));
        assertTrue(has(out, "Une élection est déjà en cours chez les Humains."));
        assertTrue(has(out, "[Bob] [Tailes] Alice est élu(e) maire des Humains avec 1 voix !"));
        // Both 29 and 30 days are accepted, so the check holds on either side of a day boundary.
        assertTrue(has(out, "Prochaine élection dans 29 j.") || has(out, "Prochaine élection dans 30 j."));
        // While in office the mayor is on a separate team, et_humains_m, instead of et_humains.
        assertEquals("et_humains_m", team("Alice"));
        // Setting Bob as mayor ends Alice's term. The anges call is refused because Alice is not a
        // member. The first clear removes Bob and the second finds no mayor to remove.
        out = t.run("/tailes faction humains mayor set Bob", "/tailes faction anges mayor set Alice",
                "/tailes faction humains mayor clear", "/tailes faction humains mayor clear");
        assertTrue(has(out, "[Alice] [Tailes] Votre mandat de maire est terminé."), out::toString);
        assertTrue(has(out, "Alice n'est pas membre des Anges."));
        assertTrue(has(out, "Le maire des Humains (Bob) est destitué."));
        assertTrue(has(out, "Les Humains n'ont pas de maire."));
        assertEquals("et_humains", team("Bob"));
    }

    @Test
    void setFactionAndAllowChange() {
        // Setting the faction of online Bob applies the origin and the tag, and an unknown faction
        // or player is refused. Once Bob is in Anges, his own join is refused until
        // allow-faction-for; after that exactly one join works and the next is refused again.
        // After "leave Bob", set-faction is deferred until he connects.
        List<String> out = t.run("/tailes set-faction Bob anges", "/tailes set-faction Bob elfesx",
                "/tailes set-faction Zed anges", "as Bob", "/faction join humains", "as Alice",
                "/tailes allow-faction-for Bob", "as Bob", "/faction join humains", "/faction join anges",
                "leave Bob", "as Alice", "/tailes set-faction Bob anges");
        assertTrue(has(out, "Bob → Anges (Origin et tag appliqués)."), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Vous faites désormais partie des Anges."));
        assertTrue(has(out, "Faction inconnue : « elfesx »."));
        assertTrue(has(out, "That player does not exist"));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez déjà choisi une faction (Anges)."));
        assertTrue(has(out, "Bob peut de nouveau choisir une faction avec /faction join."));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez rejoint les Humains !"));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez déjà choisi une faction (Humains)."));
        assertTrue(has(out, "Bob → Anges (hors ligne : Origin appliquée à la connexion)."));
        // Reconnecting plus 6 ticks lets the deferred change apply, so the Anges origin
        // seltefen_origins:angel is logged.
        out = t.run("join Bob vanilla", "tick 6", "as Alice");
        assertTrue(has(out, "Origin of Bob in layer origins:origin set to seltefen_origins:angel"), out::toString);
    }
}
