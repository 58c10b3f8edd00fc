package net.seltefen.tales.economy;

import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Physical (item-backed) currency support: the ability to withdraw/deposit a currency as
 * stacked item units. Rules only.
 *
 * <p>A unit item is a plain stack of the currency icon. Identification (for deposit) is by
 * item type matching the unit. If {@code economy.physicalMarker} is enabled, minted units
 * carry a {@link #MARKER_KEY} custom-data entry and deposits require it.</p>
 */
public final class PhysicalCurrency {

    /** Custom-data marker on minted currency stacks (only used when the marker is enabled). */
    public static final String MARKER_KEY = "tailes:currency";
    /** Older marker key, still accepted on deposit. */
    public static final String LEGACY_MARKER_KEY = "seltefen_tales:currency";

    private PhysicalCurrency() {
    }

    public static boolean enabled() {
        return SeltefenTales.config().economy.physicalWithdraw;
    }

    /** A unit stack of the currency. */
    public static class_1799 unit(Currency currency) {
        class_1799 stack = currency.icon().method_46651(1);
        if (SeltefenTales.config().economy.physicalMarker) {
            // The marker stores the currency name, so units of two currencies that share an icon
            // item carry different markers.
            class_9279.method_57452(class_9334.field_49628, stack,
                    nbt -> nbt.method_10582(MARKER_KEY, currency.name()));
        }
        return stack;
    }

    /** Whether the stack is a unit of the given currency (honoring the marker rule;
     * units minted with the legacy marker still match). */
    public static boolean matches(Currency currency, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (ItemStacks.sameType(stack, unit(currency))) {
            return true; // same form as a freshly minted unit
        }
        if (!SeltefenTales.config().economy.physicalMarker) {
            return false; // without the marker, only the plain unit matches
        }
        // Units minted with the legacy marker key.
        class_1799 legacy = currency.icon().method_46651(1);
        class_9279.method_57452(class_9334.field_49628, legacy,
                nbt -> nbt.method_10582(LEGACY_MARKER_KEY, currency.name()));
        return ItemStacks.sameType(stack, legacy);
    }

    /** Withdraw {@code amount} as item units; 'amount' is in currency units, minted as a
     * count of the unit item. The free inventory space is checked before the balance is
     * debited. */
    public static EconomyActions.Result withdraw(EconomyService eco, class_3222 player,
                                                 String currencyName, long amount) {
        if (!enabled()) {
            return EconomyActions.Result.fail("Le retrait physique est désactivé sur ce serveur.");
        }
        Optional<Currency> currency = EconomyActions.resolveCurrency(eco, currencyName);
        if (currency.isEmpty()) {
            return EconomyActions.unknownCurrency(currencyName);
        }
        // The hard ceiling applies here too: an op typo must not drop a huge number of items.
        long max = Math.max(1, SeltefenTales.config().economy.maxPhysicalWithdraw);
        // This ceiling is separate from maxTransaction. eco.withdraw() still applies
        // maxTransaction, so the lower of the two limits wins.
        if (amount <= 0 || amount > max) {
            return EconomyActions.Result.fail("Montant invalide : 1 à "
                    + EconomyFormat.amount(max) + " par retrait.");
        }
        class_1799 unit = unit(currency.get());
        // Ceiling division by the unit's stack size. For example, 130 units at 64 per stack need 3
        // slots.
        long slotsNeeded = (amount + unit.method_7914() - 1) / unit.method_7914();
        // Only fully empty main-inventory slots count, not room in partial stacks. The check runs
        // before the debit, so a full inventory fails without touching the balance.
        if (slotsNeeded > freeSlots(player)) {
            return EconomyActions.Result.fail("Inventaire insuffisant : " + slotsNeeded
                    + " emplacement(s) libre(s) requis.");
        }
        TransactionResult result = eco.withdraw(player.method_5667(), currency.get().name(), amount,
                "withdraw_physical");
        if (!result.success()) {
            return EconomyActions.Result.fail(result.message());
        }
        // The items are given only after the debit has succeeded.
        ItemStacks.give(player, unit.method_46651((int) amount));
        return EconomyActions.Result.ok("Retrait de "
                + EconomyFormat.money(amount, currency.get()) + " en objets. Solde : "
                + EconomyFormat.money(result.newBalance(), currency.get()) + ".");
    }

    /** Free slots in the player's main inventory list. */
    private static int freeSlots(class_3222 player) {
        int free = 0;
        for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
            if (player.method_31548().field_7547.get(i).method_7960()) {
                free++;
            }
        }
        return free;
    }

    /** Deposit the player's unit items of that currency as currency; {@code amount <= 0}
     * deposits everything held. */
    public static EconomyActions.Result deposit(EconomyService eco, class_3222 player,
                                                String currencyName, long amount) {
        if (!enabled()) {
            return EconomyActions.Result.fail("Le dépôt physique est désactivé sur ce serveur.");
        }
        Optional<Currency> currency = EconomyActions.resolveCurrency(eco, currencyName);
        if (currency.isEmpty()) {
            return EconomyActions.unknownCurrency(currencyName);
        }
        Currency c = currency.get();
        int held = ItemStacks.count(player.method_31548(), s -> matches(c, s));
        if (held <= 0) {
            return EconomyActions.Result.fail("Aucun objet de monnaie « " + c.name()
                    + " » dans votre inventaire.");
        }
        // Same ceiling deposit() enforces; the removal below uses the agreed amount.
        long max = Math.max(1, SeltefenTales.config().economy.maxTransaction);
        // The amount is capped by what is held and by maxTransaction. For example, 50 held with a
        // request of 80 deposits 50, and any amount of 0 or less deposits all 50.
        int wanted = (int) Math.min(amount <= 0 ? held : Math.min(amount, held), max);
        TransactionResult result = eco.deposit(player.method_5667(), c.name(), wanted, "deposit_physical");
        if (!result.success()) {
            return EconomyActions.Result.fail(result.message());
        }
        // Items are removed only after the credit succeeded. If fewer come out than were credited,
        // the difference is withdrawn again.
        int removed = ItemStacks.remove(player.method_31548(), s -> matches(c, s), wanted);
        // Reconcile defensively so the balance always equals the units actually removed.
        if (removed < wanted) {
            eco.withdraw(player.method_5667(), c.name(), wanted - removed, "deposit_physical_adjust");
        }
        long balance = eco.balance(player.method_5667(), c.name());
        // The message reports the units actually removed, which can be fewer than the amount that
        // was credited.
        return EconomyActions.Result.ok("Dépôt de " + EconomyFormat.money(removed, c)
                + ". Solde : " + EconomyFormat.money(balance, c) + ".");
    }
}
