/*
 * Drives one shared TestHost through scripted console and player commands to check wand-based plot
 * creation, rejection of bad selections, purchase, relisting with content restoration, and
 * deletion. start creates the two factions once and hands Admin the wand. Both tests therefore
 * share world state, id counters and balances. They work in separate areas, x 100..109 for elves
 * and x 300..309 for dwarves, so their plots never overlap. Each step's output lines are searched
 * with TestHost.has, and a failing assertion prints the whole output.
 */
package net.seltefen.tales.plot;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Création à la baguette, commandes d'administration, achat, revente avec restauration (console). */
class PlotCommandsTest {

    /**
     * Started once in start and shared by both tests, so plots and balances from one test persist
     * into the other.
     */
    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        // Operator level 4 lets Admin run the /tailes administration commands, and the wand given
        // here is what create selects with.
        t.run("join Admin vanilla", "op Admin 4", "/tailes faction create elves Elfes",
                "/tailes faction create dwarves Nains", "/tailes wand");
    }

    /** Sélection à la baguette (clic gauche, clic droit) puis création. */
    static List<String> create(String faction, int x1, int z1, int x2, int z2, String args) {
        // The attack sets one corner and the use sets the other, both at y 64. The 40 ticks give
        // the server time to place the border, sign and hologram before the caller inspects the
        // output. A non-empty args string must start with a space: " 10 zorglub" appends the price
        // 10 and then the currency.
        return t.run("as Admin", "attack " + x1 + " 64 " + z1, "use " + x2 + " 64 " + z2,
                "/tailes faction " + faction + " plot create" + args, "tick 40");
    }

    @Test
    void createFromWandWithChecksBorderSignHologramAndSnapshot() throws Exception {
        // With empty args the default price applies. Corners 100..109 are inclusive, which gives
        // the 10 x 10 reported.
        var out = create("elves", 100, 0, 109, 9, "");
        assertTrue(has(out, "Plot elves-1 créé (10 x 10, prix 1\u202f000 or)"), out::toString);
        // Le fichier est écrit sur un thread virtuel : on l'attend un moment.
        for (int i = 0; i < 100 && !Files.exists(t.file("world/tailes/plot_snapshots/elves-1.nbt")); i++) Thread.sleep(20);
        assertTrue(Files.exists(t.file("world/tailes/plot_snapshots/elves-1.nbt")));
        assertTrue(Files.readString(t.file("world/tailes/plots.json")).contains("\"elves-1\""));
        // Scans the three layers from y -64 to -62 under the plot, where the border and the sign
        // are expected.
        out = t.run("blocks 100 -64 0 109 -62 9", "entities");
        assertTrue(has(out, "109, -64, 9 minecraft:stone_bricks"), out::toString);
        assertTrue(has(out, "100, -63, 0 minecraft:oak_sign[rotation=0] sign \"Plot elves-1 | 10 x 10 | Prix : | 1\u202f000 or\" waxed"), out::toString);
        assertTrue(has(out, "text \"Plot elves-1 | 10 x 10 | Prix : 1\u202f000 or\""), out::toString);
        // Chevauchement, sélection trop grande, devise inconnue : rien n'est créé.
        assertTrue(has(create("elves", 105, 5, 115, 15, " 10"), "La sélection chevauche le plot elves-1."));
        // A 600 x 600 selection is over the size limit.
        assertTrue(has(create("elves", 200, 0, 799, 599, " 10"), "Sélection trop grande"));
        assertTrue(has(create("elves", 200, 0, 209, 9, " 10 zorglub"), "Devise inconnue : « zorglub »."));
        out = t.run("/tailes plot list elves", "/tailes plot info elves-1");
        assertTrue(has(out, " - elves-1 (Elfes, 10 x 10, minecraft:overworld, à vendre : 1\u202f000 or) [TP]"), out::toString);
        // None of the three rejected creations may have produced a plot, so no elves-2 is listed.
        assertFalse(has(out, "elves-2"), out::toString);
        assertTrue(has(out, "Snapshot : présent"), out::toString);
    }

    @Test
    void buySignRelistRestoreAndDelete() throws Exception {
        // The stone is set before the plot exists, so it belongs to the snapshot and must come
        // back after Seller breaks it (checked below).
        t.run("setblock 303 64 3 minecraft:stone");
        assertTrue(has(create("dwarves", 300, 0, 309, 9, " 100"), "Plot dwarves-1 créé"));
        var out = t.run("join Seller vanilla", "tp 303 65 3", "/plot buy");
        // Seller has no money yet, so the shortfall equals the full price of 100.
        assertTrue(has(out, "Fonds insuffisants : il manque 100 or."), out::toString);
        // After receiving 500 and paying 100, Seller holds 400. The block scan must then find
        // nothing, because the border and sign are removed once the plot is owned.
        out = t.run("as Admin", "/tailes eco give Seller or 500", "as Seller", "/plot buy", "tick 2",
                "blocks 300 -64 0 309 -62 9", "entities");
        // Possédé : panneau et bordure retirés, hologramme du propriétaire.
        assertTrue(has(out, "0 block(s)") && has(out, "text \"Seller | Plot dwarves-1\""), out::toString);
        // Seller breaks the snapshot stone and adds bricks. After relisting at 200 and 100 ticks
        // of restoration, the stone must be back and the bricks gone.
        out = t.run("break 303 64 3",
                "setblock 305 64 5 minecraft:bricks", "/plot sell 200", "tick 100", "blocks 300 60 0 309 70 9");
        assertTrue(has(out, "remis en vente à 200 or. Restauration du contenu en cours…"), out::toString);
        assertTrue(has(out, "est de nouveau en vente à 200 or."), out::toString);
        assertTrue(has(out, "303, 64, 3 minecraft:stone"), out::toString);
        assertFalse(has(out, "305, 64, 5 minecraft:bricks"), out::toString);
        // Le client achète par clic droit sur le panneau ; le vendeur est payé.
        out = t.run("join Buyer client fr_fr", "tp 305 65 5", "use 300 -63 0", "as Admin",
                "/tailes eco give Buyer or 200", "as Buyer", "use 300 -63 0", "as Seller", "/balance");
        assertTrue(has(out, "[Buyer] [Tailes] Fonds insuffisants : il manque 200 or."), out::toString);
        assertTrue(has(out, "[Seller] [Tailes] Votre plot dwarves-1 a été vendu à Buyer pour 200 or."), out::toString);
        assertTrue(has(out, "Or : 600"), out::toString);
        // Délai de revente : le vendeur qui reprend son plot ne peut pas le remettre aussitôt en vente.
        out = t.run("as Buyer", "/plot sell 50", "tick 100", "/plot buy", "/plot sell 60");
        assertTrue(has(out, "Vous avez retiré le plot"), out::toString);
        assertTrue(has(out, "a déjà été remis en vente récemment : réessayez dans 60 minute(s)."), out::toString);
        // Suppression : visuels retirés, identifiant jamais réutilisé.
        out = t.run("as Admin", "/tailes plot delete dwarves-1", "entities", "blocks 300 -64 0 309 -60 9");
        assertTrue(has(out, "Plot dwarves-1 supprimé."), out::toString);
        assertFalse(has(out, "dwarves-1 |") || has(out, "Buyer | Plot dwarves-1"), out::toString);
        assertTrue(has(out, "0 block(s)"), out::toString);
        assertFalse(Files.exists(t.file("world/tailes/plot_snapshots/dwarves-1.nbt")));
        // Recreating the same area yields dwarves-2, so the deleted id is not handed out again.
        assertTrue(has(create("dwarves", 300, 0, 309, 9, " 100"), "Plot dwarves-2 créé"));
    }
}
