package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The faction picker. Each menu slot presents a faction (icon, name, description, traits) ;
 * clicking one joins it through {@link FactionService#tryJoin}, then closes the menu.
 *
 * <p>A {@link ChestGui} plus a {@link TickScheduler} reopen loop when the player must choose and
 * closes without picking.</p>
 */
public final class FactionChooserGui {
    /** The three hand-placed slots on the middle row for the three-faction roster. */
    private static final int[] SLOTS_3 = {11, 13, 15};

    /** Delay before re-opening the picker when a player closes it without choosing. */
    private static final int REOPEN_DELAY_TICKS = 40;

    /**
     * Static utility; open() is the entry point.
     */
    private FactionChooserGui() {
    }

    /** Opens the picker for {@code player}. */
    public static void open(class_3222 player, FactionService service) {
        Optional<FactionInfo> current = service.factionOf(player.method_5667());
        // A locked player gets an info message instead of the menu.
        if (service.isLocked(player.method_5667())) {
            ETText.send(player, ETText.info("Votre faction : " + current.get().displayName()
                    + ". Seul un administrateur peut vous autoriser à changer."));
            return;
        }
        List<FactionInfo> factions = service.factions();
        if (factions.isEmpty()) {
            ETText.send(player, ETText.err("Aucune faction n'est configurée."));
            return;
        }

        // 3 rows = 27 slots, and the middle row is slots 9 to 17.
        ChestGui gui = new ChestGui(class_2561.method_43470("Choisissez votre faction").method_27692(class_124.field_1064), 3);
        int[] slots = factions.size() == 3 ? SLOTS_3 : spread(factions.size());

        // Factions beyond the available slots (more than 9) are not shown.
        for (int i = 0; i < factions.size() && i < slots.length; i++) {
            FactionInfo faction = factions.get(i);
            gui.setSlot(slots[i], icon(faction, current.orElse(null)),
                    (p, click) -> choose(p, gui, service, faction));
        }
        // Filling runs after the faction buttons, so only the leftover slots get filler.
        gui.fillEmpty(ChestGui.filler());
        // Only the server and the UUID are captured: the reopen looks the player up again in case
        // they left.
        gui.onClose(() -> onClosedWithoutChoice(player.method_5682(), player.method_5667(), service));
        gui.open(player);
    }

    /** Joins and closes the menu, sending the single success/error message. */
    private static void choose(class_3222 player, ChestGui gui, FactionService service, FactionInfo faction) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        FactionService.JoinResult result = service.tryJoin(server, player, faction);
        ETText.send(player, result.chat());
        // The close is deferred by one tick, so it runs after the click handling has returned.
        TickScheduler.runLater(1, s -> gui.close(player));
    }

    /** When forced-choice is on and the player is still without a faction, re-opens after a delay. */
    private static void onClosedWithoutChoice(MinecraftServer server, java.util.UUID uuid, FactionService service) {
        if (server == null || !SeltefenTales.config().factions.forceChoice || !service.needsChoice(uuid)) {
            return;
        }
        // 40 ticks (2 s at 20 ticks/s). The picker reopens only if the player is still online and
        // still needs a choice.
        TickScheduler.runLater(REOPEN_DELAY_TICKS, srv -> {
            class_3222 still = srv.method_3760().method_14602(uuid);
            if (still != null && service.needsChoice(uuid)) {
                ETText.send(still, ETText.info("Vous devez choisir une faction pour jouer sur Seltefen."));
                open(still, service);
            }
        });
    }

    /** Builds the clickable icon for a faction : item, colored name, description and traits. */
    private static class_1799 icon(FactionInfo faction, FactionInfo current) {
        class_1799 base = ItemStacks.stackOf(faction.iconItem(), 1);
        // An icon id that yields an empty stack falls back to a fixed item.
        if (base.method_7960()) {
            base = new class_1799(class_1802.field_8407);
        }
        // Copied, because descriptionOf returns the live config list and the lines below would
        // otherwise be added to the config.
        List<String> lore = new ArrayList<>(descriptionOf(faction.id()));
        List<String> traits = traitsOf(faction.id());
        if (!traits.isEmpty()) {
            lore.add("");
            for (String t : traits) {
                String text = t.trim();
                // A leading "-" or U+2212 marks a negative trait, shown with U+2212. Other lines
                // get "+ ". For example, "-Slow" becomes "− Slow" and "Strong" becomes "+ Strong".
                boolean bad = text.startsWith("-") || text.startsWith("\u2212");
                lore.add((bad ? "\u2212 " : "+ ") + (bad ? text.substring(1).trim() : text));
            }
        }
        lore.add("");
        if (current != null && current.id().equals(faction.id())) {
            lore.add("Votre faction actuelle");
        } else {
            lore.add("Clic : rejoindre les " + faction.displayName());
        }
        class_1799 stack = ChestGui.button(base, faction.displayName(), lore);
        // Set after button() so the faction's own colour is applied to its name.
        stack.method_57379(class_9334.field_49631,
                ETText.plain(faction.displayName(), faction.color()));
        return stack;
    }

    /** Description lines for a faction, read live from config (empty when unset). */
    private static List<String> descriptionOf(String factionId) {
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            // The id is matched exactly. An unset or empty description gives an empty list.
            if (factionId.equals(def.id) && def.description != null && !def.description.isEmpty()) {
                return def.description;
            }
        }
        return List.of();
    }

    /** Trait lines for a faction (+ positive / - negative), empty when unset. */
    private static List<String> traitsOf(String factionId) {
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            // Unlike descriptions, an empty trait list is returned as-is.
            if (factionId.equals(def.id) && def.traits != null) {
                return def.traits;
            }
        }
        return List.of();
    }

    /** Fallback even slot spread for a non-three faction roster (capped to one row). */
    private static int[] spread(int n) {
        // Centres up to 9 slots on the middle row. For n = 4, start = 9 + 5/2 = 11, giving slots
        // 11 to 14. For n = 1, the slot is 13. For n ≥ 9, slots are 9 to 17.
        int count = Math.min(n, 9);
        int[] slots = new int[count];
        int start = 9 + (9 - count) / 2;
        for (int i = 0; i < count; i++) {
            slots[i] = start + i;
        }
        return slots;
    }
}
