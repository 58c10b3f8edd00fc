/*
 * Exercises the client side of schematics against one TestHost and a local HTTP server that serves
 * screenshots. It covers the schematics screen, per-schematic data requests, screenshot download,
 * the placement preview with rotation by key and scroll wheel, placement, cancellation, and reset
 * on reconnect. start writes borne.nbt beside maison_exemple.nbt, so two schematics are listed.
 * The server accepts one data or placement request per player per 500 ms, hence the 600 ms sleeps
 * before such requests.
 */
package net.seltefen.tales.schematic;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import com.sun.net.httpserver.HttpServer;
import net.minecraft.class_310;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.client.mixin.MouseMixin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static net.seltefen.tales.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Schématiques côté client : écran, données, captures HTTP, mode placement, molette, déconnexion. */
class SchematicClientTest {

    static TestHost t;
    static Path folder;
    static HttpServer http;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // A blank 32 x 18 PNG is encoded once and served as the body of every /maison.png request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/maison.png");
            // Every other path gets 404, with length -1 meaning no body. The screen reports that
            // as "Capture indisponible".
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        t = TestHost.start();
        folder = t.file("config/tailes/schematics");
        SchematicTestFiles.writeBorne(folder);
        // Le choix de faction s'ouvre 60 ticks après l'arrivée : on le ferme d'abord.
        t.run("join Bob client fr_fr", "op Bob 4", "/schematics reload", "tick 60", "press Fermer");
    }

    @AfterAll
    static void stop() {
        http.stop(0);
    }

    /**
     * Asserts that each text appears and names the missing text together with the whole output.
     */
    static void check(List<String> out, String... texts) {
        for (String text : texts) assertTrue(has(out, text), () -> text + " absent de " + out);
    }

    /** Répète {@code lines} (un tick chacune au moins) jusqu'à ce que la sortie réponde, 5 s au plus. */
    static List<String> until(Predicate<List<String>> done, String... lines) throws InterruptedException {
        // Runs once, then repeats up to 250 times at 20 ms intervals. The last output is returned
        // even if done never held, so the caller's check fails on it.
        List<String> out = t.run(lines);
        for (int i = 0; i < 250 && !done.test(out); i++) {
            Thread.sleep(20);
            out = t.run(lines);
        }
        return out;
    }

    @Test
    void screenListsLoadsCountsAndFetchesScreenshots() throws Exception {
        // Points borne.nbt's screenshot at a path the HTTP server answers with 404.
        t.run("/schematics borne.nbt screenshot " + base + "/absente.png");
        check(t.run("/schematics", "screen"), "Screen SchematicsScreen", "Borne", "1×2×1 · 2 blocs",
                "Maison d'exemple", "5×4×5 · 82 blocs", "button \"Capture…\"", "button \"Recharger\"");
        check(until(o -> has(o, "Capture indisponible"), "tick 1", "screen"), "Capture indisponible");

        Thread.sleep(600); // une demande de données par joueur et par 500 ms
        // Typing "mai" brings up the house and triggers its data request, and the 12 ticks let the
        // reply arrive.
        check(t.run("type mai", "tick 12"), "Schématique reçue : maison_exemple.nbt (5x4x5, 82 blocs)");
        // With an empty inventory, 0 of 25 cobblestone and 0 of 3 glass are owned, and 4 block
        // types are missing.
        check(t.run("screen"), "Fichier : maison_exemple.nbt", "\"0 / 25\"", "\"0 / 3\"", "Il manque 4 type(s) de blocs.");
        // After 20 ticks the screen reflects the 25 cobblestone just received.
        check(t.run("give cobblestone 25", "tick 20", "screen"), "\"25 / 25\"");

        t.run("press Capture…", "focus 2", "type " + base + "/maison.png");
        check(t.run("press Valider"), "Capture enregistrée pour « maison_exemple.nbt ».");
        // The fetched PNG becomes a dynamic texture, which the screen dump shows once the download
        // completes.
        check(until(o -> has(o, "texture ("), "tick 1", "screen"), "minecraft:dynamic/et_schem_");
        Thread.sleep(600); // Recharger vide le cache client : l'écran redemande la maison
        check(t.run("press Recharger", "tick 12"), "2 schématique(s) chargée(s)", "Schématique reçue : maison_exemple.nbt");

        // Un fichier retiré du serveur après l'envoi de la liste : le serveur répond qu'il est inconnu.
        t.run("press Fermer", "join Zoe client fr_fr", "op Zoe 4", "/schematics");
        Files.delete(folder.resolve("borne.nbt"));
        t.run("console /schematics reload");
        check(t.run("tick 12"), "[Zoe] [Tailes] Schématique inconnue : borne.nbt.");
        t.run("leave Zoe");
    }

    @Test
    void placementModeRotatesPlacesCancelsAndEndsOnDisconnect() throws Exception {
        // Paul aims at the top of the stone at (100, 63, 3), so the preview origin is (100, 64,
        // 3).
        t.run("join Paul client fr_fr", "op Paul 4", "tick 60", "press Fermer", "tp 100 66 0", "setblock 100 63 3 stone", "look 100 63 3");
        t.run("/schematics", "type mai", "tick 12");
        check(t.run("press Placer", "screen"), "Schématique « Maison d'exemple » : visez un bloc", "No screen is open.");
        check(t.run("render"), "Schématique : Maison d'exemple (0°)",
                "Molette/R : pivoter — Clic gauche : placer — X : annuler", "Origine : 100 64 3",
                "lines: 24 vertices", "translucent: 1968 vertices");
        // Each R press adds 90°.
        check(t.run("key R", "render"), "(90°)");

        // MouseMixin : sans runtime Mixin, son corps est appelé tel que l'injection le ferait en tête de class_312.method_1598.
        class_310 client = t.host.server().method_3760().method_14566("Paul").client;
        class_310.switchTo(client);
        Method scroll = MouseMixin.class.getDeclaredMethod("seltefenTales$onMouseScroll",
                long.class, double.class, double.class, CallbackInfo.class);
        scroll.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("method_1598", true);
        // A vertical scroll of 1.0 while in placement mode must cancel the normal scroll handling
        // and rotate the preview from 90° to 180°.
        scroll.invoke(new MouseMixin() { }, client.method_22683().method_4490(), 0.0, 1.0, ci);
        assertTrue(ci.isCancelled());
        check(t.run("render"), "(180°)");

        // Paul holds none of the required blocks. The left click is cancelled on the client, the
        // server lists what is missing, and the preview ends.
        check(t.run("attack 100 63 3"), "Paul's client cancelled the attack",
                "[Paul] [Tailes] Blocs manquants : 25 x Cobblestone, 52 x Oak Planks, 3 x Glass, 1 x Oak Door.");
        assertFalse(has(t.run("render"), "Schématique :"));

        // Exactly the counts the house needs.
        t.run("give cobblestone 25", "give oak_planks 52", "give glass 3", "give oak_door 1");
        // One R press sets 90°, so the door lands at x 104.
        t.run("/schematics", "type mai", "press Placer", "key R");
        Thread.sleep(600); // une demande de placement par joueur et par 500 ms
        check(t.run("attack 100 63 3", "tick 1", "blocks 100 64 3 104 67 7"),
                "Placement de « Maison d'exemple » en cours (82 blocs).", "Schématique « Maison d'exemple » placée",
                "104, 65, 5 minecraft:oak_door[half=lower]", "104, 66, 5 minecraft:oak_door[half=upper]", "82 block(s)");

        // X cancels the placement mode and clears the preview.
        t.run("/schematics", "type mai", "press Placer");
        List<String> cancelled = t.run("key X", "render");
        check(cancelled, "Placement annulé.");
        assertFalse(has(cancelled, "Schématique :"));
        // Leaving and rejoining must also end a placement mode that was still active.
        t.run("/schematics", "type mai", "press Placer");
        assertFalse(has(t.run("leave Paul", "join Paul client fr_fr", "render"), "Schématique :"));
    }
}
