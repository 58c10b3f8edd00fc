/*
 * Covers three separate pieces on one host: client-mod detection per player, chest menus, and the
 * tick scheduler. The menu part records click types and closing through callbacks and checks that
 * the item stays in the menu. The scheduler part records the order in which runLater, repeat and
 * batch fire across ticks.
 */
package net.seltefen.tales.core;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.TickScheduler;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Détection du client, menus coffre, planificateur de ticks. */
class ClientModAndMenusTest {

    @Test
    void clientModDetectionChestMenusAndScheduler() throws Exception {
        TestHost t = TestHost.start();
        // "client fr_fr" joins with the client mod and "vanilla" without it. The players() indices
        // are taken to follow join order.
        t.run("join Alice client fr_fr", "join Bob vanilla");
        class_3222 alice = t.host.server().players().get(0);
        class_3222 bob = t.host.server().players().get(1);
        assertTrue(ETNetworking.hasClientMod(alice));
        assertFalse(ETNetworking.hasClientMod(bob));

        // Menu coffre : un clic passe au gestionnaire, l'objet reste dans le menu, Échap ferme.
        List<String> events = new ArrayList<>();
        // A one-row menu with three emeralds in slot 0. The slot handler records each click type,
        // and onClose records the closing.
        ChestGui gui = new ChestGui(class_2561.method_43470("Essai"), 1)
                .setSlot(0, new class_1799(class_1802.field_8687, 3), (p, type) -> events.add("clic " + type))
                .onClose(() -> events.add("fermé"));
        gui.open(bob);
        // The two clicks reach the handler as LEFT and SHIFT_LEFT. "close" triggers onClose once.
        // "inv" and "menu" print the player's inventory and the open menu.
        List<String> out = t.run("click 0", "click 0 shift", "inv", "menu", "close");
        assertEquals(List.of("clic LEFT", "clic SHIFT_LEFT", "fermé"), events);
        // Inventaire vide, l'objet est toujours dans le menu.
        out.removeIf(l -> !l.startsWith("[console]"));
        assertEquals(List.of("[console] Bob inventory (hand slot 0):", "[console] Menu \"Essai\" (1 rows)",
                "[console]   0: 3 minecraft:emerald"), out);

        // runLater, repeat et batch avancent tick par tick, dans l'ordre.
        List<String> order = new ArrayList<>();
        // runLater waits two ticks. repeat runs each tick while its function returns true: n
        // becomes 1 (1 < 2, keep going), then 2 (stop). batch runs one runnable per tick and then
        // its completion callback.
        TickScheduler.runLater(2, s -> order.add("later"));
        int[] n = {0};
        TickScheduler.repeat(1, s -> { order.add("repeat" + ++n[0]); return n[0] < 2; });
        TickScheduler.batch(List.<Runnable>of(() -> order.add("b1"), () -> order.add("b2")).iterator(), 1,
                () -> order.add("done"));
        t.run("tick 1");
        // After one tick only the first repeat and the first batch entry have run.
        assertEquals(List.of("repeat1", "b1"), order);
        t.run("tick 3");
        // The full list pins the order across the following ticks: runLater's task, then the
        // second and last repeat, then the second batch entry, then the completion callback.
        assertEquals(List.of("repeat1", "b1", "later", "repeat2", "b2", "done"), order);
    }
}
