/*
 * Drives two players with the client mod through the shop screen, which sends actions to the
 * server and shows its answers. It covers the admin shop, the market, the own-listings tab and the
 * admin band that edits admin_shop.json. The setup joins Alice and Zoe as level-4 operators in
 * French, gives Alice 1000 Or and 500 argent, and closes the faction chooser for both. The server
 * accepts one action per 100 ms, which is why nearly every step waits 120 ms first. Both tests
 * share the one host.
 */
package net.seltefen.tales.shop;

import java.nio.file.Files;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Joueur avec le mod client : écran des boutiques (ShopActionPayload → ShopResultPayload), bande d'administration. */
class ShopScreenTest {

    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        // After the joins Zoe is the current player. The first Fermer therefore closes her
        // chooser, and the one after as Alice closes Alice's.
        t = TestHost.start();
        // Le choix de faction s'ouvre 60 ticks après l'arrivée : fermé avant d'ouvrir la boutique.
        t.run("console /currency add argent minecraft:iron_ingot 2", "join Alice client fr_fr", "op Alice 4", "lang fr_fr", "join Zoe client fr_fr",
                "op Zoe 4", "lang fr_fr", "console /tailes eco give Alice or 1000", "console /tailes eco give Alice argent 500", "tick 80",
                "press Fermer", "as Alice", "press Fermer");
    }

    @Test
    void screenBuysSellsAndListsThroughPayloads() {
        // press + brings the lot to 128 before Acheter is pressed.
        var out = t.run("as Alice", "/shop", "screen", "wait 120", "press +", "press Acheter", "press Vendre", "inv");
        assertTrue(has(out, "[Alice client] Screen ShopScreen \"Boutiques\""), out::toString);
        assertTrue(has(out, "text (47,30) #FFFFFF \"Admin shop\""), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Achat : 128x Stone pour 128 Or."), out::toString);
        // Une action par 100 ms : la vente envoyée aussitôt est ignorée.
        assertFalse(has(out, "Vente :"), out::toString);
        // 128 stone fill two stacks of 64, so slot 1 holds the second one.
        assertTrue(has(out, "1: 64 minecraft:stone"), out::toString);
        out = t.run("wait 120", "press Vendre", "screen");
        // Selling pays a quarter of the buy price, so 128 stone give 32 Or.
        assertTrue(has(out, "[Alice] [Tailes] Vente : 128x Stone pour 32 Or."), out::toString);
        // The screen shows the result in green as well as in chat.
        assertTrue(has(out, "#55FF55 \"Vente : 128x Stone pour 32 Or.\""), out::toString);
        out = t.run("wait 120", "press Vendre");
        // All 128 were sold back, so the next sale is refused.
        assertTrue(has(out, "[Alice] [Tailes] Il vous manque 128x Stone (0 / 128 dans l'inventaire)."), out::toString);

        // Marché : achat de l'annonce de Bob (joueur vanilla) en argent.
        t.run("press Fermer", "join Bob vanilla", "give minecraft:diamond 5", "/shop sell 100 argent", "as Alice");
        // Bob, who plays without the mod, listed his five diamonds for 100 argent. No listing
        // existed on this host before, so his is number 1. The click at (370, 60) lands on it and
        // buys it with Alice's argent.
        out = t.run("wait 120", "/shop market", "screen", "wait 120", "mouse 370 60");
        assertTrue(has(out, "#FFFFFF \"Marché des joueurs\""), out::toString);
        assertTrue(has(out, "[Bob] [Tailes] Votre annonce n°1 (5x Diamond) a été achetée par Alice pour 100 Argent."), out::toString);
        assertTrue(has(out, "[Alice] [Tailes] Achat : 5x Diamond pour 100 Argent."), out::toString);

        // Mes annonces : 2 des 5 diamants en main, prix 30, devise argent ; puis retrait.
        out = t.run("press Fermer", "wait 120", "/shop mine", "wait 120", "focus 3", "type 2", "focus 2", "type 30",
                "press Or", "press Mettre en vente", "inv");
        // Field 3 takes the count and field 2 the price. Pressing the currency button labelled Or
        // switched it to Argent, as this line shows, and 5 − 2 leaves 3 diamonds.
        assertTrue(has(out, "[Alice] [Tailes] Annonce n°2 créée : 2x Diamond pour 30 Argent."), out::toString);
        assertTrue(has(out, "0: 3 minecraft:diamond"), out::toString);
        // Clicking the tile of the new listing withdraws it and returns the two diamonds, bringing
        // the count back to five.
        out = t.run("wait 120", "mouse 190 70", "inv");
        assertTrue(has(out, "[Alice] [Tailes] Annonce n°2 retirée : 2x Diamond récupéré(s)."), out::toString);
        assertTrue(has(out, "0: 5 minecraft:diamond"), out::toString);
        t.run("press Fermer");
    }

    @Test
    void adminBandEditsAdminShopFile() throws Exception {
        // The category takes the held sword as its icon. Items are added four ways: the held item
        // with buy 100 and sell 20, an id with two component edits and buy 30, a display name with
        // sell 5, and an unknown id.
        var out = t.run("as Zoe", "give minecraft:iron_sword 1", "wait 120", "/shop", "wait 120",
                "press Nouvelle catégorie", "focus 7", "type Armes", "press Créer", "wait 120",
                "mouse 40 115", "press Objet en main", "focus 5", "type 100", "focus 6", "type 20", "press Ajouter", "wait 120",
                "press Par identifiant", "focus 8", "type minecraft:bread[!minecraft:food,minecraft:custom_name='\"Pain sec\"']",
                "focus 5", "type 30", "press Devise : principale", "press Devise : Or", "press Ajouter", "wait 120",
                "press Par identifiant", "focus 8", "type Golden Carrot", "focus 6", "type 5", "press Ajouter", "wait 120",
                "press Par identifiant", "focus 8", "type minecraft:nope", "focus 6", "type 5", "press Ajouter");
        assertTrue(has(out, "Catégorie « Armes » créée (icône : minecraft:iron_sword)."), out::toString);
        assertTrue(has(out, "Ajouté à « Armes » : 1x Iron Sword (achat : 100 Or, vente : 20 Or)."), out::toString);
        // The bread has no sell price because the fields are empty again after each Ajouter. Its
        // currency went from principale through Or to Argent after two presses.
        assertTrue(has(out, "Ajouté à « Armes » : 1x Bread (achat : 30 Argent, vente : indisponible)."), out::toString);
        assertTrue(has(out, "Ajouté à « Armes » : 1x Golden Carrot (achat : indisponible, vente : 5 Or)."), out::toString);
        assertTrue(has(out, "[Zoe] [Tailes] Objet invalide : Unknown item 'minecraft:nope'."), out::toString);
        String file = Files.readString(t.file("config/tailes/admin_shop.json"));
        // Components are stored as one string, with the custom name first and the removal of food
        // second. The Java escapes stand for a backslash and a quote inside the JSON.
        assertTrue(file.contains("\"components\": \"[minecraft:custom_name='\\\"Pain sec\\\"',!minecraft:food]\""), file);

        // La fiche ouverte pour l'épée se ferme quand une autre tuile est choisie : rien n'est écrit sur le pain.
        out = t.run("wait 120", "mouse 160 60", "press Modifier", "mouse 257 60", "press Enregistrer");
        // The sword's edit sheet is opened, then another tile is clicked before saving, which
        // closes the sheet.
        assertFalse(has(out, "Modifié :"), out::toString);

        // Typing appends to what a field already holds: sell 20 followed by 9 gives 209, and Armes
        // followed by 2 gives Armes2.
        out = t.run("wait 120", "mouse 160 60", "press Modifier", "focus 6", "type 9", "press Enregistrer", "wait 120",
                "press Supprimer", "press Oui", "wait 120",
                "press Renommer la catégorie", "focus 7", "type 2", "press Enregistrer", "wait 120",
                "press Supprimer la catégorie", "press Oui", "wait 120", "press Recharger");
        assertTrue(has(out, "Modifié : 1x Iron Sword (achat : 100 Or, vente : 209 Or)."), out::toString);
        assertTrue(has(out, "Objet retiré de « Armes » : minecraft:iron_sword."), out::toString);
        assertTrue(has(out, "Catégorie « Armes » renommée en « Armes2 »."), out::toString);
        // Two objects remain when the category is deleted: the bread and the carrot. The sword was
        // removed and minecraft:nope was never added.
        assertTrue(has(out, "Catégorie « Armes2 » supprimée (2 objet(s))."), out::toString);
        assertTrue(has(out, "Admin shop rechargé : 3 catégorie(s), 21 objet(s)."), out::toString);
        assertFalse(Files.readString(t.file("config/tailes/admin_shop.json")).contains("Armes"));

        // Deux mots dont le premier est déjà un objet : le nom entier est lu.
        out = t.run("wait 120", "press Par identifiant", "focus 8", "type stone bricks", "focus 6", "type 5", "press Ajouter");
        // stone alone is an item id, yet the whole text is read, giving Stone Bricks.
        assertTrue(has(out, "1x Stone Bricks (achat : indisponible, vente : 5 Or)."), out::toString);

        // Droits retirés écran ouvert : l'action admin_* est refusée par le serveur.
        out = t.run("op Zoe 0", "wait 120", "press Recharger", "press Fermer");
        // Zoe drops to level 0 while the screen is open, and the server still refuses the admin
        // action. This shows that rights are checked on each action.
        assertTrue(has(out, "[Zoe] [Tailes] Action réservée aux administrateurs."), out::toString);
    }
}
