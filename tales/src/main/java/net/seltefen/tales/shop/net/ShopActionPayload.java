/*
 * Builds and serializes the single client-to-server shop packet. Each static factory fills the
 * record's nine fields for one action verb and leaves the unused fields at 0, 0L or "". CODEC
 * writes those fields in one fixed order, and its decoder reads them back in the same order.
 * Currency strings pass through boundedCurrency and the admin text through the trim loops in
 * adminEntryAddText, so they fit the wire limits before encoding. method_56479 reports ID, the
 * "shop/action" identifier shared by every instance.
 */
package net.seltefen.tales.shop.net;

import java.nio.charset.StandardCharsets;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S packet for every shop action: core shop buy/sell, the marketplace
 * controls and the admin edits. One packet with an {@code action}
 * discriminator keeps the protocol surface small.
 *
 * <p>Actions: {@code buy}, {@code sell} (core shop), {@code market_buy},
 * {@code market_cancel}, {@code list_hand}, {@code list_slot},
 * {@code refresh}, and the {@code admin_*} verbs.
 *
 * <p>{@code shownPrice}/{@code shownCurrency} echo what the client displayed.
 */
public record ShopActionPayload(String action, int category, int entry, int quantity,
                                long listingId, long price, String currency, long sell,
                                String name) implements class_8710 {

    /** Core shop action verbs. */
    public static final String BUY = "buy";
    public static final String SELL = "sell";

    /** Market verbs. */
    public static final String MARKET_BUY = "market_buy";
    public static final String MARKET_CANCEL = "market_cancel";
    public static final String LIST_HAND = "list_hand";
    public static final String LIST_SLOT = "list_slot";

    /** Re-sync request. */
    public static final String REFRESH = "refresh";

    /** Admin verbs. */
    public static final String ADMIN_RELOAD = "admin_reload";
    public static final String ADMIN_REMOVE_LISTING = "admin_remove_listing";
    public static final String ADMIN_ENTRY_ADD = "admin_entry_add";
    /** Add an entry from a text field ({@code name} holds the text). */
    public static final String ADMIN_ENTRY_ADD_TEXT = "admin_entry_add_text";
    public static final String ADMIN_ENTRY_EDIT = "admin_entry_edit";
    public static final String ADMIN_ENTRY_REMOVE = "admin_entry_remove";
    public static final String ADMIN_CATEGORY_ADD = "admin_category_add";
    public static final String ADMIN_CATEGORY_RENAME = "admin_category_rename";
    public static final String ADMIN_CATEGORY_REMOVE = "admin_category_remove";

    /**
     * Caps the action and currency strings on both encode and decode. The longest verb here,
     * "admin_category_rename", is 21 characters, well inside it.
     */
    public static final int MAX_STRING = 64;
    /** Limit for the {@code name} field, much longer than the other strings. */
    public static final int MAX_NAME = 4096;

    public static final class_8710.class_9154<ShopActionPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("shop/action"));

    /**
     * The encoder and decoder mirror each other field by field: action, category, entry, quantity,
     * listingId, price, currency, sell, name. Adding or reordering a field means changing both
     * lambdas together, or every later field is misread. Null strings are written as "", so a
     * decoded payload never holds a null string.
     */
    public static final class_9139<class_9129, ShopActionPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10788(payload.action() == null ? "" : payload.action(), MAX_STRING);
                buf.method_10804(payload.category());
                buf.method_10804(payload.entry());
                buf.method_10804(payload.quantity());
                buf.method_10791(payload.listingId());
                buf.method_10791(payload.price());
                buf.method_10788(payload.currency() == null ? "" : payload.currency(), MAX_STRING);
                buf.method_10791(payload.sell());
                // name gets MAX_NAME rather than MAX_STRING because it carries free text such as
                // an item id or a category name; the decoder passes the same limit.
                buf.method_10788(payload.name() == null ? "" : payload.name(), MAX_NAME);
            },
            buf -> new ShopActionPayload(
                    buf.method_10800(MAX_STRING),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10792(),
                    buf.method_10792(),
                    buf.method_10800(MAX_STRING),
                    buf.method_10792(),
                    buf.method_10800(MAX_NAME)));

    /**
     * buy picks the BUY verb and false picks SELL. The shown price and bounded currency travel in
     * price and currency. listingId and sell stay 0L.
     */
    public static ShopActionPayload adminShop(boolean buy, int category, int entry, int quantity,
                                              long shownPrice, String shownCurrency) {
        return new ShopActionPayload(buy ? BUY : SELL, category, entry, quantity, 0L,
                shownPrice, boundedCurrency(shownCurrency), 0L, "");
    }

    public static ShopActionPayload marketBuy(long listingId, long shownPrice, String shownCurrency) {
        return new ShopActionPayload(MARKET_BUY, 0, 0, 0, listingId, shownPrice,
                boundedCurrency(shownCurrency), 0L, "");
    }

    public static ShopActionPayload marketCancel(long listingId) {
        return new ShopActionPayload(MARKET_CANCEL, 0, 0, 0, listingId, 0L, "", 0L, "");
    }

    public static ShopActionPayload listHand(long price, String currency) {
        return new ShopActionPayload(LIST_HAND, 0, 0, 0, 0L, price,
                boundedCurrency(currency), 0L, "");
    }

    /**
     * The slot travels in the entry field and the amount in quantity. Math.max turns a negative
     * amount into 0, so -5 is sent as 0 while 7 stays 7.
     */
    public static ShopActionPayload listSlot(int slot, int amount, long price, String currency) {
        return new ShopActionPayload(LIST_SLOT, 0, slot, Math.max(0, amount), 0L, price,
                boundedCurrency(currency), 0L, "");
    }

    /** Caps a currency string at MAX_STRING characters and MAX_STRING UTF-8
     *  bytes, trimming whole characters. */
    private static String boundedCurrency(String currency) {
        if (currency == null) {
            return "";
        }
        // A character cut comes first and is enough for ASCII: a 70-character ASCII currency
        // becomes 64 characters and 64 bytes, so the loop below never runs.
        String value = currency.length() <= MAX_STRING ? currency : currency.substring(0, MAX_STRING);
        // Multi-byte characters can still exceed the byte cap. For 64 two-byte characters (128
        // bytes), each pass drops one character until 32 remain at exactly 64 bytes.
        while (value.getBytes(StandardCharsets.UTF_8).length > MAX_STRING) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public static ShopActionPayload refresh() {
        return new ShopActionPayload(REFRESH, 0, 0, 0, 0L, 0L, "", 0L, "");
    }

    public static ShopActionPayload adminReload() {
        return new ShopActionPayload(ADMIN_RELOAD, 0, 0, 0, 0L, 0L, "", 0L, "");
    }

    public static ShopActionPayload adminRemoveListing(long listingId) {
        return new ShopActionPayload(ADMIN_REMOVE_LISTING, 0, 0, 0, listingId, 0L, "", 0L, "");
    }

    /** price = buy price, sell = sell price. */
    public static ShopActionPayload adminEntryAdd(int category, int count, long buy, long sell, String currency) {
        // The buy price rides in price and the sell price in its own sell field, with count in
        // quantity. entry is left 0.
        return new ShopActionPayload(ADMIN_ENTRY_ADD, category, 0, count, 0L, buy,
                boundedCurrency(currency), sell, "");
    }

    /**
     * Text variant: the trimmed text rides the {@code name} field. It is
     * capped at {@link #MAX_NAME} characters and bytes, trimmed to whole
     * characters.
     */
    public static ShopActionPayload adminEntryAddText(int category, String itemId, int count,
                                                      long buy, long sell, String currency) {
        // Null becomes "" and whitespace is trimmed before capping, so both limits measure the
        // trimmed text.
        String id = itemId == null ? "" : itemId.trim();
        if (id.length() > MAX_NAME) {
            id = id.substring(0, MAX_NAME);
        }
        // This uses the same byte trimming as boundedCurrency but against MAX_NAME. For example,
        // 4096 three-byte characters (12288 bytes) shrink to 1365 characters, which is 4095 bytes,
        // since 1366 would be 4098.
        while (id.getBytes(StandardCharsets.UTF_8).length > MAX_NAME) {
            id = id.substring(0, id.length() - 1);
        }
        return new ShopActionPayload(ADMIN_ENTRY_ADD_TEXT, category, 0, count, 0L, buy,
                boundedCurrency(currency), sell, id);
    }

    /**
     * Unlike adminEntryAdd, this addresses an existing entry by both its category and entry index.
     */
    public static ShopActionPayload adminEntryEdit(int category, int entry, int count, long buy, long sell, String currency) {
        return new ShopActionPayload(ADMIN_ENTRY_EDIT, category, entry, count, 0L, buy,
                boundedCurrency(currency), sell, "");
    }

    public static ShopActionPayload adminEntryRemove(int category, int entry) {
        return new ShopActionPayload(ADMIN_ENTRY_REMOVE, category, entry, 0, 0L, 0L, "", 0L, "");
    }

    public static ShopActionPayload adminCategoryAdd(String name) {
        // Null becomes "". Here the only length limit is the encoder's MAX_NAME.
        return new ShopActionPayload(ADMIN_CATEGORY_ADD, 0, 0, 0, 0L, 0L, "", 0L, name == null ? "" : name);
    }

    public static ShopActionPayload adminCategoryRename(int category, String name) {
        return new ShopActionPayload(ADMIN_CATEGORY_RENAME, category, 0, 0, 0L, 0L, "", 0L, name == null ? "" : name);
    }

    public static ShopActionPayload adminCategoryRemove(int category) {
        return new ShopActionPayload(ADMIN_CATEGORY_REMOVE, category, 0, 0, 0L, 0L, "", 0L, "");
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
