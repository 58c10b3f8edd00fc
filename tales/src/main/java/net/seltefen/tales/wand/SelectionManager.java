/*
 * Keeps each player's wand selection on the server in a map keyed by UUID, with entries created
 * lazily by of() and dropped by remove(). Wand clicks, mode changes and the SelectionApi methods
 * all go through of(). Most actions change the PlayerSelection, send the player a chat message and
 * then call sync to push the mode, validity and points to the client. describe, status and
 * missingReason build French text from the same state, choosing the message from the mode, the
 * points present and whether the polygon is closed.
 */
package net.seltefen.tales.wand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.api.selection.SelectionApi;
import net.seltefen.tales.api.selection.SelectionMode;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.Worlds;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Selections par joueur (état serveur). */
public final class SelectionManager implements SelectionApi {

    /** Au‑delà de cette boîte englobante, on n’affiche plus l’aire d’un polygone. */
    private static final long AREA_COMPUTE_LIMIT = 250_000L;
    /** Nombre max de sommets listés dans le récapitulatif /wand info. */
    private static final int INFO_MAX_POINTS = 16;

    /**
     * A player with no entry has never touched the wand since the last remove(); the map itself
     * holds no world or mode defaults.
     */
    private final Map<UUID, PlayerSelection> selections = new HashMap<>();

    public PlayerSelection of(class_3222 player) {
        // Every read here, including mode(), world() and describe(), creates an empty
        // PlayerSelection as a side effect on a player's first lookup.
        return this.selections.computeIfAbsent(player.method_5667(), id -> new PlayerSelection());
    }

    public void remove(UUID player) {
        // After removal, the next of() call for this UUID starts again from a fresh, empty
        // selection.
        this.selections.remove(player);
    }

    @Override
    public SelectionMode mode(class_3222 player) {
        return of(player).mode();
    }

    @Override
    public List<class_2338> points(class_3222 player) {
        // Read-only wrapper over a fresh copy: callers cannot modify it and do not see later changes.
        return Collections.unmodifiableList(of(player).points());
    }

    @Override
    public Optional<Region2D> validRegion(class_3222 player) {
        return of(player).validRegion();
    }

    @Override
    public Optional<String> world(class_3222 player) {
        return of(player).world();
    }

    @Override
    public void clear(class_3222 player) {
        of(player).clearPoints();
        // sync follows the clear so the client stops showing the erased points.
        sync(player);
    }

    // ---------------------------------------------------------------- interactions baguette

    /** Clic gauche : point 1 en plot, ajout d’un sommet en poly. */
    public void onLeftClick(class_3222 player, class_1937 world, class_2338 pos) {
        PlayerSelection sel = of(player);
        // The world check runs before the point is stored, so a world change is handled first and
        // the new point goes into the selection that results.
        checkWorld(player, sel, world);
        if (sel.mode() == SelectionMode.PLOT) {
            sel.setPos1(pos);
            ETText.send(player, ETText.info("Point 1 défini : " + coords(pos) + status(sel)));
        } else {
            // Each addPolyPoint outcome maps to one message; any other outcome falls to the empty
            // default and sends nothing, but sync still runs below.
            switch (sel.addPolyPoint(pos)) {
                case ADDED -> ETText.send(player, ETText.info(
                        "Sommet n°" + sel.polySize() + " ajouté : " + coords(pos) + "."));
                case CLOSED -> ETText.send(player, ETText.ok(
                        "Forme fermée (" + sel.polySize() + " sommets)" + status(sel)));
                case ALREADY_CLOSED -> ETText.send(player, ETText.err(
                        "La forme est déjà fermée. Clic droit : retirer le dernier sommet ; /wand clear : recommencer."));
                case TOO_FEW_TO_CLOSE -> ETText.send(player, ETText.err(
                        "Ce point existe déjà : il faut au moins 3 sommets distincts pour fermer la forme."));
                case FULL -> ETText.send(player, ETText.err(
                        "Nombre maximal de sommets atteint (128)."));
                default -> {
                }
            }
        }
        // sync runs after every outcome, error cases included, so the client always mirrors the
        // server state.
        sync(player);
    }

    /** Clic droit sur un bloc : point 2 en plot, retrait du dernier sommet en poly. */
    public void onRightClick(class_3222 player, class_1937 world, class_2338 pos) {
        PlayerSelection sel = of(player);
        // The same world check applies to right clicks on a block as to left clicks.
        checkWorld(player, sel, world);
        if (sel.mode() == SelectionMode.PLOT) {
            sel.setPos2(pos);
            ETText.send(player, ETText.info("Point 2 défini : " + coords(pos) + status(sel)));
        } else {
            // In poly mode a right click on a block does the same as a right click in the air: it
            // removes the last vertex.
            removeLast(player, sel);
        }
        sync(player);
    }

    /** Clic droit dans le vide : retrait du dernier sommet (mode poly), sinon rappel des commandes. */
    public void onRightClickAir(class_3222 player) {
        PlayerSelection sel = of(player);
        // An air click has no world, so there is no world check. In plot mode nothing changes and
        // no sync is sent; only an action-bar hint appears.
        if (sel.mode() == SelectionMode.POLY) {
            removeLast(player, sel);
            sync(player);
        } else {
            ETText.actionBar(player, ETText.muted(
                    "Clic droit sur un bloc : point 2 · Accroupi + clic droit : changer de mode"));
        }
    }

    /** Bascule plot ↔ poly (effacement de la sélection courante). */
    public void toggleMode(class_3222 player) {
        // Goes through setMode, so a toggle sends the same confirmation and sync as the explicit
        // /wand mode command.
        setMode(player, of(player).mode().next());
    }

    public void setMode(class_3222 player, SelectionMode mode) {
        of(player).setMode(mode);
        ETText.send(player, ETText.ok("Mode : " + mode.label() + " — sélection effacée."));
        sync(player);
    }

    /** Envoie l’état de la sélection au client, s’il prend en charge ce paquet. */
    public void sync(class_3222 player) {
        PlayerSelection sel = of(player);
        boolean valid = sel.validRegion().isPresent();
        // The mode goes over as its enum name, validity is computed here from validRegion, and the
        // receiving codec caps the list at SelectionSyncPayload.MAX_POINTS (256).
        ETNetworking.sendIfSupported(player, new SelectionSyncPayload(sel.mode().name(), valid, sel.points()));
    }

    // ---------------------------------------------------------------- rapports

    /** Récapitulatif multi‑lignes de la sélection (commande /wand info). */
    public List<class_2561> describe(class_3222 player) {
        PlayerSelection sel = of(player);
        List<class_2561> lines = new ArrayList<>();

        String world = sel.world().map(w -> " — monde : " + w).orElse("");
        lines.add(ETText.info("Baguette Empyréenne — mode " + sel.mode().label() + world));

        List<class_2338> points = sel.points();
        if (points.isEmpty()) {
            lines.add(ETText.muted("Aucun point. Clic gauche / clic droit avec la baguette pour sélectionner."));
        } else {
            StringBuilder sb = new StringBuilder("Points (").append(points.size()).append(") : ");
            // Only the first INFO_MAX_POINTS (16) coordinates are listed, while the header keeps
            // the full count. For example, 20 points give "Points (20) :", then 16 coordinates,
            // then ", …".
            for (int i = 0; i < points.size() && i < INFO_MAX_POINTS; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(coords(points.get(i)));
            }
            if (points.size() > INFO_MAX_POINTS) {
                sb.append(", …");
            }
            lines.add(ETText.muted(sb.toString()));
        }

        Optional<Region2D> region = sel.validRegion();
        if (region.isPresent()) {
            // This resolves to the static describe(Region2D) overload, not to this method.
            lines.add(ETText.ok("Sélection valide : " + describe(region.get()) + "."));
        } else {
            lines.add(ETText.err("Sélection incomplète : " + missingReason(sel) + "."));
        }
        return lines;
    }

    /** Description d’une région ("X × Z (N blocs)"). */
    public static String describe(Region2D region) {
        // Rectangles always report their width, depth and area.
        if (region.shape() == Region2D.Shape.RECT) {
            return region.sizeX() + " × " + region.sizeZ() + " (" + ETText.number(region.area()) + " blocs)";
        }
        // The cast to long comes before the multiply so that large sizes cannot overflow int. A
        // 400 × 600 box (240,000) is within the limit, so the area is shown; a 500 × 600 box
        // (300,000) is over it, so only the vertex count and box size are shown.
        long box = (long) region.sizeX() * region.sizeZ();
        if (box <= AREA_COMPUTE_LIMIT) {
            return region.points().size() + " sommets, " + ETText.number(region.area()) + " blocs";
        }
        return region.points().size() + " sommets, boîte " + region.sizeX() + " × " + region.sizeZ();
    }

    public static String coords(class_2338 pos) {
        // Only x and z are shown; the y of the block is dropped because selections are
        // two-dimensional.
        return "(" + pos.method_10263() + ", " + pos.method_10260() + ")";
    }

    private void removeLast(class_3222 player, PlayerSelection sel) {
        // Read before removal so the message can say whether the shape was closed beforehand.
        boolean wasClosed = sel.isClosed();
        // A false result means there was no vertex to remove; nothing changes and only the error
        // is sent.
        if (!sel.removeLastPolyPoint()) {
            ETText.send(player, ETText.err("Aucun sommet à retirer."));
            return;
        }
        int n = sel.polySize();
        String prefix = wasClosed ? "Forme rouverte, dernier sommet retiré" : "Dernier sommet retiré";
        // The plural "s" is added only when n > 1, so 0 and 1 remaining both read as singular.
        ETText.send(player, ETText.info(prefix + " (" + n + " restant" + (n > 1 ? "s" : "") + ")."));
    }

    private void checkWorld(class_3222 player, PlayerSelection sel, class_1937 world) {
        // A true result from enterWorld for the world id triggers the notice that the previous
        // selection was erased.
        if (sel.enterWorld(Worlds.idOf(world))) {
            ETText.send(player, ETText.info("Changement de monde : la sélection précédente a été effacée."));
        }
    }

    private static String status(PlayerSelection sel) {
        // Appended to the plot point messages and to the poly "closed" message. A valid region
        // gives its summary, an incomplete plot selection gives the reason in parentheses, and an
        // incomplete poly selection ends with just a period.
        Optional<Region2D> region = sel.validRegion();
        if (region.isPresent()) {
            return " — sélection valide : " + describe(region.get()) + ".";
        }
        if (sel.mode() == SelectionMode.PLOT) {
            return " (" + missingReason(sel) + ").";
        }
        return ".";
    }

    private static String missingReason(PlayerSelection sel) {
        // Called only when validRegion is empty. The checks run in order: in plot mode, point 1,
        // then point 2, then a generic invalid region; in poly mode, fewer than 3 vertices, then
        // not closed, then a generic invalid polygon.
        if (sel.mode() == SelectionMode.PLOT) {
            if (!sel.hasPos1()) {
                return "point 1 manquant (clic gauche)";
            }
            if (!sel.hasPos2()) {
                return "point 2 manquant (clic droit)";
            }
            return "région invalide";
        }
        if (sel.polySize() < 3) {
            return "au moins 3 sommets requis (" + sel.polySize() + " pour l'instant)";
        }
        if (!sel.isClosed()) {
            return "forme non fermée (clic gauche sur un sommet existant pour fermer)";
        }
        return "polygone invalide";
    }
}
