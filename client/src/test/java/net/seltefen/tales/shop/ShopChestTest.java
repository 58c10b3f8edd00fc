/*
 * Checks the chest-menu shop seen by players without the client mod, using console commands on one
 * shared test host. It covers the root menu and how the config switches and the listing limit
 * change it, buying and selling stone lots from the catalogue, and creating, buying and
 * withdrawing market listings in two currencies. The host is started once and argent is registered
 * before any test, so players, balances and listings carry over between tests. The config test
 * restores the file and reloads it in a finally block, so the other tests see the defaults. The
 * slot helper reads a slot number back out of a menu dump, so a click can target a listing whose
 * position is not fixed.
 */
package net.seltefen.tales.shop;

import java.nio.file.Files;
import java.nio.file.Path;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Joueurs sans le mod client : /shop en menus coffre, /shop sell, catalogue et marché, deux devises. */
class ShopChestTest {

    /**
     * Shared by every test in the class and set once in start.
     */
    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        // Registers argent, backed by iron ingots, before any test runs, because
        // sellCommandAndMarketMenu lists and buys in it.
        t.run("console /currency add argent minecraft:iron_ingot 2");
    }

    @Test
    void rootMenuFollowsEnabledShopsAndListingLimit() throws Exception {
        // The menu is dumped twice: on the root screen, and again after clicking slot 13 and
        // waiting two ticks. The arrow at slot 45 comes from the second dump.
        var out = t.run("join Carl vanilla", "/shop", "menu", "click 13", "tick 2", "menu", "close");
        assertTrue(has(out, "Menu \"Boutiques\" (3 rows)"), out::toString);
        assertTrue(has(out, "11: 1 minecraft:emerald \"Admin shop\""), out::toString);
        assertTrue(has(out, "15: 1 minecraft:writable_book \"Mes annonces\""), out::toString);
        assertTrue(has(out, "45: 1 minecraft:arrow \"Retour\""), out::toString);

        Path cfg = t.file("config/tailes/config.json");
        String original = Files.readString(cfg);
        try {
            // The edit only takes effect if the file contains exactly "playerShopEnabled": true,
            // and the reload below makes the server read it.
            Files.writeString(cfg, original.replace("\"playerShopEnabled\": true", "\"playerShopEnabled\": false"));
            out = t.run("console /tailes reload", "/shop", "menu", "close", "give minecraft:apple 1", "/shop sell 5");
            // With only the admin shop enabled, /shop opens it directly instead of the three-row
            // root menu. /shop sell is refused and the apple stays in hand.
            assertTrue(has(out, "Menu \"Admin shop\" (2 rows)"), out::toString);
            assertTrue(has(out, "Le marché des joueurs est désactivé."), out::toString);
            Files.writeString(cfg, original.replace("\"adminShopEnabled\": true", "\"adminShopEnabled\": false")
                    .replace("\"playerShopEnabled\": true", "\"playerShopEnabled\": false"));
            out = t.run("console /tailes reload", "/shop");
            assertTrue(has(out, "[Carl] [Tailes] Les boutiques sont désactivées sur ce serveur."), out::toString);
            // Starts again from the original text, so both shops are enabled and only the limit
            // changes.
            Files.writeString(cfg, original.replace("\"maxListingsPerPlayer\": 27", "\"maxListingsPerPlayer\": 1"));
            // The first sell lists the apple kept from the refused sale above. Listing takes the
            // held item, so a second apple is needed, and the second sell hits the limit of 1.
            out = t.run("console /tailes reload", "/shop sell 5", "give minecraft:apple 1", "/shop sell 5");
            assertTrue(has(out, "Annonce n°"), out::toString);
            assertTrue(has(out, "Vous avez atteint la limite de 1 annonce(s)."), out::toString);
        } finally {
            // Restoring and reloading even when an assertion fails keeps the shared host at the
            // default config for the other tests.
            Files.writeString(cfg, original);
            t.run("console /tailes reload");
        }
    }

    @Test
    void catalogueMenuBuysAndSellsLots() {
        // The first click opens the category. After that, on slot 0, a left click buys 64, shift
        // buys 512, a right click sells 64 and shift-right sells 512. The last right click tries
        // to sell with no stone left.
        var out = t.run("join Dave vanilla", "console /tailes eco give Dave or 1000", "/shop admin", "click 0",
                "click 0", "click 0 shift", "click 0 right", "click 0 shift-right", "click 0 right", "inv");
        assertTrue(has(out, "[Dave] [Tailes] Achat : 64x Stone pour 64 Or."), out::toString);
        assertTrue(has(out, "[Dave] [Tailes] Achat : 512x Stone pour 512 Or."), out::toString);
        assertTrue(has(out, "[Dave] [Tailes] Vente : 64x Stone pour 16 Or."), out::toString);
        assertTrue(has(out, "[Dave] [Tailes] Vente : 512x Stone pour 128 Or."), out::toString);
        // Vendre sans les objets : refusé, rien ne bouge.
        assertTrue(has(out, "[Dave] [Tailes] Il vous manque 64x Stone (0 / 64 dans l'inventaire)."), out::toString);
        // Every stone bought was sold back (576 in, 576 out), so none is left in the inventory.
        assertFalse(has(out, "minecraft:stone"), out::toString);
        // The balance is 1000 − 64 − 512 + 16 + 128 = 568, since stone is bought at 1 Or each and
        // sold at a quarter of that.
        assertTrue(has(t.run("console /balance Dave"), "Or : 568"));
    }

    @Test
    void sellCommandAndMarketMenu() {
        // The first sell has an empty hand. The unknown currency cuivre leaves the diamonds in
        // slot 0. ARGENT in upper case is accepted as argent. A sale with no currency is priced in
        // Or.
        var out = t.run("join Alice client fr_fr", "/shop sell 50 argent", "give minecraft:diamond 5", "/shop sell 50 cuivre",
                "inv", "/shop sell 100 ARGENT", "give minecraft:emerald 4", "/shop sell 40");
        assertTrue(has(out, "[Alice] [Tailes] Tenez l'objet à vendre dans la main principale."), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Devise inconnue : cuivre"), out::toString);
        assertTrue(has(out, "0: 5 minecraft:diamond"), out::toString);
        assertTrue(has(out, "créée : 5x Diamond pour 100 Argent."), out::toString);
        assertTrue(has(out, "créée : 4x Emerald pour 40 Or."), out::toString);

        // Bob achète l'annonce d'Alice en argent : Alice est payée et prévenue.
        out = t.run("join Bob vanilla", "console /tailes eco give Bob argent 300", "/shop market", "menu");
        assertTrue(has(out, "Vendeur : Alice | Prix : 100 Argent | Clic : acheter"), out::toString);
        // The slot order of the market is not fixed, so the slot of the diamond listing is read
        // back from the menu dump.
        int diamond = slot(out, "minecraft:diamond |");
        out = t.run("click " + diamond, "tick 2", "console /balance Alice", "console /balance Bob");
        assertTrue(has(out, "[Alice] [Tailes] Votre annonce n°"), out::toString);
        assertTrue(has(out, "a été achetée par Bob pour 100 Argent."), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Achat : 5x Diamond pour 100 Argent."), out::toString);
        // Alice starts with no argent and receives 100; Bob had 300 and paid 100.
        assertTrue(has(out, "Argent : 100") && has(out, "Argent : 200"), out::toString);

        // Sa propre annonce : retirée au clic ; un admin retire celle d'un autre au clic droit.
        out = t.run("/shop sell 7", "/shop mine", "click 0", "tick 2", "inv");
        // Bob is still the current player: he listed the five diamonds he bought at 7 Or, then
        // withdrew them with a left click in his own listings.
        assertTrue(has(out, "retirée : 5x Diamond récupéré(s)."), out::toString);
        assertTrue(has(out, "0: 5 minecraft:diamond"), out::toString);
        out = t.run("op Bob 4", "/shop market", "menu");
        // With operator level 4, a right click on another player's listing withdraws it and gives
        // the emeralds back to Alice.
        out = t.run("click " + slot(out, "minecraft:emerald |") + " right", "tick 2", "as Alice", "inv");
        assertTrue(has(out, "[Alice] [Tailes] Votre annonce n°"), out::toString);
        assertTrue(has(out, "a été retirée par un administrateur ; l'objet vous a été rendu."), out::toString);
        assertTrue(has(out, "4 minecraft:emerald"), out::toString);
    }

    /**
     * Returns the number between the first ']' and the next ':' on the first line that contains
     * item. For a line such as "[Bob] 12: 5 minecraft:diamond | …" that is 12. Throws
     * NoSuchElementException when no line matches and NumberFormatException when that text is not
     * a number.
     */
    private static int slot(java.util.List<String> menu, String item) {
        String line = menu.stream().filter(l -> l.contains(item)).findFirst().orElseThrow();
        return Integer.parseInt(line.substring(line.indexOf(']') + 1, line.indexOf(':', line.indexOf(']'))).trim());
    }
}
