/*
 * Builds a three-row chest menu for one plot with an info item, four visitor-permission toggles, a
 * members head leading to PlotMembersGui and a resale button leading to PlotSellGui. The plot is
 * found either from the player's position or passed in, and both paths go through service.access
 * before anything is shown. render writes every slot into an existing ChestGui, so a toggle click
 * redraws the open window in place instead of opening a new one. Players who cannot manage the
 * plot see the same items, but the toggles and resale have no handler.
 */
package net.seltefen.tales.plot.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotService;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Menu des actions sur un plot : visiteurs (interrupteurs des 4 permissions), membres
 * (liste paginée) et revente (choix du nouveau prix). Les actions de gestion sont
 * réservées aux joueurs pouvant gérer le plot ; les autres les voient en lecture seule.
 */
public final class PlotMenuGui {

    /**
     * Slot indices in the 27-slot, 3x9 grid: 4 is top centre, 10 to 13 sit in the middle row, 15
     * and 16 at its right, and 22 is bottom centre.
     */
    private static final int SLOT_INFO = 4;
    /**
     * Index i of this array and of TOGGLE_LABELS and TOGGLE_DESCS pairs with key i of
     * Plot.PERM_KEYS. The loop stops at the shorter of PERM_KEYS and TOGGLE_SLOTS, so the label
     * and description arrays need at least as many entries as TOGGLE_SLOTS.
     */
    private static final int[] TOGGLE_SLOTS = {10, 11, 12, 13};
    private static final String[] TOGGLE_LABELS = {"Entrer", "Construire", "Interagir", "PvP"};
    private static final String[] TOGGLE_DESCS = {
        "Les visiteurs peuvent entrer dans le plot",
        "Les visiteurs peuvent poser et casser des blocs",
        "Les visiteurs peuvent utiliser portes, coffres, boutons…",
        "Combats entre joueurs autorisés dans le plot"
    };
    private static final int SLOT_MEMBERS = 15;
    private static final int SLOT_SELL = 16;
    private static final int SLOT_CLOSE = 22;

    private PlotMenuGui() {}

    /** Menu du plot sur lequel se trouve le joueur. */
    public static void open(class_3222 player, PlotService service) {
        // Resolves the plot from where the player stands. When there is none, the player gets a
        // hint and no window opens.
        Optional<Plot> plot = service.findAt(player);
        if (plot.isEmpty()) {
            ETText.send(player, ETText.err("Vous n'êtes pas dans un plot. Utilisez /plots pour retrouver les vôtres."));
            return;
        }
        open(player, service, plot.get());
    }

    public static void open(class_3222 player, PlotService service, Plot plot) {
        // A refusal is shown with the service's own message as is.
        PlotService.Result access = service.access(player, plot);
        if (!access.success()) {
            ETText.send(player, ETText.err(access.message()));
            return;
        }
        // This management flag applies only to the first draw. Redraws after a toggle ask
        // canManage again.
        boolean manager = service.canManage(player, plot);

        ChestGui gui = new ChestGui(class_2561.method_43470("Plot " + plot.id()), 3);
        render(gui, player, service, plot, manager);
        gui.open(player);
    }

    /** (Ré)affiche le menu avec l'état courant du plot (utilisé aussi après un toggle). */
    private static void render(ChestGui gui, class_3222 viewer, PlotService service,
                               Plot plot, boolean manager) {
        // The server may be null. infoLore and the owner name both fall back to "?" in that case.
        MinecraftServer server = viewer.method_5682();

        gui.setSlot(SLOT_INFO, ChestGui.button(class_1802.field_8407, "Plot " + plot.id(),
            PlotGuis.infoLore(server, plot)));

        // Interrupteurs des permissions visiteurs.
        for (int i = 0; i < Plot.PERM_KEYS.size() && i < TOGGLE_SLOTS.length; i++) {
            String key = Plot.PERM_KEYS.get(i);
            // Read at draw time, so the icon colour and the state line match the plot as it was
            // when rendered.
            boolean on = plot.visitorPerms().get(key);
            List<String> lore = new ArrayList<>();
            lore.add(TOGGLE_DESCS[i]);
            lore.add("État : " + (on ? "autorisé" : "interdit"));
            lore.add(manager ? "Clic : " + (on ? "interdire" : "autoriser") : "Réservé au propriétaire");
            ChestGui.ClickHandler handler = null;
            if (manager) {
                handler = (p, c) -> {
                    // The window can stay open after the plot is removed, so the click checks that
                    // the id is still registered and closes the window if not.
                    if (service.get(plot.id()).isEmpty()) {
                        PlotGuis.send(p, false, "Le plot " + plot.id() + " n'existe plus.");
                        PlotGuis.nextTick(p, () -> gui.close(p));
                        return;
                    }
                    // The new value is the inverse of the plot's state at click time, not of the
                    // `on` captured at render, so repeated clicks keep flipping the real value.
                    PlotService.Result r = service.setVisitorPerm(p, plot, key, !plot.visitorPerms().get(key));
                    PlotGuis.send(p, r.success(), r.message());
                    // Redraws into the same window without reopening it, passing a fresh canManage
                    // so a viewer who lost rights gets read-only items.
                    render(gui, p, service, plot, service.canManage(p, plot));
                };
            }
            gui.setSlot(TOGGLE_SLOTS[i], ChestGui.button(on ? class_1802.field_8131 : class_1802.field_8264,
                "Visiteurs : " + TOGGLE_LABELS[i], lore), handler);
        }

        // Membres → sous-menu paginé.
        String ownerName = server == null || plot.owner() == null ? "?" : Players.nameOf(server, plot.owner());
        // Every viewer can click through. PlotMembersGui repeats its own access check and always
        // starts at page 0.
        gui.setSlot(SLOT_MEMBERS,
            PlotGuis.head(plot.owner(), ownerName, "Membres", List.of(
                "Propriétaire : " + ownerName,
                plot.members().size() + " membre(s)",
                manager ? "Clic : gérer les membres" : "Clic : voir les membres",
                "Inviter : /plot invite <joueur>")),
            (p, c) -> PlotGuis.nextTick(p, () -> PlotMembersGui.open(p, service, plot, 0)));

        // Revente : ouvre la saisie du nouveau prix.
        List<String> sellLore = new ArrayList<>();
        sellLore.add("Remet le plot en vente au prix de votre choix");
        sellLore.add("Attention : tout le contenu du plot sera supprimé !");
        sellLore.add(manager ? "Clic : choisir le prix" : "Réservé au propriétaire");
        // Non-managers get no handler here, and PlotSellGui.open also refuses them on its own.
        gui.setSlot(SLOT_SELL, ChestGui.button(class_1802.field_8695, "Revendre", sellLore),
            manager ? (p, c) -> PlotGuis.nextTick(p, () -> PlotSellGui.open(p, service, plot)) : null);

        gui.setSlot(SLOT_CLOSE, ChestGui.closeButton(), (p, c) -> PlotGuis.nextTick(p, () -> gui.close(p)));
        // Runs after every item is placed.
        gui.fillEmpty(ChestGui.filler());
    }

}
