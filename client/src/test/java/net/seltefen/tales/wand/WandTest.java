/*
 * Checks the selection wand through the test host: the item itself, the give command, the two
 * selection modes, the outline the client mod draws, SelectionApi and disconnection. Each test
 * joins its own player and gives them a wand, so tests share the host but not a selection. A left
 * click (attack) sets point 1 or adds a vertex. A right click (use) sets point 2 or removes the
 * last vertex, and a sneaking right click switches mode. Only the X and Z of a block are kept.
 */
package net.seltefen.tales.wand;

import java.util.List;

import net.seltefen.tales.TestHost;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.selection.SelectionApi;
import net.seltefen.tales.api.selection.SelectionMode;
import net.seltefen.tales.core.util.Region2D;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** La baguette par la console : objet, don, clics plot/poly, /wand, synchro et rendu, API, déconnexion. */
class WandTest {

    static TestHost t;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
    }

    /** Un joueur admin (client du mod ou vanilla) qui tient une baguette. */
    private static void admin(String name, String kind) {
        // Joins the player, sets operator level 4 and gives them a wand with /tailes wand. In an
        // empty inventory the wand lands in slot 0.
        t.run("join " + name + " " + kind, "op " + name + " 4", "/tailes wand");
    }

    /**
     * Asserts that each text appears in the output and names the missing one in the failure
     * message.
     */
    private static void has(List<String> out, String... texts) {
        for (String text : texts) assertTrue(TestHost.has(out, text), () -> "« " + text + " » absent de " + out);
    }

    @Test
    void itemInToolsGroupStacksToOneAndNeverMines() {
        has(t.run("group tools_and_utilities"), "tailes:empyrean_wand (max stack 1)");
        admin("Ines", "vanilla");
        // A stack limit of 1 puts the two wands in slots 1 and 2, because slot 0 already holds the
        // wand from admin.
        has(t.run("give tailes:empyrean_wand 2", "inv"), "1: 1 tailes:empyrean_wand", "2: 1 tailes:empyrean_wand");
        t.run("setblock 100 64 100 stone");
        // An admin's left click sets a selection point instead of mining, so the break fails.
        has(t.run("break 100 64 100"), "Ines cannot break 100, 64, 100 (FAIL)");
        // Sans droits admin, le clic gauche passe : c'est l'objet lui-même qui refuse de miner.
        t.run("op Ines 0");
        // Without operator rights the left click reaches the block, but the held wand refuses to
        // mine it, so the stone stays.
        has(t.run("break 100 64 100", "blocks 100 64 100 100 64 100"),
                "Ines's held item cannot break", "100, 64, 100 minecraft:stone");
    }

    @Test
    void giveCommandTellsTargetAndSender() {
        admin("Gael", "vanilla");
        List<String> self = t.run("inv");
        has(self, "0: 1 tailes:empyrean_wand");
        t.run("join Gus vanilla", "as Gael");
        List<String> out = t.run("/tailes wand Gus");
        has(out, "[Gus] [Tailes] Vous avez reçu la Baguette Empyréenne.", "[Gael] [Tailes] Baguette Empyréenne donnée à Gus.");
        // With no target the wand goes to the sender, and no received message is sent to them.
        assertFalse(TestHost.has(t.run("/tailes wand"), "[Gael] [Tailes] Vous avez reçu"));
        // Gus is not an operator, so both commands are unknown to him.
        has(t.run("as Gus", "/tailes wand", "/wand"), "[Gus] Unknown or incomplete command");
    }

    @Test
    void plotModeRectangleAndWorldChange() {
        admin("Pia", "vanilla");
        // Y is dropped and only (1, 1) is kept. The hit itself is cancelled, hence FAIL.
        has(t.run("attack 1 64 1"), "Point 1 défini : (1, 1) (point 2 manquant (clic droit)).", "Pia hit 1, 64, 1: FAIL");
        // Both corners count: X from 1 to 6 is 6 blocks, Z from 1 to 8 is 8 blocks, and 6 × 8 =
        // 48.
        has(t.run("use 6 70 8"), "Point 2 défini : (6, 8) — sélection valide : 6 × 8 (48 blocs).");
        has(t.run("/wand"), "mode PLOT — monde : minecraft:overworld", "Points (2) : (1, 1), (6, 8)", "Sélection valide : 6 × 8 (48 blocs).");
        // A right click on no block only shows the hint in the action bar.
        has(t.run("use"), "[Pia bar] Clic droit sur un bloc : point 2 · Accroupi + clic droit : changer de mode");
        // A click in another dimension clears the old selection before setting the new point.
        has(t.run("tp 0 65 0 the_nether", "attack 2 64 2"),
                "Changement de monde : la sélection précédente a été effacée.", "Point 1 défini : (2, 2)");
        has(t.run("/wand info"), "monde : minecraft:the_nether", "Points (1) : (2, 2)", "Sélection incomplète : point 2 manquant (clic droit).");
        has(t.run("/wand clear", "/wand"), "Sélection effacée.", "Aucun point.", "point 1 manquant (clic gauche)");
    }

    @Test
    void polyModeVerticesClosingAndUndo() {
        admin("Paul", "vanilla");
        has(t.run("sneak on", "use", "sneak off"), "Mode : POLY — sélection effacée.");
        t.run("attack 0 64 0", "attack 8 64 0");
        // La faute que le code vérifie : fermer une forme de 2 sommets.
        has(t.run("attack 0 64 0"), "Ce point existe déjà : il faut au moins 3 sommets distincts pour fermer la forme.");
        has(t.run("/wand"), "Points (2) : (0, 0), (8, 0)", "au moins 3 sommets requis (2 pour l'instant)");
        has(t.run("attack 8 64 8"), "Sommet n°3 ajouté : (8, 8).");
        t.run("attack 0 64 8", "attack 4 64 4");
        has(t.run("/wand"), "forme non fermée");
        // Clicking a vertex that is already placed, here (8, 8), closes the shape once at least
        // three exist.
        has(t.run("attack 8 64 8"), "Forme fermée (5 sommets) — sélection valide : 5 sommets, 65 blocs.");
        has(t.run("attack 2 64 2"), "La forme est déjà fermée.");
        // A right click on a closed shape reopens it and drops the last vertex, leaving 4.
        has(t.run("use 3 64 3"), "Forme rouverte, dernier sommet retiré (4 restants).");
        // Each further right click removes one vertex, going from 3 down to 0.
        has(t.run("use", "use", "use", "use"), "Dernier sommet retiré (3 restants).", "(0 restant).");
        has(t.run("use"), "Aucun sommet à retirer.");
        // Switching mode by command clears the selection, just as sneaking does.
        has(t.run("/wand mode plot"), "Mode : PLOT — sélection effacée.");
        has(t.run("/wand mode poly", "/wand"), "mode POLY");
    }

    @Test
    void clientGetsSyncAndDrawsOutline() {
        admin("Cleo", "client");
        has(t.run("render"), "World: nothing drawn");
        t.run("attack 10 64 10");
        // The outline is yellow while the selection is incomplete; it turns green once it is
        // valid, as the next steps show.
        has(t.run("render"), "lines: 26 vertices, colours #FFDC28");
        t.run("use 12 64 12");
        has(t.run("render"), "lines: 60 vertices, colours #40FF40");
        t.run("/wand mode poly", "attack 0 64 0", "attack 6 64 0", "attack 0 64 6");
        has(t.run("render"), "lines: 82 vertices, colours #FFDC28");
        t.run("attack 0 64 0");
        // Clicking the first vertex closes the triangle, which makes it valid and turns the
        // outline green.
        has(t.run("render"), "lines: 84 vertices, colours #40FF40");
        has(t.run("/wand clear", "render"), "World: nothing drawn");
    }

    @Test
    void publicSelectionApi() {
        admin("Api", "vanilla");
        class_3222 p = t.host.currentPlayer();
        SelectionApi api = ETServices.selection();
        t.run("attack 5 64 -3", "use 1 70 2");
        assertEquals(SelectionMode.PLOT, api.mode(p));
        // The API reports points with Y set to 0.
        assertEquals(List.of(new class_2338(5, 0, -3), new class_2338(1, 0, 2)), api.points(p));
        Region2D rect = api.validRegion(p).orElseThrow();
        // Bounds are min (1, −3) and max (5, 2) whatever the click order. The area counts both
        // edges: (5 − 1 + 1) × (2 + 3 + 1) = 5 × 6 = 30.
        assertEquals(List.of(1, -3, 5, 2, 30L), List.of(rect.minX(), rect.minZ(), rect.maxX(), rect.maxZ(), rect.area()));
        assertEquals("minecraft:overworld", api.world(p).orElseThrow());
        t.run("/wand mode poly", "attack 0 64 0", "attack 4 64 0", "attack 0 64 4");
        // An open triangle is not a valid region until it is closed.
        assertTrue(api.validRegion(p).isEmpty());
        t.run("attack 4 64 0");
        // (4, 0) was already a vertex, so clicking it closed the shape, and the region is now a
        // polygon.
        assertEquals(Region2D.Shape.POLY, api.validRegion(p).orElseThrow().shape());
        api.clear(p);
        // clear empties the points, the world and the region together.
        assertTrue(api.points(p).isEmpty() && api.world(p).isEmpty() && api.validRegion(p).isEmpty());
    }

    @Test
    void disconnectDropsSelection() {
        admin("Dora", "vanilla");
        t.run("/wand mode poly", "attack 0 64 0", "leave Dora");
        // After rejoining, Dora is back in the default PLOT mode with no points, so nothing of the
        // poly selection survived her leaving.
        has(t.run("join Dora vanilla", "/wand"), "mode PLOT", "Aucun point.");
    }
}
