/*
 * Builds the six-row chest menu for one schematic and makes that schematic the player's pending
 * selection in SchematicSession, which /schematics rotate and /schematics confirm also read. open
 * loads the schematic, compares each required item with the player's inventory, splits the rows
 * into pages of 27, and wires buttons whose handlers run one tick later through TickScheduler.
 * Those handlers reopen this view on another page or rotation, go back to SchematicGui (clearing
 * the selection), close the menu, or place through SchematicCommands.placeAtTarget with the
 * session rotation.
 */
package net.seltefen.tales.schematic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * One schematic's detail view (6 rows: requirements, navigation, rotation/placement).
 */
public final class SchematicDetailsGui {
    /**
     * Six rows of nine give slot indices 0 to 53, the highest being SLOT_CLOSE.
     */
    private static final int ROWS = 6;
    /** Requirement slots per page: three rows. */
    private static final int ITEMS_PER_PAGE = 27;
    /**
     * Layout: the icon sits mid top row, requirements fill slots 9 to 35 (9 + 27 ends just before
     * SLOT_PREV at 36), row five holds navigation and row six the controls.
     */
    private static final int SLOT_ICON = 4;
    private static final int FIRST_ITEM_SLOT = 9;
    /** Centered placeholder slot, shown only when the schematic needs no blocks. */
    private static final int SLOT_NO_ITEM = 22;
    private static final int SLOT_PREV = 36;
    private static final int SLOT_PAGE = 40;
    private static final int SLOT_NEXT = 44;
    private static final int SLOT_BACK = 45;
    private static final int SLOT_ROTATE = 47;
    private static final int SLOT_PLACE = 49;
    private static final int SLOT_STATUS = 51;
    private static final int SLOT_CLOSE = 53;
    /** Cap the displayed stack count: requirements can exceed the 64-item stack limit. */
    private static final int MAX_STACK_DISPLAY = 64;

    /**
     * owned counts the player's matching items; a row is complete when owned reaches required,
     * e.g. 12 owned of 10 required is complete.
     */
    private record Requirement(class_1792 item, int required, int owned) {
        boolean complete() {
            return owned >= required;
        }
    }

    private SchematicDetailsGui() {
    }

    /** Opens the details view for a schematic (requirement page 0). */
    public static void open(class_3222 player, String file, int listPage) {
        open(player, file, listPage, 0);
    }

    /**
     * Opens the details view for a schematic: icon, requirements with owned/missing counts (with
     * pagination and a page number beyond the first 27 requirements), rotation and placement
     * buttons. An unknown schematic clears the selection and reports an error.
     */
    public static void open(class_3222 player, String file, int listPage, int page) {
        Optional<Schematic> loaded = SchematicRegistry.exists(file)
            ? SchematicRegistry.get(file)
            : Optional.empty();
        if (loaded.isEmpty()) {
            // Dropping the selection here keeps /schematics confirm from targeting a schematic
            // that can no longer be loaded.
            SchematicSession.remove(player.method_5667());
            ETText.send(player, ETText.err("Cette schématique n'est plus disponible."));
            return;
        }
        Schematic schematic = loaded.get();
        SchematicSession session = SchematicSession.of(player);
        // The session selection is what the rotate and confirm commands act on, so opening this
        // view makes this file the pending placement.
        if (!file.equals(session.selected().orElse(null))) {
            session.select(file);
        }
        // Bypass changes only the labels and colours here; missing counts are still computed from
        // the inventory.
        boolean bypass = SchematicPlacer.bypassesInventory(player);
        List<Requirement> requirements = requirements(player, schematic);
        // For each incomplete row the shortfall is summed, e.g. 100 required and 30 owned adds 70;
        // the total is a long so many large shortfalls cannot overflow.
        int missingTypes = 0;
        long missingTotal = 0L;
        for (Requirement r : requirements) {
            if (!r.complete()) {
                missingTypes++;
                missingTotal += r.required() - r.owned();
            }
        }
        // Ceiling division with a floor of one page: 28 rows give (28 + 26) / 27 = 2 pages, and 0
        // rows give 0, raised to 1.
        int pages = Math.max(1, (requirements.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
        // Clamps the requested page into range, e.g. page 5 with 2 pages shows page index 1, and a
        // negative page shows 0.
        int current = Math.max(0, Math.min(page, pages - 1));
        String name = SchematicFormats.displayName(file);
        ChestGui gui = new ChestGui(class_2561.method_43470("Schématique : " + name), ROWS);
        gui.setSlot(SLOT_ICON, iconButton(file, name, schematic, requirements.size(), missingTypes, bypass));
        // Page index 1 starts at row 27, whose item goes into FIRST_ITEM_SLOT.
        int start = current * ITEMS_PER_PAGE;
        for (int i = 0; i < ITEMS_PER_PAGE && start + i < requirements.size(); i++) {
            gui.setSlot(FIRST_ITEM_SLOT + i, requirementButton(requirements.get(start + i), bypass));
        }
        if (requirements.isEmpty()) {
            gui.setSlot(SLOT_NO_ITEM, ChestGui.button(class_1802.field_8407,
                "Aucun bloc requis", List.of("Cette schématique ne consomme aucun objet.")));
        }
        if (current > 0) {
            gui.setSlot(SLOT_PREV, ChestGui.button(class_1802.field_8107,
                    "Page précédente", List.of("Page " + current + "/" + pages)),
                (p, click) -> TickScheduler.runLater(1, s -> open(p, file, listPage, current - 1)));
        }
        if (pages > 1) {
            gui.setSlot(SLOT_PAGE, ChestGui.button(class_1802.field_8407,
                "Blocs requis : page " + (current + 1) + "/" + pages,
                List.of(requirements.size() + " type(s) de blocs")));
        }
        if (current < pages - 1) {
            // current + 2 is the 1-based number of the next page, e.g. current 0 gives "Page 2/3".
            gui.setSlot(SLOT_NEXT, ChestGui.button(class_1802.field_8107,
                    "Page suivante", List.of("Page " + (current + 2) + "/" + pages)),
                (p, click) -> TickScheduler.runLater(1, s -> open(p, file, listPage, current + 1)));
        }
        // Computed once per opening, so the rotate and place labels show the rotation at open
        // time; the rotate handler reopens the view to refresh them.
        int degrees = SchematicSession.degrees(session.rotation());
        gui.setSlot(SLOT_BACK, ChestGui.button(class_1802.field_8107,
                "Retour", List.of("Revenir à la liste (sélection annulée)")),
            (p, click) -> TickScheduler.runLater(1, s -> {
                // The selection is removed before the list opens, as the button lore promises.
                SchematicSession.remove(p.method_5667());
                SchematicGui.open(p, listPage);
            }));
        gui.setSlot(SLOT_ROTATE, ChestGui.button(class_1802.field_8251,
                "Rotation : " + degrees + "°",
                List.of("Clic : pivoter de 90° (sens horaire)", "Équivalent : /schematics rotate")),
            (p, click) -> TickScheduler.runLater(1, s -> {
                // Rotates the session stored for the clicking player, then reopens on the same
                // requirement page.
                SchematicSession.of(p).rotate();
                // Reopen on the same page to show the new rotation.
                open(p, file, listPage, current);
            }));
        // The origin comes from where the player looks when the click is handled, since
        // placeAtTarget ray-casts at that moment.
        gui.setSlot(SLOT_PLACE, ChestGui.button(class_1802.field_8687,
                "Placer au bloc visé",
                List.of("Origine : bloc visé décalé de la face touchée",
                    "(portée " + (int) SchematicCommands.REACH + " blocs, visez avant d'ouvrir le menu)",
                    "Rotation : " + degrees + "°",
                    "Équivalent : /schematics confirm")),
            (p, click) -> TickScheduler.runLater(1, s -> place(p, gui, file)));
        gui.setSlot(SLOT_STATUS, statusButton(requirements.size(), missingTypes, missingTotal, bypass));
        // Closing keeps the selection and tells the player how to finish or cancel by command.
        gui.setSlot(SLOT_CLOSE, ChestGui.closeButton(), (p, click) -> TickScheduler.runLater(1, s -> {
            gui.close(p);
            ETText.send(p, ETText.info("Schématique « " + name + " » sélectionnée ("
                + SchematicSession.degrees(SchematicSession.of(p).rotation()) + "°) : /schematics confirm"
                + " pour placer au bloc visé, /schematics rotate pour pivoter, /schematics cancel"
                + " pour annuler."));
        }));
        // Runs after every button is set, so the filler takes only the slots left empty.
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    /**
     * One row per entry of the schematic's requirement map, in that map's iteration order, with
     * owned read from the player's inventory via SchematicPlacer.owned.
     */
    private static List<Requirement> requirements(class_3222 player, Schematic schematic) {
        List<Requirement> list = new ArrayList<>();
        class_1661 inv = player.method_31548();
        for (Map.Entry<class_1792, Integer> e : schematic.requirements().entrySet()) {
            list.add(new Requirement(e.getKey(), e.getValue(), SchematicPlacer.owned(inv, e.getKey())));
        }
        return list;
    }

    private static class_1799 iconButton(String file, String name, Schematic schematic, int types,
                                         int missingTypes, boolean bypass) {
        // Falls back to the same item used by the page and no-block buttons when the schematic has
        // no icon.
        class_1792 icon = schematic.iconItem().orElse(class_1802.field_8407);
        List<class_2561> lore = new ArrayList<>();
        lore.add(ETText.plain("Fichier : " + file, class_124.field_1080));
        lore.add(ETText.plain("Taille : " + schematic.sizeX() + " x " + schematic.sizeY()
            + " x " + schematic.sizeZ(), class_124.field_1080));
        lore.add(ETText.plain("Blocs : " + ETText.number(schematic.blockCount())
            + " (" + types + " type(s) requis)", class_124.field_1080));
        lore.add(ETText.plain("Capture : "
            + (SchematicRegistry.screenshot(file).isEmpty() ? "non" : "oui"), class_124.field_1080));
        // Bypass wins over the inventory state; otherwise the last line says ready or how many
        // item types are short.
        if (bypass) {
            lore.add(ETText.plain("Blocs de l'inventaire non requis", class_124.field_1060));
        } else if (missingTypes == 0) {
            lore.add(ETText.plain("Prêt à placer", class_124.field_1060));
        } else {
            lore.add(ETText.plain("Il manque " + missingTypes + " type(s) de blocs",
                class_124.field_1061));
        }
        return button(new class_1799(icon), name, lore);
    }

    private static class_1799 requirementButton(Requirement r, boolean bypass) {
        // Under bypass every row shows as satisfied in green even when owned is below required.
        boolean ok = bypass || r.complete();
        class_124 color = ok ? class_124.field_1060 : class_124.field_1061;
        List<class_2561> lore = new ArrayList<>();
        lore.add(ETText.plain("Possédé : " + ETText.number(r.owned()), color));
        lore.add(ETText.plain("Requis : " + ETText.number(r.required()), color));
        if (bypass) {
            lore.add(ETText.plain("Non requis pour vous", class_124.field_1080));
        } else if (!r.complete()) {
            lore.add(ETText.plain("Manque : " + ETText.number(r.required() - r.owned()), class_124.field_1061));
        } else {
            lore.add(ETText.plain("Complet", class_124.field_1060));
        }
        // Display count is clamped to 1..64: 200 required shows 64, and 0 required shows 1 so the
        // stack is not empty.
        class_1799 stack = new class_1799(r.item(), Math.max(1, Math.min(MAX_STACK_DISPLAY, r.required())));
        return button(stack, r.item().method_7848().getString(), lore);
    }

    /**
     * Three outcomes: bypass and nothing missing both show the same ready button, while a
     * shortfall shows the missing type count and total.
     */
    private static class_1799 statusButton(int types, int missingTypes, long missingTotal, boolean bypass) {
        if (bypass) {
            return ChestGui.button(class_1802.field_8131, "Prêt à placer",
                List.of("Blocs de l'inventaire non requis (créatif ou configuration)"));
        }
        if (missingTypes == 0) {
            return ChestGui.button(class_1802.field_8131, "Prêt à placer",
                List.of(types == 0 ? "Aucun bloc requis"
                    : "Vous possédez les " + types + " type(s) de blocs requis"));
        }
        return button(new class_1799(class_1802.field_8264),
            "Il manque " + missingTypes + " type(s) de blocs",
            List.of(ETText.plain("Total manquant : " + ETText.number(missingTotal) + " bloc(s)",
                    class_124.field_1061),
                ETText.plain("Le serveur refusera le placement tant que des blocs manquent.",
                    class_124.field_1080)));
    }

    /**
     * Builds the button without lore, then sets the lore component to the given styled lines,
     * which keeps their colours.
     */
    private static class_1799 button(class_1799 base, String name, List<class_2561> lore) {
        class_1799 stack = ChestGui.button(base, name, null);
        stack.method_57379(class_9334.field_49632, new class_9290(new ArrayList<>(lore)));
        return stack;
    }

    private static void place(class_3222 player, ChestGui gui, String file) {
        // The handler runs a tick after the click, so the player may have left by then; nothing
        // happens in that case.
        if (!PayloadGuard.isOnline(player)) {
            return;
        }
        // The menu closes before placement, so the result reaches the player as chat messages.
        gui.close(player);
        SchematicPlacer.Result result = SchematicCommands.placeAtTarget(player, file,
            SchematicSession.of(player).rotation());
        if (result.success()) {
            ETText.send(player, ETText.ok(result.message()));
        } else {
            // placeAtTarget clears the session only on success, so after a failure the selection
            // and rotation remain for a retry.
            ETText.send(player, ETText.err(result.message()));
            ETText.send(player, ETText.info("Sélection conservée : /schematics confirm pour réessayer,"
                + " /schematics pour rouvrir le menu."));
        }
    }
}
