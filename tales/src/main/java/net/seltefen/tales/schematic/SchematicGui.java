package net.seltefen.tales.schematic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Liste paginée des schématiques chargées, pour les joueurs sans le mod client.
 * Clic : vue détaillée ({@link SchematicDetailsGui}).
 */
public final class SchematicGui {

    /** Emplacements de contenu sur une page (45 cases). */
    public static final int PAGE_SIZE = 45;

    private SchematicGui() {
    }

    /** Ouvre la première page. */
    public static void open(class_3222 player) {
        open(player, 0);
    }

    /**
     * Ouvre une page de la liste. La page demandée est ramenée dans les bornes ; le menu s'ouvre
     * aussi quand aucune schématique n'est chargée.
     */
    public static void open(class_3222 player, int page) {
        List<String> files = SchematicRegistry.files();
        int pages = Math.max(1, (files.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = Math.max(0, Math.min(pages - 1, page));
        ChestGui gui = new ChestGui(class_2561.method_43470("Schématiques (" + files.size() + ")"), 6);

        int start = current * PAGE_SIZE;
        for (int slot = 0; slot < PAGE_SIZE && start + slot < files.size(); slot++) {
            // Only the file name is captured; the details view looks it up again when clicked.
            String file = files.get(start + slot);
            Optional<Schematic> schematic = SchematicRegistry.get(file);
            if (schematic.isEmpty()) continue;
            gui.setSlot(slot, entryButton(file, schematic.get()),
                (p, click) -> later(p, () -> SchematicDetailsGui.open(p, file, current)));
        }
        if (files.isEmpty()) {
            gui.setSlot(22, ChestGui.button(class_1802.field_8077, "Aucune schématique",
                List.of("Aucune schématique n'est chargée.", "Administrateurs : /schematics reload")));
        }

        int nav = PAGE_SIZE;
        if (current > 0) {
            gui.setSlot(nav + 3, ChestGui.button(class_1802.field_8107, "Page précédente", null),
                (p, click) -> later(p, () -> open(p, current - 1)));
        }
        gui.setSlot(nav + 4, ChestGui.button(class_1802.field_8407, "Page " + (current + 1) + " / " + pages,
            List.of(files.size() + " schématique(s)")));
        if (current < pages - 1) {
            gui.setSlot(nav + 5, ChestGui.button(class_1802.field_8107, "Page suivante", null),
                (p, click) -> later(p, () -> open(p, current + 1)));
        }
        gui.setSlot(nav + 8, ChestGui.closeButton(), (p, click) -> later(p, () -> gui.close(p)));
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    private static class_1799 entryButton(String file, Schematic schematic) {
        List<String> lore = new ArrayList<>();
        lore.add("Fichier : " + file);
        lore.add("Taille : " + schematic.sizeX() + " x " + schematic.sizeY() + " x " + schematic.sizeZ());
        lore.add("Blocs : " + ETText.number(schematic.blockCount()));
        if (!SchematicRegistry.screenshot(file).isEmpty()) {
            lore.add("Capture : oui");
        }
        lore.add("Clic : voir les détails");
        // A schematic without an icon item shows as paper, as in the details view.
        class_1799 icon = new class_1799(schematic.iconItem().orElse(class_1802.field_8407));
        return ChestGui.button(icon, SchematicFormats.displayName(file), lore);
    }

    /** Exécute l'action au tick suivant, hors du clic, si le joueur est toujours en ligne. */
    private static void later(class_3222 player, Runnable action) {
        TickScheduler.runLater(1, server -> {
            if (PayloadGuard.isOnline(player)) action.run();
        });
    }
}
