/*
 * Exercises the player-side faction commands, the chest menus shown to vanilla clients and the
 * screens shown to modded clients, all on one shared TestHost. Alice is a French client with
 * operator level 4 and Bob joins vanilla. The tests run in @Order sequence and build on each
 * other: the first leaves Bob in Humains and Alice in Anges, and the later ones use those
 * memberships and the capitals set along the way.
 */
package net.seltefen.tales.faction;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Commandes des joueurs, menus coffre (vanilla) et écrans (client) des factions. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FactionPlayerTest {
    /**
     * Shared by the ordered tests, so memberships, capitals and elections carry over from one test
     * to the next.
     */
    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        t.run("join Alice client fr_fr", "op Alice 4", "join Bob vanilla", "tick 70");
    }

    @Test
    @Order(1)
    void chooserMenuAndScreenJoin() throws Exception {
        // "menu" prints the open chest menu and "click 15" joins Humains. After that, Bob's own
        // join, his /faction none and a join to an unknown faction are each refused.
        List<String> out = t.run("as Bob", "/faction", "menu", "click 15", "tick 2", "/faction join faunides",
                "/faction none", "/faction join nope");
        assertTrue(has(out, "[Bob]  - Humains (humains)"), out::toString);
        assertTrue(has(out, "Menu \"Choisissez votre faction\""));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez rejoint les Humains !"));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez déjà choisi une faction (Humains)."));
        assertTrue(has(out, "[Bob] [Tailes] Vous avez déjà choisi une faction. Seul un administrateur"));
        assertTrue(has(out, "[Bob] [Tailes] Faction inconnue : « nope »."));
        // Alice has not chosen yet, so /faction none is accepted. /faction choose still opens
        // FactionChoiceScreen, and pressing Rejoindre joins Anges and closes the screen.
        out = t.run("as Alice", "/faction none", "/faction choose", "screen", "press Rejoindre", "tick 2", "screen");
        assertTrue(has(out, "[Alice] [Tailes] Vous continuez sans faction."), out::toString);
        assertTrue(has(out, "[Alice client] Screen FactionChoiceScreen \"Choisissez votre faction\""));
        assertTrue(has(out, "[Alice] [Tailes] Vous avez rejoint les Anges !"));
        assertTrue(has(out, "[Alice client] No screen is open."));
        // After a faction is chosen the screen still opens, but the join control is inactive and
        // its tooltip explains that an admin must allow the change.
        out = t.run("/faction choose", "screen", "close");
        assertTrue(has(out, "inactive tooltip \"Seul un administrateur peut vous autoriser à changer de faction.\""), out::toString);
    }

    @Test
    @Order(2)
    void dashboardChestAndScreen() throws Exception {
        // Slot 15 of the dashboard opens the visit menu, and slot 12 there targets Anges, whose
        // capital is not set yet.
        List<String> out = t.run("as Bob", "/faction info", "click 15", "tick 2", "menu", "click 12", "tick 2");
        assertTrue(has(out, "[Bob] [Tailes] Faction : Humains"), out::toString);
        assertTrue(has(out, "[Bob] Membres en ligne : 1"));
        assertTrue(has(out, "Menu \"Visiter une faction\""));
        assertTrue(has(out, "[Bob] [Tailes] La capitale des Anges n'est pas définie."));
        // Bob is temporarily raised to operator level 4 so the "Capitale ici" item shows at slot
        // 19 and sets the Humains capital at his position 7, 64, 9; "op Bob 0" then takes the
        // level away again.
        out = t.run("close", "op Bob 4", "tp 7 64 9", "/faction", "menu", "click 19", "tick 2", "op Bob 0");
        assertTrue(has(out, "19: 1 minecraft:grass_block \"Capitale ici\""), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Capitale des Humains définie en 7, 64, 9 (minecraft:overworld)."));
        out = t.run("close", "as Alice", "tp 30 64 40", "/faction info", "press Capitale ici", "tick 2", "screen");
        assertTrue(has(out, "[Alice client] Screen FactionInfoScreen \"Ma faction\""), out::toString);
        assertTrue(has(out, "Alice a défini la capitale des Anges en 30, 64, 40"));
        // The capital line may be drawn in either colour, so both are accepted.
        assertTrue(has(out, "#FF5555") || has(out, "#55FF55 \"Cap"));
        // Waits 120 ms of wall-clock time before the next presses; this is separate from the ticks
        // the script advances.
        Thread.sleep(120);
        out = t.run("press Faction : Anges", "focus 2", "type Bob", "press Définir la faction", "tick 2");
        assertTrue(has(out, "[Bob] [Tailes] Vous faites désormais partie des Faunides."), out::toString);
        Thread.sleep(120);
        // Bob is put back into Humains for the next test. With Alice lowered to level 0, the same
        // "Capitale ici" press is refused as not administrator.
        out = t.run("/tailes set-faction Bob humains", "op Alice 0", "press Capitale ici", "tick 2", "op Alice 4");
        assertTrue(has(out, "refusée : Alice n'est pas administrateur"), out::toString);
    }

    @Test
    @Order(3)
    void visitCapitalAndMayorCommands() {
        // Bob teleports to the Humains capital at 7 64 9 and visits Anges, whose capital Alice
        // set. With no mayor and no election running, the candidate and motd commands are refused.
        List<String> out = t.run("as Bob", "/capital", "/visit anges", "/visit nope", "/faction mayor",
                "/faction mayor candidate", "/faction motd Salut");
        assertTrue(has(out, "[Bob] [Tailes] Téléportation à la capitale des Humains."), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Téléportation à la capitale des Anges."));
        assertTrue(has(out, "Faction inconnue : « nope »."));
        assertTrue(has(out, "[Bob] [Tailes] Maire des Humains : aucun"));
        assertTrue(has(out, "Aucune élection en cours chez les Humains."));
        assertTrue(has(out, "Seul le maire peut définir le message du jour."));
        // Alice joins Humains and opens an election, and both players stand. Bob's vote for Zed is
        // refused with the candidate list. He then votes for himself and withdraws, so his second
        // withdraw fails. With only Alice left she wins with 0 votes.
        out = t.run("as Alice", "/tailes set-faction Alice humains", "/tailes faction humains election start",
                "/faction mayor candidate", "as Bob", "/faction mayor candidate", "/faction mayor vote Zed",
                "/faction mayor vote Bob", "/faction mayor withdraw", "/faction mayor withdraw", "as Alice",
                "/tailes faction humains election end");
        assertTrue(has(out, "[Bob] [Tailes] Bob se présente à la mairie des Humains !"), out::toString);
        assertTrue(has(out, "« Zed » n'est pas candidat. Candidats : Alice, Bob"));
        assertTrue(has(out, "[Bob] [Tailes] Vote enregistré : Bob."));
        assertTrue(has(out, "Vous n'êtes pas candidat."));
        assertTrue(has(out, "[Bob] [Tailes] Alice est élu(e) maire des Humains avec 0 voix !"));
        // As mayor, Alice may announce and set the motd, but moving the capital is refused under
        // this server's default configuration. Bob is not mayor, so his announce is refused.
        out = t.run("/faction mayor announce Réunion", "/faction motd Bienvenue", "/faction mayor capital",
                "as Bob", "/faction mayor announce Moi");
        assertTrue(has(out, "[Bob] [Tailes] [Maire] Réunion"), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Message du maire : Bienvenue"));
        assertTrue(has(out, "Le maire ne peut pas déplacer la capitale sur ce serveur."));
        assertTrue(has(out, "[Bob] [Tailes] Seul le maire peut faire une annonce."));
    }
}
