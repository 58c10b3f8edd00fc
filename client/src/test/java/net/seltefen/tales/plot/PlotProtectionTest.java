/*
 * Verifies that an owned plot blocks a visitor's building, block and entity interaction, item use
 * and PvP until the owner grants rights, while hostile mobs stay attackable, and that revoking
 * entry pushes visitors back out. start creates elves-1 (x 0..9) holding a chest, a stone and a
 * lever, plus an unsold elves-2 (x 20..29). Buyer buys elves-1, and a zombie and a dropped item
 * are summoned inside it. Each test resets the rights it changes before it ends, by kicking Seller
 * or re-enabling enter, so the other test sees the default visitor rights.
 */
package net.seltefen.tales.plot;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Protection d'un plot possédé (Buyer, client) contre un visiteur (Seller, vanilla). */
class PlotProtectionTest {

    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        t.run("join Admin vanilla", "op Admin 4", "/tailes faction create elves Elfes",
                "setblock 3 64 3 minecraft:chest", "setblock 5 64 5 minecraft:stone", "setblock 4 64 4 minecraft:lever",
                "/tailes wand", "attack 0 64 0", "use 9 64 9", "/tailes faction elves plot create 10", "tick 40",
                "attack 20 64 0", "use 29 64 9", "/tailes faction elves plot create 10", "tick 40",
                "join Seller vanilla", "join Buyer client fr_fr", "as Admin", "/tailes eco give Buyer or 100",
                "as Buyer", "tp 2 65 2", "/plot buy", "summon zombie 6 65 6", "summon item 7 65 7");
    }

    @Test
    void visitorNeedsRightsMonstersCanAlwaysBeHit() throws Exception {
        // The wait keeps this test's first refusal message from being suppressed by one shown
        // shortly before by the other test.
        Thread.sleep(1600); // délai entre deux refus affichés
        // Covers breaking the stone, placing cobblestone on top of it, placing from x 10 (outside)
        // against its west face (which is inside the plot), opening the chest, and using the lever
        // both standing and sneaking.
        var out = t.run("as Seller", "tp 3 65 3", "break 5 64 5", "give cobblestone 4", "use 5 64 5 up",
                "use 10 64 5 west", "use 3 64 3", "use 4 64 4", "sneak on", "use 4 64 4", "sneak off");
        assertTrue(has(out, "[Seller bar] [Tailes] Vous ne pouvez pas casser de blocs dans le plot elves-1."), out::toString);
        assertTrue(has(out, "Seller did not break 5, 64, 5 (cancelled)"), out::toString);
        assertTrue(has(out, "Seller used 5, 64, 5: FAIL"), out::toString);
        assertTrue(has(out, "Seller used 3, 64, 3: FAIL"), out::toString);
        assertTrue(has(out, "Seller used 4, 64, 4: FAIL"), out::toString);
        // Hors de tout plot, la face visée donne sur le plot elves-1 : refusé aussi.
        assertTrue(has(out, "Seller used 10, 64, 5: FAIL"), out::toString);
        // Accroupi, les deux mains vides : le coffre s'ouvrirait, l'interaction reste contrôlée.
        out = t.run("hand 8", "sneak on", "use 3 64 3", "sneak off");
        assertTrue(has(out, "Seller used 3, 64, 3: FAIL"), out::toString);
        // With the water bucket aimed at the stone, the bucket, boat, item entity, zombie and
        // Buyer are all tried. The final scan of three blocks shows the chest, lever and stone
        // untouched and nothing placed.
        out = t.run("give water_bucket", "hand 1", "look 5 64 5", "use", "give oak_boat", "hand 2", "use",
                "use item", "attack item", "attack zombie", "attack Buyer", "blocks 0 64 0 9 66 9");
        assertTrue(has(out, "Seller used minecraft:water_bucket: FAIL"), out::toString);
        assertTrue(has(out, "Seller used minecraft:oak_boat: FAIL"), out::toString);
        assertTrue(has(out, "Seller used minecraft:item: FAIL"), out::toString);
        assertTrue(has(out, "Seller attacked minecraft:item: FAIL"), out::toString);
        // The zombie drops from 20 to 19 health: hostile mobs may be hit even without rights.
        assertTrue(has(out, "Seller attacked minecraft:zombie: health 19"), out::toString);
        assertTrue(has(out, "Seller attacked Buyer: FAIL"), out::toString);
        assertTrue(has(out, "3 block(s)"), out::toString);
        // Le propriétaire ouvre aux visiteurs : interaction et PvP passent, la construction reste fermée.
        out = t.run("as Buyer", "/plot perm interact true", "/plot perm pvp true", "as Seller",
                "use item", "attack Buyer", "hand 8", "use 4 64 4", "hand 0", "use 4 64 4", "use 5 64 5 up");
        assertTrue(has(out, "Seller used minecraft:item: PASS"), out::toString);
        assertTrue(has(out, "Seller attacked Buyer: health 19"), out::toString);
        assertTrue(has(out, "Seller used an empty hand: PASS"), out::toString);
        // Un bloc tenu n'est pas posé sur le levier.
        assertTrue(has(out, "Seller used 4, 64, 4: FAIL"), out::toString);
        assertTrue(has(out, "Seller used 5, 64, 5: FAIL"), out::toString);
        // Un membre construit.
        out = t.run("as Buyer", "/plot invite Seller", "as Seller", "use 5 64 5 up", "break 5 64 5");
        assertTrue(has(out, "Seller broke minecraft:stone at 5, 64, 5"), out::toString);
        // Restores Seller to visitor status for the other test.
        t.run("as Buyer", "/plot kick Seller");
    }

    @Test
    void entrySweepSendsVisitorBack() throws Exception {
        Thread.sleep(1600); // délai entre deux refus affichés
        // x 30 is east of elves-2 (20..29) and outside both plots. After the teleport to x 8
        // inside elves-1, the 12-tick sweep must refuse entry.
        var out = t.run("as Buyer", "/plot perm enter false", "as Seller", "tp 30 65 4", "tick 12", "tp 8 65 4", "tick 12");
        assertTrue(has(out, "[Seller bar] [Tailes] Vous n'êtes pas autorisé à entrer dans le plot elves-1."), out::toString);
        // Seller stands back at x 30, where it was before entering, not at x 8.
        assertEquals(30.0, t.host.currentPlayer().method_19538().field_1352, 0.01);
        t.run("as Buyer", "/plot perm enter true");
    }
}
