/*
 * Carries out shop transactions for a player and reports each outcome as a ShopResult carrying a
 * message: buying from and selling to the admin catalogue, and buying, cancelling, removing and
 * publishing listings on the player market. The index-based buy and sell calls look up an entry in
 * the active config and use confirms to check that the price and currency the player saw still
 * apply. They then hand off to the entry-based overloads, which run every guard before any money
 * or item moves. A purchase withdraws money before giving items. A sale removes items before
 * depositing money and gives the items back if the deposit fails. Listing calls remove the offered
 * items from the player only after the market has created the listing.
 */
package net.seltefen.tales.shop;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Logique du module shop.
 *
 * <p>Chaque transaction vérifie son résultat et traite l'échec AVANT de livrer.
 */
public final class ShopService {

    /** Plafond de lots par achat/vente. */
    public static final int MAX_QUANTITY = 8;
    /**
     * Shared failure text returned by buy, sell and marketBuy when confirms rejects the price or
     * currency the player saw.
     */
    public static final String CHANGED = "La boutique a changé, rouvrez-la.";
    /**
     * Accepted by listSlot in addition to the main inventory range; the listSlot doc names it the
     * off-hand slot.
     */
    public static final int OFFHAND_SLOT = 40;

    private ShopService() {
    }

    /* ── Admin shop : lecture de la config active ────────────────────── */

    /** Résout une entrée par ses index ; {@code Optional.empty()} si hors limites. */
    public static Optional<AdminShopConfig.Entry> entry(int categoryIndex, int entryIndex) {
        // Categories are read afresh on every call, so the indexes point into whatever config is
        // active now, which may not be the one the UI was built from; confirms in the callers
        // covers that gap.
        List<AdminShopConfig.Category> cats = ShopModule.adminShop().categories;
        // A negative or too-large index gives an empty result instead of an exception.
        if (categoryIndex < 0 || categoryIndex >= cats.size()) {
            return Optional.empty();
        }
        List<AdminShopConfig.Entry> entries = cats.get(categoryIndex).entries;
        if (entryIndex < 0 || entryIndex >= entries.size()) {
            return Optional.empty();
        }
        return Optional.of(entries.get(entryIndex));
    }

    /** Vrai si cette entrée est encore dans la config rechargée. */
    public static boolean isCurrent(AdminShopConfig.Entry entry) {
        // The test is identity, not equality: an entry whose content matches one in the current
        // config still counts as stale unless it is the very same object.
        for (AdminShopConfig.Category category : ShopModule.adminShop().categories) {
            for (AdminShopConfig.Entry candidate : category.entries) {
                if (candidate == entry) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Nom de devise tel qu'il s'affiche dans l'UI : nom résolu, sinon la valeur configurée. */
    public static String shownCurrency(String configured) {
        // If no currency resolves, the raw configured text is shown, or an empty string for null,
        // so the UI and confirms compare the same fallback text.
        return ShopModule.resolveCurrency(configured)
                .map(Currency::name)
                .orElse(configured == null ? "" : configured);
    }

    /** Confirmation anti-désynchro : prix ET devise affichés doivent encore valoir. */
    private static boolean confirms(long price, String configuredCurrency,
                                    long shownPrice, String shownCurrency) {
        // Price must match exactly, so a reload that changes the price by even 1 rejects the
        // request.
        if (price != shownPrice) {
            return false;
        }
        // Only the shown side is trimmed; both sides are lowercased with Locale.ROOT. Example: a
        // shown " Gold " becomes "gold" and matches a resolved name "Gold".
        String shown = shownCurrency == null ? "" : shownCurrency.trim().toLowerCase(Locale.ROOT);
        return shownCurrency(configuredCurrency).toLowerCase(Locale.ROOT).equals(shown);
    }

    /* ── Admin shop : achat / vente ──────────────────────────────────── */

    public static ShopResult buy(class_3222 player, int categoryIndex, int entryIndex,
                                 int quantity, long shownPrice, String shownCurrency) {
        Optional<AdminShopConfig.Entry> entry = entry(categoryIndex, entryIndex);
        if (entry.isEmpty()) {
            return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        }
        // Checked against the entry's buy price; sell below does the same against the sell price.
        if (!confirms(entry.get().buy, entry.get().currency, shownPrice, shownCurrency)) {
            return ShopResult.fail(CHANGED);
        }
        // The entry-based overload repeats every guard, including isCurrent and the module switch.
        return buy(player, entry.get(), quantity);
    }

    /**
     * Mirror of the index-based buy; only the price field passed to confirms differs.
     */
    public static ShopResult sell(class_3222 player, int categoryIndex, int entryIndex,
                                  int quantity, long shownPrice, String shownCurrency) {
        Optional<AdminShopConfig.Entry> entry = entry(categoryIndex, entryIndex);
        if (entry.isEmpty()) {
            return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        }
        if (!confirms(entry.get().sell, entry.get().currency, shownPrice, shownCurrency)) {
            return ShopResult.fail(CHANGED);
        }
        return sell(player, entry.get(), quantity);
    }

    /** Achat au catalogue : retrait d'abord, don ensuite. */
    public static ShopResult buy(class_3222 player, AdminShopConfig.Entry entry, int quantity) {
        // Guards run in this order, and each one returns before the economy is touched, so a
        // rejected call never moves money or items.
        if (!ShopModule.adminShopEnabled()) {
            return ShopResult.fail("L'admin shop est désactivé.");
        }
        if (!isCurrent(entry)) {
            return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        }
        if (!entry.canBuy()) {
            return ShopResult.fail("Cet objet n'est pas proposé à l'achat.");
        }
        Optional<String> quantityError = checkQuantity(quantity);
        if (quantityError.isPresent()) {
            return ShopResult.fail(quantityError.get());
        }
        // The reference stack serves both as the template for the items handed out and, in sell,
        // as the matching key against the inventory.
        class_1799 reference = entry.stack(player.method_56673());
        if (reference.method_7960()) {
            return ShopResult.fail("Objet inconnu : " + entry.item + ".");
        }
        class_1792 item = reference.method_7909();
        Optional<EconomyApi> eco = ShopModule.economy();
        if (eco.isEmpty()) {
            return ShopResult.fail("Économie indisponible.");
        }
        Optional<Currency> currency = ShopModule.resolveCurrency(entry.currency);
        if (currency.isEmpty()) {
            return ShopResult.fail(currencyError(entry.currency));
        }
        Currency cur = currency.get();
        // Price and item count scale per lot. Example: buy 25, count 16 and quantity 3 give total
        // 75 and amount 48.
        long total = entry.buy * quantity;
        int amount = entry.count * quantity;
        // The cap applies to the total of all lots, and it is checked before the withdrawal.
        if (total > ShopModule.maxTransaction()) {
            return ShopResult.fail("Montant trop élevé (" + ETText.money(total, cur.displayName()) + ").");
        }
        // Money is taken first, so a failed withdrawal leaves the player's inventory unchanged.
        TransactionResult result = eco.get().withdraw(player.method_5667(), cur.name(), total,
                "Admin shop : achat " + amount + "x " + entry.describe());
        if (!result.success()) {
            // The economy's own message takes priority; a null or blank message falls back to a
            // generic insufficient-balance text.
            String msg = result.message() == null || result.message().isBlank()
                    ? "Solde insuffisant : " + ETText.money(total, cur.displayName()) + " requis."
                    : result.message();
            return ShopResult.fail(msg);
        }
        // Items are given only after the withdrawal has succeeded.
        ItemStacks.give(player, reference.method_46651(amount));
        return ShopResult.ok(ShopTexts.okBody("Achat : ",
                ShopTexts.label(item, amount),
                " pour " + ETText.money(total, cur.displayName()) + "."));
    }

    /** Vente au catalogue : retrait physique d'abord, crédit ensuite, échec → rendu. */
    public static ShopResult sell(class_3222 player, AdminShopConfig.Entry entry, int quantity) {
        if (!ShopModule.adminShopEnabled()) {
            return ShopResult.fail("L'admin shop est désactivé.");
        }
        if (!isCurrent(entry)) {
            return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        }
        if (!entry.canSell()) {
            return ShopResult.fail("Cet objet n'est pas racheté par la boutique.");
        }
        Optional<String> quantityError = checkQuantity(quantity);
        if (quantityError.isPresent()) {
            return ShopResult.fail(quantityError.get());
        }
        class_1799 reference = entry.stack(player.method_56673());
        if (reference.method_7960()) {
            return ShopResult.fail("Objet inconnu : " + entry.item + ".");
        }
        class_1792 item = reference.method_7909();
        Optional<EconomyApi> eco = ShopModule.economy();
        if (eco.isEmpty()) {
            return ShopResult.fail("Économie indisponible.");
        }
        Optional<Currency> currency = ShopModule.resolveCurrency(entry.currency);
        if (currency.isEmpty()) {
            return ShopResult.fail(currencyError(entry.currency));
        }
        Currency cur = currency.get();
        long total = entry.sell * quantity;
        int amount = entry.count * quantity;
        if (total > ShopModule.maxTransaction()) {
            return ShopResult.fail("Montant trop élevé (" + ETText.money(total, cur.displayName()) + ").");
        }
        // The count is checked before anything is removed, so a shortfall can report the exact
        // number missing. Example: have 30 and amount 48 give a message of 18 missing with "30 /
        // 48".
        int have = ItemStacks.count(player.method_31548(), s -> class_1799.method_31577(s, reference));
        if (have < amount) {
            return ShopResult.fail(ShopTexts.errBody("Il vous manque ",
                    ShopTexts.label(item, amount - have),
                    " (" + have + " / " + amount + " dans l'inventaire)."));
        }
        // Removal may still take fewer items than requested. Any partial removal is given back
        // before failing, so the player neither loses items nor gets paid.
        int removed = ItemStacks.remove(player.method_31548(),
                s -> class_1799.method_31577(s, reference), amount);
        if (removed < amount) {
            if (removed > 0) {
                ItemStacks.give(player, reference.method_46651(removed));
            }
            return ShopResult.fail("Impossible de retirer les objets de votre inventaire.");
        }
        // The deposit happens only after the items are gone. If it fails, all amount items are
        // given back.
        TransactionResult result = eco.get().deposit(player.method_5667(), cur.name(), total,
                "Admin shop : vente " + amount + "x " + entry.describe());
        if (!result.success()) {
            // Refund covers the full amount, since removal reached amount to get here.
            ItemStacks.give(player, reference.method_46651(amount)); // annulation : rendu
            String msg = result.message() == null || result.message().isBlank()
                    ? "Dépôt refusé, objets rendus."
                    : result.message();
            return ShopResult.fail(msg);
        }
        return ShopResult.ok(ShopTexts.okBody("Vente : ",
                ShopTexts.label(item, amount),
                " pour " + ETText.money(total, cur.displayName()) + "."));
    }

    /**
     * Accepts 1 to MAX_QUANTITY inclusive; zero, negative values and values above 8 are rejected.
     */
    private static Optional<String> checkQuantity(int quantity) {
        if (quantity < 1 || quantity > MAX_QUANTITY) {
            return Optional.of("Quantité invalide : entre 1 et " + MAX_QUANTITY + " lots.");
        }
        return Optional.empty();
    }

    /**
     * Separates "no currency configured" (null or blank) from a name that resolves to nothing.
     */
    private static String currencyError(String currencyName) {
        return currencyName == null || currencyName.isBlank()
                ? "Aucune devise n'est configurée."
                : "Devise inconnue : " + currencyName;
    }

    /* ── Marché des joueurs ──────────────────────────────────────────── */

    /** Achat d'annonce avec confirmation anti-désynchro. */
    public static ShopResult marketBuy(class_3222 player, long listingId,
                                       long shownPrice, String shownCurrency) {
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        Optional<MarketListing> listing = ShopModule.market().get(listingId);
        if (listing.isEmpty()) {
            return ShopResult.fail("Cette annonce n'existe plus.");
        }
        // Compares against the listing's current price and currency before delegating to the
        // market's buy by id.
        if (!confirms(listing.get().price(), listing.get().currency(), shownPrice, shownCurrency)) {
            return ShopResult.fail(CHANGED);
        }
        return ShopModule.market().buy(player, listingId);
    }

    /**
     * Unlike marketBuy there is no price check; the market's withdraw decides what this player may
     * cancel.
     */
    public static ShopResult marketCancel(class_3222 player, long listingId) {
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        return ShopModule.market().withdraw(player, listingId);
    }

    /* ── Actions admin ───────────────────────────────────────────────── */

    public static ShopResult adminReload(class_3222 admin) {
        // The permission check comes first, so a non-admin never triggers a reload.
        if (!ETCommands.isAdmin(admin)) {
            return ShopResult.fail("Action réservée aux administrateurs.");
        }
        // After a reload, an entry fetched earlier passes isCurrent only if the same object is
        // still in the reloaded config.
        AdminShopConfig cfg = AdminShopConfig.reload();
        SeltefenTales.LOGGER.info("Admin shop rechargé par {} : {} catégorie(s), {} objet(s).",
                admin.method_7334().getName(), cfg.categories.size(), cfg.entryCount());
        return ShopResult.ok("Admin shop rechargé : " + cfg.categories.size()
                + " catégorie(s), " + cfg.entryCount() + " objet(s).");
    }

    public static ShopResult adminRemoveListing(class_3222 admin, long listingId) {
        if (!ETCommands.isAdmin(admin)) {
            return ShopResult.fail("Action réservée aux administrateurs.");
        }
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        // Uses the same market withdraw call as a player cancel, passing the admin as the player.
        // The log line is written only on success.
        ShopResult result = ShopModule.market().withdraw(admin, listingId);
        if (result.success()) {
            SeltefenTales.LOGGER.info("Marché : annonce n°{} retirée par l'administrateur {}.",
                    listingId, admin.method_7334().getName());
        }
        return result;
    }

    /* ── Listing : publication des objets du joueur ──────────────────── */

    /** Met en vente l'objet de la main principale ; la main est vidée une fois l'annonce créée. */
    public static ShopResult listHand(class_3222 player, long price, String currencyName) {
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        // The hand stack itself goes to create, and the hand is cleared only if creation succeeds,
        // so a rejected listing leaves the item in place.
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            return ShopResult.fail("Tenez l'objet à vendre dans la main principale.");
        }
        ShopResult result = ShopModule.market().create(player, hand, price, currencyName);
        if (result.success()) {
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
            player.method_31548().method_5431();
        }
        return result;
    }

    /**
     * Met en vente {@code amount} objets de la case d'inventaire {@code slot}
     * (inventaire principal, 40 = main secondaire), tout le stack si
     * {@code amount <= 0} ou au delà. Les objets sont retirés après la
     * création de l'annonce.
     */
    public static ShopResult listSlot(class_3222 player, int slot, int amount,
                                      long price, String currencyName) {
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        class_1661 inventory = player.method_31548();
        // Valid slots are 0 through size−1 of field_7547, plus the off-hand slot 40; any other
        // index is refused.
        boolean valid = (slot >= 0 && slot < inventory.field_7547.size()) || slot == OFFHAND_SLOT;
        if (!valid) {
            return ShopResult.fail("Case d'inventaire invalide.");
        }
        class_1799 stack = inventory.method_5438(slot);
        if (stack.method_7960()) {
            return ShopResult.fail("Cette case est vide : choisissez un objet de votre inventaire.");
        }
        // Example: with a stack of 64, amount 10 lists 10, while amount 0, −1 or 100 lists all 64.
        int count = amount > 0 && amount < stack.method_7947() ? amount : stack.method_7947();
        // The listing receives a separate stack of count items; the inventory slot is left
        // untouched until creation succeeds.
        class_1799 sold = stack.method_46651(count);
        ShopResult result = ShopModule.market().create(player, sold, price, currencyName);
        if (result.success()) {
            // The slot is read again after create. Example: if it now holds 64 and count is 10, it
            // shrinks to 54; if it holds count or fewer, it is emptied.
            class_1799 now = inventory.method_5438(slot);
            if (now.method_7947() <= count) {
                inventory.method_5447(slot, class_1799.field_8037);
            } else {
                now.method_7934(count);
            }
            inventory.method_5431();
            player.field_7498.method_7623();
        }
        return result;
    }
}
