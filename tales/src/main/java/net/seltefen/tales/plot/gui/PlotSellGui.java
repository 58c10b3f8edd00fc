/*
 * Lets a plot manager choose a resale price and put the plot back on sale. open checks that the
 * plot exists, is owned and that the player can manage it. It then keeps the working price in a
 * one-element long array seeded from the plot's clamped current price. The step buttons and
 * confirm all share that array, so adjustments survive each redraw of the same window. Each step
 * applies its operation, clamps the result into [1, configured max] and calls render again.
 * Confirm hands the price to PlotService.relist and closes next tick, and cancel returns to
 * PlotMenuGui.
 */
package net.seltefen.tales.plot.gui;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotService;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Revente d'un plot possédé à un montant libre : boutons d'ajustement (±100/±1000,
 * ÷2, ×2), puis confirmation. Le prix est plafonné au maximum autorisé par la config et
 * appliqué via {@link net.seltefen.tales.plot.PlotService#relist}.
 */
public final class PlotSellGui {

    private static final int SLOT_PRICE = 4;
    private static final int SLOT_CONFIRM = 21;
    private static final int SLOT_CANCEL = 23;

    /** Montant minimal acceptable pour une revente. */
    private static final long MIN_PRICE = 1L;

    private PlotSellGui() {}

    public static void open(class_3222 player, PlotService service, Plot plot) {
        if (service.get(plot.id()).isEmpty() || !plot.isOwned()) {
            ETText.send(player, ETText.err("Le plot " + plot.id() + " n'a plus de propriétaire."));
            return;
        }
        if (!service.canManage(player, plot)) {
            ETText.send(player, ETText.err("Seul le propriétaire peut revendre le plot " + plot.id() + "."));
            return;
        }
        ChestGui gui = new ChestGui(class_2561.method_43470("Revendre — Plot " + plot.id()), 3);
        // A mutable holder that the click lambdas can change. It is reset from the plot's price on
        // every open, so an unconfirmed adjustment is lost when the window is left.
        long[] price = {clamp(plot.price())};
        render(gui, service, plot, price);
        gui.open(player);
    }

    /** Contraint un prix dans la plage autorisée (1 … limite configurée). */
    private static long clamp(long value) {
        // The upper bound is raised to at least MIN_PRICE, so a configured limit of 0 or less
        // gives the range [1, 1].
        long max = Math.max(MIN_PRICE, SeltefenTales.config().economy.maxTransaction);
        // With a limit of 50000, an input of 120000 becomes 50000 and -900 becomes 1.
        return Math.max(MIN_PRICE, Math.min(max, value));
    }

    private static void render(ChestGui gui, PlotService service, Plot plot, long[] price) {
        String currency = plot.currency();
        // The title shows the working price, while the first lore line shows the plot's stored
        // price without clamping.
        gui.setSlot(SLOT_PRICE,
            ChestGui.button(class_1802.field_8695, "Prix : " + ETText.money(price[0], currency), List.of(
                "Prix actuel du plot : " + ETText.money(plot.price(), currency),
                "Ajustez avec les boutons, puis confirmez")));

        // The subtraction may go below 1, and clamp in step brings it back to 1. The price is
        // already at least 1, so the long cannot underflow.
        step(gui, service, plot, price, 10, class_1802.field_8264, "-1000", v -> v - 1000L);
        step(gui, service, plot, price, 11, class_1802.field_8264, "-100", v -> v - 100L);
        // Integer division truncates: 3 becomes 1, and 1 becomes 0, which clamp raises to 1.
        step(gui, service, plot, price, 12, class_1802.field_8675, "÷ 2", v -> v / 2L);
        // Saturates at Long.MAX_VALUE instead of overflowing to a negative number, and clamp then
        // lowers the result to the configured limit.
        step(gui, service, plot, price, 14, class_1802.field_8397, "× 2",
            v -> v > Long.MAX_VALUE / 2 ? Long.MAX_VALUE : v * 2L);
        step(gui, service, plot, price, 15, class_1802.field_8131, "+100",
            v -> v > Long.MAX_VALUE - 100 ? Long.MAX_VALUE : v + 100L);
        step(gui, service, plot, price, 16, class_1802.field_8131, "+1000",
            v -> v > Long.MAX_VALUE - 1000 ? Long.MAX_VALUE : v + 1000L);

        List<String> confirmLore = new ArrayList<>();
        confirmLore.add("Remet le plot en vente à " + ETText.money(price[0], currency));
        confirmLore.add("Attention : tout le contenu du plot sera supprimé !");
        confirmLore.add("Membres et permissions seront réinitialisés");
        // Read from the config on every render, so the payout line follows the current setting.
        if (SeltefenTales.config().plots.resalePayout) {
            confirmLore.add("Vous recevrez le montant lors de l'achat par un autre joueur");
        }
        gui.setSlot(SLOT_CONFIRM, ChestGui.button(class_1802.field_8687, "Confirmer", confirmLore),
            (p, c) -> {
                // Uses the working price at click time. The result message is sent whether or not
                // it succeeded, and the window closes next tick either way.
                PlotService.Result r = service.relist(p, plot, price[0]);
                PlotGuis.send(p, r.success(), r.message());
                PlotGuis.nextTick(p, () -> gui.close(p));
            });
        gui.setSlot(SLOT_CANCEL, ChestGui.button(class_1802.field_8077, "Annuler",
            List.of("Revenir au menu du plot")),
            (p, c) -> PlotGuis.nextTick(p, () -> PlotMenuGui.open(p, service, plot)));
        gui.fillEmpty(ChestGui.filler());
    }

    /** Bouton d'ajustement : applique {@code op} sur le prix, le borne, puis réaffiche. */
    private static void step(ChestGui gui, PlotService service, Plot plot, long[] price,
                             int slot, class_1792 icon, String label, PriceOp op) {
        gui.setSlot(slot, ChestGui.button(icon, label, List.of("Clic : appliquer")),
            (p, c) -> {
                // Clamping after the operation keeps every button's output in [1, max]. render
                // then redraws the whole window, including the confirm lore with the new price.
                price[0] = clamp(op.apply(price[0]));
                render(gui, service, plot, price);
            });
    }

    /**
     * An operation on the working price that takes and returns a primitive long.
     */
    @FunctionalInterface
    private interface PriceOp {
        long apply(long value);
    }
}
