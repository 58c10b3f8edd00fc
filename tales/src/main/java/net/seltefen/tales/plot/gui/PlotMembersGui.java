/*
 * Opens a paged chest window listing a plot's owner and then its members as player heads. It first
 * checks that the plot is still registered, still owned, and that the viewer can manage it or
 * belongs to it. Managers get a click handler on each non-owner head that kicks that player
 * through PlotService and reopens the same page. The bottom row holds back, previous/next page, an
 * invite help item and close, and every one of them defers its next screen with PlotGuis.nextTick
 * instead of opening it inside the click.
 */
package net.seltefen.tales.plot.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * Gestion des membres d'un plot : liste paginée (tête + nom), clic pour retirer,
 * bouton « Inviter » qui fournit la commande à utiliser dans le chat.
 */
public final class PlotMembersGui {

    /** Emplacements de contenu sur une page (45 cases). */
    public static final int PAGE_SIZE = 45;

    private PlotMembersGui() {}

    public static void open(class_3222 player, PlotService service, Plot plot, int page) {
        // The Plot object can come from a window opened earlier, so service.get re-checks that its
        // id is still registered before anything is shown.
        if (service.get(plot.id()).isEmpty() || !plot.isOwned()) {
            ETText.send(player, ETText.err("Le plot " + plot.id() + " n'a plus de propriétaire."));
            return;
        }
        // Computed once per open: it admits managers who are neither owner nor member, and it
        // decides whether kick handlers exist, so a change in rights only shows after the window
        // is rebuilt.
        boolean manager = service.canManage(player, plot);
        if (!manager && !plot.isOwnerOrMember(player.method_5667())) {
            ETText.send(player, ETText.err("Vous n'êtes ni propriétaire ni membre du plot " + plot.id() + "."));
            return;
        }
        MinecraftServer server = player.method_5682();

        // The owner always comes first, so the first page starts with the owner's head and the
        // list holds at least one entry.
        List<UUID> entries = new ArrayList<>();
        entries.add(plot.owner());
        entries.addAll(plot.members());
        // Ceiling division for the page count: 45 entries give (45+44)/45 = 1 page, and 46 give
        // (46+44)/45 = 2.
        int pages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the requested page into [0, pages-1], so a page index that no longer exists after
        // a kick falls back to the last remaining page.
        int current = Math.max(0, Math.min(pages - 1, page));
        // On a single page, the height is the rows needed for the heads plus one nav row, kept
        // between 2 and 6. For example, 10 entries give (10+8)/9 + 1 = 3 rows. Several pages
        // always use 6 rows.
        int rows = pages > 1 ? 6 : Math.max(2, Math.min(6, (entries.size() + 8) / 9 + 1));
        // First slot of the last row, where the navigation items go: 18 for 3 rows and 45 for 6.
        int nav = (rows - 1) * 9;

        ChestGui gui = new ChestGui(class_2561.method_43470("Membres — Plot " + plot.id()), rows);
        int start = current * PAGE_SIZE;
        for (int slot = 0; slot < PAGE_SIZE && start + slot < entries.size(); slot++) {
            UUID uuid = entries.get(start + slot);
            // Without a server reference the UUID text stands in for the player's name.
            String name = server == null ? uuid.toString() : Players.nameOf(server, uuid);
            boolean isOwner = plot.isOwner(uuid);
            List<String> lore = new ArrayList<>();
            lore.add(isOwner ? "Propriétaire" : "Membre");
            if (!isOwner && manager) {
                lore.add("Clic : retirer du plot");
            }
            ChestGui.ClickHandler handler = null;
            // The owner never gets a handler, so this window cannot remove the owner.
            if (!isOwner && manager) {
                handler = (p, click) -> {
                    PlotService.Result r = service.kick(p, plot, uuid, name);
                    PlotGuis.send(p, r.success(), r.message());
                    // Reopens at the page captured when the window was built. If the kick left
                    // fewer pages, the clamp in open corrects the index.
                    PlotGuis.nextTick(p, () -> open(p, service, plot, current));
                };
            }
            gui.setSlot(slot, PlotGuis.head(uuid, name, name, lore), handler);
        }

        // Returns to PlotMenuGui, which runs its own access check again.
        gui.setSlot(nav, ChestGui.back(),
            (p, c) -> PlotGuis.nextTick(p, () -> PlotMenuGui.open(p, service, plot)));
        if (current > 0) {
            gui.setSlot(nav + 3, ChestGui.button(class_1802.field_8107, "Page précédente", null),
                (p, c) -> PlotGuis.nextTick(p, () -> open(p, service, plot, current - 1)));
        }
        // Invitation : indique la commande à utiliser dans le chat.
        gui.setSlot(nav + 4, ChestGui.button(class_1802.field_8407, "Inviter un joueur", List.of(
            "Commande : /plot invite <joueur>",
            "Retirer : clic sur sa tête ou /plot kick <joueur>",
            plot.members().size() + " membre(s) sur " + PlotService.MAX_MEMBERS,
            "Page " + (current + 1) + " / " + pages)));
        if (current < pages - 1) {
            gui.setSlot(nav + 5, ChestGui.button(class_1802.field_8107, "Page suivante", null),
                (p, c) -> PlotGuis.nextTick(p, () -> open(p, service, plot, current + 1)));
        }
        gui.setSlot(nav + 8, ChestGui.closeButton(),
            (p, c) -> PlotGuis.nextTick(p, () -> gui.close(p)));
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }
}
