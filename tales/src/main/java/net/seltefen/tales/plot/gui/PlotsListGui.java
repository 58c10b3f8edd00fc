/*
 * Shows the plots that store().plotsOf returns for the player's UUID in a fixed six-row chest, 45
 * per page, each with its faction icon and a short summary. Clicking a plot closes the window and
 * teleports the player through PlotService on the next tick. When the list is empty, an info
 * message is sent and no window opens. The bottom row holds previous/next page, a page info item
 * and close.
 */
package net.seltefen.tales.plot.gui;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotService;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Liste paginée de vos plots, avec l'icône de la faction pour chaque item.
 * Clic : téléportation vers le plot.
 */
public final class PlotsListGui {

    /** Emplacements de contenu sur une page (45 cases). */
    public static final int PAGE_SIZE = 45;

    private PlotsListGui() {}

    public static void open(class_3222 player, PlotService service, int page) {
        List<Plot> mine = service.store().plotsOf(player.method_5667());
        if (mine.isEmpty()) {
            ETText.send(player, ETText.info(
                "Vous n'avez aucun plot. Placez-vous dans un plot à vendre et cliquez sur son panneau (ou /plot buy)."));
            return;
        }

        // Ceiling division for the page count: 90 plots give 2 pages, and 91 give 3.
        int pages = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the requested page into [0, pages-1], so a stale index opens the last page.
        int current = Math.max(0, Math.min(pages - 1, page));
        // Always six rows, unlike the members window. The title counts plots across all pages.
        ChestGui gui = new ChestGui(class_2561.method_43470("Mes plots (" + mine.size() + ")"), 6);

        int start = current * PAGE_SIZE;
        for (int slot = 0; slot < PAGE_SIZE && start + slot < mine.size(); slot++) {
            Plot plot = mine.get(start + slot);
            // Only the id is captured for the click, so teleport asks the service to resolve the
            // plot as it is when clicked.
            String id = plot.id();
            List<String> lore = new ArrayList<>();
            lore.add("Taille : " + plot.sizeLabel());
            lore.add("Faction : " + PlotGuis.factionLabel(plot.factionId()));
            lore.add("Monde : " + PlotGuis.worldLabel(plot.world()));
            // The role line is computed per plot, so plots where the player is not the owner show
            // as "Membre".
            lore.add(plot.isOwner(player.method_5667()) ? "Propriétaire" : "Membre");
            lore.add("Clic : se téléporter");
            gui.setSlot(slot, ChestGui.button(PlotGuis.factionIcon(plot), "Plot " + id, lore),
                (p, c) -> PlotGuis.nextTick(p, () -> teleport(p, service, id, gui)));
        }

        // First slot of the sixth row, just after the 45 content slots. nav + 8 is slot 53, the
        // last one.
        int nav = PAGE_SIZE;
        if (current > 0) {
            gui.setSlot(nav + 3, ChestGui.button(class_1802.field_8107, "Page précédente", null),
                (p, c) -> PlotGuis.nextTick(p, () -> open(p, service, current - 1)));
        }
        gui.setSlot(nav + 4, ChestGui.button(class_1802.field_8407,
            "Page " + (current + 1) + " / " + pages, List.of(
                mine.size() + " plot(s)",
                "Gérer le plot où vous êtes : /plot")));
        if (current < pages - 1) {
            gui.setSlot(nav + 5, ChestGui.button(class_1802.field_8107, "Page suivante", null),
                (p, c) -> PlotGuis.nextTick(p, () -> open(p, service, current + 1)));
        }
        gui.setSlot(nav + 8, ChestGui.closeButton(),
            (p, c) -> PlotGuis.nextTick(p, () -> gui.close(p)));
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    private static void teleport(class_3222 player, PlotService service, String id, ChestGui gui) {
        // Closes the window before teleporting. This runs from nextTick, which only fires while
        // the player is still present and connected.
        gui.close(player);
        PlotService.Result r = service.teleport(player, id);
        ETText.send(player, r.success() ? ETText.ok(r.message()) : ETText.err(r.message()));
    }
}
