/*
 * Checks how the shop files are read and written, on a host started in a fresh temporary directory
 * with a shop.json written before start. admin_shop.json is first created with defaults because it
 * is absent. It is then cleaned up on reload, and when it cannot be parsed it is left intact with
 * a copy beside it. Finally, market listings are loaded from shop.json and saved back into it.
 */
package net.seltefen.tales.shop;

import java.nio.file.Files;
import java.nio.file.Path;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.Test;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** admin_shop.json (défauts, assainissement, fichier corrompu, rechargement) et shop.json du marché. */
class ShopFilesTest {

    @Test
    void adminShopFileAndMarketFile() throws Exception {
        Path dir = Files.createTempDirectory("tailes-shop");
        Path shopJson = dir.resolve("world/tailes/shop.json");
        Files.createDirectories(shopJson.getParent());
        // Listing 5 is complete. Listing 6 has price 0 and no count, and is the one dropped at
        // load. nextId 2 is lower than both ids in the file.
        Files.writeString(shopJson, "{\"nextId\":2,\"listings\":[{\"id\":5,\"seller\":\"10920508-d5d8-3eed-93d2-92f193afe7d7\","
                + "\"item\":{\"id\":\"minecraft:emerald\",\"count\":3},\"price\":40,\"currency\":\"or\",\"createdAt\":1},"
                + "{\"id\":6,\"seller\":\"10920508-d5d8-3eed-93d2-92f193afe7d7\",\"item\":{\"id\":\"minecraft:emerald\"},\"price\":0,\"currency\":\"or\"}]}");
        TestHost t = TestHost.start(dir);
        Path admin = t.file("config/tailes/admin_shop.json");

        // Absent : écrit avec les défauts du code.
        assertTrue(Files.readString(admin).contains("\"minecraft:golden_carrot\""));
        // Only listing 5 survives loading, hence one listing.
        assertTrue(has(t.all(), "Marché des joueurs : 1 annonce(s) chargée(s)."));

        // Assaini au chargement : objet inconnu gardé mais caché, quantités et prix bornés, devise en minuscules.
        Files.writeString(admin, "{\"categories\":[{\"name\":\" \",\"entries\":[{\"item\":\" minecraft:diamond \",\"count\":100,"
                + "\"buy\":-5,\"sell\":3,\"currency\":\" OR \"},{\"item\":\"mod:inconnu\",\"count\":0,\"buy\":10},null]}]}");
        // The file holds a blank category name, a padded item id and currency, a count above a
        // stack, a negative buy price, an unknown item with count 0 and a null entry.
        var out = t.run("join Bob vanilla", "/tailes shop reload", "console /tailes shop reload", "/shop admin", "click 0", "menu");
        // Bob is not an operator, so his reload is rejected as an unknown command and the console
        // reload is the one that applies.
        assertTrue(has(out, "[Bob] Unknown or incomplete command"), out::toString);
        // Two objects are counted, the diamond and the hidden unknown item; the null entry is
        // dropped.
        assertTrue(has(out, "Admin shop rechargé : 1 catégorie(s), 2 objet(s)."), out::toString);
        assertTrue(has(out, "objet inconnu « mod:inconnu »"), out::toString);
        // The count of 100 is capped at 64, the negative buy price shows as unavailable, and " OR
        // " is matched as Or.
        assertTrue(has(out, "0: 64 minecraft:diamond \"64x Diamond\" | Achat : indisponible | Vente : 3 Or"), out::toString);
        assertTrue(has(out, "\"Page 1 / 1\" | 2 objet(s)"), out::toString);

        // Corrompu : boutique vide, fichier intact et copié à côté.
        t.run("close");
        // A JSON array that is never closed makes the file unreadable.
        Files.writeString(admin, "{\"categories\": [");
        out = t.run("console /tailes shop reload", "/shop admin", "menu");
        assertTrue(has(out, "Admin shop rechargé : 0 catégorie(s), 0 objet(s)."), out::toString);
        assertTrue(has(out, "\"Aucune catégorie\""), out::toString);
        assertEquals("{\"categories\": [", Files.readString(admin));
        try (var files = Files.list(admin.getParent())) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("admin_shop.json.corrupt-")));
        }

        // shop.json : annonce chargée (celle à prix nul ignorée), nouvelle annonce enregistrée.
        out = t.run("close", "/shop market", "menu", "close", "give minecraft:diamond 2", "/shop sell 9", "console /tailes save");
        // The seller field shows only the first group of the seller id from the file.
        assertTrue(has(out, "0: 3 minecraft:emerald | Annonce n°5 | Vendeur : 10920508 | Prix : 40 Or"), out::toString);
        // The new listing gets id 6 although the file said nextId 2. Ids continue after the
        // highest loaded one, 5, and id 6 from the file was dropped.
        assertTrue(has(out, "Annonce n°6 créée : 2x Diamond pour 9 Or."), out::toString);
        String saved = Files.readString(shopJson);
        // The saved JSON has a space after each colon, which these searches rely on. nextId is 7
        // once listing 6 exists.
        assertTrue(saved.contains("\"nextId\": 7") && saved.contains("\"id\": 5") && saved.contains("\"price\": 9"), saved);
    }
}
