/*
 * Checks plot management through three front ends sharing one TestHost: chest menus clicked by a
 * vanilla player, client screens driven by rendered text and buttons, and the ETServices.plots
 * API. start builds elves-1 (x 0..9) and elves-2 (x 20..29) at price 10. Buyer and Seller each
 * receive 100 and buy elves-1 and elves-2 respectively. The tests change membership, sale state
 * and existence of these plots, so later assertions depend on what earlier steps left behind.
 * clickText and press both wait 120 ms first, because the server throttles actions at 100 ms.
 */
package net.seltefen.tales.plot;

import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_8113;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.api.ETServices;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menus coffre (Seller, vanilla), écrans client (Buyer et Admin, client), API, hologrammes. */
class PlotGuiTest {

    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        // Admin joins as a client so that the admin panel can be opened later. Buyer is placed at
        // (2, 2) and Seller at (22, 2) so that each /plot buy targets the plot under that player.
        t.run("join Admin client fr_fr", "op Admin 4", "/tailes faction create elves Elfes",
                "/tailes wand", "attack 0 64 0", "use 9 64 9", "/tailes faction elves plot create 10", "tick 40",
                "attack 20 64 0", "use 29 64 9", "/tailes faction elves plot create 10", "tick 40",
                "join Seller vanilla", "join Buyer client fr_fr", "as Admin", "/tailes eco give Buyer or 100",
                "/tailes eco give Seller or 100", "as Buyer", "tp 2 65 2", "/plot buy", "as Seller", "tp 22 65 2", "/plot buy");
    }

    /** Clique (après un rendu) sur un texte dessiné à l'écran : boutons des rangées défilantes. */
    static List<String> clickText(String label) throws Exception {
        // The screen dump prints each drawn text as text (x,y), then a #-prefixed token, then the
        // quoted label. The regex captures the two coordinates. Pattern.quote keeps labels such as
        // "Capture…" literal.
        Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"" + Pattern.quote(label) + "\"")
                .matcher(String.join("\n", t.run("screen")));
        assertTrue(m.find(), label);
        Thread.sleep(120); // anti-rafale des actions (100 ms)
        // Clicks 2 pixels right of and below the reported text position so the click lands inside
        // the label. A label drawn at (40,60) is clicked at (42,62).
        return t.run("mouse " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    /**
     * Activates a button by its label after the same throttling delay as clickText.
     */
    static List<String> press(String label) throws Exception {
        Thread.sleep(120);
        return t.run("press " + label);
    }

    @Test
    void chestMenusForVanillaOwner() {
        // Slot 10 toggles the visitor permission enter. Slot 15 opens the member list, where the
        // invited Buyer appears in slot 1.
        var out = t.run("as Seller", "/plot invite Buyer", "/plot", "click 10", "click 15", "menu");
        assertTrue(has(out, "Permission visiteur « enter » désactivée pour le plot elves-2."), out::toString);
        assertTrue(has(out, "1: 1 minecraft:player_head \"Buyer\" | Membre | Clic : retirer du plot"), out::toString);
        // Slot 1 removes Buyer. Slots 16, 15 and 14 then lead to the confirmation in slot 21,
        // which relists at 220.
        out = t.run("click 1", "close", "/plot", "click 16", "click 15", "click 14", "menu");
        assertTrue(has(out, "[Buyer] [Tailes] Vous avez été retiré du plot elves-2."), out::toString);
        assertTrue(has(out, "21: 1 minecraft:emerald \"Confirmer\" | Remet le plot en vente à 220 or"), out::toString);
        // After the 100 restoration ticks, Seller's /plot buy withdraws its own listing. From (50,
        // 50), slot 0 of /plots teleports Seller to elves-2.
        out = t.run("click 21", "tick 100", "/plot buy", "tp 50 65 50", "/plots", "click 0");
        assertTrue(has(out, "Le plot elves-2 est de nouveau en vente à 220 or."), out::toString);
        assertTrue(has(out, "Vous avez retiré le plot elves-2 de la vente."), out::toString);
        assertTrue(has(out, "[Seller] [Tailes] Téléportation au plot elves-2."), out::toString);
    }

    @Test
    void clientScreensSendActions() throws Exception {
        // Buyer opens the list and manages elves-1 through PlotPanelScreen.
        t.run("as Buyer", "/plots");
        clickText("Gérer");
        var out = t.run("screen");
        assertTrue(has(out, "Screen PlotPanelScreen"), out::toString);
        out = press("Interagir");
        assertTrue(has(out, "[Buyer] [Tailes] Permission visiteur « interact » activée pour le plot elves-1."), out::toString);
        // Field 2 takes the name of the player to invite.
        t.run("focus 2", "type Seller");
        out = press("Inviter");
        assertTrue(has(out, "[Seller] [Tailes] Buyer vous a ajouté au plot elves-1."), out::toString);
        out = clickText("Retirer");
        assertTrue(has(out, "[Seller] [Tailes] Vous avez été retiré du plot elves-1."), out::toString);
        // Field 1 holds the price. END followed by two BACKSPACE clears the two-digit price 10
        // before typing 5, and the sale then needs the "Oui" confirmation.
        t.run("focus 1", "key END", "key BACKSPACE", "key BACKSPACE", "type 5");
        press("Mettre en vente");
        out = press("Oui");
        assertTrue(has(out, "Plot elves-1 remis en vente à 5 or."), out::toString);
        // Panneau d'administration : prix, suppression ; la liste revient avec le résultat.
        t.run("tick 100", "as Admin", "/plots");
        press("Mes plots");
        clickText("Gérer");
        out = t.run("screen");
        assertTrue(has(out, "button \"Supprimer le plot\""), out::toString);
        // Field 3 is the price field of the admin panel. After it is cleared, 42 is typed.
        t.run("focus 3", "key END", "key BACKSPACE", "key BACKSPACE", "type 42");
        out = press("Changer le prix");
        assertTrue(has(out, "Prix du plot elves-1 fixé à 42 or."), out::toString);
        // Remise en vente d'un plot déjà à vendre : la restauration efface la bordure, qui est retracée.
        press("Remettre en vente");
        // Samples the column at x 0, z 5, y -64, where the border of elves-1 runs, to show the
        // border was redrawn after restoration.
        out = t.run("tick 100", "blocks 0 -64 5 0 -64 5");
        assertTrue(has(out, "0, -64, 5 minecraft:stone_bricks"), out::toString);
        press("Supprimer le plot");
        out = press("Oui");
        assertTrue(has(out, "Plot elves-1 supprimé."), out::toString);
        // After deletion the panel closes and the plot list screen is shown again.
        assertTrue(has(t.run("screen"), "Screen PlotListScreen"));
    }

    @Test
    void publicApiAndOrphanHolograms() {
        // The API is called directly on server objects, with no command or screen involved.
        var api = ETServices.plots();
        class_3218 world = t.host.currentPlayer().method_51469();
        // x 25 lies in elves-2 (20..29). x 15 falls between the two plots, so no plot is found
        // there.
        assertEquals("elves-2", api.plotAt(world, 25, 5).orElseThrow().id());
        assertTrue(api.plotAt(world, 15, 5).isEmpty());
        assertTrue(api.plot("elves-2").isPresent());
        t.run("as Buyer");
        var buyer = t.host.currentPlayer();
        // Buyer may not build inside Seller's elves-2, may build outside any plot, and elves-2 is
        // not Buyer's own plot.
        assertFalse(api.canBuild(buyer, world, new class_2338(25, 64, 5)));
        assertTrue(api.canBuild(buyer, world, new class_2338(15, 64, 5)));
        assertFalse(api.isInOwnPlot(buyer, world, new class_2338(25, 64, 5)));
        // Un hologramme d'un plot inconnu qui se charge est retiré au tick suivant.
        var ghost = new class_8113.class_8123(class_1299.field_42457, world);
        ghost.method_5780("et_holo:plot:elves-99");
        world.method_8649(ghost);
        t.run("tick 2");
        assertTrue(ghost.method_31481());
    }
}
