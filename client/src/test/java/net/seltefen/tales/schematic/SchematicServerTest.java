/*
 * Exercises server-side schematics with vanilla players. It covers registry installation and
 * reload, the list, chest menus, selection through rotate/confirm/cancel, direct placement with
 * inventory, world height and plot checks, batching driven by the config file, screenshot URLs,
 * and clearing the selection on disconnect. All tests share one TestHost, with Alice as operator
 * and Bob as a plain player. The host starts with an empty folder and installs the example house,
 * then start writes borne.nbt. The registry test deletes files but rewrites borne.nbt and ends
 * with both loaded. Placement tests use distinct x positions so their results do not overlap.
 */
package net.seltefen.tales.schematic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.seltefen.tales.TestHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Schématiques côté serveur, joueurs vanilla : registre, liste, menus, commandes, placement, capture. */
class SchematicServerTest {

    static TestHost t;
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        folder = t.file("config/tailes/schematics");
        SchematicTestFiles.writeBorne(folder);
        // Le choix de faction s'ouvre 60 ticks après l'arrivée : on le ferme d'abord.
        t.run("join Alice", "op Alice 4", "/schematics reload", "join Bob", "tick 60", "close", "as Alice", "close");
    }

    static void check(List<String> out, String... texts) {
        for (String text : texts) assertTrue(has(out, text), () -> text + " absent de " + out);
    }

    /** Vise le dessus d'un bloc de pierre posé en (x, 63, 3) : l'origine est (x, 64, 3). */
    static void aim(int x) {
        // Stands at z 0 and looks at the stone at z 3 from above, so the placement origin is (x,
        // 64, 3).
        t.run("tp " + x + " 66 0", "setblock " + x + " 63 3 stone", "look " + x + " 63 3");
    }

    @Test
    void registryInstallsTheExampleOnlyIntoAnEmptyFolderAndReloadsForAdmins() throws Exception {
        // At startup the folder was empty, so the example was installed and was the only schematic
        // loaded.
        check(t.all(), "Schématique d'exemple installée", "1 schématique(s) chargée(s)");
        assertTrue(Files.isRegularFile(folder.resolve("maison_exemple.nbt")));
        check(t.run("as Alice", "/schematics reload"), "2 schématique(s) chargée(s)");
        // Bob is not an operator, so his reload is refused and prints no count.
        assertFalse(has(t.run("as Bob", "/schematics reload"), "chargée(s)"));

        // With borne.nbt still present the folder is not empty, so the reload loads 1 and does not
        // reinstall the example.
        Files.delete(folder.resolve("maison_exemple.nbt"));
        check(t.run("as Alice", "/schematics reload"), "1 schématique(s) chargée(s)");
        assertFalse(Files.exists(folder.resolve("maison_exemple.nbt")));
        // Deleting borne.nbt too empties the folder, and the next reload reinstalls the example.
        Files.delete(folder.resolve("borne.nbt"));
        check(t.run("/schematics reload"), "Schématique d'exemple installée", "1 schématique(s) chargée(s)");
        SchematicTestFiles.writeBorne(folder);
        check(t.run("/schematics reload"), "2 schématique(s) chargée(s)");
    }

    @Test
    void listGivesSizeAndBlockCount() {
        check(t.run("as Bob", "/schematics list"), "Schématiques (2) :",
                " - borne.nbt : 1 x 2 x 1, 2 blocs", " - maison_exemple.nbt : 5 x 4 x 5, 82 blocs");
    }

    @Test
    void vanillaMenuOpensDetailsWithCountsAndGoesBack() {
        // Slot 0 holds the borne and slot 1 the house.
        check(t.run("as Bob", "/schematics", "menu"), "Menu \"Schématiques (2)\"", "0: 1 minecraft:stone_bricks \"Borne\"");
        // Bob holds 10 of the 25 cobblestone needed, so 15 are missing.
        List<String> details = t.run("give cobblestone 10", "click 1", "menu");
        check(details, "Menu \"Schématique : Maison d'exemple\"",
                "25 minecraft:cobblestone | Possédé : 10 | Requis : 25 | Manque : 15",
                "1 minecraft:oak_door | Possédé : 0 | Requis : 1", "Rotation : 0°", "Placer au bloc visé");
        // Slot 47 rotates by 90° and slot 45 goes back to the list.
        check(t.run("click 47", "menu"), "\"Rotation : 90°\"");
        check(t.run("click 45", "menu"), "Menu \"Schématiques (2)\"");
        // Only browsing the details does not select anything, so confirm finds no selection.
        check(t.run("/schematics confirm"), "Aucune schématique sélectionnée");
        t.run("close");
    }

    @Test
    void rotateConfirmAndCancelActOnTheMenuSelection() {
        t.run("as Alice");
        aim(20);
        check(t.run("/schematics rotate"), "Aucune schématique sélectionnée : utilisez /schematics.");
        // Selects the borne in slot 0, rotates once with 47, and selects it with 53 at 90°.
        t.run("/schematics", "click 0", "click 47");
        check(t.run("click 53"), "Schématique « Borne » sélectionnée (90°)");
        check(t.run("/schematics rotate"), "Rotation : 180°. Tapez /schematics confirm pour placer.");
        // The inventory is checked even for an operator.
        check(t.run("/schematics confirm"), "Blocs manquants : 1 x Stone Bricks, 1 x Oak Sign.");
        // At 180° the sign is placed with rotation=8.
        check(t.run("give stone_bricks", "give oak_sign", "/schematics confirm", "tick 1", "blocks 20 64 3 20 65 3"),
                "Schématique « Borne » placée (2 blocs).", "20, 64, 3 minecraft:stone_bricks",
                "20, 65, 3 minecraft:oak_sign[rotation=8] sign \"Borne | Nord |  | \"");
        // A successful confirm clears the pending placement.
        check(t.run("/schematics cancel"), "Aucun placement en attente.");
        t.run("/schematics", "click 0", "click 53");
        check(t.run("/schematics cancel"), "Placement annulé.");
        check(t.run("/schematics confirm"), "Aucune schématique sélectionnée");
    }

    @Test
    void placeChecksFileRotationInventoryHeightAndPlotThenPlacesAndConsumes() {
        t.run("as Alice");
        aim(40);
        check(t.run("/schematics place inconnu.nbt"), "Schématique inconnue : inconnu.nbt.");
        // 45 is rejected as a rotation.
        check(t.run("/schematics place maison_exemple.nbt 45"), "Rotation invalide");
        check(t.run("/schematics place maison_exemple.nbt"),
                "Blocs manquants : 25 x Cobblestone, 52 x Oak Planks, 3 x Glass, 1 x Oak Door.");
        t.run("give cobblestone 25", "give oak_planks 60", "give glass 3", "give oak_door 1");
        // 60 planks minus the 52 used leaves 8, and all 25 cobblestone are consumed.
        List<String> out = t.run("/schematics place maison_exemple.nbt 90", "tick 1", "blocks 40 64 3 44 67 7", "inv");
        check(out, "Placement de « Maison d'exemple » en cours (82 blocs).", "Schématique « Maison d'exemple » placée",
                "44, 65, 5 minecraft:oak_door[half=lower]", "44, 66, 5 minecraft:oak_door[half=upper]",
                "40, 64, 3 minecraft:cobblestone", "82 block(s)", "8 minecraft:oak_planks");
        assertFalse(has(out, ": 25 minecraft:cobblestone"));

        // The origin is y 319 and the two-block-tall borne would reach y 320, above the
        // overworld's highest buildable layer.
        t.run("tp 40 322 0", "setblock 40 318 1 stone", "look 40 318 1");
        check(t.run("/schematics place borne.nbt"), "La schématique dépasse les limites de hauteur du monde.");

        // Carl, sans droits d'administration : il faut un plot à lui.
        t.run("join Wes", "op Wes 4", "/tailes wand", "tp 60 64 0", "attack 60 63 0", "use 69 63 9", "/tailes faction humains plot create 0");
        t.run("join Carl", "give stone_bricks 2", "give oak_sign 2");
        aim(62);
        // Carl is not an operator and x 62 lies in a plot Carl does not own.
        check(t.run("/schematics place borne.nbt"), "Toute la schématique doit se trouver dans un plot qui vous appartient.");
        t.run("tp 64 64 4");
        // Retries the purchase every 20 ms, up to 100 times, until the output reports the plot
        // bought.
        for (int i = 0; i < 100 && !has(t.run("tick 5", "/plot buy"), "acheté"); i++) sleep();
        aim(62);
        check(t.run("/schematics place borne.nbt", "tick 1", "blocks 62 64 3 62 65 3"),
                "Schématique « Borne » placée (2 blocs).", "62, 65, 3 minecraft:oak_sign[rotation=0] sign \"Borne | Nord");
        aim(68);
        // The 5-wide house starting at x 68 would reach x 72, past the plot edge at 69.
        check(t.run("/schematics place maison_exemple.nbt"), "Toute la schématique doit se trouver dans un plot");
    }

    @Test
    void configSetsBatchesOnePlacementAtATimeInventoryAndBlockEntities() throws Exception {
        Path config = t.file("config/tailes/config.json");
        String original = Files.readString(config);
        // The replacements only take effect if config.json contains these exact texts. Then one
        // block is placed per tick, the inventory is ignored, and sign contents are not copied.
        Files.writeString(config, original.replace("\"blocksPerTick\": 500", "\"blocksPerTick\": 1")
                .replace("\"requireInventoryBlocks\": true", "\"requireInventoryBlocks\": false")
                .replace("\"copyBlockEntities\": true", "\"copyBlockEntities\": false"));
        try {
            t.run("as Alice", "/tailes reload");
            aim(80);
            List<String> out = t.run("/schematics place maison_exemple.nbt", "/schematics place maison_exemple.nbt",
                    "blocks 80 64 3 84 67 7");
            // The second command is refused while the first placement runs, and only 2 blocks
            // exist when the area is scanned.
            check(out, "Un placement est déjà en cours, patientez.", "2 block(s)");
            // 80 more ticks at one block per tick let the 82-block house finish.
            check(t.run("tick 80"), "Schématique « Maison d'exemple » placée (82 blocs).");
            aim(90);
            check(t.run("/schematics place borne.nbt", "tick 1", "blocks 90 64 3 90 65 3"),
                    "90, 65, 3 minecraft:oak_sign[rotation=0] sign \" |  |  | \"");
        } finally {
            // Restores the original config even on failure, because the host is shared with the
            // other tests.
            Files.writeString(config, original);
            t.run("/tailes reload");
        }
    }

    @Test
    void screenshotCommandRecordsHttpUrlsForAdmins() throws Exception {
        // Only the URL is recorded. Nothing fetches it here, so no server needs to listen on port
        // 8000.
        check(t.run("as Alice", "/schematics borne.nbt screenshot http://127.0.0.1:8000/borne.png"),
                "Capture enregistrée pour « borne.nbt ».");
        assertTrue(Files.readString(t.file("config/tailes/schematics.json")).contains("\"screenshotUrl\": \"http://127.0.0.1:8000/borne.png\""));
        check(t.run("/schematics list"), "borne.nbt : 1 x 2 x 1, 2 blocs, capture");
        // A non-HTTP scheme is rejected.
        check(t.run("/schematics borne.nbt screenshot ftp://127.0.0.1/borne.png"), "URL invalide");
        check(t.run("/schematics inconnu.nbt screenshot http://127.0.0.1/x.png"), "Schématique inconnue : inconnu.nbt.");
        // Bob is not an operator, so nothing is recorded.
        assertFalse(has(t.run("as Bob", "/schematics borne.nbt screenshot http://127.0.0.1/x.png"), "Capture enregistrée"));
    }

    @Test
    void disconnectDropsTheSelection() {
        t.run("join Dora", "/schematics", "click 0", "click 53");
        // The selection made before leaving is gone after Dora reconnects.
        check(t.run("leave Dora", "join Dora", "/schematics confirm"), "Aucune schématique sélectionnée");
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so the caller can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
