package net.seltefen.tales.client.economy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.client.ui.ETColors;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.client.ui.ScrollPanel;
import net.seltefen.tales.economy.EconomyFormat;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.seltefen.tales.economy.net.WalletActionPayload;
import net.seltefen.tales.economy.net.WalletScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/**
 * Wallet screen: every registered currency is a row (icon · name/tier ·
 * amount) in a scrollable list. Below it: player pay (currency cycler,
 * online-name autocomplete), withdrawing/depositing physical currency
 * items, the daily reward with a live countdown, and for admins eco
 * give/take/set of any player's balance plus currency create/tier/remove.
 * Sent actions hold a 5 s in-flight lock during which the action buttons
 * are disabled (double-send protection).
 *
 * <h2>Layout</h2>
 * The panel height and every row position are derived on each full
 * {@link #method_25426() rebuild}, stacked upward from the footer, so
 * nothing overlaps whatever rows the balance sync delivered. Rebuilds
 * happen on init, when the admin flag changes and when the currency
 * <em>set</em> changes ({@link #method_25393} signature check); per-tick
 * work is just the label refreshers.
 */
@Environment(EnvType.CLIENT)
public final class WalletScreen extends ETScreen {

    private static final class_2561 TITLE = class_2561.method_43470("Portefeuille");
    /** Panel width for regular players. */
    private static final int PANEL_W = 420;
    /** Wider panel for OP so the eco/currency-admin rows fit. */
    private static final int PANEL_W_ADMIN = 560;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 4;
    private static final int ROW_STEP = ROW_H + ROW_GAP;
    private static final int ROW_PAD = 7;
    /** Viewport never collapses below this many rows (the panel grows to it). */
    private static final int MIN_ROWS_VISIBLE = 1;
    /** Viewport cap — beyond it the list scrolls, and the panel stays a fixed height. */
    private static final int MAX_ROWS_VISIBLE = 5;
    private static final int PAY_W = 50;
    private static final int CURRENCY_W = 78;
    private static final int AMOUNT_W = 80;
    private static final int DAILY_W = 140;
    private static final int CLOSE_W = 60;
    private static final int WITHDRAW_W = 120;
    private static final int DEPOSIT_W = 130;
    private static final int MAX_NAME_LENGTH = 16;
    private static final int MAX_AMOUNT_LENGTH = 15;
    /** Max autocomplete entries shown under the recipient field. */
    private static final int MAX_SUGGESTIONS = 5;
    private static final int SUGGESTION_H = 11;

    /** Max length of the OP currency-name field. */
    private static final int MAX_CURRENCY_LENGTH = 16;
    /** In-flight lock horizon if no result ever comes back. */
    private static final long PENDING_TIMEOUT_MS = 5_000L;
    /** OP section label tint. */
    private static final int ADMIN_LABEL = 0xFF8844;
    /** Height of the OP block. */
    private static final int ADMIN_H = 87;
    /** Width of each OP eco action button (give / take / set), so the three read as one aligned group. */
    private static final int ADMIN_OP_W = 78;
    private static final int ADMIN_TIER_W = 62;
    private static final int MAX_TIER_LENGTH = 9;
    private static final int ADMIN_CREATE_W = 150;
    /** Wide enough for "Changer le tier". */
    private static final int ADMIN_SET_TIER_W = 110;
    private static final int ADMIN_DELETE_W = 100;
    private static final int CONFIRM_W = 44;
    /** Valid player name for the OP eco target. */
    private static final Pattern PLAYER_NAME =
            Pattern.compile("[A-Za-z0-9_]{1,16}");

    /** Currency preselected on reopen within the session; never persisted. */
    private static String lastCurrency;
    /** Wall-clock send time of the in-flight action, 0 when idle. */
    private static long pendingSince;

    private WalletScreenPayload data;
    /** Wall-clock instant the daily reward unlocks, anchored on (re)open. */
    private long dailyAvailableAt;

    /** Live balances, mirrored from {@link ClientBalances} (refreshed per tick so background sync shows). */
    private List<BalanceSyncPayload.Entry> entries = List.of();
    /** Currency-set signature of {@link #entries}; a change requires a rebuild. */
    private String signature = "";
    private final ScrollPanel rows = new ScrollPanel();

    private class_342 targetField;
    private class_342 amountField;
    private class_4185 currencyButton;
    private class_4185 payButton;
    private class_4185 withdrawButton;
    private class_4185 depositButton;
    /** Y of the withdraw/deposit button row. */
    private int physicalY;
    /** Y of the "Monnaie physique …" section header. */
    private int physicalHeaderY;
    private class_4185 dailyButton;

    private int currencyIndex;
    private String targetText = "";
    /** Raw amount text (digits-only field), parsed on each attempt. */
    private String amountText = "";

    /** Online target names matching the typed prefix (overlay list). */
    private final List<String> suggestions = new ArrayList<>();

    /** Last daily status written (e.g. "Disponible !"), so the button is rewritten only when the displayed text changes, not every tick. */
    private String dailyStatus = "";

    // OP currency admin state.
    private String adminTargetText = "";
    /** Raw eco amount text (digits only), parsed on each attempt; accepts 0 for "set to zero". */
    private String adminAmountText = "";
    private String adminCurrencyText = "";
    /** Currency picked for OP eco give/take/set, reselected on rebuild. */
    private String adminCurrencyName;
    private int adminCurrencyIndex;
    private String adminTierText = "1";
    /** First click armed the delete; second confirms. Cleared on any toggle. */
    private boolean confirmRemove;

    private class_342 adminTargetField;
    /** OP eco amount (digits) + the aligned give/take/set row that ships it. */
    private class_342 adminAmountField;
    private class_4185 adminCurrencyButton;
    private class_4185 adminGiveButton;
    private class_4185 adminTakeButton;
    private class_4185 adminSetButton;
    private class_342 adminNameField;
    private class_342 adminTierField;
    private class_4185 adminCreateButton;
    private class_4185 adminSetTierButton;
    private class_4185 adminRemoveButton;
    private class_4185 adminYesButton;
    private class_4185 adminNoButton;

    // Layout offsets, derived per rebuild.
    private int sendHeaderY;
    private int sendY;
    private int noticeY;
    private int bottomY;
    private int targetX;
    private int targetW;
    private int adminTop;
    private int adminLabelY;
    private int adminBalanceLabelY;
    private int adminBalanceY;
    private int adminCurrencyLabelY;
    private int adminCurrencyY;

    public WalletScreen(WalletScreenPayload data) {
        // Wider panel for OP so the eco/currency-admin rows fit on one line each.
        super(TITLE, data != null && data.isAdmin() ? PANEL_W_ADMIN : PANEL_W, 200);
        this.data = data;
        // The unlock time is anchored to the wall clock when the screen opens, so the countdown
        // keeps running without new payloads. A negative remaining time is clamped to 0, which
        // means "available now".
        this.dailyAvailableAt = System.currentTimeMillis() + Math.max(0L, data.dailyRemainingMillis());
    }

    /** Clears per-session screen state (last currency, in-flight lock). */
    public static void resetState() {
        lastCurrency = null;
        pendingSince = 0L;
    }

    private static boolean isPending() {
        // The lock expires on its own: an action sent at time t stays pending until t + 4999 ms,
        // and from t + 5000 a new send is allowed even if no reply came. pendingSince is static,
        // so closing and reopening the screen does not clear an in-flight lock. Only resetState or
        // onResult do that.
        return pendingSince != 0L && System.currentTimeMillis() - pendingSince < PENDING_TIMEOUT_MS;
    }

    /**
     * Applies fresh payload data. A change of the admin flag rebuilds the
     * whole UI; otherwise only the suggestions and the daily button are
     * refreshed.
     */
    public void setData(WalletScreenPayload newData) {
        // The admin flag has to be read before data is replaced, because isAdmin() reads the
        // field. Reading it afterwards would always compare equal and never trigger the rebuild.
        boolean wasAdmin = isAdmin();
        this.data = newData;
        this.dailyAvailableAt = System.currentTimeMillis() + Math.max(0L, newData.dailyRemainingMillis());
        // A permission grant/revoke flips the OP block: rebuild so its fields and layout match.
        if (wasAdmin != newData.isAdmin()) {
            // Rebuild re-reads entries and refreshes suggestions, daily and buttons itself, so the
            // partial refresh below is skipped.
            rebuild();
            return;
        }
        updateSuggestions();
        updateDaily();
    }

    private boolean isAdmin() {
        return data != null && data.isAdmin();
    }

    /** Server reply: release the lock, clear the amount on success, refresh the buttons. */
    public void onResult(boolean ok, String message) {
        // The lock is released before the buttons are refreshed, so updateActionButtons sees the
        // screen as idle and enables them again.
        pendingSince = 0L;
        showNotice(message != null && !message.isBlank() ? message
                : (ok ? "Action effectuée." : "Action refusée."), !ok);
        // Only the player amount is cleared on success. The OP eco amount, target and currency
        // fields keep their text.
        if (ok) {
            amountText = "";
            if (amountField != null) amountField.method_1852("");
        }
        updateDaily();
        updateActionButtons();
    }

    /**
     * Order-sensitive signature of the currency set (name/tier/icon).
     * Amounts are excluded: balance changes refresh the rows without a
     * rebuild, only set/order changes do.
     */
    private static String signatureOf(List<BalanceSyncPayload.Entry> list) {
        StringBuilder sb = new StringBuilder();
        for (BalanceSyncPayload.Entry e : list) {
            // Only whether an icon is present (1) or empty (0) goes into the signature. Swapping
            // one non-empty icon for another does not force a rebuild.
            sb.append(e.name()).append('|').append(e.tier()).append('|')
                    .append(e.icon().method_7960() ? 0 : 1).append(';');
        }
        return sb.toString();
    }

    /** Full rebuild: drop every widget and lay the screen out again. */
    private void rebuild() {
        // Widgets must be dropped before init runs again. Otherwise every rebuild would stack a
        // second copy of each field and button.
        method_37067();
        method_25426();
    }

    @Override
    protected void method_25426() {
        entries = ClientBalances.entries();
        signature = signatureOf(entries);
        boolean admin = isAdmin();

        // Grow with the shown rows, capped to MAX_ROWS_VISIBLE; extra rows
        // live in the scrollable viewport. Every content-area y derives
        // from the footer: each section stacks upward from the bottom, and
        // the list takes whatever is left above the "Envoyer" header.
        int visibleRows = Math.max(MIN_ROWS_VISIBLE, Math.min(MAX_ROWS_VISIBLE, entries.size()));
        // Worked numbers: 0 entries still reserve 1 row (30 px); 3 entries give 3 × 34 − 4 = 98
        // px; 8 entries are capped at 5 rows, 5 × 34 − 4 = 166 px, and the rest scroll.
        int rowsH = visibleRows * ROW_STEP - ROW_GAP;
        // These sums must match the upward offsets computed after super.method_25426(). With one
        // row, a regular player gets 24 + 30 + 36 + 36 + 38 + 8 = 172 px. Changing a gap here
        // without changing it there makes sections overlap or leaves a hole.
        int wanted = 24 + rowsH
                + 4 + 10 + 2 + 20            // "Envoyer" header + pseudo/montant/devise/payer
                + 4 + 10 + 2 + 20            // "Monnaie physique" header + retirer/déposer
                + 4 + 10 + 4 + 20            // notice + récompense du jour + fermer
                + 8;
        // The admin block adds 91 px. This equals the offsets below, from noticeY to physicalY: 24
        // + 12 + 24 + 12 + 14 + 5.
        if (admin) {
            // Devises row + header, solde row + header, "Administration"
            // label and the separator line.
            wanted += 4 + 20 + 2 + 10 + 4 + 20 + 2 + 10 + 4 + 10 + 4 + 1;
        }
        // The size must be set before super.method_25426(), because contentBottom() and contentY()
        // are derived from the panel size.
        setPanelSize(admin ? PANEL_W_ADMIN : PANEL_W, wanted);
        super.method_25426();
        // The footer row (daily + close) is 20 px high, flush with the content bottom.
        this.bottomY = contentBottom() - 20;
        this.noticeY = bottomY - 4 - 10;

        if (admin) {
            // Each step is a row or header height plus its gap: 20 + 4 for a widget row, 10 + 2
            // for a header, 10 + 4 for the label, and 1 + 4 for the separator.
            this.adminCurrencyY = noticeY - 4 - 20;
            this.adminCurrencyLabelY = adminCurrencyY - 2 - 10;
            this.adminBalanceY = adminCurrencyLabelY - 4 - 20;
            this.adminBalanceLabelY = adminBalanceY - 2 - 10;
            this.adminLabelY = adminBalanceLabelY - 4 - 10;
            this.adminTop = adminLabelY - 4 - 1;
            this.physicalY = adminTop - 4 - 20;
        } else {
            // Without the admin block, the physical row sits directly above the notice line.
            this.physicalY = noticeY - 4 - 20;
        }
        this.physicalHeaderY = physicalY - 2 - 10;
        this.sendY = physicalHeaderY - 4 - 20;
        this.sendHeaderY = sendY - 2 - 10;
        int rowsBottom = sendHeaderY - 4;
        // The viewport is never shorter than one row, even if the sections below leave less room.
        rows.setBounds(contentX(), contentY(), contentW(), Math.max(ROW_H, rowsBottom - contentY()));
        // An empty list has no scroll extent. With 7 currencies the content is 7 × 34 − 4 = 234
        // px, against a viewport sized for 5.
        rows.setContentHeight(entries.isEmpty() ? 0 : entries.size() * ROW_STEP - ROW_GAP);

        int x = contentX();
        // Recipient takes the slack so it fills the panel; amount stays fixed
        // (15 digits) so the currency + pay column keeps its alignment.
        targetX = x;
        // The fixed columns take 80 + 78 + 50 plus three 4 px gaps. A 400 px content area leaves
        // 180 px for the recipient, and it never drops below 60.
        targetW = Math.max(60, contentW() - AMOUNT_W - CURRENCY_W - PAY_W - 12);
        targetField = field(targetX, sendY, targetW, "Pseudo…", MAX_NAME_LENGTH);
        targetField.method_1852(targetText);
        // Suggestions are recomputed on every keystroke, so the overlay always matches the current
        // prefix.
        targetField.method_1863(text -> { targetText = text; updateSuggestions(); });
        x += targetW + 4;

        amountField = field(x, sendY, AMOUNT_W, "Montant", MAX_AMOUNT_LENGTH);
        // Digits only.
        amountField.method_1890(text -> {
            // The whole edit is rejected if any character is not a digit, so pasting "12a" changes
            // nothing. An empty text passes.
            for (int i = 0; i < text.length(); i++) if (!Character.isDigit(text.charAt(i))) return false;
            return true;
        });
        // The previous text is restored after the filter is set, so it goes through the same
        // check. It survives rebuilds because amountText is a field.
        amountField.method_1852(amountText);
        amountField.method_1863(text -> amountText = text);
        x += AMOUNT_W + 4;

        currencyButton = button("", x, sendY, CURRENCY_W, this::cycleCurrency);
        currencyButton.method_47400(class_7919.method_47407(ETClientLang.text("Devise à envoyer (clic : suivante).")));
        x += CURRENCY_W + 4;
        payButton = button("Payer", x, sendY, PAY_W, this::pay);

        // Physical (item currency) row, below the payment row. Withdraw uses
        // the amount + currency above; deposit takes every item of the
        // selected currency.
        withdrawButton = button("Retirer en objets", contentX(), physicalY, WITHDRAW_W, this::withdrawPhysical);
        withdrawButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Retire le montant saisi, dans la devise choisie, sous forme d'objets (copie exacte de l'icône, composants conservés).")));
        depositButton = button("Déposer les objets", contentX() + WITHDRAW_W + 4, physicalY, DEPOSIT_W, this::depositPhysical);
        depositButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Dépose tous les objets de monnaie de la devise choisie présents dans votre inventaire.")));

        dailyButton = button("Récompense du jour", contentX(), bottomY, DAILY_W, this::daily);
        // A new button has the default label, so the next updateDaily must write it.
        dailyStatus = "";
        button("Fermer", contentX() + contentW() - CLOSE_W, bottomY, CLOSE_W, this::method_25419);

        // Without admin rights, the stale references are nulled so the OP refreshers skip widgets
        // that no longer exist.
        if (admin) initAdmin();
        else forgetAdminWidgets();

        // The currency pickers are restored only after the buttons exist, because their update
        // methods return early when the button is null.
        restoreCurrency();
        if (admin) {
            restoreAdminCurrency();
            // Rebuilding recreates Remove, Yes and No all visible. Re-applying the arm state shows
            // only the right ones and keeps an armed delete armed.
            setConfirmRemove(confirmRemove);
        }
        updateSuggestions();
        updateDaily();
        updateActionButtons();
    }

    /**
     * Builds the OP administration block: eco give/take/set of a player's
     * balance, and currency create/tier/remove.
     */
    private void initAdmin() {
        int w = contentW();
        int x = contentX();
        // Row solde : joueur, montant, devise, puis les trois actions eco alignées.
        int targetFieldW = Math.max(60, w - AMOUNT_W - CURRENCY_W - ADMIN_OP_W * 3 - 20);
        // This subtracts the amount field, the currency column, three 78 px action buttons and
        // five 4 px gaps.
        adminTargetField = field(x, adminBalanceY, targetFieldW, "Pseudo…", MAX_NAME_LENGTH);
        adminTargetField.method_1852(adminTargetText);
        // All admin listeners map null to "", so the trim calls in the senders never fail.
        adminTargetField.method_1863(text -> adminTargetText = text == null ? "" : text);
        x += targetFieldW + 4;
        adminAmountField = field(x, adminBalanceY, 80, "Montant", MAX_AMOUNT_LENGTH);
        adminAmountField.method_1890(text -> {
            for (int i = 0; i < text.length(); i++) if (!Character.isDigit(text.charAt(i))) return false;
            return true; // 0 autorisé : fixe à zéro
        });
        adminAmountField.method_1852(adminAmountText);
        adminAmountField.method_1863(text -> adminAmountText = text == null ? "" : text);
        x += 80 + 4;

        adminCurrencyButton = button("", x, adminBalanceY, CURRENCY_W, this::cycleAdminCurrency);
        adminCurrencyButton.method_47400(class_7919.method_47407(ETClientLang.text("Devise du solde à modifier (clic : suivante).")));
        x += CURRENCY_W + 4;

        adminGiveButton = button("Donner", x, adminBalanceY, ADMIN_OP_W,
                () -> sendAdminBalance("eco_give"));
        adminGiveButton.method_47400(class_7919.method_47407(ETClientLang.text("Crédite le solde du joueur (/tailes eco give).")));
        x += ADMIN_OP_W + 4;

        adminTakeButton = button("Retirer", x, adminBalanceY, ADMIN_OP_W,
                () -> sendAdminBalance("eco_take"));
        adminTakeButton.method_47400(class_7919.method_47407(ETClientLang.text("Débite le solde du joueur (/tailes eco take).")));
        x += ADMIN_OP_W + 4;

        adminSetButton = button("Définir", x, adminBalanceY, ADMIN_OP_W,
                () -> sendAdminBalance("eco_set"));
        adminSetButton.method_47400(class_7919.method_47407(ETClientLang.text("Fixe le solde du joueur au montant indiqué, zéro compris (/tailes eco set).")));

        // Row devises : nom, tier, puis les trois actions de gestion alignées.
        x = contentX();
        int nameFieldW = Math.max(60, w - ADMIN_TIER_W - ADMIN_CREATE_W - ADMIN_SET_TIER_W
                - ADMIN_DELETE_W - 16);
        adminNameField = field(x, adminCurrencyY, nameFieldW, "Nom de la devise", MAX_CURRENCY_LENGTH);
        adminNameField.method_1890(WalletScreen::isCurrencyChars);
        adminNameField.method_1852(adminCurrencyText);
        adminNameField.method_1863(text -> {
            adminCurrencyText = text == null ? "" : text;
            // Editing the name disarms a pending delete, so the confirmation always refers to the
            // name currently typed.
            setConfirmRemove(false);
        });
        x += nameFieldW + 4;
        adminTierField = field(x, adminCurrencyY, ADMIN_TIER_W, "Tier", MAX_TIER_LENGTH);
        adminTierField.method_1890(text -> {
            for (int i = 0; i < text.length(); i++) if (!Character.isDigit(text.charAt(i))) return false;
            return true;
        });
        adminTierField.method_1852(adminTierText);
        adminTierField.method_1863(text -> adminTierText = text == null ? "" : text);
        adminTierField.method_47400(class_7919.method_47407(ETClientLang.text(
                "Tier de la devise, à la création comme au changement : 1 basique, 2 intermédiaire, 3 importante, 4 et plus prestige (aucune limite).")));
        x += ADMIN_TIER_W + 4;
        adminCreateButton = button("Créer (objet en main)", x, adminCurrencyY, ADMIN_CREATE_W, this::createCurrency);
        adminCreateButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Crée la devise avec l'objet tenu en main principale pour icône (/currency add) ; l'objet reste dans votre main.")));
        x += ADMIN_CREATE_W + 4;
        adminSetTierButton = button("Changer le tier", x, adminCurrencyY, ADMIN_SET_TIER_W, this::changeTier);
        adminSetTierButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Applique le tier saisi à la devise nommée, déjà enregistrée (/currency tier) ; l'icône et les soldes ne changent pas.")));
        x += ADMIN_SET_TIER_W + 4;
        // The first click only arms. Nothing is sent until Oui is clicked.
        adminRemoveButton = button("Supprimer", x, adminCurrencyY, ADMIN_DELETE_W,
                () -> setConfirmRemove(true));
        adminRemoveButton.method_47400(class_7919.method_47407(ETClientLang.text("Supprime la devise nommée et tous les soldes associés (/currency remove).")));

        // Confirmation: same slot, two-click arming, no modal dialog.
        adminYesButton = button("Oui", x, adminCurrencyY, CONFIRM_W, this::removeCurrency);
        // Oui and Non share Supprimer's slot: 44 + 4 + 44 = 92 px fits within its 100 px.
        adminNoButton = button("Non", x + CONFIRM_W + 4, adminCurrencyY, CONFIRM_W,
                () -> setConfirmRemove(false));
    }

    /** Drops references to the removed OP widgets and clears the arm state. */
    private void forgetAdminWidgets() {
        adminTargetField = null;
        adminAmountField = null;
        adminCurrencyButton = null;
        adminGiveButton = adminTakeButton = adminSetButton = null;
        adminNameField = null;
        adminTierField = null;
        adminCreateButton = adminSetTierButton = adminRemoveButton = adminYesButton = adminNoButton = null;
        // Losing admin rights also disarms the delete, so it cannot reappear armed after a later
        // grant.
        confirmRemove = false;
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) if (!Character.isDigit(text.charAt(i))) return false;
        return true;
    }

    /** Filter for the OP currency-name field: [a-z0-9_] only. */
    private static boolean isCurrencyChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII lowercase letters, digits and underscore are accepted. Uppercase and
            // accented letters are refused at typing time.
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_')) return false;
        }
        return true;
    }

    private void restoreCurrency() {
        // If the remembered currency no longer exists, the picker falls back to the first entry.
        currencyIndex = 0;
        if (lastCurrency != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).name().equals(lastCurrency)) { currencyIndex = i; break; }
            }
        }
        updateCurrencyButton();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Pick up background sync first, then rebuild only if the
        // currency set/order changed; otherwise just refresh the button
        // states.
        List<BalanceSyncPayload.Entry> current = ClientBalances.entries();
        // Rebuild reloads entries and the signature itself, hence the early return. Balance-only
        // changes fall through, and the rows redraw from the new list.
        if (!signatureOf(current).equals(signature)) {
            rebuild();
            return;
        }
        this.entries = current;
        // On timeout, pendingSince is set to 0 so the re-enable runs once, not on every tick.
        if (pendingSince != 0L && !isPending()) {
            pendingSince = 0L;
            updateActionButtons();
        }
        updateDaily();
    }

    private void cycleCurrency() {
        if (entries.isEmpty()) return;
        // Cycling wraps from the last currency back to the first.
        currencyIndex = (currencyIndex + 1) % entries.size();
        updateCurrencyButton();
    }

    /** Refreshes the currency button: tier-tinted name + a disclosure arrow. */
    private void updateCurrencyButton() {
        if (currencyButton == null) return;
        if (entries.isEmpty()) {
            currencyButton.method_25355(class_2561.method_43470("—"));
            currencyButton.field_22763 = false;
            return;
        }
        // The index is clamped before any access, because the list can be shorter than the last
        // stored position.
        if (currencyIndex >= entries.size()) currencyIndex = 0;
        BalanceSyncPayload.Entry e = entries.get(currencyIndex);
        // Every refresh records the shown currency, so the next open within the session preselects
        // it.
        lastCurrency = e.name();
        // With a single currency, cycling would do nothing, so the button is disabled.
        currencyButton.field_22763 = entries.size() > 1;
        // Truncate the name so the arrow always fits the button.
        String name = field_22793.method_27523(EconomyFormat.displayName(e.name()), CURRENCY_W - 20);
        // The name is truncated to CURRENCY_W − 20 = 58 px, leaving room for " ▾".
        currencyButton.method_25355(class_2561
                .method_43470(name + " ▾")
                .method_27692(EconomyFormat.tierColor(e.tier())));
    }

    /** Sends the pay action after client-side validation. */
    private void pay() {
        if (entries.isEmpty()) {
            showNotice("Aucune devise n'est enregistrée sur ce serveur.", true);
            return;
        }
        String target = targetText == null ? "" : targetText.trim();
        if (target.isEmpty()) {
            showNotice("Indiquez le pseudo du destinataire.", true);
            method_25395(targetField);
            return;
        }
        // The recipient is otherwise checked only for being non-empty. The name format is left to
        // the server, unlike the OP target.
        if (target.length() > WalletActionPayload.MAX_STRING) {
            showNotice("Pseudo trop long.", true);
            return;
        }
        long amount = parseAmount(amountText);
        // parseAmount returns −1 for blank text, and a typed 0 is also refused here.
        if (amount <= 0) {
            showNotice("Indiquez un montant supérieur à zéro.", true);
            method_25395(amountField);
            return;
        }
        if (currencyIndex >= entries.size()) currencyIndex = 0;
        send(WalletActionPayload.pay(target, entries.get(currencyIndex).name(), amount));
    }

    private void daily() {
        send(WalletActionPayload.daily());
    }

    /** Withdraws the typed amount of the selected currency as currency items. */
    private void withdrawPhysical() {
        if (entries.isEmpty()) {
            showNotice("Aucune devise n'est enregistrée sur ce serveur.", true);
            return;
        }
        long amount = parseAmount(amountText);
        if (amount <= 0) {
            showNotice("Indiquez le montant à retirer en objets.", true);
            method_25395(amountField);
            return;
        }
        if (currencyIndex >= entries.size()) currencyIndex = 0;
        send(WalletActionPayload.physical("withdraw", entries.get(currencyIndex).name(), amount));
    }

    /** Deposit: every currency item of the selected currency in the inventory. */
    private void depositPhysical() {
        if (entries.isEmpty()) {
            showNotice("Aucune devise n'est enregistrée sur ce serveur.", true);
            return;
        }
        if (currencyIndex >= entries.size()) currencyIndex = 0;
        // Deposit reads no amount and always sends 0.
        send(WalletActionPayload.physical("deposit", entries.get(currencyIndex).name(), 0L));
    }

    /** Shared send + in-flight lock; errors are shown inline. */
    private void send(WalletActionPayload p) {
        // A second click while an action is in flight is refused with a notice, not queued.
        if (isPending()) {
            showNotice("Action en cours, patientez…", true);
            return;
        }
        // If the payload cannot be sent, the lock is not armed, so the buttons stay usable.
        if (!EconomyClient.send(p)) {
            showNotice("Connexion incompatible : utilisez les commandes équivalentes.", true);
            return;
        }
        pendingSince = System.currentTimeMillis();
        showNotice("Envoi au serveur…", false);
        updateActionButtons();
    }

    /** Parses the amount field, -1 when blank/invalid (never throws). */
    private static long parseAmount(String text) {
        // A cap of 15 digits keeps the value at most 999,999,999,999,999, far below
        // Long.MAX_VALUE, so a field-length text cannot overflow.
        if (text == null || text.isBlank() || text.length() > MAX_AMOUNT_LENGTH || !isDigits(text.trim())) return -1L;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /** Milliseconds left before the daily reward unlocks. */
    private long dailyRemaining() {
        return Math.max(0L, dailyAvailableAt - System.currentTimeMillis());
    }

    /** Updates the daily button: countdown tooltip when claimed, claim hint otherwise. */
    private void updateDaily() {
        if (dailyButton == null) return;
        long remaining = dailyRemaining();
        // Because dailyRemaining() is clamped, "available" means the unlock instant has passed.
        boolean available = remaining == 0L;
        // The daily button is also held by the in-flight lock. It is recomputed every tick even
        // when the label stays the same.
        dailyButton.field_22763 = available && !isPending();
        String status = available ? "Disponible !" : ("Disponible dans " + EconomyFormat.duration(remaining));
        // Rewrite the label only when the text changed, not every tick.
        if (status.equals(dailyStatus)) return;
        dailyStatus = status;
        dailyButton.method_25355(ETClientLang.text(available ? "Récompense du jour" : "Récompense du jour ✔"));
        dailyButton.method_47400(class_7919.method_47407(ETClientLang.text(available
                ? "Récupérer la récompense quotidienne (/daily)."
                : "Récompense déjà récupérée. " + status + ".")));
    }

    /** Applies the in-flight lock to the action buttons (payment + physical row + the OP grid). */
    private void updateActionButtons() {
        boolean idle = !isPending();
        boolean hasCurrency = !entries.isEmpty();
        if (payButton != null) {
            payButton.field_22763 = idle && hasCurrency;
        }
        if (withdrawButton != null) {
            withdrawButton.field_22763 = idle && hasCurrency;
            // Withdraw and deposit are always created together, so one null check covers both.
            depositButton.field_22763 = idle && hasCurrency;
        }
        if (adminGiveButton != null) {
            adminGiveButton.field_22763 = idle && hasCurrency;
            adminTakeButton.field_22763 = idle && hasCurrency;
            adminSetButton.field_22763 = idle && hasCurrency;
            // Creating a currency does not need an existing one, so it is the only OP action
            // enabled with an empty list.
            adminCreateButton.field_22763 = idle;
            adminRemoveButton.field_22763 = idle && hasCurrency;
            // Confirmation respects the lock too: Yes must not send while an
            // action is in flight.
            adminYesButton.field_22763 = idle && hasCurrency;
        }
    }

    // ---- OP currency admin ------------------------------------------------

    /** Restores the OP eco currency picker from {@link #adminCurrencyName} across a rebuild. */
    private void restoreAdminCurrency() {
        adminCurrencyIndex = 0;
        if (adminCurrencyName != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).name().equals(adminCurrencyName)) { adminCurrencyIndex = i; break; }
            }
        }
        updateAdminCurrencyButton();
    }

    private void cycleAdminCurrency() {
        if (entries.isEmpty()) return;
        adminCurrencyIndex = (adminCurrencyIndex + 1) % entries.size();
        updateAdminCurrencyButton();
    }

    private void updateAdminCurrencyButton() {
        if (adminCurrencyButton == null) return;
        if (entries.isEmpty()) {
            adminCurrencyButton.method_25355(class_2561.method_43470("—"));
            adminCurrencyButton.field_22763 = false;
            return;
        }
        if (adminCurrencyIndex >= entries.size()) adminCurrencyIndex = 0;
        BalanceSyncPayload.Entry e = entries.get(adminCurrencyIndex);
        adminCurrencyName = e.name();
        adminCurrencyButton.field_22763 = entries.size() > 1;
        String name = field_22793.method_27523(EconomyFormat.displayName(e.name()), CURRENCY_W - 20);
        adminCurrencyButton.method_25355(class_2561.method_43470(name + " ▾").method_27692(EconomyFormat.tierColor(e.tier())));
    }

    /** The tier field, 0 when blank/invalid (never throws). */
    private int adminTier() {
        String t = adminTierText == null ? "" : adminTierText.trim();
        // A cap of 9 digits keeps the value at most 999,999,999, which fits in an int. Blank or
        // too long text gives 0, which the callers reject as a tier below 1.
        if (t.isEmpty() || t.length() > MAX_TIER_LENGTH) return 0;
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shared validation (admin rights + player name + amount) behind the OP eco give/take/set buttons. */
    private void sendAdminBalance(String action) {
        if (!isAdmin()) return;
        if (entries.isEmpty()) {
            showNotice("Aucune devise n'est enregistrée sur ce serveur.", true);
            return;
        }
        String target = adminTargetText == null ? "" : adminTargetText.trim();
        // The trimmed name must be 1 to 16 letters, digits or underscores, a stricter rule than
        // the player pay target.
        if (!PLAYER_NAME.matcher(target).matches()) {
            showNotice("Pseudo invalide : lettres, chiffres ou « _ », 1 à 16 caractères.", true);
            method_25395(adminTargetField);
            return;
        }
        boolean set = "eco_set".equals(action);
        long amount = parseAmount(adminAmountText);
        // give/take demand a positive amount; set also accepts 0 (= set to zero).
        if (amount < 0 || (!set && amount == 0)) {
            showNotice(set ? "Indiquez un montant (zéro accepté)." : "Indiquez un montant supérieur à zéro.", true);
            method_25395(adminAmountField);
            return;
        }
        if (adminCurrencyIndex >= entries.size()) adminCurrencyIndex = 0;
        send(WalletActionPayload.eco(action, target, entries.get(adminCurrencyIndex).name(), amount));
    }

    /** Creates the currency named in the field, iconed by the item held in the main hand. */
    private void createCurrency() {
        if (!isAdmin()) return;
        String name = adminCurrencyText == null ? "" : adminCurrencyText.trim();
        if (name.isEmpty()) {
            showNotice("Indiquez le nom de la devise à créer.", true);
            method_25395(adminNameField);
            return;
        }
        int tier = adminTier();
        if (tier < 1) {
            showNotice("Indiquez le tier de la devise (1 ou plus).", true);
            method_25395(adminTierField);
            return;
        }
        // The empty-hand check runs only when the client player is known. Without one, the request
        // is still sent.
        if (field_22787 != null && field_22787.field_1724 != null && field_22787.field_1724.method_6047().method_7960()) {
            showNotice("Tenez dans la main principale l'objet qui servira d'icône.", true);
            return;
        }
        send(WalletActionPayload.currencyAdd(name, tier));
    }

    /** Changes the tier of the named currency (/currency tier). */
    private void changeTier() {
        if (!isAdmin()) return;
        String name = adminCurrencyText == null ? "" : adminCurrencyText.trim();
        if (name.isEmpty()) {
            showNotice("Indiquez le nom de la devise à modifier.", true);
            method_25395(adminNameField);
            return;
        }
        int tier = adminTier();
        if (tier < 1) {
            showNotice("Indiquez le tier de la devise (1 ou plus).", true);
            method_25395(adminTierField);
            return;
        }
        send(WalletActionPayload.currencyTier(name, tier));
    }

    /** Confirming click after Supprimer: sends the irreversible removal. */
    private void removeCurrency() {
        // It disarms first, so the confirmation closes even if validation below fails.
        setConfirmRemove(false);
        if (!isAdmin()) return;
        String name = adminCurrencyText == null ? "" : adminCurrencyText.trim();
        if (name.isEmpty()) {
            showNotice("Indiquez le nom de la devise à supprimer.", true);
            method_25395(adminNameField);
            return;
        }
        send(WalletActionPayload.currencyRemove(name));
    }

    /** Toggles the two-click destructive confirmation (arm / confirm / cancel). */
    private void setConfirmRemove(boolean on) {
        // Arming is impossible without admin rights.
        this.confirmRemove = on && isAdmin();
        if (adminRemoveButton == null) return;
        // Supprimer and the Oui/Non pair swap visibility in the same slot, so only one of them is
        // ever shown.
        adminRemoveButton.field_22764 = !confirmRemove;
        adminYesButton.field_22764 = confirmRemove;
        adminNoButton.field_22764 = confirmRemove;
    }

    /**
     * Refreshes the autocomplete list from the online names matching the
     * recipient field's prefix, capped to {@link #MAX_SUGGESTIONS}. Uses
     * the payload's online list (no server round-trip); empty on an empty
     * prefix or when no names were sent.
     */
    private void updateSuggestions() {
        suggestions.clear();
        String prefix = targetText == null ? "" : targetText.trim().toLowerCase(Locale.ROOT);
        // An empty or whitespace-only prefix gives no suggestions, and the list stays cleared.
        if (prefix.isEmpty() || data.onlinePlayers() == null) return;
        for (String name : data.onlinePlayers()) {
            if (name == null) continue;
            // targetText is non-null here because the prefix is non-empty. A name already typed in
            // full, in any case, is not offered again.
            if (name.equalsIgnoreCase(targetText.trim())) continue; // already typed exactly
            // Matching ignores case, but the suggestion keeps the online name's own spelling.
            if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                suggestions.add(name);
                if (suggestions.size() >= MAX_SUGGESTIONS) break;
            }
        }
    }

    private boolean suggestionsVisible() {
        return targetField != null && targetField.method_25370() && !suggestions.isEmpty();
    }

    /** Hit-tests the suggestion list under the cursor, -1 if none. */
    private int suggestionAt(double mouseX, double mouseY) {
        if (!suggestionsVisible()) return -1;
        // The list starts 1 px below the 20 px field. Entries begin 2 px lower and are 11 px
        // apart.
        int top = sendY + 20 + 1;
        if (mouseX < targetX || mouseX >= targetX + targetW || mouseY < top) return -1;
        // Cast truncation maps the 2 px top padding to entry 0, because (0..2 − 2) / 11 rounds
        // toward zero. A cursor at top + 13 gives (13 − 2) / 11 = 1.
        int index = (int) ((mouseY - top - 2) / SUGGESTION_H);
        return index >= 0 && index < suggestions.size() ? index : -1;
    }

    private void applySuggestion(int index) {
        if (index < 0 || index >= suggestions.size()) return;
        targetField.method_1852(suggestions.get(index));
        suggestions.clear();
        method_25395(amountField); // hand over to the amount
    }

    // ---- rendering ----------------------------------------------------------

    @Override
    protected void renderBehindWidgets(class_332 context, int mouseX, int mouseY) {
        rows.begin(context);
        // Each balance row on its own background; only on-screen rows are drawn.
        int w = rows.innerWidth();
        for (int i = 0; i < entries.size(); i++) {
            int y = rows.rowY(i, ROW_STEP);
            // Rows entirely outside the viewport are skipped. Partly visible rows are still drawn.
            if (y + ROW_H < rows.y() || y > rows.bottom()) continue;
            panel(context, rows.x(), y, w, ROW_H, 0xFF111111, 0xFF3C3C3C);
        }
        rows.end(context);
    }

    @Override
    protected void renderAboveWidgets(class_332 context, int mouseX, int mouseY) {
        int w = rows.innerWidth();
        if (entries.isEmpty()) {
            labelCentered(context, "Aucune devise n'est enregistrée sur ce serveur.",
                    rows.x() + w / 2, rows.y() + (rows.height() - 10) / 2, w, 0xAAAAAA);
        }
        // Icon · name/tier · amount per row, drawn on top of the widgets.
        rows.begin(context);
        for (int i = 0; i < entries.size(); i++) {
            int y = rows.rowY(i, ROW_STEP);
            if (y + ROW_H < rows.y() || y > rows.bottom()) continue;
            BalanceSyncPayload.Entry e = entries.get(i);
            int x = rows.x() + ROW_PAD;
            drawItemIcon(context, e.icon(), x, y + ROW_PAD);
            int textX = x + 16 + ROW_PAD;
            String amount = EconomyFormat.amount(e.amount());
            int amountRight = rows.x() + w - ROW_PAD;
            // The name gets the space between its start and the amount, less a 4 px gap, but never
            // less than 30 px.
            int textW = amountRight - textX - field_22793.method_1727(amount) - 4;
            label(context, EconomyFormat.displayName(e.name()), textX, y + 5, Math.max(30, textW),
                    ETColors.of(EconomyFormat.tierColor(e.tier()), 0xFFFFFF));
            label(context, tierLabel(e.tier()), textX, y + 16, Math.max(30, textW), 0xAAAAAA);
            labelRight(context, amount, amountRight, y + 10 + 1, 0xFFFFFF);
        }
        rows.end(context);

        // Form headers above the fields.
        label(context, "Envoyer", contentX(), sendHeaderY, 0xFFD040);
        label(context, "Monnaie physique (devise et montant ci-dessus)", contentX(), physicalHeaderY, 0xFFD040);

        renderNotice(context, panelX + panelW / 2, noticeY, contentW());
        // The daily status sits between the daily button and the close button.
        label(context, dailyStatus, contentX() + DAILY_W + 8, bottomY + 5 + 1,
                contentW() - DAILY_W - 8 - CLOSE_W - 4,
                dailyRemaining() == 0L ? 0x55FF55 : 0xAAAAAA);

        if (isAdmin()) renderAdmin(context);

        // The overlay is drawn last so it covers the physical row and headers beneath it.
        if (suggestionsVisible()) {
            int top = sendY + 20 + 1;
            // The height is 2 px of padding above and below plus 11 px per entry: 3 names give 37
            // px.
            int h = suggestions.size() * SUGGESTION_H + 4;
            panel(context, targetX, top, targetW, h, 0xFF0A0A0A, 0xFF5A5A5A);
            int hovered = suggestionAt(mouseX, mouseY);
            for (int i = 0; i < suggestions.size(); i++) {
                int y = top + 2 + i * SUGGESTION_H;
                if (i == hovered) context.method_25294(targetX + 1, y - 1, targetX + targetW - 1,
                        y + SUGGESTION_H - 1, 0x30FFFFFF);
                label(context, suggestions.get(i), targetX + 4, y, targetW - 8, i == hovered ? 0xFFFFFF : 0xDDDDDD);
            }
        }
    }

    private void renderAdmin(class_332 context) {
        int x = contentX();
        int w = contentW();
        context.method_25294(x, adminTop + 2, x + w, adminTop + 2 + 1, 0xFF5A5A5A);
        label(context, "Administration", x, adminLabelY, w, ADMIN_LABEL);
        // The hint starts 8 px after the measured "Administration" label, and its width never
        // drops below 20 px.
        int hintX = x + field_22793.method_1727("Administration") + 8;
        int hintW = Math.max(20, x + w - hintX);
        if (confirmRemove) {
            // The trimmed name shown here is exactly what removeCurrency sends.
            label(context, "Supprimer la devise « " + adminCurrencyText.trim() + " » et tous les soldes associés ?",
                    hintX, adminLabelY, hintW, 0xFF5555);
        } else {
            label(context, "Actions réservées aux administrateurs, revalidées par le serveur.",
                    hintX, adminLabelY, hintW, 0xAAAAAA);
        }
        // Headers above the solde row (joueur/montant/devise) and the aligned devise row.
        label(context, "Solde d'un joueur", x, adminBalanceLabelY, w, 0xFFD040);
        label(context, "Devises", x, adminCurrencyLabelY, w, 0xFFD040);
    }

    private static String tierLabel(int tier) {
        return switch (tier) {
            case 2 -> "Tier 2 — intermédiaire";
            case 3 -> "Tier 3 — importante";
            // Tier 1, 0 and negative tiers all read as basique. Every tier from 4 up reads as
            // prestige.
            default -> tier >= 4 ? "Tier " + tier + " — prestige" : "Tier " + tier + " — basique";
        };
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Suggestions take the click before anything underneath — including
            // the scrollbar — so picking one is never a thumb-drag start.
            int suggestion = suggestionAt(mouseX, mouseY);
            // Left clicks go first to the suggestion list, then to the scrollbar, then to the
            // widgets. Reordering would let a click on a suggestion focus the field or start a
            // drag.
            if (suggestion >= 0) {
                applySuggestion(suggestion);
                return true;
            }
            // Scrollbar thumb/track before the widgets.
            if (rows.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags go to the scroll panel before the widgets.
        if (rows.mouseDragged(mouseX, mouseY, button)) return true;
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The release is always passed on, whatever the button, so a thumb drag never stays stuck.
        rows.mouseReleased();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel scrolls the list first. Only an unconsumed scroll reaches the widgets.
        if (rows.mouseScrolled(mouseX, mouseY, verticalAmount)) return true;
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 257 = Enter, 335 = keypad Enter.
        boolean enter = keyCode == 257 || keyCode == 335;
        class_364 focused = method_25399();
        // In the recipient: Enter picks the first suggestion instead of
        // firing the payment.
        if (focused == targetField && enter && !suggestions.isEmpty()) {
            // This must run before the payment branch. Otherwise Enter with suggestions open would
            // send the payment instead of filling the name.
            applySuggestion(0);
            return true;
        }
        // In either payment field: Enter fires the payment.
        if ((focused == targetField || focused == amountField) && enter) {
            // Enter pays from either payment field, with the same validation as the Payer button.
            pay();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
