/*
 * Builds chest menus that show one faction's details and let a player teleport to a capital,
 * reopen the faction chooser or browse other factions to visit. open fills a three-row ChestGui
 * with an info icon and action buttons, adding admin buttons only for players ETCommands.isAdmin
 * accepts. openVisitList builds a second menu that lists the other factions and leads back to
 * open. Click handlers delay closing and menu switches by one tick through TickScheduler, and
 * nextTick also checks the player before acting. Teleporting, admin actions, icons and plot counts
 * are delegated to FactionScreens.
 */
package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Menu « fiche de la faction » : icône, description, traits, membres, plots,
 * capitale, et boutons « rejoindre la capitale », « changer de faction »,
 * « visiter » et, pour les administrateurs, les actions d'administration faction.
 *
 * <p>Réutilise le moteur {@link ChestGui}. Les actions réutilisent la logique
 * de {@link FactionScreens}.</p>
 */
public final class FactionInfoGui {
    /**
     * Slot indices for a three-row menu of nine slots per row (0-8, 9-17, 18-26), the same row
     * width spread assumes: the icon and close button sit in the top row, player actions in the
     * middle, admin buttons in the bottom row.
     */
    private static final int SLOT_ICON = 4;
    private static final int SLOT_CLOSE = 8;
    private static final int SLOT_CAPITAL = 11;
    private static final int SLOT_CHANGE = 13;
    private static final int SLOT_VISIT = 15;
    private static final int SLOT_ADMIN_CAPITAL = 19;
    private static final int SLOT_ADMIN_ZONE = 21;
    private static final int SLOT_ADMIN_PLOT = 23;
    private static final int SLOT_ADMIN_HELP = 25;
    private static final int SLOT_VISIT_BACK = 18;

    private FactionInfoGui() {
    }

    /** Ouvre la fiche de {@code faction} (avec les boutons admin pour les administrateurs). */
    public static void open(class_3222 player, FactionService service, FactionInfo faction) {
        // Without a server the member count in icon cannot look up online players, so no menu is
        // opened.
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        ChestGui gui = new ChestGui(class_2561.method_43470("Faction : " + faction.displayName())
                .method_27692(class_124.field_1064), 3);

        gui.setSlot(SLOT_ICON, icon(server, service, faction));
        // Closing happens one tick after the click instead of inside the click handler.
        gui.setSlot(SLOT_CLOSE, ChestGui.closeButton(), (p, c) -> TickScheduler.runLater(1, s -> gui.close(p)));
        gui.setSlot(SLOT_CAPITAL, ChestGui.button(class_1802.field_8251, "Rejoindre la capitale",
                List.of("Téléportation à la capitale des " + faction.displayName(),
                        "Équivalent de /capital")), (p, c) -> teleport(p, gui, faction));
        // The change button is left out for players whom service.isLocked reports; fillEmpty then
        // puts filler in that slot.
        if (!service.isLocked(player.method_5667())) {
            gui.setSlot(SLOT_CHANGE, ChestGui.button(class_1802.field_8407, "Changer de faction",
                    List.of("Ouvre le menu de choix de faction")), (p, c) -> nextTick(p,
                    () -> FactionScreens.open(p, service)));
        }
        gui.setSlot(SLOT_VISIT, ChestGui.button(class_1802.field_8106, "Visiter",
                List.of("Liste des autres factions", "Clic : se rendre à leur capitale")),
                (p, c) -> nextTick(p, () -> openVisitList(p, service, faction)));

        // Only admins get the bottom-row action buttons; for others those slots receive filler.
        if (ETCommands.isAdmin(player)) {
            addAdminButtons(gui, service, faction);
        }

        // Runs after every setSlot so only the unused slots are filled.
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    private static void addAdminButtons(ChestGui gui, FactionService service, FactionInfo faction) {
        // Each admin button runs a named FactionScreens.runAdmin action with an empty argument,
        // then reopens this sheet through admin.
        gui.setSlot(SLOT_ADMIN_CAPITAL, ChestGui.button(class_1802.field_8270, "Capitale ici",
                List.of("Définit la capitale des " + faction.displayName(),
                        "à votre position actuelle")), (p, c) -> admin(p, service, faction,
                "admin_capital_here", ""));
        gui.setSlot(SLOT_ADMIN_ZONE, ChestGui.button(class_1802.field_8131, "Zone depuis la sélection",
                List.of("Zone de capitale = sélection de la",
                        "Baguette Empyréenne")),
                (p, c) -> admin(p, service, faction, "admin_capital_zone", ""));
        gui.setSlot(SLOT_ADMIN_PLOT, ChestGui.button(class_1802.field_8687, "Créer un plot ici",
                List.of("Plot des " + faction.displayName() + " depuis la sélection",
                        "Prix par défaut de la configuration")),
                (p, c) -> admin(p, service, faction, "admin_plot_create", ""));
        // This button has no click handler; its lore lists the admin commands for acting on a
        // player, prefixed with the current command root name.
        gui.setSlot(SLOT_ADMIN_HELP, ChestGui.button(class_1802.field_8674, "Actions sur un joueur",
                List.of("/" + ETCommands.rootName() + " set-faction <joueur> <faction>",
                        "/" + ETCommands.rootName() + " allow-faction-for <joueur>",
                        "/" + ETCommands.rootName() + " faction <faction> tp <joueur>")));
    }

    private static class_1799 icon(MinecraftServer server, FactionService service, FactionInfo faction) {
        List<String> lore = new ArrayList<>();
        // Description and traits come from the faction's configured definition; a faction without
        // one shows only the counts below.
        Optional<ETConfig.FactionDef> def = FactionScreens.definitionOf(faction.id());
        List<String> description = def.map(d -> d.description).orElse(null);
        if (description != null) {
            for (String line : description) {
                if (line != null && !line.isBlank()) {
                    lore.add(line);
                }
            }
        }
        List<String> traits = def.map(d -> d.traits).orElse(null);
        if (traits != null && !traits.isEmpty()) {
            // The blank separator line is added only when there is at least one trait.
            lore.add("");
            for (String trait : traits) {
                if (trait == null || trait.isBlank()) {
                    continue;
                }
                String text = trait.trim();
                // A trait starting with an ASCII hyphen or a minus sign is shown as a malus with
                // its sign normalised, any other as a bonus: " -Slow at night" becomes "− Slow at
                // night", "Strong" becomes "+ Strong".
                boolean malus = text.startsWith("-") || text.startsWith("−");
                lore.add((malus ? "− " : "+ ") + (malus ? text.substring(1).trim() : text));
            }
        }
        lore.add("");

        int total = 0;
        int online = 0;
        // Members are counted by scanning every stored player record and comparing its faction to
        // the id without regard to case; a member counts as online when the
        // method_3760().method_14602 lookup returns a player. Three members with one connected
        // give "Membres : 3 (1 en ligne)".
        for (Map.Entry<UUID, FactionData.PlayerEntry> e : service.data().players().entrySet()) {
            FactionData.PlayerEntry entry = e.getValue();
            if (entry != null && entry.faction != null && entry.faction.equalsIgnoreCase(faction.id())) {
                total++;
                if (server.method_3760().method_14602(e.getKey()) != null) {
                    online++;
                }
            }
        }
        lore.add("Membres : " + total + " (" + online + " en ligne)");
        lore.add("Plots : " + FactionScreens.plotCount(faction.id()));
        lore.add("Capitale : " + capitalLabel(faction));

        class_1799 stack = ChestGui.button(FactionScreens.icon(faction), faction.displayName(), lore);
        // A component is set on the stack from ETText.plain with the faction's display name and
        // colour.
        stack.method_57379(class_9334.field_49631, ETText.plain(faction.displayName(), faction.color()));
        return stack;
    }

    private static String capitalLabel(FactionInfo faction) {
        // Both the position and the world must be set; if either is missing the label reads "non
        // définie".
        if (faction.capital().isEmpty() || faction.capitalWorld().isEmpty()) {
            return "non définie";
        }
        return faction.capital().get().method_23854() + " ("
                + FactionScreens.worldLabel(faction.capitalWorld().get()) + ")";
    }

    // ── visite ────────────────────────────────────────────────────────────

    private static void openVisitList(class_3222 player, FactionService service, FactionInfo own) {
        List<FactionInfo> others = new ArrayList<>();
        for (FactionInfo faction : service.factions()) {
            // Only the player's own faction is left out, matched by exact id.
            if (!faction.id().equals(own.id())) {
                others.add(faction);
            }
        }
        ChestGui gui = new ChestGui(class_2561.method_43470("Visiter une faction")
                .method_27692(class_124.field_1064), 3);
        // At most nine slots exist, so factions after the ninth in service.factions() order get no
        // button.
        int[] slots = spread(others.size());
        for (int i = 0; i < others.size() && i < slots.length; i++) {
            FactionInfo faction = others.get(i);
            // A faction without a defined capital still gets a clickable button; clicking it goes
            // through teleport, which shows FactionScreens' error message.
            boolean defined = faction.capital().isPresent() && faction.capitalWorld().isPresent();
            class_1799 stack = ChestGui.button(FactionScreens.icon(faction), faction.displayName(),
                    List.of("Capitale : " + capitalLabel(faction),
                            defined ? "Clic : s'y rendre" : "Capitale non définie"));
            stack.method_57379(class_9334.field_49631, ETText.plain(faction.displayName(), faction.color()));
            // Each handler captures this iteration's faction, so each slot leads to its own
            // capital.
            gui.setSlot(slots[i], stack, (p, c) -> teleport(p, gui, faction));
        }
        // Back reopens the sheet of the faction this list was opened from, on the next tick.
        gui.setSlot(SLOT_VISIT_BACK, ChestGui.back(), (p, c) -> nextTick(p,
                () -> open(p, service, own)));
        gui.setSlot(SLOT_CLOSE, ChestGui.closeButton(), (p, c) -> TickScheduler.runLater(1, s -> gui.close(p)));
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    private static int[] spread(int n) {
        // Clamps n to 0..9 and centres the run in the middle row (slots 9-17): n = 3 gives start 9
        // + (9 - 3) / 2 = 12 and slots 12, 13, 14; n = 4 gives 11..14; n = 9 fills 9..17.
        int count = Math.min(Math.max(n, 0), 9);
        int[] slots = new int[count];
        int start = 9 + (9 - count) / 2;
        for (int i = 0; i < count; i++) {
            slots[i] = start + i;
        }
        return slots;
    }

    private static void teleport(class_3222 player, ChestGui gui, FactionInfo faction) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        FactionScreens.ActionResult result = FactionScreens.teleportToCapital(server, player, faction);
        // On failure the error is sent and the menu stays open; only a successful teleport closes
        // it, one tick later.
        if (!result.success()) {
            ETText.send(player, ETText.err(result.message()));
            return;
        }
        TickScheduler.runLater(1, srv -> gui.close(player));
    }

    /** Exécute une action d'administration puis rouvre la fiche au tick suivant. */
    private static void admin(class_3222 player, FactionService service, FactionInfo faction,
                              String action, String arg) {
        // The action runs at once; reopening is delayed one tick and passes the same FactionInfo
        // object back to open.
        FactionScreens.runAdmin(player, service, action, faction.id(), arg, faction);
        nextTick(player, () -> open(player, service, faction));
    }

    /** Exécute l'action au tick suivant si le joueur est toujours connecté. */
    private static void nextTick(class_3222 player, Runnable action) {
        TickScheduler.runLater(1, srv -> {
            // The action is skipped when method_31481 or method_14239 returns true for the player
            // object captured at click time.
            if (!player.method_31481() && !player.method_14239()) {
                action.run();
            }
        });
    }
}
