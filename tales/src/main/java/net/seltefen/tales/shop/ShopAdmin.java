/*
 * Carries out admin edits to the admin shop configuration that ShopModule holds. Each public
 * method first checks ETCommands.isAdmin and validates its arguments against the current
 * categories and entries, which are addressed by list index. It then changes the in-memory lists,
 * calls AdminShopConfig.saveCurrent and logs the change. Both add methods go through addStack,
 * which checks the category cap, the item id, the prices and the currency before it builds an
 * Entry. An index that no longer fits the lists, for example after a reload, is reported as an
 * unknown category or entry.
 */
package net.seltefen.tales.shop;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Admin-shop management actions: every operation checks the permission, mutates the
 * current {@link AdminShopConfig} (categories and entries addressed by index) and saves it.
 */
public final class ShopAdmin {

    /**
     * Failure text returned by every public method when the caller fails ETCommands.isAdmin; that
     * check runs before any lookup or change.
     */
    private static final String DENIED = "Action réservée aux administrateurs.";

    private ShopAdmin() {
    }

    // ----- Entries -----------------------------------------------------------

    /**
     * Adds the stack currently held in the admin's main hand to the given category,
     * with the chosen quantity and prices. The stack's components are stored with it.
     *
     * @param count the offered quantity, clamped to the item's stack size;
     *              {@code <= 0} means "the whole hand stack"
     */
    public static ShopResult addEntry(class_3222 admin, int categoryIndex, int count,
            long buy, long sell, String currencyName) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        class_1799 hand = admin.method_6047();
        // An empty hand fails before the category is looked up, so the admin hears about the
        // missing item first.
        if (hand.method_7960()) return ShopResult.fail("Tenez dans la main principale l'objet à ajouter à la boutique.");
        // A count of zero or less keeps the held stack's own count; for example, a hand of 16 with
        // count 0 offers 16. A count of 40 builds a 40-count copy, which addStack later clamps to
        // what one stack of that item can hold.
        return addStack(admin, categoryIndex,
                hand.method_46651(count <= 0 ? hand.method_7947() : count),
                buy, sell, currencyName);
    }

    /**
     * Adds an offer parsed from item text (see {@link ShopItems#parse}) to the given category.
     */
    public static ShopResult addEntryText(class_3222 admin, int categoryIndex, String text,
            int count, long buy, long sell, String currencyName) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        // A quantity of zero or less falls back to 1 for parsing; the parsed stack then goes
        // through the same checks as a held item.
        ShopItems.Parsed parsed = ShopItems.parse(admin.method_56673(), text, count <= 0 ? 1 : count);
        if (!parsed.success()) return ShopResult.fail(parsed.error());
        return addStack(admin, categoryIndex, parsed.stack(), buy, sell, currencyName);
    }

    /** Common back-end of both add methods: validates, appends, saves. */
    private static ShopResult addStack(class_3222 admin, int categoryIndex, class_1799 stack,
            long buy, long sell, String currencyName) {
        // Checks stop at the first failure in a fixed order: category exists, category has room,
        // item id resolves, prices pass, currency resolves. Nothing is appended unless all of them
        // pass.
        Optional<AdminShopConfig.Category> category = category(categoryIndex);
        if (category.isEmpty()) return ShopResult.fail("Catégorie inconnue (boutique rechargée ?).");
        if (category.get().entries.size() >= AdminShopConfig.MAX_ENTRIES_PER_CATEGORY) {
            return ShopResult.fail("Cette catégorie contient déjà 256 objets.");
        }
        // The item is turned into its id string and back; an id that does not resolve to an item
        // fails here instead of being stored.
        String itemId = ItemStacks.idOf(stack.method_7909());
        if (ItemStacks.itemById(itemId).isEmpty()) return ShopResult.fail("Objet inconnu : " + itemId + ".");
        Optional<String> priceError = checkPrices(buy, sell);
        if (priceError.isPresent()) return ShopResult.fail(priceError.get());
        Optional<String> currency = resolveCurrency(currencyName);
        if (currency.isEmpty()) return ShopResult.fail("Devise inconnue : " + currencyName + ".");

        AdminShopConfig.Entry entry = new AdminShopConfig.Entry();
        entry.item = itemId;
        // The stack's components are read with the admin's registry access and stored beside the
        // id, so data on the held stack stays with the offer.
        entry.components = ShopItems.componentsOf(admin.method_56673(), stack);
        // The stored quantity is clamped to one stack of the item, whatever count the stack
        // arrived with.
        entry.count = clampCount(stack.method_7947(), stack.method_7909());
        entry.buy = buy;
        entry.sell = sell;
        entry.currency = currency.get();
        // This runs once the item fields are set, so the next stack() call builds from the new
        // values.
        entry.invalidate();
        // New offers are appended at the end, so the indices of existing entries do not change.
        category.get().entries.add(entry);

        // Saving happens after the list change; a failed write returns an error to the admin
        // instead of the success text.
        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        // A blank currency string is logged as "principale", matching resolveCurrency's use of an
        // empty string for the primary currency.
        SeltefenTales.LOGGER.info("Admin shop : {} ajoute {}x {} dans « {} » (achat {}, vente {}, devise {}).",
                admin.method_7334().getName(), entry.count, entry.describe(), category.get().name,
                entry.buy, entry.sell, entry.currency.isEmpty() ? "principale" : entry.currency);
        return ShopResult.ok(ShopTexts.okBody("Ajouté à « " + category.get().name + " » : ",
                ShopTexts.label(stack.method_7909(), entry.count), " " + prices(entry) + "."));
    }

    /** Edits an offer's quantity and prices (its item cannot be changed: remove and re-add). */
    public static ShopResult editEntry(class_3222 admin, int categoryIndex, int entryIndex,
            int count, long buy, long sell, String currencyName) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        Optional<AdminShopConfig.Category> category = category(categoryIndex);
        if (category.isEmpty()) return ShopResult.fail("Catégorie inconnue (boutique rechargée ?).");
        Optional<AdminShopConfig.Entry> found = entry(category.get(), entryIndex);
        if (found.isEmpty()) return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        Optional<String> priceError = checkPrices(buy, sell);
        if (priceError.isPresent()) return ShopResult.fail(priceError.get());
        Optional<String> currency = resolveCurrency(currencyName);
        if (currency.isEmpty()) return ShopResult.fail("Devise inconnue : " + currencyName + ".");

        AdminShopConfig.Entry entry = found.get();
        // The stored item is resolved again only to clamp the new count to its stack size; an id
        // that no longer resolves blocks the edit.
        Optional<class_1792> item = ItemStacks.itemById(entry.item);
        if (item.isEmpty()) return ShopResult.fail("Objet inconnu : " + entry.item + " (modifiez le fichier à la main).");
        entry.count = clampCount(count, item.get());
        // invalidate follows the count change so the entry rebuilds its stack with the new
        // quantity; prices and currency do not change the item, so they are set afterwards.
        entry.invalidate();
        entry.buy = buy;
        entry.sell = sell;
        entry.currency = currency.get();

        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        SeltefenTales.LOGGER.info("Admin shop : {} modifie {} dans « {} » ({}x, achat {}, vente {}, devise {}).",
                admin.method_7334().getName(), entry.item, category.get().name, entry.count,
                entry.buy, entry.sell, entry.currency.isEmpty() ? "principale" : entry.currency);
        return ShopResult.ok(ShopTexts.okBody("Modifié : ",
                ShopTexts.label(item.get(), entry.count), " " + prices(entry) + "."));
    }

    public static ShopResult removeEntry(class_3222 admin, int categoryIndex, int entryIndex) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        Optional<AdminShopConfig.Category> category = category(categoryIndex);
        if (category.isEmpty()) return ShopResult.fail("Catégorie inconnue (boutique rechargée ?).");
        Optional<AdminShopConfig.Entry> found = entry(category.get(), entryIndex);
        if (found.isEmpty()) return ShopResult.fail("Cet objet n'est plus proposé (boutique rechargée ?).");
        // entryIndex was already range-checked through entry(), so this remove stays in bounds;
        // later entries shift down by one index.
        AdminShopConfig.Entry entry = category.get().entries.remove(entryIndex);
        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        SeltefenTales.LOGGER.info("Admin shop : {} retire {} de « {} ».",
                admin.method_7334().getName(), entry.item, category.get().name);
        return ShopResult.ok("Objet retiré de « " + category.get().name + " » : " + entry.item + ".");
    }

    // ----- Categories --------------------------------------------------------

    /**
     * Creates a category, with the item held in hand as its icon when there is one
     * (a chest otherwise).
     */
    public static ShopResult addCategory(class_3222 admin, String name) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        List<AdminShopConfig.Category> categories = ShopModule.adminShop().categories;
        // The category cap is checked before the name is cleaned, so a full shop fails whatever
        // name is given.
        if (categories.size() >= AdminShopConfig.MAX_CATEGORIES) return ShopResult.fail("Nombre maximal de catégories atteint (64).");
        String clean = cleanName(name);
        Optional<String> nameError = checkName(clean);
        if (nameError.isPresent()) return ShopResult.fail(nameError.get());
        class_1799 hand = admin.method_6047();
        // With an empty hand the icon is a chest; otherwise it is the held item's id.
        String icon = hand.method_7960() ? "minecraft:chest" : ItemStacks.idOf(hand.method_7909());
        // An icon id that does not resolve back to an item also falls back to the chest.
        if (ItemStacks.itemById(icon).isEmpty()) icon = "minecraft:chest";
        // New categories start with no entries and go at the end of the list.
        AdminShopConfig.Category category = new AdminShopConfig.Category(clean, icon, List.of());
        categories.add(category);
        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        SeltefenTales.LOGGER.info("Admin shop : {} crée la catégorie « {} » (icône {}).",
                admin.method_7334().getName(), clean, icon);
        return ShopResult.ok("Catégorie « " + clean + " » créée (icône : " + icon + ").");
    }

    public static ShopResult renameCategory(class_3222 admin, int categoryIndex, String name) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        Optional<AdminShopConfig.Category> category = category(categoryIndex);
        if (category.isEmpty()) return ShopResult.fail("Catégorie inconnue (boutique rechargée ?).");
        String clean = cleanName(name);
        Optional<String> nameError = checkName(clean);
        if (nameError.isPresent()) return ShopResult.fail(nameError.get());
        // The old name is kept only for the log line and the reply.
        String previous = category.get().name;
        category.get().name = clean;
        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        SeltefenTales.LOGGER.info("Admin shop : {} renomme la catégorie « {} » en « {} ».",
                admin.method_7334().getName(), previous, clean);
        return ShopResult.ok("Catégorie « " + previous + " » renommée en « " + clean + " ».");
    }

    /** Deletes a category together with its offers. */
    public static ShopResult removeCategory(class_3222 admin, int categoryIndex) {
        if (!ETCommands.isAdmin(admin)) return ShopResult.fail(DENIED);
        Optional<AdminShopConfig.Category> category = category(categoryIndex);
        if (category.isEmpty()) return ShopResult.fail("Catégorie inconnue (boutique rechargée ?).");
        // categoryIndex was range-checked through category(), so this removal stays in bounds. It
        // drops the category's entries with it, and later categories shift down by one index.
        AdminShopConfig.Category removed = ShopModule.adminShop().categories.remove(categoryIndex);
        if (!AdminShopConfig.saveCurrent()) return ShopResult.fail("Enregistrement impossible : admin_shop.json n'a pas pu être écrit.");
        SeltefenTales.LOGGER.info("Admin shop : {} supprime la catégorie « {} » ({} objet(s)).",
                admin.method_7334().getName(), removed.name, removed.entries.size());
        return ShopResult.ok("Catégorie « " + removed.name + " » supprimée ("
                + removed.entries.size() + " objet(s)).");
    }

    // ----- Helpers -----------------------------------------------------------

    private static Optional<AdminShopConfig.Category> category(int index) {
        // Any index outside the list, negatives included, gives an empty Optional, so callers turn
        // it into a message instead of an exception.
        List<AdminShopConfig.Category> categories = ShopModule.adminShop().categories;
        return (index >= 0 && index < categories.size()) ? Optional.of(categories.get(index)) : Optional.empty();
    }

    private static Optional<AdminShopConfig.Entry> entry(AdminShopConfig.Category category, int index) {
        return (index >= 0 && index < category.entries.size()) ? Optional.of(category.entries.get(index)) : Optional.empty();
    }

    /** A quantity the item can hold in a single stack (a tool gives 1, planks give 64). */
    private static int clampCount(int count, class_1792 item) {
        // The upper bound is the smaller of AdminShopConfig.MAX_COUNT and the item's stack size,
        // raised to at least 1. The result is then held between 1 and that bound; for example, a
        // tool with stack size 1 asked for 10 gives 1, and any item asked for 0 gives 1.
        int max = Math.min(AdminShopConfig.MAX_COUNT, Math.max(1, item.method_7882()));
        return Math.max(1, Math.min(max, count));
    }

    private static Optional<String> checkPrices(long buy, long sell) {
        // Zero means that side of the offer is unavailable. Negative prices fail first, then
        // prices above ShopModule.maxTransaction(), then the case where both are zero. For
        // example, buy 0 with sell 50 passes as a sell-only offer, while buy 0 with sell 0 fails.
        long max = ShopModule.maxTransaction();
        if (buy < 0L || sell < 0L) return Optional.of("Les prix ne peuvent pas être négatifs (0 = indisponible).");
        if (buy > max || sell > max) return Optional.of("Prix trop élevé (maximum : " + ETText.number(max) + ").");
        if (buy == 0L && sell == 0L) return Optional.of("Indiquez au moins un prix d'achat ou de vente supérieur à 0.");
        return Optional.empty();
    }

    /**
     * Resolves a currency name from a command argument: blank means the primary
     * currency ({@code Optional.of("")}), an unknown name {@code Optional.empty()}.
     */
    private static Optional<String> resolveCurrency(String name) {
        // A null or blank name means the primary currency and is stored as an empty string. Any
        // other name is trimmed and lower-cased with Locale.ROOT before lookup, and the matched
        // Currency's own name is what gets stored.
        if (name == null || name.isBlank()) return Optional.of("");
        return ShopModule.resolveCurrency(name.trim().toLowerCase(Locale.ROOT)).map(Currency::name);
    }

    /** Strips control and format characters, trims and caps the length. */
    private static String cleanName(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        // The loop stops once MAX_NAME_LENGTH characters have been kept, which happens before
        // trimming, so leading spaces count toward the cap.
        for (int i = 0; i < name.length() && sb.length() < AdminShopConfig.MAX_NAME_LENGTH; i++) {
            char c = name.charAt(i);
            // Drops characters below the space character, the section sign and DEL; every other
            // character is kept as is.
            if (c < ' ' || c == '§' || c == 0x7f) continue;
            sb.append(c);
        }
        return sb.toString().trim();
    }

    private static Optional<String> checkName(String name) {
        // Cleaning can leave nothing, for example a name made only of spaces or dropped
        // characters, which is rejected here.
        if (name.isEmpty()) return Optional.of("Le nom de la catégorie ne peut pas être vide.");
        if (name.length() > AdminShopConfig.MAX_NAME_LENGTH) {
            return Optional.of("Nom trop long (maximum 32 caractères).");
        }
        return Optional.empty();
    }

    /** "(achat : …, vente : …)" in the offer's currency, "indisponible" for nil prices. */
    private static String prices(AdminShopConfig.Entry entry) {
        // When the stored currency resolves, its display name is added after each positive price;
        // otherwise no suffix is added. For example, buy 100 and sell 0 give "(achat : 100
        // <display name>, vente : indisponible)", with the number written by ETText.number.
        String currency = ShopModule.resolveCurrency(entry.currency).map(Currency::displayName).orElse("");
        String suffix = currency.isBlank() ? "" : " " + currency;
        String buy = entry.buy > 0L ? ETText.number(entry.buy) + suffix : "indisponible";
        String sell = entry.sell > 0L ? ETText.number(entry.sell) + suffix : "indisponible";
        return "(achat : " + buy + ", vente : " + sell + ")";
    }
}
