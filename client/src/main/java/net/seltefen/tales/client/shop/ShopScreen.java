/*
 * Draws and drives a client-side shop window with up to three tabs: a catalogue grid where a
 * selected entry is bought or sold in lots, a public list of player listings, and the player's own
 * listings beside an inventory picker used to create new ones. A ShopScreenPayload supplies
 * categories, entries and listings. rebuildTabs, rebuildRows and selectCategory turn it into the
 * tab list, the two row lists and the visible-entry index list, and setData repeats that work in
 * place when a newer payload arrives. method_25426 runs layout() to fill every geometry field and
 * then builds all widgets, whose visibility and enabled state applyTab, updateAdminSection,
 * updateAdminButtons and updateListButton switch by tab, form and confirmation state. User actions
 * are checked locally, sent as ShopActionPayload through ShopClient.send, and any rejection or
 * send failure appears as a timed notice next to the close button; admins also get an inline
 * section that edits the catalogue.
 */
package net.seltefen.tales.client.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.seltefen.tales.client.economy.ClientBalances;
import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.economy.EconomyFormat;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.seltefen.tales.shop.net.ShopActionPayload;
import net.seltefen.tales.shop.net.ShopScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * Single shop screen with tabbed sections. Tab 1 — the admin_shop JSON buy/sell shop. Tab 2 — the
 * player market's public browser. Tab 3 — "mes annonces": listing management with an inventory
 * panel. The market tabs only exist while the server offers item trading; the admin can edit the
 * catalogue from tab 1 (admin_shop.json).
 */
@Environment(EnvType.CLIENT)
public final class ShopScreen extends class_437 {
    // --- sizing ---
    private static final int MARGIN          = 6;
    // Panel size cap; smaller screens shrink to fit.
    private static final int PANEL_MAX_W     = 540;
    private static final int PANEL_MAX_H     = 330;
    private static final int PAD             = 6;
    private static final int GAP             = 4;
    private static final int LINE_H          = 12;
    private static final int TAB_H           = 16;
    private static final int BTN_H           = 20;
    private static final int ICON            = 16;
    private static final int SCROLLBAR_W     = 4;
    private static final int SCROLL_STEP     = 24;
    private static final int CAT_ROW_H       = 20;
    /**
     * Lower bound for a card's width, used only to decide how many columns fit in layout(); the
     * real cardW is then stretched so the cards fill the row.
     */
    private static final int CARD_MIN_W      = 72;
    private static final int CARD_H          = 52;
    private static final int GRID_PAD        = 3;
    /**
     * Height of the bar that shows the selected entry on the admin tab and of the listing form on
     * the "mes annonces" tab; widgets in it are centred vertically, (30 - 20) / 2 = 5 px below its
     * top.
     */
    private static final int ACTION_H        = 30;
    private static final int ROW_H           = 22;
    private static final int MINI_W          = 52;
    private static final int MINI_H          = 16;
    /**
     * showNotice sets noticeTicks to this value, and each method_25393 call removes one, so a
     * notice stays on screen for 160 such calls unless a newer one replaces it.
     */
    private static final int NOTICE_TICKS    = 160;
    // Maximum number of lots per admin-shop transaction.
    private static final int MAX_QUANTITY    = 8;
    // Maximum digits in a price field.
    private static final int PRICE_MAX_LENGTH = 15;
    // Admin section height above the close row (two button rows + divider + status line).
    private static final int ADMIN_H         = 58;
    // Lot size range accepted by the admin entry form.
    private static final int MAX_ENTRY_COUNT = 64;
    private static final int MAX_NAME_LENGTH = 32;

    // Inventory panel (mes annonces tab): the 27 inventory slots in rows of 9, the hotbar
    // below them, then the off-hand slot. Clicking a slot selects it for listing; clicking
    // it again falls back to the main hand.
    private static final int SLOT     = 18;
    /**
     * INV_W is 9 columns of SLOT (162 px) plus GRID_PAD on each side: 162 + 3 + 3 = 168.
     */
    private static final int INV_COLS = 9;
    private static final int INV_W    = 168;
    /**
     * A slot number outside the 0..35 range that the panel draws; slotStack maps it to the first
     * element of field_7544 instead of field_7547, and slotX/slotY place it under the hotbar.
     */
    private static final int OFFHAND  = 40;

    // Custom-ID lookup suggestions (admin "par identifiant" form).
    private static final int MAX_SUGGESTIONS = 8;
    /**
     * One pixel less than a text line, so eight suggestions take 8 * 11 + 2 = 90 px including the
     * one-pixel border at the top and bottom.
     */
    private static final int SUGGESTION_H    = LINE_H - 1;
    private static final int AMOUNT_W        = 34; // listing amount box

    /**
     * Colours used by the fill and outline calls; the TEXT_* values further down are passed only
     * to text-drawing calls.
     */
    private static final int PANEL_BG   = 0xF0141414;
    private static final int INNER_BG   = 0xFF0A0A0A;
    private static final int BORDER     = 0xFF5A5A5A;
    private static final int TAB_ACTIVE = 0xFF3A3A3A;
    private static final int TAB_INACTIVE = 0xFF1C1C1C;
    private static final int CARD_BG    = 0xFF111111;
    private static final int CARD_BORDER = 0xFF3C3C3C;
    private static final int SELECTED_BORDER = 0xFFFFFFFF;
    private static final int ROW_SELECTED = 0xC02F4F7F;
    private static final int HOVER      = 0x30FFFFFF;
    private static final int MINI_BTN   = 0xFF3A3A3A;
    private static final int MINI_BTN_HOVER = 0xFF555555;
    private static final int MINI_BTN_RED = 0xFF6A2A2A;
    private static final int MINI_BTN_RED_HOVER = 0xFF8A3A3A;
    private static final int ACCENT     = 0xFF4F6FA8;
    private static final int ACCENT_HOVER = 0xFF6383C0;
    private static final int ACCENT_DISABLED = 0xFF2A3446;
    private static final int ACCENT_BORDER = 0xFF8FA8D8;
    private static final int TEXT       = 0xFFFFFF;
    private static final int TEXT_MUTED = 0xAAAAAA;
    private static final int TEXT_GOLD  = 0xFFD040;
    private static final int TEXT_OK    = 0x55FF55;
    private static final int TEXT_ERR   = 0xFF5555;
    private static final int SCROLL_TRACK = 0x40FFFFFF;
    private static final int SCROLL_BAR = 0xC0FFFFFF;
    private static final int TEXT_ADMIN = 0xFF8844; // admin marker

    /** Last active tab; survives closing and reopening the screen. */
    private static Tab lastTab;

    @Environment(EnvType.CLIENT)
    private enum Tab {
        /**
         * The label is the untranslated text; renderTabs passes it through tr each frame. The key
         * is compared with the payload's initialTab() string in fromKey.
         */
        ADMIN("Admin shop", "admin"),
        MARKET("March\u00e9 des joueurs", "market"),
        MINE("Mes annonces", "mine");

        final String label;
        final String key;
        Tab(String label, String key) {
            this.label = label;
            this.key = key;
        }

        /**
         * Returns null for an unknown key and also for a null key, since equals on a null argument
         * is false; the constructor treats null as "no hint".
         */
        static Tab fromKey(String key) {
            for (Tab t : values()) {
                if (t.key.equals(key)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** Active inline admin form. */
    @Environment(EnvType.CLIENT)
    private enum AdminForm {
        /**
         * NONE shows the idle admin buttons; the three ENTRY_* values share the count, price and
         * currency widgets, ENTRY_ADD_TEXT also shows the item field, and the CATEGORY_* values
         * show the name field.
         */
        NONE, ENTRY_ADD, ENTRY_ADD_TEXT, ENTRY_EDIT, CATEGORY_ADD, CATEGORY_RENAME
    }

    /** Pending destructive admin action awaiting "Oui / Non". */
    @Environment(EnvType.CLIENT)
    private enum AdminConfirm { NONE, ENTRY, CATEGORY }

    /**
     * Replaced as a whole by setData; all derived lists (tabs, marketRows, mineRows, visible) must
     * be rebuilt from it after each replacement.
     */
    private ShopScreenPayload data;
    /**
     * Only the tabs the payload enables; may be empty when neither the admin shop nor the market
     * is enabled, in which case tab falls back to ADMIN without being listed here.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private Tab tab;

    // --- admin tab ---
    private int category;
    private int entry = -1;                // absolute entry index in the category; -1 = none
    // Indices of the non-empty entries of the selected category, as shown in the grid.
    private final List<Integer> visible = new ArrayList<>();
    /**
     * Every listing whose stack is not empty, in payload order; mineRows holds the subset whose
     * mine() flag is set, so a player's own listing appears in both.
     */
    private final List<ShopScreenPayload.Listing> marketRows = new ArrayList<>();
    private final List<ShopScreenPayload.Listing> mineRows = new ArrayList<>();

    /** Lots wanted per shop transaction, applied to buy/sell totals. */
    private int quantity = 1;
    /** False while the quantity field holds a non-number/out-of-range value: Buy/Sell are locked. */
    private boolean quantityValid = true;
    /** Text of the quantity field. */
    private String quantityText = "1";
    /**
     * The *Text fields hold the typed values outside the widgets: method_25426 writes them back
     * into freshly built fields, so typed text survives a widget rebuild.
     */
    private String priceText = "";
    /** Player market: amount of the picked stack to list; empty means the whole stack. */
    private String amountText = "";

    // --- "mes annonces" tab ---
    /** Selected inventory slot (OFFHAND for off-hand) to list instead of the
     * item in hand; -1 means the main hand (the default). */
    private int selectedSlot = -1;
    /**
     * Index into currencies(); listCurrency clamps it each time it is read, because the balance
     * list can shrink while the screen is open.
     */
    private int currencyIndex;
    private class_4185 plusButton;
    private class_4185 minusButton;
    private class_342 quantityField;
    private class_342 priceField;
    private class_342 amountField;
    private class_4185 currencyButton;

    // --- Administration section (owner only) ---
    private boolean admin;
    /**
     * form and confirm are kept mutually exclusive: opening a form resets confirm, and setConfirm
     * with any value other than NONE resets form.
     */
    private AdminForm form = AdminForm.NONE;
    private AdminConfirm confirm = AdminConfirm.NONE;
    /**
     * Holds the id of the market listing whose inline Oui/Non is shown; -1 means none. setTab, Esc
     * and any click on a row's own buttons clear it.
     */
    private long pendingListing = -1; // admin-removal confirmation row (market tab)
    private String countText = "1";
    private String buyText = "";
    private String sellText = "";
    private String nameText = "";
    // Admin item-by-id form (ENTRY_ADD_TEXT).
    private String itemText = "";
    private final List<String> suggestions = new ArrayList<>();
    // Values parsed by readEntryForm.
    private int formCount;
    private long formBuy;
    private long formSell;

    /** Admin item currency (empty = principal, or a currency name). */
    private String adminCurrency = "";

    // --- scroll offsets ---
    private double catScroll;
    private double gridScroll;
    private double marketScroll;
    private double mineScroll;

    // --- post-action notices ---
    private String notice;
    private boolean noticeError;
    private int noticeTicks;

    // --- geometry, recomputed in layout() ---
    private int px;
    private int py;
    private int pw;
    private int ph;
    private int tabsY;
    private int contentTop;
    private int contentBottom;
    private int closeY;
    private int catX;
    private int catW;
    private int gridX;
    private int gridW;
    private int gridBottom;
    private int cols;
    private int cardW;
    private int actionTop;
    private int listX;
    private int listW;
    private int formW;
    private int invX;
    private int formTop;
    private int adminTop;
    private int adminRow1Y;
    private int adminRow2Y;

    // --- widgets (admin action bar) ---
    private class_4185 buyButton;
    private class_4185 sellButton;
    private class_4185 listButton;
    // Admin controls: entries, categories, and the inline-form fields.
    private class_4185 adminEntryAddButton;
    private class_4185 adminEntryAddTextButton;
    private class_4185 adminEntryEditButton;
    private class_4185 adminEntryRemoveButton;
    private class_4185 adminCategoryAddButton;
    private class_4185 adminCategoryRenameButton;
    private class_4185 adminCategoryRemoveButton;
    // Reload of the catalogue file from disk, and the currency picker for admin item entries.
    private class_4185 adminReloadButton;
    private class_4185 adminCurrencyButton;
    private class_342 countField;
    private class_342 buyField;
    private class_342 sellField;
    private class_342 nameField;
    private class_342 itemField;
    private class_4185 adminSaveButton;
    private class_4185 adminCancelButton;
    private class_4185 adminFormRemoveButton;
    private class_4185 adminYesButton;
    private class_4185 adminNoButton;

    /**
     * Builds state only; no widget exists yet, so the update helpers called through selectCategory
     * return early on their null-widget guards.
     */
    public ShopScreen(ShopScreenPayload data) {
        super(ETClientLang.text("Boutiques"));
        this.data = data;
        this.admin = data.isAdmin();
        // Must run before the tab choice below, because every candidate is checked with
        // tabs.contains.
        rebuildTabs();
        // Opening hint wins; otherwise reopen the last-used tab, falling back to
        // the first available so a market-only shop still opens on its market tab.
        Tab hint = Tab.fromKey(data.initialTab());
        // Picks the hint, then the remembered tab, then the first listed tab. For example, a hint
        // of "market" with the market disabled fails contains, so a remembered ADMIN tab is used,
        // or tabs.get(0) if none is remembered.
        this.tab = hint != null && tabs.contains(hint) ? hint
                : lastTab != null && tabs.contains(lastTab) ? lastTab
                : tabs.isEmpty() ? Tab.ADMIN : tabs.get(0);
        lastTab = this.tab;
        rebuildRows();
        // Starts on the first category; selectCategory clamps 0 to a valid index and leaves
        // category at 0 when there are no categories.
        selectCategory(0);
    }

    /** Forgets the remembered tab. */
    public static void resetState() {
        lastTab = null;
    }

    /** Applies a refreshed payload in place (listing changes while the screen stays open). */
    public void setData(ShopScreenPayload newData) {
        // Remembered so the end of this method can tell whether the admin flag changed with the
        // new payload.
        boolean wasAdmin = admin;
        this.data = newData;
        this.admin = data.isAdmin();
        rebuildTabs();
        // If the current tab vanished, for example because the market was disabled, fall back to
        // the first remaining tab; with no tabs at all the old tab is kept.
        if (!tabs.contains(tab) && !tabs.isEmpty()) {
            tab = tabs.get(0);
            lastTab = tab;
        }
        rebuildRows();
        // Saved before selectCategory overwrites both; see the comment below for which of them is
        // restored.
        int keepEntry = entry;
        double keepScroll = gridScroll;
        // `selectCategory` resets `entry` to the first visible tile and `gridScroll` to 0. Both
        // were saved just above. `entry` is restored only when the old entry is still visible, for
        // example after a removal elsewhere in the category; `gridScroll` is always restored.
        selectCategory(category); // selection may fall out of range after a removal
        if (visible.contains(keepEntry)) {
            entry = keepEntry;
        }
        gridScroll = keepScroll;
        // The open form may point at an entry a concurrent removal just changed/removed.
        if (form == AdminForm.ENTRY_EDIT && selectedEntry() == null) {
            form = AdminForm.NONE;
        }
        // When the admin flag flips, layout() must reserve or release the ADMIN_H band and the
        // admin widgets must be created or dropped, which only a full rebuild through method_41843
        // does; otherwise applyTab is enough to refresh visibility.
        if (wasAdmin != admin && field_22787 != null) {
            method_41843();  // admin right granted/revoked while open: rebuild the widgets
        } else {
            applyTab();
        }
    }

    /**
     * MARKET and MINE are always added together; an admin-only shop has a single tab and a
     * market-only shop has two.
     */
    private void rebuildTabs() {
        tabs.clear();
        if (data.adminEnabled()) {
            tabs.add(Tab.ADMIN);
        }
        if (data.marketEnabled()) {
            tabs.add(Tab.MARKET);
            tabs.add(Tab.MINE);
        }
    }

    /**
     * Filters out listings whose stack is empty before any list sees them, so row indices in
     * rendering, hit-testing and clicks all refer to the same filtered lists.
     */
    private void rebuildRows() {
        marketRows.clear();
        mineRows.clear();
        for (ShopScreenPayload.Listing l : data.listings()) {
            if (l.stack().method_7960()) {
                continue; // never display an empty listing
            }
            marketRows.add(l);
            if (l.mine()) {
                mineRows.add(l);
            }
        }
    }

    /**
     * Clamps the index into range, for example 5 with three categories becomes 2, rebuilds visible
     * from the non-empty entries, selects the first of them (or -1 when none) and scrolls the grid
     * to the top.
     */
    private void selectCategory(int index) {
        List<ShopScreenPayload.Category> cats = data.categories();
        category = cats.isEmpty() ? 0 : class_3532.method_15340(index, 0, cats.size() - 1);
        visible.clear();
        if (!cats.isEmpty()) {
            List<ShopScreenPayload.Entry> entries = cats.get(category).entries();
            for (int i = 0; i < entries.size(); i++) {
                if (!entries.get(i).stack().method_7960()) {
                    visible.add(i);
                }
            }
        }
        entry = visible.isEmpty() ? -1 : visible.get(0);
        gridScroll = 0.0;
        // Both helpers return early while the widgets are not built, so this method is also usable
        // from the constructor.
        updateAdminButtons();
        updateAdminSection();
    }

    /**
     * Returns null when category is out of range, which happens when the payload has no
     * categories.
     */
    private ShopScreenPayload.Category selectedCategory() {
        List<ShopScreenPayload.Category> cats = data.categories();
        return category >= 0 && category < cats.size() ? cats.get(category) : null;
    }

    /**
     * Null for an out-of-range entry index or for an entry whose stack is empty, so callers never
     * act on a slot that the grid does not show.
     */
    private ShopScreenPayload.Entry selectedEntry() {
        ShopScreenPayload.Category cat = selectedCategory();
        if (cat == null || entry < 0 || entry >= cat.entries().size()) {
            return null;
        }
        ShopScreenPayload.Entry e = cat.entries().get(entry);
        return e.stack().method_7960() ? null : e;
    }

    // ---- init/layout ----

    @Override
    protected void method_25426() {
        // Re-evaluate admin status on rebuild.
        this.admin = data.isAdmin();
        // layout() must come first: every widget position below reads the geometry it computes,
        // and it uses the admin flag just refreshed to decide whether to reserve the admin band.
        layout();

        // Right edge shared with the inside of the action box; actionY centres 20 px buttons in
        // the 30 px bar, 5 px below actionTop.
        int right = px + pw - PAD - GRID_PAD;
        int actionY = actionTop + (ACTION_H - BTN_H) / 2;
        int sellW = 52;
        int buyW = 60;
        int stepW = 16;
        int fieldW = 30;

        // Built right to left: Sell touches the right edge, Buy sits left of it, and the quantity
        // stepper is placed from Buy's x, so this order of creation is needed.
        sellButton = method_37063(class_4185.method_46430(ETClientLang.text("Vendre"),
                b -> sendAdmin(false)).method_46434(right - sellW, actionY, sellW, BTN_H)
                .method_46436(class_7919.method_47407(
                        ETClientLang.text("Vendre les objets de votre inventaire \u00e0 la boutique.")))
                .method_46431());
        // With a right edge R, Sell spans R - 52 to R and Buy spans R - 116 to R - 56, leaving GAP
        // between them.
        buyButton = method_37063(new AccentButton(right - sellW - GAP - buyW, actionY, buyW, BTN_H,
                ETClientLang.text("Acheter"), b -> sendAdmin(true)));

        // Quantity stepper: [-] [field] [+] grouped left of Buy; Buy/Sell buy/sell that many
        // lots.
        int plusX = buyButton.method_46426() - PAD - stepW;
        // The stepper hangs off Buy: plus starts PAD + 16 px left of Buy, the 30 px field sits 2
        // px left of plus, and minus 2 px left of the field; renderActionBar stops its text at
        // minus.
        plusButton = method_37063(class_4185.method_46430(class_2561.method_43470("+"),
                b -> stepQuantity(1)).method_46434(plusX, actionY, stepW, BTN_H).method_46431());
        quantityField = new class_342(field_22793, plusX - 2 - fieldW, actionY, fieldW, BTN_H,
                ETClientLang.text("Nombre de lots"));
        // Two characters allow values such as 99, but onQuantityChanged accepts only 1 to 8 and
        // locks Buy/Sell otherwise.
        quantityField.method_1880(2);
        quantityField.method_1890(ShopScreen::digitsOnly);
        // The text is set before the listener is registered, so restoring quantityText here does
        // not trigger onQuantityChanged.
        quantityField.method_1852(quantityText);
        quantityField.method_1863(this::onQuantityChanged);
        quantityField.method_47400(class_7919.method_47407(
                ETClientLang.text("Nombre de lots (1 \u00e0 8).")));
        method_37063(quantityField);
        minusButton = method_37063(class_4185.method_46430(class_2561.method_43470("-"),
                b -> stepQuantity(-1)).method_46434(quantityField.method_46426() - 2 - stepW, actionY, stepW, BTN_H).method_46431());

        // "Mes annonces" listing form, right-aligned in the form bar.
        int formY = formTop + (ACTION_H - BTN_H) / 2;
        // The listing form is also built right to left from formRight: list button, currency
        // button, price field, then amount field, each placed from the previous widget's x.
        int listBtnW = labelWidth("Mettre en vente", 96);
        int curW = 64;
        int priceW = 64;
        int formRight = px + pw - PAD - GRID_PAD;
        listButton = method_37063(new AccentButton(formRight - listBtnW, formY, listBtnW,
                BTN_H, ETClientLang.text("Mettre en vente"), b -> submitListing()));
        // Its label comes from currencyText and is refreshed by cycleCurrency and by every
        // updateListButton call, so it follows changes in the balance list.
        currencyButton = method_37063(class_4185.method_46430(currencyText(),
                b -> cycleCurrency()).method_46434(formRight - listBtnW - GAP - curW, formY, curW, BTN_H)
                .method_46436(class_7919.method_47407(
                        ETClientLang.text("Devise de l'annonce (clic : suivante).")))
                .method_46431());
        priceField = new class_342(field_22793, currencyButton.method_46426() - GAP - priceW, formY,
                priceW, BTN_H, ETClientLang.text("Prix"));
        // Fifteen digits always fit in a long, so the Long.parseLong in submitListing can fail
        // only on an empty or blank field.
        priceField.method_1880(PRICE_MAX_LENGTH);
        priceField.method_1890(ShopScreen::digitsOnly);
        priceField.method_47404(ETClientLang.text("Prix").method_27692(class_124.field_1080));
        priceField.method_1852(priceText);
        priceField.method_1863(text -> priceText = text == null ? "" : text);
        method_37063(priceField);
        // Amount to list from the picked stack; empty = the whole stack.
        amountField = new class_342(field_22793, priceField.method_46426() - GAP - AMOUNT_W, formY,
                AMOUNT_W, BTN_H, ETClientLang.text("Quantit\u00e9"));
        // Two digits keep the field within 1 to 99; submitListing then checks the value against
        // the picked stack's count.
        amountField.method_1880(2);
        amountField.method_1890(ShopScreen::digitsOnly);
        amountField.method_47404(ETClientLang.text("Tout")
                .method_27692(class_124.field_1080));
        amountField.method_1852(amountText);
        amountField.method_1863(text -> amountText = text == null ? "" : text);
        amountField.method_47400(class_7919.method_47407(
                ETClientLang.text("Quantit\u00e9 mise en vente (vide = toute la pile).")));
        method_37063(amountField);

        // Sits at the bottom right on closeY; renderNotice keeps its text 60 px plus GAP short of
        // the panel's inner width so it does not run under this button.
        int closeW = 60;
        method_37063(class_4185.method_46430(ETClientLang.text("Fermer"),
                b -> method_25419())
                .method_46434(px + pw - PAD - closeW, closeY, closeW, BTN_H).method_46431());

        // Admin widgets exist only when admin is true, so every method that touches them checks
        // for null first.
        if (admin) {
            initAdmin();
        }
        // Runs last so visibility is set once all widgets, including the admin ones, exist.
        applyTab();
    }

    /** Builds the admin action buttons + inline form widgets. */
    private void initAdmin() {
        // Row one holds the entry buttons and the entry form fields, row two the category buttons,
        // the form's save/cancel row and the Oui/Non pair; updateAdminSection shows only one set
        // on each row at a time.
        int left = px + PAD;
        int right = px + pw - PAD;

        // Reload button, top-right of the admin section: re-reads admin_shop.json.
        int reloadW = labelWidth("Recharger", 70);
        // Right-aligned on row one, and still visible on the market tabs, where the other idle
        // admin buttons are hidden.
        adminReloadButton = method_37063(class_4185.method_46430(ETClientLang.text("Recharger"),
                b -> sendAdminAction(ShopActionPayload.adminReload()))
                .method_46434(right - reloadW, adminRow1Y, reloadW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Relit admin_shop.json depuis le disque (utile apr\u00e8s une modification manuelle).")))
                .method_46431());
        // Entry actions act on the selected category/tile.
        int addW = labelWidth("Objet en main", 70);
        // Each width is the translated label width plus padding, but never less than the given
        // minimum, so the row keeps its spacing in any locale.
        int addTextW = labelWidth("Par identifiant", 70);
        int editW = labelWidth("Modifier", 50);
        int removeW = labelWidth("Supprimer", 60);
        int x = left;
        // x advances by each button's width plus GAP, so the four entry buttons sit in a row from
        // the left edge.
        adminEntryAddButton = method_37063(class_4185.method_46430(ETClientLang.text("Objet en main"),
                b -> openEntryForm(true)).method_46434(x, adminRow1Y, addW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Ajoute l'objet tenu en main principale \u00e0 la cat\u00e9gorie s\u00e9lectionn\u00e9e (composants conserv\u00e9s : NBT, donn\u00e9es personnalis\u00e9es\u2026).")))
                .method_46431());
        x += addW + GAP;
        adminEntryAddTextButton = method_37063(class_4185.method_46430(
                ETClientLang.text("Par identifiant"), b -> openEntryTextForm())
                .method_46434(x, adminRow1Y, addTextW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Ajoute un objet en tapant son identifiant (minecraft:diamond_sword), un identifiant"
                                + " avec composants au format /give, ou son nom anglais.")))
                .method_46431());
        x += addTextW + GAP;
        adminEntryEditButton = method_37063(class_4185.method_46430(ETClientLang.text("Modifier"),
                b -> openEntryForm(false)).method_46434(x, adminRow1Y, editW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Modifie la quantit\u00e9, les prix et la devise de l'objet s\u00e9lectionn\u00e9.")))
                .method_46431());
        x += editW + GAP;
        adminEntryRemoveButton = method_37063(class_4185.method_46430(ETClientLang.text("Supprimer"),
                b -> setConfirm(AdminConfirm.ENTRY)).method_46434(x, adminRow1Y, removeW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Retire l'objet s\u00e9lectionn\u00e9 de la boutique (confirmation demand\u00e9e).")))
                .method_46431());
        // Category actions act on the selected category.
        int catAddW = labelWidth("Nouvelle cat\u00e9gorie", 90);
        int catRenameW = labelWidth("Renommer la cat\u00e9gorie", 90);
        int catRemoveW = labelWidth("Supprimer la cat\u00e9gorie", 90);
        // The three category buttons sit on row two from the left edge, each placed after the
        // previous one's width plus GAP.
        adminCategoryAddButton = method_37063(class_4185.method_46430(
                ETClientLang.text("Nouvelle cat\u00e9gorie"), b -> openCategoryForm(true))
                .method_46434(left, adminRow2Y, catAddW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Cr\u00e9e une cat\u00e9gorie ; son ic\u00f4ne est l'objet tenu en main principale"
                                + " (coffre par d\u00e9faut).")))
                .method_46431());
        adminCategoryRenameButton = method_37063(class_4185.method_46430(
                ETClientLang.text("Renommer la cat\u00e9gorie"), b -> openCategoryForm(false))
                .method_46434(left + catAddW + GAP, adminRow2Y, catRenameW, BTN_H).method_46431());
        adminCategoryRemoveButton = method_37063(class_4185.method_46430(
                ETClientLang.text("Supprimer la cat\u00e9gorie"), b -> setConfirm(AdminConfirm.CATEGORY))
                .method_46434(left + catAddW + GAP + catRenameW + GAP, adminRow2Y, catRemoveW, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Supprime la cat\u00e9gorie et tous ses objets (confirmation demand\u00e9e).")))
                .method_46431());

        // Entry form fields on the first admin row, each placed after its (translated) label.
        int qtyLabelW = field_22793.method_1727(tr("Qt\u00e9")) + 4;
        // Each field's x is pushed right by the width of the label that labelBefore draws in front
        // of it, plus 4 px, so labels never overlap the previous field.
        int buyLabelW = field_22793.method_1727(tr("Achat")) + 4;
        int sellLabelW = field_22793.method_1727(tr("Vente")) + 4;
        // For example, with "Qté" 20 px wide the count field starts 24 px from the left edge; the
        // buy field then starts 36 + GAP + 2 + buyLabelW px further right.
        x = left + qtyLabelW;
        countField = adminField(x, 36, "Qt\u00e9", 2, countText,
                t -> countText = t);
        countField.method_1890(ShopScreen::digitsOnly);
        countField.method_47400(class_7919.method_47407(ETClientLang
                .text("Taille du lot vendu, de 1 \u00e0 64 (limit\u00e9e par la pile de l'objet).")));
        x += 36 + GAP + 2 + buyLabelW;
        buyField = adminField(x, 62, "Achat", PRICE_MAX_LENGTH, buyText, t -> buyText = t);
        buyField.method_1890(ShopScreen::digitsOnly);
        buyField.method_47400(class_7919.method_47407(ETClientLang
                .text("Prix pay\u00e9 par le joueur pour un lot ; 0 = objet non propos\u00e9 \u00e0 l'achat.")));
        x += 62 + GAP + 2 + sellLabelW;
        sellField = adminField(x, 62, "Vente", PRICE_MAX_LENGTH, sellText, t -> sellText = t);
        sellField.method_1890(ShopScreen::digitsOnly);
        sellField.method_47400(class_7919.method_47407(ETClientLang
                .text("Prix revers\u00e9 au joueur qui vend un lot ; 0 = objet non rachet\u00e9.")));
        x += 62 + GAP + 2;
        // Placed after the sell field on the same row, 132 px wide; it is shown only while an
        // entry form is open.
        adminCurrencyButton = method_37063(class_4185.method_46430(adminCurrencyText(),
                b -> cycleAdminCurrency()).method_46434(x, adminRow1Y, 132, BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Devise de l'objet (clic : suivante ; \u00ab principale \u00bb suit la"
                                + " devise principale du serveur).")))
                .method_46431());

        // Category name field, width clamped to 80..220.
        nameField = adminField(left, Math.min(220, Math.max(80, right - left - 120)),
                "Nom de la cat\u00e9gorie", MAX_NAME_LENGTH, nameText,
                t -> nameText = t);
        // nameChars rejects characters as explained at its definition. With pw 540 the field width
        // is 528 - 120 = 408, capped at 220.
        nameField.method_1890(ShopScreen::nameChars);

        // Form confirm/cancel row, fitted to the (translated) label widths.
        int saveW = labelWidth("Enregistrer", 70);
        int cancelW = labelWidth("Annuler", 56);
        // Save and cancel share row two with the category buttons and the Oui/Non pair;
        // updateAdminSection keeps only one of these sets visible.
        adminSaveButton = method_37063(new AccentButton(left, adminRow2Y, saveW, BTN_H,
                ETClientLang.text("Enregistrer"), b -> submitAdminForm()));
        adminCancelButton = method_37063(class_4185.method_46430(ETClientLang.text("Annuler"),
                b -> closeAdminForm()).method_46434(left + saveW + GAP, adminRow2Y, cancelW, BTN_H).method_46431());

        // Entry delete button next to cancel (edit form only).
        int afterCancel = left + saveW + GAP + cancelW + GAP;
        // Opens the same ENTRY confirmation as the idle Supprimer button; setConfirm closes the
        // edit form so the Oui/Non pair can take row two.
        adminFormRemoveButton = method_37063(class_4185.method_46430(ETClientLang.text("Supprimer"),
                b -> setConfirm(AdminConfirm.ENTRY))
                .method_46434(afterCancel, adminRow2Y, labelWidth("Supprimer", 60), BTN_H)
                .method_46436(class_7919.method_47407(ETClientLang.text(
                        "Retire cet objet de la boutique (confirmation demand\u00e9e).")))
                .method_46431());

        // Item-by-id field for ENTRY_ADD_TEXT, after the cancel button and filling the rest
        // of the row; its suggestion panel shows above it.
        itemField = new class_342(field_22793, afterCancel, adminRow2Y,
                Math.max(60, right - afterCancel), BTN_H,
                ETClientLang.text("Objet"));
        // Uses the payload's own MAX_NAME as the length cap, so the client never accepts more text
        // than ShopActionPayload allows for a name.
        itemField.method_1880(ShopActionPayload.MAX_NAME); // room for component syntax
        itemField.method_47404(class_2561.method_43470("minecraft:diamond_sword[minecraft:custom_name='\"Excalibur\"']")
                .method_27692(class_124.field_1063));
        itemField.method_1852(itemText);
        // Each edit refreshes the suggestion list; renderSuggestions draws it only while this
        // field has focus and is visible.
        itemField.method_1863(text -> {
            itemText = text == null ? "" : text;
            updateSuggestions();
        });
        itemField.method_47400(class_7919.method_47407(ETClientLang.text(
                "Identifiant de l'objet, avec composants facultatifs au format /give, ou nom anglais."
                        + " Tab : compl\u00e9ter avec la premi\u00e8re suggestion.")));
        method_37063(itemField);

        // Oui and Non are 48 px each on row two, shown only while confirm is not NONE.
        adminYesButton = method_37063(class_4185.method_46430(ETClientLang.text("Oui"),
                b -> confirmAdminAction()).method_46434(left, adminRow2Y, 48, BTN_H).method_46431());
        adminNoButton = method_37063(class_4185.method_46430(ETClientLang.text("Non"),
                b -> setConfirm(AdminConfirm.NONE)).method_46434(left + 48 + GAP, adminRow2Y, 48, BTN_H)
                .method_46431());
    }

    /** Button width that fits its (translated) label, at least {@code min} — locale-sized. */
    private int labelWidth(String label, int min) {
        // For example, a label 50 px wide gives 50 + 12 = 62, raised to the minimum when that is
        // larger, such as 70.
        return Math.max(min, field_22793.method_1727(tr(label)) + PAD * 2);
    }

    /** Call-site shorthand for {@link ETClientLang#tr}. */
    private static String tr(String text) {
        return ETClientLang.tr(text);
    }

    /**
     * Every field made here lands on adminRow1Y, which is why the entry fields and the category
     * name field are never shown together.
     */
    private class_342 adminField(int x, int width, String placeholder, int maxLength, String value,
            Consumer<String> onChange) {
        // Placed on the first admin row.
        class_342 field = new class_342(field_22793, x, adminRow1Y, width, BTN_H,
                ETClientLang.text(placeholder));
        field.method_1880(maxLength);
        field.method_47404(ETClientLang.text(placeholder).method_27692(class_124.field_1063));
        field.method_1852(value);
        field.method_1863(text -> onChange.accept(text == null ? "" : text));
        method_37063(field);
        return field;
    }

    private void layout() {
        // The panel is the screen less MARGIN on each side, capped at 540 by 330 and centred; a
        // 600 px wide screen gives pw = min(588, 540) = 540 and px = 30.
        pw = Math.min(field_22789 - MARGIN * 2, PANEL_MAX_W);
        ph = Math.min(field_22790 - MARGIN * 2, PANEL_MAX_H);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;

        // The tab strip sits under the title line; with py as origin: tabsY = py + 20, contentTop
        // = py + 42, and for ph 330 closeY = py + 304 and contentBottom = py + 298.
        tabsY = py + PAD + LINE_H + 2;
        contentTop = tabsY + TAB_H + PAD;
        closeY = py + ph - PAD - BTN_H;
        contentBottom = closeY - PAD;
        // The admin section is reserved between the content and the close row.
        if (admin) {
            // The admin band is 58 px: row one starts 14 px below adminTop and row two 24 px below
            // that, so row two's buttons end exactly at the old contentBottom; content then ends
            // GAP above the band.
            adminTop = contentBottom - ADMIN_H;
            adminRow1Y = adminTop + LINE_H + 2;
            adminRow2Y = adminRow1Y + BTN_H + GAP;
            contentBottom = adminTop - GAP;
        }

        catX = px + PAD;
        // About a quarter of the panel, held within 80..110: pw 540 gives 129, capped to 110,
        // while pw 300 gives 72, raised to 80.
        catW = class_3532.method_15340((int) (pw * 0.24), 80, 110);

        actionTop = contentBottom - ACTION_H;
        gridX = catX + catW + PAD;
        gridW = px + pw - PAD - gridX;
        gridBottom = actionTop - PAD;
        int usable = gridW - SCROLLBAR_W - PAD;
        // With pw 540: gridW = 412, usable = 402, cols = 406 / 76 = 5, and cardW = (402 - 16) / 5
        // = 77; at least one column and 36 px are kept on narrow screens.
        cols = Math.max(1, (usable + GAP) / (CARD_MIN_W + GAP));
        cardW = Math.max(36, (usable - (cols - 1) * GAP) / cols);

        listX = px + PAD;
        formW = pw - PAD * 2;
        // The inventory panel hugs the right edge; layoutList reads invX, so it must be computed
        // before that call.
        invX = px + pw - PAD - INV_W;
        layoutList();
        // The listing form occupies the same 30 px band above contentBottom as the admin tab's
        // action bar.
        formTop = contentBottom - ACTION_H;
    }

    /** List width depends on the active tab. */
    private void layoutList() {
        // "Mes annonces" shares the window with the inventory panel; the
        // public browser uses the full content width.
        listW = tab == Tab.MINE ? Math.max(120, invX - PAD - listX) : formW;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // Each call counts the notice down and re-runs the update helpers, so button states follow
        // inventory and balance changes that no other event reports to this screen.
        if (noticeTicks > 0) {
            noticeTicks--;
        }
        updateAdminButtons();
        updateListButton();
        updateAdminSection();
    }

    // ---- shared actions ----

    public void showNotice(String message, boolean error) {
        // Translated through the client catalog.
        notice = tr(message);
        noticeError = error;
        noticeTicks = NOTICE_TICKS;
    }

    private void setTab(Tab newTab) {
        // Ignores unknown tabs, tabs not offered by the current payload, and re-selecting the
        // active tab, so clicking the current tab keeps focus and open forms.
        if (newTab == null || !tabs.contains(newTab) || newTab == tab) {
            return;
        }
        tab = newTab;
        lastTab = newTab;
        // Focus, open forms and pending confirmations all belong to the previous tab, so they are
        // dropped before switching.
        method_25395(null);
        form = AdminForm.NONE;
        confirm = AdminConfirm.NONE;
        pendingListing = -1;
        // Only listW depends on the tab, so just that part of the layout is recomputed before
        // visibility is switched.
        layoutList();
        applyTab();
    }

    /**
     * Called from `setData`, `setTab` and `method_25426`; `setData` can run before any widget
     * exists, hence the guard on `minusButton`.
     */
    private void applyTab() {
        // The admin tab shows the stepper and Buy/Sell; "mes annonces" shows the listing form; the
        // public market shows neither.
        boolean adminTab = tab == Tab.ADMIN;
        boolean mineTab = tab == Tab.MINE;
        // All these widgets are built together in method_25426, so one null check covers them.
        if (minusButton == null) {
            return; // called before init built the widgets
        }
        minusButton.field_22764 = adminTab;
        plusButton.field_22764 = adminTab;
        quantityField.field_22764 = adminTab;
        buyButton.field_22764 = adminTab;
        sellButton.field_22764 = adminTab;
        // "Mes annonces" shows the listing form (replacing the buy/sell bar) and the inventory.
        priceField.field_22764 = mineTab;
        amountField.field_22764 = mineTab;
        currencyButton.field_22764 = mineTab;
        listButton.field_22764 = mineTab;
        updateAdminButtons();
        updateListButton();
        updateAdminSection();
    }

    /**
     * Shows exactly one admin widget set: the management buttons while idle, the active form's
     * fields and its buttons, or the confirmation prompt.
     */
    private void updateAdminSection() {
        if (adminReloadButton == null) {
            return; // called before init built the widgets
        }
        // adminTab needs both the admin flag and the admin tab; every form and confirmation set
        // below is gated on it, so leaving the tab hides them all.
        boolean adminTab = admin && tab == Tab.ADMIN;
        boolean textForm = adminTab && form == AdminForm.ENTRY_ADD_TEXT;
        boolean entryForm = adminTab && (form == AdminForm.ENTRY_ADD || form == AdminForm.ENTRY_EDIT || textForm);
        boolean categoryForm = adminTab && (form == AdminForm.CATEGORY_ADD || form == AdminForm.CATEGORY_RENAME);
        boolean confirming = adminTab && confirm != AdminConfirm.NONE;
        boolean idle = adminTab && !entryForm && !categoryForm && !confirming;
        boolean hasCategory = !data.categories().isEmpty();
        boolean hasEntry = selectedEntry() != null;
        // Uses admin rather than adminTab, so the reload button also shows on the market tabs when
        // no form or confirmation is active.
        adminReloadButton.field_22764 = admin && !entryForm && !categoryForm && !confirming;

        adminEntryAddButton.field_22764 = idle;
        adminEntryAddTextButton.field_22764 = idle;
        adminEntryEditButton.field_22764 = idle;
        adminEntryRemoveButton.field_22764 = idle;
        adminCategoryAddButton.field_22764 = idle;
        adminCategoryRenameButton.field_22764 = idle;
        adminCategoryRemoveButton.field_22764 = idle;
        // Entry creation follows the selected category; the item actions follow the selected tile.
        adminEntryAddButton.field_22763 = hasCategory;
        adminEntryAddTextButton.field_22763 = hasCategory;
        adminEntryEditButton.field_22763 = hasEntry;
        adminEntryRemoveButton.field_22763 = hasEntry;
        adminCategoryRenameButton.field_22763 = hasCategory;
        adminCategoryRemoveButton.field_22763 = hasCategory;

        // Entry form fields, anchored in the first admin row.
        countField.field_22764 = entryForm;
        buyField.field_22764 = entryForm;
        sellField.field_22764 = entryForm;
        adminCurrencyButton.field_22764 = entryForm;
        adminCurrencyButton.method_25355(adminCurrencyText());

        nameField.field_22764 = categoryForm;
        itemField.field_22764 = textForm;

        // Form confirm/cancel (and entry delete) on the second row, shown only for their form.
        adminSaveButton.field_22764 = entryForm || categoryForm;
        // The save label follows the form: "Créer" for a new category, "Ajouter" for both
        // add-entry forms, and "Enregistrer" for edits and renames.
        adminSaveButton.method_25355(ETClientLang.text(form == AdminForm.CATEGORY_ADD ? "Cr\u00e9er"
                : form == AdminForm.ENTRY_ADD || form == AdminForm.ENTRY_ADD_TEXT ? "Ajouter" : "Enregistrer"));
        adminCancelButton.field_22764 = entryForm || categoryForm;
        adminFormRemoveButton.field_22764 = adminTab && form == AdminForm.ENTRY_EDIT;

        // Confirmation buttons share the second admin row.
        adminYesButton.field_22764 = confirming;
        adminNoButton.field_22764 = confirming;
    }

    private int tabWidth() {
        // The strip is split evenly: three tabs in a 540 px panel are (540 - 12 - 8) / 3 = 173 px
        // wide each.
        int n = Math.max(1, tabs.size());
        return (pw - PAD * 2 - (n - 1) * GAP) / n;
    }

    private int tabAt(double mouseX, double mouseY) {
        // Returns the index into tabs, not a Tab value; the GAP between tabs belongs to no tab, so
        // a click there returns -1.
        if (mouseY < tabsY || mouseY >= tabsY + TAB_H) {
            return -1;
        }
        int w = tabWidth();
        for (int i = 0; i < tabs.size(); i++) {
            int x = px + PAD + i * (w + GAP);
            if (mouseX >= x && mouseX < x + w) {
                return i;
            }
        }
        return -1;
    }

    /** Accepts the empty string (field cleared) as well as digits. */
    private static boolean digitsOnly(String text) {
        // Null is rejected, and an empty string passes because the loop never runs, which lets the
        // user clear a numeric field.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Validates the quantity field: [1, 8] required to buy/sell; anything else locks the buttons. */
    private void onQuantityChanged(String text) {
        // An empty field or a value outside 1..8 marks the quantity invalid but keeps quantity at
        // its last valid value; for example "9" leaves quantity at, say, 3 while Buy/Sell are
        // disabled.
        quantityText = text == null ? "" : text;
        try {
            int q = Integer.parseInt(quantityText.trim());
            quantityValid = q >= 1 && q <= MAX_QUANTITY;
            if (quantityValid) {
                quantity = q;
            }
        } catch (NumberFormatException e) {
            quantityValid = false;
        }
        updateAdminButtons();
    }

    /** +/- steppers: clamp into [1, 8] and keep the field text in sync. */
    private void stepQuantity(int delta) {
        // Works from the stored quantity, not the field text: at 8, +1 stays 8, and delta 0 just
        // rewrites the field with the last valid value.
        quantity = class_3532.method_15340(quantity + delta, 1, MAX_QUANTITY);
        quantityValid = true;
        if (quantityField != null) {
            quantityField.method_1852(Integer.toString(quantity));
        }
        updateAdminButtons();
    }

    private void updateAdminButtons() {
        if (buyButton == null) {
            return; // called before init built the widgets
        }
        ShopScreenPayload.Entry e = selectedEntry();
        // Buy and Sell need a selected entry, a valid quantity and the admin tab, and each also
        // needs its own price above zero; the steppers disable at the ends of 1..8.
        boolean ok = e != null && quantityValid && tab == Tab.ADMIN;
        buyButton.field_22763 = ok && e.buy() > 0;
        sellButton.field_22763 = ok && e.sell() > 0;
        minusButton.field_22763 = quantity > 1;
        plusButton.field_22763 = quantity < MAX_QUANTITY;
    }

    private void sendAdmin(boolean buy) {
        ShopScreenPayload.Entry e = selectedEntry();
        // Repeats the enabled-state checks, so an action reaching this point in a stale state
        // still gets a notice instead of a request.
        if (e == null || !quantityValid) {
            showNotice("S\u00e9lectionnez un objet et un nombre de lots entre 1 et 8.", true);
            return;
        }
        if ((buy && e.buy() <= 0) || (!buy && e.sell() <= 0)) {
            showNotice(buy ? "Cet objet n'est pas propos\u00e9 \u00e0 l'achat."
                    : "Cet objet n'est pas rachet\u00e9 par la boutique.", true);
            return;
        }
        // Sends the unit price of one lot along with the lot count.
        send(ShopActionPayload.adminShop(buy, category, entry, quantity,
                buy ? e.buy() : e.sell(), e.currency()));
    }

    private void sendMarket(ShopScreenPayload.Listing listing) {
        // The same row button cancels the player's own listing and buys anyone else's, sending the
        // price and currency shown in the row.
        if (listing.mine()) {
            send(ShopActionPayload.marketCancel(listing.id()));
        } else {
            send(ShopActionPayload.marketBuy(listing.id(), listing.price(), listing.currency()));
        }
    }

    // ---- "mes annonces" (sell own items) ----

    /** Currency names currently in the player's client balance list. */
    private List<String> currencies() {
        // Follows ClientBalances' order; balanceOf treats the first entry as the principal
        // currency.
        List<String> names = new ArrayList<>();
        for (BalanceSyncPayload.Entry b : ClientBalances.entries()) {
            names.add(b.name());
        }
        return names;
    }

    /** Currency name of the new listing: empty string means the principal. */
    private String listCurrency() {
        List<String> names = currencies();
        if (names.isEmpty()) {
            return "";
        }
        // If the list shrinks, a stale index is pulled into range; for example, index 3 with two
        // currencies becomes 1.
        currencyIndex = class_3532.method_15340(currencyIndex, 0, names.size() - 1);
        return names.get(currencyIndex);
    }

    private class_2561 currencyText() {
        String name = listCurrency();
        // "Principale" appears only when the balance list is empty, since listCurrency otherwise
        // returns a name.
        return ETClientLang.text(name.isEmpty() ? "Principale" : EconomyFormat.displayName(name));
    }

    private void cycleCurrency() {
        List<String> names = currencies();
        if (!names.isEmpty()) {
            // Wraps around: with three currencies the index goes 0, 1, 2, 0.
            currencyIndex = (currencyIndex + 1) % names.size();
        }
        if (currencyButton != null) {
            currencyButton.method_25355(currencyText());
        }
    }

    private class_1799 handStack() {
        // Returns class_1799.field_8037 when there is no client or no player, so callers can test
        // the result with method_7960 without null checks.
        return field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_6047() : class_1799.field_8037;
    }

    /** Stack at an inventory slot: negative = none, >= 0 = raw slot, OFFHAND = off-hand. */
    private class_1799 slotStack(int slot) {
        // Negative slots give field_8037; OFFHAND is checked before the bounds test because 40
        // lies beyond the 36 slots drawn from field_7547.
        if (field_22787 == null || field_22787.field_1724 == null || slot < 0) {
            return class_1799.field_8037;
        }
        class_1661 inventory = field_22787.field_1724.method_31548();
        if (slot == OFFHAND) {
            return inventory.field_7544.get(0);
        }
        return slot < inventory.field_7547.size() ? inventory.field_7547.get(slot)
                : class_1799.field_8037;
    }

    /** Inventory slot feeding the listing form; -1 = nothing to list. */
    private int sellSlot() {
        // A selected slot wins only while it still holds something; otherwise the main-hand slot
        // index field_7545 is used, and -1 is returned when that is empty too.
        if (selectedSlot >= 0 && !slotStack(selectedSlot).method_7960()) {
            return selectedSlot;
        }
        if (field_22787 == null || field_22787.field_1724 == null || handStack().method_7960()) {
            return -1; // empty hand is the "nothing selected" state
        }
        return field_22787.field_1724.method_31548().field_7545; // main hand
    }

    /** The item the listing form would put on sale (main hand by default, or a selected slot). */
    private class_1799 sellStack() {
        return slotStack(sellSlot());
    }

    private void updateListButton() {
        if (listButton == null) {
            return; // called before init built the widgets
        }
        // A selected slot that emptied, for example after its listing was sent, is dropped here so
        // the form falls back to the hand.
        if (selectedSlot >= 0 && slotStack(selectedSlot).method_7960()) {
            selectedSlot = -1; // selected slot emptied: fall back to the main hand
        }
        // Listing needs the "mes annonces" tab, something to sell and a non-blank price; the price
        // value itself is checked only on submit.
        listButton.field_22763 = tab == Tab.MINE && !sellStack().method_7960()
                && !priceText.isBlank();
        if (currencyButton != null) {
            currencyButton.method_25355(currencyText()); // label follows the balance list
        }
    }

    private void submitListing() {
        // The slot is resolved once and used for both the stack checks and the payload, so the
        // checked stack and the listed slot cannot differ.
        int slot = sellSlot();
        class_1799 stack = slotStack(slot);
        if (stack.method_7960()) {
            showNotice("Choisissez un objet dans l'inventaire (ou tenez-le en main principale).", true);
            return;
        }
        long price;
        try {
            // digitsOnly keeps letters out, so only an empty field reaches the catch; zero is
            // rejected just below.
            price = Long.parseLong(priceText.trim());
        } catch (NumberFormatException e) {
            showNotice("Prix invalide : entrez un nombre entier.", true);
            return;
        }
        if (price <= 0) {
            showNotice("Le prix doit \u00eatre sup\u00e9rieur \u00e0 0.", true);
            return;
        }
        // Empty amount field = 0 = the whole stack; otherwise must fit the stack.
        int amount = 0;
        // Blank means the whole stack and is sent as amount 0; otherwise the value must lie in
        // 1..count, so "20" on a stack of 16 is refused and focus goes to the amount field.
        String amountValue = amountText == null ? "" : amountText.trim();
        if (!amountValue.isEmpty()) {
            try {
                amount = Integer.parseInt(amountValue);
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (amount < 1 || amount > stack.method_7947()) {
                showNotice("Quantit\u00e9 invalide : entre 1 et " + stack.method_7947()
                        + " (vide = toute la pile).", true);
                method_25395(amountField);
                return;
            }
        }
        // Clears the form only when the payload left the client, so a failed send keeps the typed
        // price and amount for another try.
        if (send(ShopActionPayload.listSlot(slot, amount, price, listCurrency()))) {
            priceText = "";
            amountText = "";
            selectedSlot = -1; // back to the hand: avoids re-listing the same slot by accident
            if (priceField != null) {
                priceField.method_1852("");
            }
            if (amountField != null) {
                amountField.method_1852("");
            }
            method_25395(null);
        }
    }

    /**
     * Sends an action, surfacing a notice when the connection is unavailable. Returns
     * whether the payload was actually shipped so callers can skip resetting form state on a
     * failed send.
     */
    private boolean send(ShopActionPayload payload) {
        // Every player action goes through here; false means ShopClient.send reported that nothing
        // was sent, and the caller then keeps its form state.
        if (!ShopClient.send(payload)) {
            showNotice("Connexion indisponible : action non envoy\u00e9e.", true);
            return false;
        }
        return true;
    }

    /** Sends an admin action unless admin status was revoked while the form was open. */
    private void sendAdminAction(ShopActionPayload payload) {
        // Repeats the admin check at send time, since setData can clear the flag while a
        // confirmation is still on screen.
        if (admin) {
            send(payload);
        }
    }

    // ---- admin forms ----

    /** Opens the entry form: "add" uses the item in hand, "edit" patches the selected tile. */
    private void openEntryForm(boolean add) {
        // Add needs a non-empty main hand and seeds the count from the hand stack clamped to
        // 1..64, so a stack of 16 gives "16"; edit copies count, prices and currency from the
        // selected entry.
        if (!admin || tab != Tab.ADMIN) {
            return;
        }
        if (data.categories().isEmpty()) {
            showNotice("Cr\u00e9ez d'abord une cat\u00e9gorie.", true);
            return;
        }
        if (add) {
            class_1799 hand = handStack();
            if (hand.method_7960()) {
                showNotice("Tenez l'objet \u00e0 ajouter dans la main principale.", true);
                return;
            }
            form = AdminForm.ENTRY_ADD;
            setEntryFields(Integer.toString(class_3532.method_15340(hand.method_7947(), 1, MAX_ENTRY_COUNT)),
                    "", "", "");
        } else {
            ShopScreenPayload.Entry selected = selectedEntry();
            if (selected == null) {
                showNotice("S\u00e9lectionnez d'abord un objet.", true);
                return;
            }
            form = AdminForm.ENTRY_EDIT;
            setEntryFields(Integer.toString(selected.stack().method_7947()),
                    Long.toString(selected.buy()), Long.toString(selected.sell()), selected.currency());
        }
        confirm = AdminConfirm.NONE;
        updateAdminSection();
        // Focus goes to the buy price, the field usually filled first, rather than to the count.
        method_25395(buyField);
    }

    /** Opens the add-by-identifier form. */
    private void openEntryTextForm() {
        // Starts from a count of 1 and empty prices, and clears both the item text and any old
        // suggestions.
        if (!admin || tab != Tab.ADMIN) {
            return;
        }
        if (data.categories().isEmpty()) {
            showNotice("Cr\u00e9ez d'abord une cat\u00e9gorie.", true);
            return;
        }
        form = AdminForm.ENTRY_ADD_TEXT;
        confirm = AdminConfirm.NONE;
        setEntryFields("1", "", "", "");
        itemText = "";
        suggestions.clear();
        if (itemField != null) {
            itemField.method_1852("");
        }
        updateAdminSection();
        // Focusing the item field is what lets suggestions show, since suggestionsVisible requires
        // it to be the focused element.
        method_25395(itemField);
    }

    /**
     * Refreshes the lookup suggestions for the current text: every registered item id containing
     * it, prefix matches first. Hidden once the text contains a component block / space (syntax
     * input) or once it is already a valid id.
     */
    private void updateSuggestions() {
        suggestions.clear();
        // Matching is lower-case; text containing '[' or a space is treated as component syntax or
        // an English name, so no suggestions are offered.
        String text = itemText == null ? "" : itemText.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty() || text.indexOf('[') >= 0 || text.indexOf(' ') >= 0) {
            return;
        }
        // method_12829 may return null for text that is not a valid identifier, hence the null
        // test before the lookup in field_41178.
        class_2960 exact = class_2960.method_12829(text);
        if (exact != null && class_7923.field_41178.method_10250(exact)) {
            return; // already a registered item id
        }
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            String full = id.toString();
            // An id goes to starts when its full string or its method_12832 value begins with the
            // text; otherwise it goes to contains if the full string includes the text anywhere.
            if (full.startsWith(text) || id.method_12832().startsWith(text)) {
                starts.add(full);
            } else if (full.contains(text)) {
                contains.add(full);
            }
        }
        // Each group is sorted in natural string order, then starts are taken before contains
        // until MAX_SUGGESTIONS (8) are collected.
        starts.sort(null);
        contains.sort(null);
        for (String id : starts) {
            if (suggestions.size() < MAX_SUGGESTIONS) {
                suggestions.add(id);
            }
        }
        for (String id : contains) {
            if (suggestions.size() < MAX_SUGGESTIONS) {
                suggestions.add(id);
            }
        }
    }

    /** Completes the item field with a suggestion (click or Tab) and focuses it. */
    private void applySuggestion(int index) {
        // Out-of-range indices are ignored; the chosen id replaces the whole field text, which
        // through the listener also refreshes the suggestion list.
        if (index < 0 || index >= suggestions.size() || itemField == null) {
            return;
        }
        itemField.method_1852(suggestions.get(index));
        itemField.method_1872(false);
        method_25395(itemField);
    }

    private boolean suggestionsVisible() {
        // Shown only on the admin tab while the by-identifier form is open, its field visible and
        // focused, and at least one suggestion exists.
        return admin && tab == Tab.ADMIN && form == AdminForm.ENTRY_ADD_TEXT
                && itemField != null && itemField.field_22764
                && method_25399() == itemField && !suggestions.isEmpty();
    }

    /** Top y of the suggestion panel, just above the form row so it never covers the fields. */
    private int suggestionsTop() {
        // The panel grows upward from row two: five suggestions take 5 * 11 + 2 = 57 px, so its
        // top is adminRow2Y - 4 - 57.
        return adminRow2Y - GAP - (suggestions.size() * SUGGESTION_H + 2);
    }

    /** Index of the suggestion row under the cursor, or -1 when the panel is hidden/elsewhere. */
    private int suggestionAt(double mouseX, double mouseY) {
        // Uses the same geometry as renderSuggestions; for example, mouseY = top + 1 + 15 gives
        // row 15 / 11 = 1.
        if (!suggestionsVisible()) {
            return -1;
        }
        int x = itemField.method_46426();
        int top = suggestionsTop();
        if (mouseX < x || mouseX >= x + itemField.method_25368()
                || mouseY < top + 1 || mouseY >= top + 1 + suggestions.size() * SUGGESTION_H) {
            return -1;
        }
        int index = (int) ((mouseY - top - 1) / SUGGESTION_H);
        return index >= 0 && index < suggestions.size() ? index : -1;
    }

    /**
     * The first row is drawn in the brighter colour because Tab applies index 0; the hovered row
     * gets the HOVER fill.
     */
    private void renderSuggestions(class_332 context, int mouseX, int mouseY) {
        if (!suggestionsVisible()) {
            return;
        }
        int x = itemField.method_46426();
        int w = itemField.method_25368();
        int top = suggestionsTop();
        int h = suggestions.size() * SUGGESTION_H + 2;
        context.method_25294(x, top, x + w, top + h, 0xF0101010);
        context.method_49601(x, top, w, h, BORDER);
        int hovered = suggestionAt(mouseX, mouseY);
        for (int i = 0; i < suggestions.size(); i++) {
            int y = top + 1 + i * SUGGESTION_H;
            if (i == hovered) {
                context.method_25294(x + 1, y, x + w - 1, y + SUGGESTION_H, HOVER);
            }
            context.method_25303(field_22793, field_22793.method_27523(suggestions.get(i), w - PAD),
                    x + PAD / 2, y + 2,
                    i == 0 ? TEXT : TEXT_MUTED);
        }
    }

    /** Opens the category form: "add" creates a new one, "rename" edits the selected one. */
    private void openCategoryForm(boolean add) {
        // Rename pre-fills the current name and needs a selected category; add starts empty.
        if (!admin || tab != Tab.ADMIN) {
            return;
        }
        if (add) {
            nameText = "";
        } else {
            ShopScreenPayload.Category cat = selectedCategory();
            if (cat == null) {
                showNotice("S\u00e9lectionnez d'abord une cat\u00e9gorie.", true);
                return;
            }
            nameText = cat.name();
        }
        form = add ? AdminForm.CATEGORY_ADD : AdminForm.CATEGORY_RENAME;
        confirm = AdminConfirm.NONE;
        if (nameField != null) {
            nameField.method_1852(nameText);
        }
        updateAdminSection();
        method_25395(nameField);
    }

    /**
     * Keeps each backing string and its widget in step; only countField is null-checked because
     * the three fields are always built together in initAdmin.
     */
    private void setEntryFields(String count, String buy, String sell, String currency) {
        countText = count;
        buyText = buy;
        sellText = sell;
        adminCurrency = currency == null ? "" : currency;
        if (countField != null) {
            countField.method_1852(count);
            buyField.method_1852(buy);
            sellField.method_1852(sell);
        }
        if (adminCurrencyButton != null) {
            adminCurrencyButton.method_25355(adminCurrencyText());
        }
    }

    /**
     * Dropping focus matters because Enter submits a form only while one of its fields is focused.
     */
    private void closeAdminForm() {
        form = AdminForm.NONE;
        method_25395(null);
        updateAdminSection();
    }

    private void submitAdminForm() {
        // One Save button serves all five forms; NONE does nothing.
        switch (form) {
            case ENTRY_ADD:
                submitEntry(true);
                break;
            case ENTRY_ADD_TEXT:
                submitEntryText();
                break;
            case ENTRY_EDIT:
                submitEntry(false);
                break;
            case CATEGORY_ADD:
                submitCategory(true);
                break;
            case CATEGORY_RENAME:
                submitCategory(false);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts 1..64 only: "0", "65" and "" all give -1.
     */
    private int parseCount() {
        try {
            int value = Integer.parseInt(countText.trim());
            return value >= 1 && value <= MAX_ENTRY_COUNT ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * An empty field means 0, that is, unavailable; text that does not parse gives -1, which
     * readEntryForm rejects.
     */
    private static long parseAmount(String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return 0; // empty field = indisponible
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Checks run in order: count first (focusing its field), then both prices for parse errors,
     * then that at least one price is above zero, so "0"/"0" is refused.
     */
    private boolean readEntryForm() {
        formCount = parseCount();
        if (formCount < 1) {
            showNotice("Quantit\u00e9 invalide : entre 1 et " + MAX_ENTRY_COUNT + ".", true);
            method_25395(countField);
            return false;
        }
        formBuy = parseAmount(buyText);
        formSell = parseAmount(sellText);
        if (formBuy < 0 || formSell < 0) {
            showNotice("Prix invalide : entrez des nombres entiers (0 = indisponible).", true);
            return false;
        }
        if (formBuy == 0 && formSell == 0) {
            showNotice("Indiquez au moins un prix d'achat ou de vente sup\u00e9rieur \u00e0 0.", true);
            return false;
        }
        return true;
    }

    /**
     * Submits the item-by-id form: a bare registry id ({@code minecraft:bread}), an id followed
     * by component syntax in the {@code /give} format, or an English item name.
     */
    private void submitEntryText() {
        // The text is sent as typed after trimming; resolving the id, component syntax or English
        // name is left to the receiver of adminEntryAddText.
        if (!readEntryForm()) {
            return;
        }
        String text = itemText == null ? "" : itemText.trim();
        if (text.isEmpty()) {
            showNotice("Indiquez l'identifiant de l'objet (ex : minecraft:diamond_sword).", true);
            method_25395(itemField);
            return;
        }
        if (send(ShopActionPayload.adminEntryAddText(category, text, formCount,
                formBuy, formSell, adminCurrency))) {
            closeAdminForm();
        }
    }

    /**
     * The add path checks the hand again because it may have changed since the form opened; the
     * edit path sends the absolute entry index within the category.
     */
    private void submitEntry(boolean add) {
        if (!readEntryForm()) {
            return;
        }
        int count = formCount;
        long buy = formBuy;
        long sell = formSell;
        if (add) {
            if (handStack().method_7960()) {
                showNotice("Tenez l'objet \u00e0 ajouter dans la main principale.", true);
                return;
            }
            if (send(ShopActionPayload.adminEntryAdd(category, count, buy, sell, adminCurrency))) {
                closeAdminForm();
            }
            return;
        }
        if (entry < 0) {
            showNotice("S\u00e9lectionnez d'abord un objet.", true);
            return;
        }
        if (send(ShopActionPayload.adminEntryEdit(category, entry, count, buy, sell, adminCurrency))) {
            closeAdminForm();
        }
    }

    private void submitCategory(boolean add) {
        // Only emptiness is checked here; nameChars already filtered characters and the field caps
        // the length at MAX_NAME_LENGTH.
        String name = nameText == null ? "" : nameText.trim();
        if (name.isEmpty()) {
            showNotice("Entrez un nom de cat\u00e9gorie (1 \u00e0 " + MAX_NAME_LENGTH + " caract\u00e8res).", true);
            method_25395(nameField);
            return;
        }
        boolean sent = add ? send(ShopActionPayload.adminCategoryAdd(name))
                : send(ShopActionPayload.adminCategoryRename(category, name));
        if (sent) {
            closeAdminForm();
        }
    }

    // ---- admin confirm + removal ----

    /** Opens (or, with NONE, closes) the "Oui / Non" confirmation. */
    private void setConfirm(AdminConfirm value) {
        // Refuses to open a confirmation when its target is missing, so Oui always has a selected
        // entry or category to act on.
        if (value == AdminConfirm.ENTRY && selectedEntry() == null) {
            showNotice("S\u00e9lectionnez d'abord un objet.", true);
            return;
        }
        if (value == AdminConfirm.CATEGORY && selectedCategory() == null) {
            showNotice("S\u00e9lectionnez d'abord une cat\u00e9gorie.", true);
            return;
        }
        // Opening a confirmation closes any form and drops focus, keeping form and confirm
        // mutually exclusive on row two.
        if (value != AdminConfirm.NONE) {
            form = AdminForm.NONE;
            method_25395(null);
        }
        confirm = value;
        updateAdminSection();
    }

    private void confirmAdminAction() {
        // State is cleared and the widgets switched back before sending, so the prompt closes even
        // when the send fails.
        AdminConfirm pending = confirm;
        confirm = AdminConfirm.NONE;
        updateAdminSection();
        switch (pending) {
            case ENTRY:
                if (entry >= 0) {
                    sendAdminAction(ShopActionPayload.adminEntryRemove(category, entry));
                }
                break;
            case CATEGORY:
                sendAdminAction(ShopActionPayload.adminCategoryRemove(category));
                break;
            default:
                break;
        }
    }

    /** Label of the admin form's currency button. */
    private class_2561 adminCurrencyText() {
        // "principale" is shown for the empty value, otherwise EconomyFormat.displayName of the
        // stored name.
        return ETClientLang.text("Devise : "
                + (adminCurrency.isEmpty() ? "principale" : EconomyFormat.displayName(adminCurrency)));
    }

    /** Cycles the admin-form currency: principal (empty) -> each currency -> back to principal. */
    private void cycleAdminCurrency() {
        // An empty value is not in the list, so indexOf gives -1 and the next value is the first
        // name; with [a, b] the cycle is "", a, b, "".
        List<String> names = currencies();
        if (names.isEmpty()) {
            adminCurrency = "";
        } else {
            int index = names.indexOf(adminCurrency);
            adminCurrency = index + 1 >= names.size() ? "" : names.get(index + 1);
        }
        if (adminCurrencyButton != null) {
            adminCurrencyButton.method_25355(adminCurrencyText());
        }
    }

    /** Rejects control characters and the formatting sign in category names. */
    private static boolean nameChars(String text) {
        // Null is refused and an empty string passes; the characters refused are those named in
        // the comment above.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == 0xA7 || c == 0x7F) {
                return false;
            }
        }
        return true;
    }

    // ---- rendering ----

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Vanilla background first, then the panel under the widgets.
        super.method_25420(context, mouseX, mouseY, delta);
        // The panel and the framed boxes are drawn here, before the widgets, so widgets and text
        // in method_25394 appear over them.
        context.method_25294(px, py, px + pw, py + ph, PANEL_BG);
        context.method_49601(px, py, pw, ph, BORDER);
        // Frame the tab's content regions.
        switch (tab) {
            case ADMIN:
                // The category column spans the full content height; the grid box stops at
                // gridBottom and the action box starts at actionTop, PAD below it.
                box(context, catX, contentTop, catW, contentBottom - contentTop);
                box(context, gridX, contentTop, gridW, gridBottom - contentTop);
                box(context, gridX, actionTop, gridW, ACTION_H);
                break;
            case MARKET:
                box(context, listX, contentTop, listW, contentBottom - contentTop);
                break;
            case MINE:
                // Listings (left) and inventory (right) share the band above the form.
                box(context, listX, contentTop, listW, formTop - PAD - contentTop);
                box(context, invX, contentTop, INV_W, formTop - PAD - contentTop);
                box(context, listX, formTop, formW, ACTION_H);
                break;
            default:
                break;
        }
    }

    /**
     * Filled with INNER_BG and outlined with BORDER; used for every content region.
     */
    private static void box(class_332 context, int x, int y, int w, int h) {
        context.method_25294(x, y, x + w, y + h, INNER_BG);
        context.method_49601(x, y, w, h, BORDER);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Widgets are drawn by super first, then tab content, then the admin section and
        // suggestion panel, and tooltips last, so later calls paint over earlier ones.
        super.method_25394(context, mouseX, mouseY, delta);
        renderHeader(context);
        renderTabs(context, mouseX, mouseY);
        switch (tab) {
            case ADMIN:
                renderAdminShop(context, mouseX, mouseY);
                break;
            case MARKET:
                renderMarket(context, mouseX, mouseY);
                break;
            case MINE:
                renderMine(context, mouseX, mouseY);
                break;
            default:
                break;
        }
        if (admin) {
            renderAdminSection(context);
            renderSuggestions(context, mouseX, mouseY);
        }
        renderNotice(context);
        renderTooltips(context, mouseX, mouseY);
    }

    private void renderHeader(class_332 context) {
        // The title is on the left; the balance block is built right to left from the panel's
        // right edge.
        int y = py + PAD;
        context.method_27535(field_22793, method_25440(), px + PAD, y + 1, TEXT);

        // Balance in the relevant currency, right-aligned with its icon; "\u2014" when no
        // matching balance is known.
        String currency = currentCurrency();
        // A currency the player holds no balance in gives null, shown as a dash.
        BalanceSyncPayload.Entry balance = balanceOf(currency);
        String label = tr("Solde : ");
        String amount = balance == null ? "\u2014" : EconomyFormat.amount(balance.amount()) + " "
                + balance.name();
        int amountW = field_22793.method_1727(amount);
        int right = px + pw - PAD;
        // For example, a 40 px amount starts at right - 40, the icon 18 px further left, and the
        // label ends 2 px before the icon.
        int amountX = right - amountW;
        context.method_25303(field_22793, amount, amountX, y + 1, TEXT_GOLD);
        int iconX = amountX - 2 - ICON;
        if (balance != null && !balance.icon().method_7960()) {
            // Raised by (16 - 8) / 2 = 4 px so the 16 px icon is centred on the 8 px text line.
            context.method_51427(balance.icon(), iconX, y - (ICON - 8) / 2);
        } else {
            iconX = amountX; // no icon: the label follows the amount with a small gap
        }
        int labelW = field_22793.method_1727(label);
        context.method_25303(field_22793, label, iconX - 2 - labelW, y + 1, TEXT_MUTED);
    }

    /** Currency whose balance the header shows for the active tab and selection. */
    private String currentCurrency() {
        // "Mes annonces" shows the listing's chosen currency, the admin tab the selected entry's
        // currency, and everything else the principal.
        if (tab == Tab.MINE) {
            return listCurrency();
        }
        if (tab == Tab.ADMIN) {
            ShopScreenPayload.Entry e = selectedEntry();
            if (e != null && !e.currency().isEmpty()) {
                return e.currency();
            }
        }
        return ""; // public market / empty selection: the principal
    }

    /** Balance entry for {@code currency}; empty = principal (first entry). Null if unknown. */
    private static BalanceSyncPayload.Entry balanceOf(String currency) {
        // Null for an empty list; an empty or null name returns the first entry; otherwise the
        // first name matching without regard to case.
        List<BalanceSyncPayload.Entry> entries = ClientBalances.entries();
        if (entries.isEmpty()) {
            return null;
        }
        if (currency == null || currency.isEmpty()) {
            return entries.get(0);
        }
        for (BalanceSyncPayload.Entry e : entries) {
            if (e.name().equalsIgnoreCase(currency)) {
                return e;
            }
        }
        return null; // selected currency not held
    }

    private void renderTabs(class_332 context, int mouseX, int mouseY) {
        // Tabs are drawn at the same x positions tabAt tests, so hover and click always agree with
        // what is drawn.
        int w = tabWidth();
        int hovered = tabAt(mouseX, mouseY);
        for (int i = 0; i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            int x = px + PAD + i * (w + GAP);
            boolean active = t == tab;
            context.method_25294(x, tabsY, x + w, tabsY + TAB_H, active ? TAB_ACTIVE : TAB_INACTIVE);
            if (!active && i == hovered) {
                context.method_25294(x, tabsY, x + w, tabsY + TAB_H, HOVER);
            }
            context.method_49601(x, tabsY, w, TAB_H, active ? 0xFF8A8A8A : BORDER);
            String label = field_22793.method_27523(tr(t.label), w - PAD);
            context.method_25300(field_22793, label, x + w / 2, tabsY + (TAB_H - 8) / 2,
                    active ? TEXT : TEXT_MUTED);
        }
    }

    // ---- admin tab ----

    private void renderAdminShop(class_332 context, int mouseX, int mouseY) {
        // With no categories only the placeholder and the action bar are drawn; the action bar
        // then shows its "select an item" text.
        List<ShopScreenPayload.Category> cats = data.categories();
        if (cats.isEmpty()) {
            context.method_25300(field_22793, field_22793.method_27523(tr("Aucune cat\u00e9gorie."),
                    gridW - 8), gridX + gridW / 2, (contentTop + gridBottom) / 2 - 4, TEXT_MUTED);
            renderActionBar(context);
            return;
        }
        renderCategories(context, mouseX, mouseY, cats);
        renderGrid(context, mouseX, mouseY);
        renderActionBar(context);
    }

    private void renderCategories(class_332 context, int mouseX, int mouseY,
                                  List<ShopScreenPayload.Category> cats) {
        // The list sits one pixel inside the box border; catScroll is clamped here against the
        // current category count, which a new payload may have changed.
        int top = contentTop + 1;
        int bottom = contentBottom - 1;
        int view = bottom - top;
        int content = cats.size() * CAT_ROW_H;
        catScroll = clamp(catScroll, content, view);
        int hovered = categoryAt(mouseX, mouseY);
        int textX = catX + GAP + ICON + GAP;
        // Leaves room for the icon on the left and for the scrollbar and GRID_PAD on the right.
        int textW = catW - (textX - catX) - SCROLLBAR_W - GRID_PAD;

        context.method_44379(catX, top, catX + catW, bottom);
        for (int i = 0; i < cats.size(); i++) {
            // Rows wholly above or below the view are skipped; partly visible rows are drawn and
            // cut off by the bounds given to method_44379.
            int y = top + i * CAT_ROW_H - (int) catScroll;
            if (y + CAT_ROW_H < top || y > bottom) {
                continue;
            }
            ShopScreenPayload.Category cat = cats.get(i);
            // The selected category gets the selected fill and border, and hover is shown only on
            // other rows.
            if (i == category) {
                context.method_25294(catX + 1, y, catX + catW - 1, y + CAT_ROW_H, ROW_SELECTED);
                context.method_49601(catX + 1, y, catW - 2, CAT_ROW_H, SELECTED_BORDER);
            } else if (i == hovered) {
                context.method_25294(catX + 1, y, catX + catW - 1, y + CAT_ROW_H, HOVER);
            }
            if (!cat.icon().method_7960()) {
                context.method_51427(cat.icon(), catX + GAP, y + (CAT_ROW_H - ICON) / 2);
            }
            context.method_25303(field_22793, field_22793.method_27523(cat.name(), textW), textX,
                    y + (CAT_ROW_H - 8) / 2, TEXT);
        }
        context.method_44380();
        drawScrollbar(context, catX + catW - SCROLLBAR_W - 1, top, bottom, content, catScroll);
    }

    /**
     * Draws only the entries listed in visible, so empty entries leave no holes in the grid.
     */
    private void renderGrid(class_332 context, int mouseX, int mouseY) {
        ShopScreenPayload.Category cat = selectedCategory();
        if (cat == null || visible.isEmpty()) {
            context.method_25300(field_22793, field_22793.method_27523(tr("Cat\u00e9gorie vide."),
                    gridW - 8), gridX + gridW / 2, (contentTop + gridBottom) / 2 - 4, TEXT_MUTED);
            return;
        }
        int top = contentTop + GRID_PAD;
        int bottom = gridBottom - GRID_PAD;
        int view = bottom - top;
        int cell = CARD_H + GAP;
        // Rows round up: 7 cards in 5 columns give 2 rows, and content = 2 * 56 - 4 = 108 px,
        // since the last row has no trailing gap.
        int rows = (visible.size() + cols - 1) / cols;
        int content = rows * cell - GAP;
        gridScroll = clamp(gridScroll, content, view);
        int hovered = cardAt(mouseX, mouseY);

        context.method_44379(gridX + 1, top, gridX + gridW - 1, bottom);
        for (int i = 0; i < visible.size(); i++) {
            // Card i sits at column i % cols and row i / cols; with cols 5 and cardW 77, card 6 is
            // at column 1, 81 px right of the grid start, in the second row.
            int cx = gridX + GRID_PAD + (i % cols) * (cardW + GAP);
            int cy = top + (i / cols) * cell - (int) gridScroll;
            if (cy + CARD_H < top || cy > bottom) {
                continue;
            }
            ShopScreenPayload.Entry e = cat.entries().get(visible.get(i));
            // visible holds absolute entry indices, so comparing them with entry marks the card
            // that Buy/Sell and the admin forms act on.
            boolean selected = visible.get(i) == entry;
            context.method_25294(cx, cy, cx + cardW, cy + CARD_H, CARD_BG);
            if (i == hovered && !selected) {
                context.method_25294(cx, cy, cx + cardW, cy + CARD_H, HOVER);
            }
            context.method_49601(cx, cy, cardW, CARD_H, selected ? SELECTED_BORDER : CARD_BORDER);

            int centerX = cx + cardW / 2;
            context.method_51427(e.stack(), centerX - ICON / 2, cy + 4);
            context.method_25300(field_22793, "x" + e.stack().method_7947(), centerX, cy + 22, TEXT_MUTED);
            String name = field_22793.method_27523(e.stack().method_7964().getString(), cardW - PAD);
            context.method_25300(field_22793, name, centerX, cy + 32, TEXT);
            // A and V show the buy and sell prices, a dash marking a zero price.
            String prices = "A " + (e.buy() > 0 ? EconomyFormat.amount(e.buy()) : "\u2014")
                    + " \u00b7 V " + (e.sell() > 0 ? EconomyFormat.amount(e.sell()) : "\u2014");
            context.method_25300(field_22793, field_22793.method_27523(prices, cardW - PAD), centerX, cy + 42, TEXT_OK);
        }
        context.method_44380();
        drawScrollbar(context, gridX + gridW - SCROLLBAR_W - 1, top, bottom, content, gridScroll);
    }

    private void renderActionBar(class_332 context) {
        // The icon sits at the left of the action box and the two text lines to its right.
        int x = gridX + GRID_PAD + 2;
        int textX = x + ICON + GAP;
        // Stop before the quantity row (the minus button) instead of the screen
        // edge: the descriptions must never run under the stepper widgets.
        int textW = Math.max(20, (minusButton == null ? px + pw : minusButton.method_46426()) - GAP - textX);
        ShopScreenPayload.Entry e = selectedEntry();
        if (e == null) {
            context.method_25303(field_22793, field_22793.method_27523(tr("S\u00e9lectionnez un objet."),
                    textW + ICON + GAP), x, actionTop + (ACTION_H - 8) / 2, TEXT_MUTED);
            return;
        }
        context.method_51427(e.stack(), x, actionTop + (ACTION_H - ICON) / 2);
        int count = e.stack().method_7947();
        String line1 = e.stack().method_7964().getString() + " \u00d7 " + count;
        if (quantityValid && quantity > 1) {
            line1 += "  (" + quantity + " " + tr("lots") + " = " + count * quantity + ")";
        }
        // An invalid quantity shows prices for a single lot rather than for a stale value.
        int q = quantityValid ? quantity : 1;
        String cur = e.currency().isEmpty() ? "" : " " + e.currency();
        String line2 = tr("Achat") + " " + (e.buy() > 0 ? EconomyFormat.amount(e.buy() * q) + cur : "\u2014")
                + " \u00b7 " + tr("Vente") + " " + (e.sell() > 0 ? EconomyFormat.amount(e.sell() * q) + cur : "\u2014");
        context.method_25303(field_22793, field_22793.method_27523(line1, textW), textX,
                actionTop + 5, TEXT);
        context.method_25303(field_22793, field_22793.method_27523(line2, textW), textX,
                actionTop + 16, TEXT_MUTED);
    }

    // ---- public market tab ----

    private void renderMarket(class_332 context, int mouseX, int mouseY) {
        // The market tab lists all listings, the player's own included.
        if (marketRows.isEmpty()) {
            context.method_25300(field_22793, field_22793.method_27523(tr("Aucune annonce pour le moment."),
                    listW - 8), px + pw / 2, (contentTop + contentBottom) / 2 - 4, TEXT_MUTED);
            return;
        }
        // The clamped offset is stored back so scrolling cannot stay beyond the end after rows
        // disappear.
        marketScroll = renderRows(context, mouseX, mouseY, marketRows, contentTop + 1,
                contentBottom - 1, marketScroll);
    }

    // ---- mes annonces tab ----

    private void renderMine(class_332 context, int mouseX, int mouseY) {
        // Header: listing count vs the configured cap (0 = unlimited).
        int listBottom = formTop - PAD - 1;
        // The count is of the player's non-empty listings; the " / cap" part appears only when
        // maxListings() is above zero.
        String header = tr("Mes annonces") + " : " + mineRows.size()
                + (data.maxListings() > 0 ? " / " + data.maxListings() : "");
        context.method_25303(field_22793, field_22793.method_27523(header, listW - 8),
                listX + GAP, contentTop + GRID_PAD, TEXT_GOLD);

        // Rows start below the header line, the same top that the wheel, click and tooltip
        // handlers use for this list.
        int top = contentTop + LINE_H + 2;
        if (mineRows.isEmpty()) {
            int centerX = listX + listW / 2;
            int y = (top + listBottom) / 2 - 10;
            // The empty-state text is wrapped to the list width, at least 40 px, and each line is
            // centred.
            for (class_5481 line : field_22793.method_1728(ETClientLang.text(
                    "Aucune annonce en cours. Choisissez un objet \u00e0 droite et fixez un prix."),
                    Math.max(40, listW - 16))) {
                context.method_35719(field_22793, line, centerX, y, TEXT_MUTED);
                y += LINE_H;
            }
        } else {
            mineScroll = renderRows(context, mouseX, mouseY, mineRows, top, listBottom, mineScroll);
        }

        renderInventory(context, mouseX, mouseY);
        renderListForm(context);
    }

    private void renderListForm(class_332 context) {
        // Describes what submitListing would send, using the same sellSlot resolution so the text
        // matches what is listed.
        int x = listX + GRID_PAD + 2;
        int textX = x + ICON + GAP;
        // Text stops before the input widgets.
        int textW = Math.max(20, (amountField == null ? px + pw : amountField.method_46426()) - GAP - textX);
        int slot = sellSlot();
        class_1799 stack = slotStack(slot);
        if (stack.method_7960()) {
            context.method_25303(field_22793, field_22793.method_27523(tr("Choisissez l'objet \u00e0 vendre"),
                    textW), textX, formTop + 5, TEXT);
            context.method_25303(field_22793, field_22793.method_27523(tr(
                    "Cliquez sur un objet de l'inventaire (ou tenez-le en main principale)."),
                    textW), textX, formTop + 16, TEXT_MUTED);
            return;
        }
        context.method_51427(stack, x, formTop + (ACTION_H - ICON) / 2);
        String line1 = tr("Vendre") + " : " + stack.method_7964().getString() + " \u00d7 "
                + stack.method_7947();
        context.method_25303(field_22793, field_22793.method_27523(line1, textW), textX,
                formTop + 5, TEXT);
        // The second line says whether the stack comes from a clicked slot or from the main hand.
        String line2 = selectedSlot >= 0
                ? tr("Objet choisi dans l'inventaire \u2014 quantit\u00e9 vide = toute la pile.")
                : tr("Objet en main principale \u2014 quantit\u00e9 vide = toute la pile.");
        context.method_25303(field_22793, field_22793.method_27523(line2, textW), textX,
                formTop + 16, TEXT_MUTED);
    }

    // ---- inventory panel ----

    private void renderInventory(class_332 context, int mouseX, int mouseY) {
        // Slots 0..35 are drawn from field_7547 and then the OFFHAND slot, each marked selected or
        // hovered by comparing slot numbers.
        int bottom = formTop - PAD - 1;
        context.method_25303(field_22793, field_22793.method_27523(tr("Inventaire"), INV_W - 8),
                invX + GAP, contentTop + GRID_PAD, TEXT_GOLD);
        int hovered = inventorySlotAt(mouseX, mouseY);
        context.method_44379(invX + 1, contentTop + LINE_H + 2, invX + INV_W - 1, bottom);
        for (int slot = 0; slot < 36; slot++) {
            drawSlot(context, slot, slot == selectedSlot, slot == hovered);
        }
        drawSlot(context, OFFHAND, selectedSlot == OFFHAND, hovered == OFFHAND);
        int labelX = slotX(OFFHAND) + SLOT + GAP;
        context.method_25303(field_22793, field_22793.method_27523(tr("Main secondaire"),
                invX + INV_W - GRID_PAD - labelX), labelX, slotY(OFFHAND) + (SLOT - 8) / 2, TEXT_MUTED);
        context.method_44380();
    }

    private int slotX(int slot) {
        // The off-hand slot goes in column 0; other slots use slot % 9, so slot 13 lands in column
        // 4, 3 + 72 px from invX.
        int col = slot == OFFHAND ? 0 : slot % INV_COLS;
        return invX + GRID_PAD + col * SLOT;
    }

    private int slotY(int slot) {
        // Inventory rows (9-17, 18-26, 27-35) on top, hotbar (raw slots 0-8)
        // below them, off-hand under the hotbar.
        int top = contentTop + LINE_H + 2 + GRID_PAD;
        // Slots 9..35 fill three rows from the top (slot 20 is in row 1, 18 px down); the hotbar
        // is 3 * 18 + 4 = 58 px down and the off-hand 80 px down.
        if (slot == OFFHAND) {
            return top + 3 * SLOT + GAP + SLOT + GAP;
        }
        if (slot < INV_COLS) {
            return top + 3 * SLOT + GAP; // hotbar
        }
        return top + ((slot - INV_COLS) / INV_COLS) * SLOT; // inventory rows 0..2
    }

    private void drawSlot(class_332 context, int slot, boolean selected, boolean hovered) {
        // Draws the slot frame every time and the item with its count only when the slot holds
        // something.
        int x = slotX(slot);
        int y = slotY(slot);
        context.method_25294(x, y, x + SLOT, y + SLOT, CARD_BG);
        if (hovered && !selected) {
            context.method_25294(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, HOVER);
        }
        context.method_49601(x, y, SLOT, SLOT, selected ? SELECTED_BORDER : CARD_BORDER);
        class_1799 stack = slotStack(slot);
        if (!stack.method_7960()) {
            context.method_51427(stack, x + 1, y + 1);
            context.method_51431(field_22793, stack, x + 1, y + 1);
        }
    }

    /** Inventory slot under the cursor (-1 = none) — "mes annonces" only. */
    private int inventorySlotAt(double mouseX, double mouseY) {
        // Slots are hit-tested only on "mes annonces" and only above the form band, since the
        // panel is drawn and clipped there.
        if (tab != Tab.MINE || mouseY >= formTop - PAD - 1) {
            return -1;
        }
        for (int slot = 0; slot < 36; slot++) {
            if (inSlot(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return inSlot(OFFHAND, mouseX, mouseY) ? OFFHAND : -1;
    }

    private boolean inSlot(int slot, double mouseX, double mouseY) {
        // Half-open bounds, so a point on the shared edge of two slots belongs to only one of
        // them.
        int x = slotX(slot);
        int y = slotY(slot);
        return mouseX >= x && mouseX < x + SLOT && mouseY >= y && mouseY < y + SLOT;
    }

    // ---- shared list rendering (public market + mes annonces) ----

    /**
     * Draws one scrollable list of listing rows — icon, name, seller, price and the row's action
     * button — returning the clamped scroll offset.
     */
    private double renderRows(class_332 context, int mouseX, int mouseY,
                              List<ShopScreenPayload.Listing> rows, int top, int bottom, double scroll) {
        // Shared by both listing tabs; the returned offset is clamped for the current row count
        // and the caller stores it.
        int view = bottom - top;
        int content = rows.size() * ROW_H;
        scroll = clamp(scroll, content, view);
        int hovered = rowAt(rows, top, bottom, scroll, mouseX, mouseY);
        int btnX = rowButtonX();
        int iconX = listX + GAP;
        int nameX = iconX + ICON + GAP;
        // Text column width depends on whether this list shows per-row admin buttons.
        int usable = (adminRows() ? btnX - GAP - MINI_W : btnX) - GAP - nameX;
        int nameW = (int) (usable * 0.42);
        int sellerW = (int) (usable * 0.26);
        int priceW = usable - nameW - sellerW - GAP * 2;
        int sellerX = nameX + nameW + GAP;
        int priceX = sellerX + sellerW + GAP;
        int textY = (ROW_H - 8) / 2;

        context.method_44379(listX, top, listX + listW, bottom);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + i * ROW_H - (int) scroll;
            if (y + ROW_H < top || y > bottom) {
                continue;
            }
            ShopScreenPayload.Listing l = rows.get(i);
            if (i == hovered) {
                context.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H, HOVER);
            }
            context.method_51427(l.stack(), iconX, y + (ROW_H - ICON) / 2);
            String name = l.stack().method_7964().getString() + " x" + l.stack().method_7947();
            context.method_25303(field_22793, field_22793.method_27523(name, nameW), nameX, y + textY, TEXT);
            context.method_25303(field_22793, field_22793.method_27523(l.mine() ? tr("vous") : l.sellerName(),
                    sellerW), sellerX, y + textY, TEXT_MUTED);
            // The price is cut to its column and right-aligned within it, so amounts line up on
            // their right edge.
            String price = field_22793.method_27523(EconomyFormat.amount(l.price()) + " " + l.currency(), priceW);
            context.method_25303(field_22793, price, priceX + priceW - field_22793.method_1727(price), y + textY, TEXT_GOLD);
            int adminX = rowAdminButtonX(l);
            int by = y + (ROW_H - MINI_H) / 2;
            // While this row awaits confirmation, Oui takes the red admin button's place and Non
            // the main button's, matching what rowsClick tests.
            if (adminX >= 0 && l.id() == pendingListing) {
                // Inline "Oui / Non" replacing the row's two buttons.
                miniButton(context, adminX, by, "Oui", true, i == hovered && inRowButton(adminX, y, mouseX, mouseY));
                miniButton(context, btnX, by, "Non", false, i == hovered && inRowButton(btnX, y, mouseX, mouseY));
            } else {
                if (adminX >= 0) {
                    miniButton(context, adminX, by, "Retirer", true,
                            i == hovered && inRowButton(adminX, y, mouseX, mouseY));
                }
                miniButton(context, btnX, by, l.mine() ? "Retirer" : "Acheter", l.mine(),
                        i == hovered && inRowButton(btnX, y, mouseX, mouseY));
            }
        }
        context.method_44380();
        drawScrollbar(context, listX + listW - SCROLLBAR_W - 1, top, bottom, content, scroll);
        return scroll;
    }

    /** True while the cursor sits on the action button of the given row. */
    private static boolean inRowButton(int btnX, int rowY, double mouseX, double mouseY) {
        // Tests the same rectangle miniButton draws, MINI_W by MINI_H, centred vertically in the
        // row.
        int by = rowY + (ROW_H - MINI_H) / 2;
        return mouseX >= btnX && mouseX < btnX + MINI_W && mouseY >= by && mouseY < by + MINI_H;
    }

    private void miniButton(class_332 context, int x, int y, String label, boolean red, boolean hovered) {
        // The label is translated and cut to fit; red buttons use the red fill pair, others the
        // grey pair, with a lighter border on hover.
        label = field_22793.method_27523(tr(label), MINI_W - GAP);
        int fill = red ? (hovered ? MINI_BTN_RED_HOVER : MINI_BTN_RED) : (hovered ? MINI_BTN_HOVER : MINI_BTN);
        context.method_25294(x, y, x + MINI_W, y + MINI_H, fill);
        context.method_49601(x, y, MINI_W, MINI_H, hovered ? 0xFFAAAAAA : CARD_BORDER);
        context.method_25300(field_22793, label, x + MINI_W / 2, y + (MINI_H - 8) / 2, TEXT);
    }

    /** Left x of the row's main action button. */
    private int rowButtonX() {
        // The main button sits two GAPs plus its width from the list's right edge, clear of the
        // scrollbar.
        return listX + listW - GAP - GAP - MINI_W;
    }

    /** Rows carry an admin removal button on the public market tab for admins. */
    private boolean adminRows() {
        // Admin removal buttons appear only on the public market tab, never on "mes annonces".
        return admin && tab == Tab.MARKET;
    }

    /** Admin removal button of a listing row, or -1 when admin removal does not apply to it. */
    private int rowAdminButtonX(ShopScreenPayload.Listing listing) {
        // The player's own listings get no admin removal button, because their main button already
        // removes them.
        return adminRows() && !listing.mine() ? rowButtonX() - GAP - MINI_W : -1;
    }

    // ---- administration section (owner only) ----

    private void renderAdminSection(class_332 context) {
        // A one-pixel divider 2 px above adminTop separates the admin band from the content above
        // it.
        int left = px + PAD;
        int right = px + pw - PAD;
        context.method_25294(left, adminTop - 2, right, adminTop - 2 + 1, BORDER);
        // Title, then the contextual hint clipped to the right edge.
        String adminTitle = tr("Administration");
        context.method_25303(field_22793, adminTitle, left, adminTop, TEXT_ADMIN);
        int hintX = left + field_22793.method_1727(adminTitle) + GAP * 2;
        int hintW = Math.max(20, right - hintX);
        context.method_25303(field_22793, field_22793.method_27523(tr(adminHint()), hintW), hintX, adminTop,
                TEXT_MUTED);
        // The labels and form titles below belong to widgets that exist only on the admin tab.
        if (tab != Tab.ADMIN) {
            return;
        }

        // Labels hug the input they describe, anchored to the widgets' own
        // positions so they follow layout changes.
        if (countField != null && countField.field_22764) {
            // Labels are placed from each field's own x, so they follow any change in the field
            // positions in initAdmin.
            labelBefore(context, countField, "Qt\u00e9");
            labelBefore(context, buyField, "Achat");
            labelBefore(context, sellField, "Vente");
        }
        if (nameField != null && nameField.field_22764) {
            // Form title to the right of the name field.
            String title = tr(form == AdminForm.CATEGORY_ADD
                    ? "Nouvelle cat\u00e9gorie (ic\u00f4ne : objet en main)"
                    : "Nouveau nom de la cat\u00e9gorie");
            int x = nameField.method_46426() + nameField.method_25368() + PAD;
            context.method_25303(field_22793, field_22793.method_27523(title, Math.max(20, right - x)), x,
                    adminRow1Y + (BTN_H - 8) / 2, TEXT_MUTED);
        }
    }

    private String adminHint() {
        // A pending confirmation's question takes priority over the form's hint, which takes
        // priority over the idle text naming the selected category.
        if (tab != Tab.ADMIN) {
            return "Retirer une annonce du march\u00e9 : bouton rouge de la ligne (confirmation).";
        }
        ShopScreenPayload.Category cat = selectedCategory();
        String categoryLabel = cat == null ? "aucune cat\u00e9gorie" : "cat\u00e9gorie \u00ab " + cat.name() + " \u00bb";
        switch (confirm) {
            case ENTRY:
                ShopScreenPayload.Entry e = selectedEntry();
                return "Retirer " + (e == null ? "cet objet" : e.stack().method_7964().getString())
                        + " de la boutique ?";
            case CATEGORY:
                return "Supprimer la " + categoryLabel + " et tous ses objets ?";
            default:
                break;
        }
        String s;
        switch (form) {
            case ENTRY_ADD:
                s = "Ajout de l'objet en main dans la " + categoryLabel + " \u2014 0 = indisponible.";
                break;
            case ENTRY_ADD_TEXT:
                s = "Identifiant, identifiant + composants ([\u2026]) ou nom anglais \u2014 Tab : compl\u00e9ter"
                        + " \u2014 0 = indisponible.";
                break;
            case ENTRY_EDIT:
                s = "Modification de l'objet s\u00e9lectionn\u00e9 \u2014 0 = indisponible.";
                break;
            case CATEGORY_ADD:
            case CATEGORY_RENAME:
                s = "Nom de 1 \u00e0 " + MAX_NAME_LENGTH + " caract\u00e8res.";
                break;
            default:
                s = "Modifications enregistr\u00e9es imm\u00e9diatement dans admin_shop.json (" + categoryLabel + ").";
                break;
        }
        return s;
    }

    /** Draws a field's label immediately to the left of it, vertically centered on the field. */
    private void labelBefore(class_332 context, class_342 field, String text) {
        // Right-aligned GAP px before the field and centred on row one.
        text = tr(text);
        int x = field.method_46426() - GAP - field_22793.method_1727(text);
        context.method_25303(field_22793, text, x, adminRow1Y + (BTN_H - 8) / 2, TEXT_MUTED);
    }

    private void renderNotice(class_332 context) {
        // The notice shares the close row; its width leaves room for the 60 px close button and a
        // GAP.
        if (noticeTicks <= 0 || notice == null) {
            return;
        }
        int maxW = pw - PAD * 2 - 60 - GAP;
        context.method_25303(field_22793, field_22793.method_27523(notice, maxW), px + PAD,
                closeY + (BTN_H - 8) / 2, noticeError ? TEXT_ERR : TEXT_OK);
    }

    // ---- helpers ----

    private static void drawScrollbar(class_332 context, int x, int top, int bottom, int content, double scroll) {
        // Nothing is drawn when everything fits. For view 100 and content 400 the bar is 25 px,
        // the track 75 px, and scroll 150 of 300 puts it 38 px down (37.5 rounded).
        int view = bottom - top;
        if (content <= view || view <= 0) {
            return;
        }
        int barHeight = Math.max(8, (int) ((long) view * view / content));
        int track = view - barHeight;
        int barY = top + (int) Math.round(scroll / (content - view) * track);
        context.method_25294(x, top, x + SCROLLBAR_W, bottom, SCROLL_TRACK);
        context.method_25294(x, barY, x + SCROLLBAR_W, barY + barHeight, SCROLL_BAR);
    }

    private void renderTooltips(class_332 context, int mouseX, int mouseY) {
        // Tooltips are drawn last in method_25394, so they appear over the widgets and the tab
        // content.
        switch (tab) {
            case ADMIN: {
                int card = cardAt(mouseX, mouseY);
                ShopScreenPayload.Category cat = selectedCategory();
                if (card >= 0 && cat != null) {
                    // cardAt returns an index into visible, which is turned into the absolute
                    // entry index before reading the category.
                    ShopScreenPayload.Entry e = cat.entries().get(visible.get(card));
                    String cur = e.currency().isEmpty() ? "" : " " + e.currency();
                    List<class_2561> tip = new ArrayList<>();
                    tip.add(e.stack().method_7964().method_27661());
                    tip.add(ETClientLang.text("Lot de " + e.stack().method_7947())
                            .method_27692(class_124.field_1080));
                    tip.add(ETClientLang.text(e.buy() > 0 ? "Achat : " + EconomyFormat.amount(e.buy()) + cur
                            : "Achat : indisponible").method_27692(e.buy() > 0 ? class_124.field_1060 : class_124.field_1080));
                    tip.add(ETClientLang.text(e.sell() > 0 ? "Vente : " + EconomyFormat.amount(e.sell()) + cur
                            : "Vente : indisponible").method_27692(e.sell() > 0 ? class_124.field_1060 : class_124.field_1080));
                    tip.add(ETClientLang.text("Clic : s\u00e9lectionner").method_27692(class_124.field_1063));
                    if (admin) {
                        tip.add(ETClientLang.text("Clic droit : modifier (admin)")
                                .method_27692(class_124.field_1063));
                    }
                    context.method_51434(field_22793, tip, mouseX, mouseY);
                }
                break;
            }
            case MARKET:
                rowTooltip(context, marketRows, contentTop + 1, contentBottom - 1, marketScroll, mouseX, mouseY);
                break;
            case MINE: {
                // Inventory slot under the cursor: full item tooltip. Otherwise the listing
                // row, skipping its action buttons.
                int slot = inventorySlotAt(mouseX, mouseY);
                // A hovered non-empty slot shows the stack's own tooltip and skips the row
                // tooltip.
                if (slot >= 0 && !slotStack(slot).method_7960()) {
                    context.method_51446(field_22793, slotStack(slot), mouseX, mouseY);
                    return;
                }
                rowTooltip(context, mineRows, contentTop + LINE_H + 2, formTop - PAD - 1, mineScroll, mouseX, mouseY);
                break;
            }
            default:
                break;
        }
    }

    /** Item tooltip of the listing row under the cursor, ignoring the row's action buttons. */
    private void rowTooltip(class_332 context, List<ShopScreenPayload.Listing> rows,
                            int top, int bottom, double scroll, int mouseX, int mouseY) {
        // The tooltip appears only over the text part of a row, not over its action buttons.
        int row = rowAt(rows, top, bottom, scroll, mouseX, mouseY);
        if (row < 0) {
            return;
        }
        ShopScreenPayload.Listing listing = rows.get(row);
        int adminX = rowAdminButtonX(listing);
        // Uses the same text-area limit as renderRows, so the tooltip area ends where the buttons
        // begin.
        int limit = (adminRows() ? rowButtonX() - GAP - MINI_W : rowButtonX()) - GAP;
        if (mouseX >= limit || (adminX >= 0 && mouseX >= adminX - GAP)) {
            return;
        }
        context.method_51446(field_22793, listing.stack(), mouseX, mouseY);
    }

    private static double clamp(double value, int content, int view) {
        // The upper bound never drops below zero: content 100 in a 150 px view gives 0..0, so a
        // short list cannot be scrolled.
        return class_3532.method_15350(value, 0, Math.max(0, content - view));
    }

    private boolean inCategories(double mouseX, double mouseY) {
        // The category hit box covers the column's full height, including the part below the last
        // row, which categoryAt then rejects.
        return tab == Tab.ADMIN && mouseX >= catX && mouseX < catX + catW
                && mouseY >= contentTop && mouseY < contentBottom;
    }

    private boolean inGrid(double mouseX, double mouseY) {
        return tab == Tab.ADMIN && mouseX >= gridX && mouseX < gridX + gridW
                && mouseY >= contentTop && mouseY < gridBottom;
    }

    private int categoryAt(double mouseX, double mouseY) {
        if (!inCategories(mouseX, mouseY)) {
            return -1;
        }
        // Adds catScroll back to map screen y to a row; for example, 45 px into the list with
        // scroll 20 gives row 65 / 20 = 3.
        int index = (int) ((mouseY - (contentTop + 1) + catScroll) / CAT_ROW_H);
        return index >= 0 && index < data.categories().size() ? index : -1;
    }

    /** Index into {@link #visible}, or -1. */
    private int cardAt(double mouseX, double mouseY) {
        if (!inGrid(mouseX, mouseY) || visible.isEmpty()) {
            return -1;
        }
        // Card gaps are not hits: with cardW 77, localX 160 gives column 1 with an offset of 79,
        // past the card, so -1 is returned.
        double localX = mouseX - (gridX + GRID_PAD);
        double localY = mouseY - (contentTop + GRID_PAD) + gridScroll;
        if (localX < 0 || localY < 0) {
            return -1;
        }
        int col = (int) (localX / (cardW + GAP));
        int row = (int) (localY / (CARD_H + GAP));
        if (col >= cols || localX - col * (cardW + GAP) >= cardW
                || localY - row * (CARD_H + GAP) >= CARD_H) {
            return -1;
        }
        int index = row * cols + col;
        return index < visible.size() ? index : -1;
    }

    /** Index of the row under the cursor in a given list area, or -1. */
    private int rowAt(List<ShopScreenPayload.Listing> rows, int top, int bottom, double scroll,
                      double mouseX, double mouseY) {
        if (mouseX < listX || mouseX >= listX + listW || mouseY < top || mouseY >= bottom) {
            return -1;
        }
        // Uses the same one-row-per-ROW_H mapping as renderRows; y below the last row gives an
        // index past the end and -1.
        int index = (int) ((mouseY - top + scroll) / ROW_H);
        return index >= 0 && index < rows.size() ? index : -1;
    }

    /**
     * Handles a click inside a listing list: optional inline admin-removal
     * confirmation, then the row's market action button. Returns true when the click landed in
     * the list area.
     */
    private boolean rowsClick(List<ShopScreenPayload.Listing> rows, int top, int bottom, double scroll,
                              double mouseX, double mouseY) {
        // Any click inside a row counts as handled, even between buttons, so it never reaches the
        // widgets behind the list.
        int row = rowAt(rows, top, bottom, scroll, mouseX, mouseY);
        if (row < 0) {
            return false;
        }
        ShopScreenPayload.Listing listing = rows.get(row);
        int btnX = rowButtonX();
        int adminX = rowAdminButtonX(listing);
        // Recomputes the row's on-screen y exactly as renderRows does, so the button hit tests
        // match what is drawn.
        int rowY = top + row * ROW_H - (int) scroll;
        // While a row awaits confirmation only its Oui and Non buttons react; other clicks in that
        // row do nothing.
        if (adminX >= 0 && listing.id() == pendingListing) {
            if (inRowButton(adminX, rowY, mouseX, mouseY)) {
                pendingListing = -1;
                sendAdminAction(ShopActionPayload.adminRemoveListing(listing.id()));
            } else if (inRowButton(btnX, rowY, mouseX, mouseY)) { // Non
                pendingListing = -1;
            }
            return true; // confirmation is modal until it is answered
        }
        if (adminX >= 0 && inRowButton(adminX, rowY, mouseX, mouseY)) {
            pendingListing = listing.id();
            return true;
        }
        if (inRowButton(btnX, rowY, mouseX, mouseY)) {
            // Acting on a row drops any pending confirmation on another row.
            pendingListing = -1;
            sendMarket(listing);
        }
        return true;
    }

    // ---- input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The suggestion panel is checked first because it is drawn over other admin widgets and
        // must take their clicks.
        if (button == 0) {
            int suggestion = suggestionAt(mouseX, mouseY);
            if (suggestion >= 0) {
                applySuggestion(suggestion);
                return true;
            }
        }
        // A right-click on a card selects it and opens its edit form in one step, only for admins
        // on the admin tab.
        if (button == 1 && admin && tab == Tab.ADMIN) { // right-click an admin tile
            int card = cardAt(mouseX, mouseY);
            if (card >= 0) {
                entry = visible.get(card);
                updateAdminButtons();
                openEntryForm(false);
                return true;
            }
        }
        // Tabs are tested before tab content so the tab strip always works; clicks not handled
        // here fall through to the widgets.
        if (button == 0) { // left-click
            int t = tabAt(mouseX, mouseY);
            if (t >= 0) {
                setTab(tabs.get(t));
                return true;
            }
            switch (tab) {
                case ADMIN: {
                    int cat = categoryAt(mouseX, mouseY);
                    if (cat >= 0) {
                        // Re-clicking the current category keeps the selection and scroll.
                        if (cat != category) {
                            // An edit form is closed when the category changes or another card is
                            // picked, because it holds values of the previously selected entry.
                            if (form == AdminForm.ENTRY_EDIT) {
                                form = AdminForm.NONE;
                            }
                            selectCategory(cat);
                        }
                        method_25395(null);
                        return true;
                    }
                    int card = cardAt(mouseX, mouseY);
                    if (card >= 0) {
                        if (form == AdminForm.ENTRY_EDIT && visible.get(card) != entry) {
                            form = AdminForm.NONE;
                        }
                        entry = visible.get(card);
                        updateAdminButtons();
                        updateAdminSection();
                        method_25395(null);
                        return true;
                    }
                    break;
                }
                case MARKET:
                    if (rowsClick(marketRows, contentTop + 1, contentBottom - 1, marketScroll, mouseX, mouseY)) {
                        method_25395(null);
                        return true;
                    }
                    break;
                case MINE: {
                    int slot = inventorySlotAt(mouseX, mouseY);
                    if (slot >= 0) {
                        // Clicking the selected slot again (or an empty one) unselects it.
                        selectedSlot = slotStack(slot).method_7960() || slot == selectedSlot ? -1 : slot;
                        updateListButton();
                        method_25395(null);
                        return true;
                    }
                    if (rowsClick(mineRows, contentTop + LINE_H + 2, formTop - PAD - 1, mineScroll, mouseX, mouseY)) {
                        method_25395(null);
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // verticalAmount is scaled by 24 px and subtracted, so a wheel step of -1 moves the offset
        // 24 px further down the list.
        double delta = verticalAmount * SCROLL_STEP;
        switch (tab) {
            case ADMIN:
                if (inCategories(mouseX, mouseY)) {
                    // Each view height here equals the one the matching render method uses, such
                    // as contentBottom - contentTop - 2, so wheel and draw clamp to the same
                    // range.
                    catScroll = clamp(catScroll - delta, data.categories().size() * CAT_ROW_H, contentBottom - contentTop - 2);
                    return true;
                }
                if (inGrid(mouseX, mouseY)) {
                    int rows = (visible.size() + cols - 1) / cols;
                    gridScroll = clamp(gridScroll - delta, rows * (CARD_H + GAP) - GAP, gridBottom - contentTop - GRID_PAD * 2);
                    return true;
                }
                break;
            case MARKET:
                if (mouseX >= listX && mouseX < listX + listW && mouseY >= contentTop && mouseY < contentBottom) {
                    marketScroll = clamp(marketScroll - delta, marketRows.size() * ROW_H, contentBottom - contentTop - 2);
                    return true;
                }
                break;
            case MINE: {
                int top = contentTop + LINE_H + 2;
                int bottom = formTop - PAD - 1;
                if (mouseX >= listX && mouseX < listX + listW && mouseY >= top && mouseY < bottom) {
                    mineScroll = clamp(mineScroll - delta, mineRows.size() * ROW_H, bottom - top);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Checks run in order: Esc closes admin state first, then Tab completion, then Enter for
        // the admin form, the price field and the quantity field, each only for its focused field.
        boolean enter = keyCode == 257 || keyCode == 335; // Enter / keypad Enter
        // Esc backs out of open admin forms and pending confirmations before closing the screen.
        if (keyCode == 256 && admin && (form != AdminForm.NONE || confirm != AdminConfirm.NONE
                || pendingListing >= 0)) {
            pendingListing = -1;
            confirm = AdminConfirm.NONE;
            closeAdminForm();
            return true;
        }
        // Tab completes the item field with the top suggestion.
        if (keyCode == 258 && suggestionsVisible()) {
            applySuggestion(0);
            return true;
        }
        // Enter submits the active admin form from any of its fields.
        if (enter && admin && form != AdminForm.NONE && isAdminFieldFocused()) {
            submitAdminForm();
            return true;
        }
        // Enter in the price field submits the listing.
        if (enter && priceField != null && method_25399() == priceField) {
            submitListing();
            return true;
        }
        // Enter in the quantity field commits the current value.
        if (enter && quantityField != null && method_25399() == quantityField) {
            if (!quantityValid) {
                stepQuantity(0); // re-sync the stepper from a mid-edit invalid state
            }
            method_25395(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private boolean isAdminFieldFocused() {
        // Lists every field that belongs to an admin form; Enter in any of them submits the form
        // currently open.
        Object focused = method_25399();
        return focused != null && (focused == countField || focused == buyField || focused == sellField
                || focused == nameField || focused == itemField);
    }

    /** Primary action button with a flat accent fill; greyed out when disabled. */
    @Environment(EnvType.CLIENT)
    private static final class AccentButton extends class_4185 {
        /**
         * A static nested class, so it cannot use the screen's field_22793 and reads the font from
         * class_310.method_1551() instead.
         */
        AccentButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, field_40754);
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int x = method_46426();
            int y = method_46427();
            int w = method_25368();
            int h = method_25364();
            // Disabled buttons take the dark accent and the plain border; hover brightens the
            // fill, and the label is cut to the button width less 4 px.
            int fill = !field_22763 ? ACCENT_DISABLED : method_49606() ? ACCENT_HOVER : ACCENT;
            // Flat fill with a border.
            context.method_25294(x, y, x + w, y + h, fill);
            context.method_49601(x, y, w, h, field_22763 ? ACCENT_BORDER : BORDER);
            class_327 font = class_310.method_1551().field_1772;
            String label = font.method_27523(method_25369().getString(), w - 4);
            context.method_25300(font, label, x + w / 2, y + (h - 8) / 2, field_22763 ? TEXT : TEXT_MUTED);
        }
    }
}
