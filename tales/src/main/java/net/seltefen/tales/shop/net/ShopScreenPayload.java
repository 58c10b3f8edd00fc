/*
 * Serializes the server-to-client snapshot behind the shop screen: the starting tab, the admin and
 * market flags, categories holding priced entries, the market listings, a listing cap and the
 * viewer's admin flag. Each nested record owns a codec. The list codecs built from those codecs
 * cap how many elements the wire may carry. CODEC writes the top-level fields in a fixed order
 * that its decoder reads back identically, so both lambdas must change together.
 */
package net.seltefen.tales.shop.net;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * S2C snapshot that opens the shop screen: the core shop's catalog, the live
 * marketplace listings, and the tab flags (which tabs the screen shows).
 */
public record ShopScreenPayload(
        String initialTab,
        boolean adminEnabled,
        boolean marketEnabled,
        List<Category> categories,
        List<Listing> listings,
        int maxListings,
        boolean isAdmin) implements class_8710 {

    public static final String TAB_MINE = "mine";
    public static final String TAB_MARKET = "market";
    public static final String TAB_ADMIN = "admin";

    /** Size bounds for the wire. */
    public static final int MAX_CATEGORIES = 64;
    /**
     * Applies per category, so one snapshot may carry up to 64 × 256 = 16384 entries in total.
     */
    public static final int MAX_ENTRIES = 256;
    public static final int MAX_LISTINGS = 1024;
    public static final int MAX_STRING = 256;

    public static final class_8710.class_9154<ShopScreenPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("shop/screen"));

    /** One stocked item: its prototype stack plus buy/sell prices. */
    public record Entry(class_1799 stack, long buy, long sell, String currency) {
        /**
         * The field codecs are listed in wire order (stack, buy, sell, currency), and Entry::new
         * receives the decoded values in that same order.
         */
        public static final class_9139<class_9129, Entry> CODEC =
                class_9139.method_56905(
                        class_1799.field_49268, Entry::stack,
                        class_9135.field_48551, Entry::buy,
                        class_9135.field_48551, Entry::sell,
                        class_9135.field_48554, Entry::currency,
                        Entry::new);
    }

    /** A category page shown on the core Shop tab. */
    public record Category(String name, class_1799 icon, List<Entry> entries) {
        /**
         * Each category's entry list is bounded by MAX_ENTRIES through the nested list codec.
         */
        public static final class_9139<class_9129, Category> CODEC =
                class_9139.method_56436(
                        class_9135.field_48554, Category::name,
                        class_1799.field_49268, Category::icon,
                        Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)), Category::entries,
                        Category::new);
    }

    /** One live marketplace listing. */
    public record Listing(long id, String sellerName, class_1799 stack, long price,
                          String currency, boolean mine) {
        /**
         * The six field codecs follow the record's component order, which is also the order of the
         * bytes on the wire.
         */
        public static final class_9139<class_9129, Listing> CODEC =
                class_9139.method_58025(
                        class_9135.field_48551, Listing::id,
                        class_9135.field_48554, Listing::sellerName,
                        class_1799.field_49268, Listing::stack,
                        class_9135.field_48551, Listing::price,
                        class_9135.field_48554, Listing::currency,
                        class_9135.field_48547, Listing::mine,
                        Listing::new);
    }

    /**
     * The top-level category list is bounded by MAX_CATEGORIES, and LISTINGS_CODEC below bounds
     * listings by MAX_LISTINGS.
     */
    private static final class_9139<class_9129, List<Category>> CATEGORIES_CODEC =
            Category.CODEC.method_56433(class_9135.method_58000(MAX_CATEGORIES));

    private static final class_9139<class_9129, List<Listing>> LISTINGS_CODEC =
            Listing.CODEC.method_56433(class_9135.method_58000(MAX_LISTINGS));

    public static final class_9139<class_9129, ShopScreenPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                // A null initialTab is sent as "", so the client receives an empty tab name rather
                // than null.
                buf.method_10788(payload.initialTab() == null ? "" : payload.initialTab(), MAX_STRING);
                buf.method_52964(payload.adminEnabled());
                buf.method_52964(payload.marketEnabled());
                // Null lists go out as empty lists, so a decoded payload always holds non-null
                // category and listing lists.
                CATEGORIES_CODEC.encode(buf, payload.categories() == null ? List.of() : payload.categories());
                LISTINGS_CODEC.encode(buf, payload.listings() == null ? List.of() : payload.listings());
                buf.method_10804(payload.maxListings());
                buf.method_52964(payload.isAdmin());
            },
            buf -> new ShopScreenPayload(
                    buf.method_10800(MAX_STRING),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    CATEGORIES_CODEC.decode(buf),
                    LISTINGS_CODEC.decode(buf),
                    buf.method_10816(),
                    buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
