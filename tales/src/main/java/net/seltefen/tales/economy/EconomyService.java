package net.seltefen.tales.economy;

import com.google.gson.JsonNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.core.data.ItemStackJson;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The economy <em>engine</em>: persisted currency definitions (name + icon + tier) and
 * balances.
 *
 * <p>Persistence: balances and currencies are kept in memory and written to
 * {@code economy.json} in the server data directory on save; currency definition changes
 * are saved immediately.</p>
 *
 * <p>Tiers: each currency has a positive tier — lower = more fundamental. The tier decides
 * the display order (ascending). Tier numbers need not be contiguous. When no currency is
 * defined and {@code economy.bootstrapDefaultCurrency} is on, a default tier-1 currency is
 * created at load.</p>
 */
public final class EconomyService implements EconomyApi, ServerData.Saveable {

    /** Allowed currency names: same conventions as character names. */
    public static final Pattern NAME_PATTERN = Pattern.compile("[a-z0-9_]{1,16}");

    /** Tier bounds — only positivity is structural (tiers need not be numbered
     * contiguously); the ceiling follows the configured {@code maxTier}. */
    public static final int MIN_TIER = 1;
    /**
     * Also serves as the "no ceiling" sentinel: tierError() compares maxTier() against it to
     * choose its message.
     */
    public static final int MAX_TIER = Integer.MAX_VALUE;

    static final String FILE_NAME = "economy.json";

    /** Effective tier ceiling from config ({@code 0} = no ceiling). */
    public static int maxTier() {
        int configured = SeltefenTales.config().economy.maxTier;
        // A config value of zero or less lifts the ceiling. Positive values are used as given,
        // with MIN_TIER as the floor. For example, 0 gives Integer.MAX_VALUE and 5 gives 5.
        return configured <= 0 ? MAX_TIER : Math.max(MIN_TIER, configured);
    }

    /** Standard out-of-range message. */
    public static String tierError() {
        int max = maxTier();
        return max == MAX_TIER
                ? "Tier invalide : " + MIN_TIER + " (basique) ou plus."
                : "Tier invalide : " + MIN_TIER + " (basique) à " + max + ".";
    }

    /** Fallback for the daily reward when the config names no currency. */
    private static final long DEFAULT_DAILY = 100;

    private final List<Currency> registered = new ArrayList<>();
    /** Sorted view (ascending tier, stable), rebuilt on every definition change. */
    private List<Currency> sorted = List.of();
    /** Player → (currency name → balance). */
    private final Map<UUID, Map<String, Long>> balances = new HashMap<>();
    /** Last daily-reward claim per player (epoch millis), for the cooldown gate. */
    private final Map<UUID, Long> daily = new HashMap<>();

    private MinecraftServer server;

    // --- ServerData.Saveable -------------------------------------------------

    @Override
    public void load(MinecraftServer server) {
        // The server is bound before anything else so that saveNow() and sync calls work once
        // loading is done.
        this.server = server;
        // Loading replaces all in-memory state. Balances and claim stamps that were never saved
        // are lost.
        registered.clear();
        balances.clear();
        daily.clear();

        Path file = ServerData.dataFile(server, FILE_NAME);
        EconomyData data = JsonFiles.read(file, EconomyData.class).orElseGet(EconomyData::new);
        data.fillDefaults();

        for (EconomyData.CurrencyEntry entry : data.currencies) {
            // Invalid names are skipped, not repaired. A name with uppercase letters is dropped
            // rather than lowercased.
            if (entry == null || entry.name == null || !NAME_PATTERN.matcher(entry.name).matches()) {
                SeltefenTales.LOGGER.warn("Devise ignorée (nom invalide) dans {}", file);
                continue;
            }
            // This looks only at entries already added from this file, so the first occurrence of
            // a name wins.
            if (currency(entry.name).isPresent()) {
                SeltefenTales.LOGGER.warn("Devise en double ignorée : {}", entry.name);
                continue;
            }
            class_1799 icon = ItemStackJson.decode(server.method_30611(), entry.icon);
            if (icon.method_7960()) {
                SeltefenTales.LOGGER.warn(
                        "Icône illisible pour la devise {} : elle s'affichera sans icône.", entry.name);
            } else {
                icon = icon.method_46651(1);
            }
            // Out-of-range saved tiers are clamped instead of rejected. With maxTier 5, a saved
            // tier 9 loads as 5 and a tier 0 loads as 1. The clamped value is what the next save
            // writes.
            registered.add(new Currency(entry.name, icon, clampTier(entry.tier)));
        }

        // A server without any currency gets the default tier-1 currency.
        if (registered.isEmpty() && SeltefenTales.config().economy.bootstrapDefaultCurrency) {
            registered.add(new Currency("or", new class_1799(class_1802.field_8695), MIN_TIER));
            SeltefenTales.LOGGER.info("Aucune devise : devise par défaut « or » (lingot d'or, tier 1) créée.");
        }

        // The sorted view must be rebuilt before currencies(), primaryCurrency() or a sync reads
        // it.
        resort();

        // Balance keys are not checked against the registered currencies, so entries for unknown
        // currencies are kept and saved again.
        for (Map.Entry<String, Map<String, Long>> account : data.accounts.entrySet()) {
            UUID uuid = parseUuid(account.getKey());
            if (uuid == null || account.getValue() == null) {
                continue;
            }
            Map<String, Long> map = new HashMap<>();
            for (Map.Entry<String, Long> e : account.getValue().entrySet()) {
                // Null keys, null values and negative values are dropped here, so every loaded
                // balance is at least zero.
                if (e.getKey() != null && e.getValue() != null && e.getValue() >= 0) {
                    map.put(e.getKey(), e.getValue());
                }
            }
            balances.put(uuid, map);
        }
        for (Map.Entry<String, Long> e : data.daily.entrySet()) {
            UUID uuid = parseUuid(e.getKey());
            // A claim stamp of zero or less counts as "never claimed".
            if (uuid != null && e.getValue() != null && e.getValue() > 0) {
                daily.put(uuid, e.getValue());
            }
        }

        SeltefenTales.LOGGER.info("Économie chargée : {} devise(s), {} compte(s).",
                registered.size(), balances.size());
    }

    @Override
    public void save(MinecraftServer server) {
        EconomyData data = new EconomyData();
        for (Currency c : registered) {
            data.currencies.add(new EconomyData.CurrencyEntry(c.name(),
                    ItemStackJson.encode(server.method_30611(), c.icon()).orElse(JsonNull.INSTANCE),
                    c.tier()));
        }
        for (Map.Entry<UUID, Map<String, Long>> account : balances.entrySet()) {
            // The file receives a separate map, not the live account.
            data.accounts.put(account.getKey().toString(), new LinkedHashMap<>(account.getValue()));
        }
        for (Map.Entry<UUID, Long> e : daily.entrySet()) {
            data.daily.put(e.getKey().toString(), e.getValue());
        }
        JsonFiles.write(ServerData.dataFile(server, FILE_NAME), data);
    }

    /** Persists immediately. */
    private void saveNow() {
        // Before the first load there is no server, so definition changes stay in memory only.
        if (server != null) {
            save(server);
        }
    }

    // --- definitions ---------------------------------------------------------

    @Override
    public List<Currency> currencies() {
        // This is an immutable snapshot that resort() replaces. A reference held by a caller keeps
        // the old order.
        return sorted;
    }

    @Override
    public Optional<Currency> currency(String name) {
        if (name == null) {
            return Optional.empty();
        }
        // Stored names can only be lowercase because NAME_PATTERN allows nothing else, so lowering
        // the input makes lookup case-insensitive.
        String key = name.toLowerCase(Locale.ROOT);
        for (Currency c : registered) {
            if (c.name().equals(key)) {
                return Optional.of(c);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<Currency> primaryCurrency() {
        // The list is sorted by ascending tier: the first entry is the primary currency.
        return sorted.isEmpty() ? Optional.empty() : Optional.of(sorted.get(0));
    }

    /** Registered currency names, ascending tier (for suggestions and UI listing). */
    public List<String> currencyNames() {
        List<String> names = new ArrayList<>(sorted.size());
        for (Currency c : sorted) {
            names.add(c.name());
        }
        return names;
    }

    /**
     * Registers a new currency.
     *
     * @return {@code Optional.empty()} on success, otherwise the reason for failure
     */
    public Optional<String> addCurrency(String name, class_1799 icon, int tier) {
        if (name == null || !NAME_PATTERN.matcher(name).matches()) {
            return Optional.of("Nom de devise invalide : lettres minuscules, chiffres ou « _ », "
                    + "1 à 16 caractères.");
        }
        if (tier < MIN_TIER || tier > maxTier()) {
            return Optional.of(tierError());
        }
        if (icon == null || icon.method_7960()) {
            return Optional.of("Objet icône invalide.");
        }
        if (currency(name).isPresent()) {
            return Optional.of("La devise « " + name + " » existe déjà.");
        }
        // The count cap is checked after validation and the duplicate check, so those errors take
        // precedence.
        if (registered.size() >= 4096) {
            return Optional.of("Nombre maximal de devises atteint (4096).");
        }
        // The stored icon has a count of one, whatever count the caller's stack had.
        registered.add(new Currency(name, icon.method_46651(1), tier));
        resort();
        SeltefenTales.LOGGER.info("Devise ajoutée : {} (tier {})", name, tier);
        saveNow();
        syncAll();
        return Optional.empty();
    }

    /**
     * Changes a currency's tier (lower = more fundamental).
     *
     * @return {@code Optional.empty()} on success, otherwise the reason for failure
     */
    public Optional<String> setTier(String name, int tier) {
        Optional<Currency> found = currency(name);
        if (found.isEmpty()) {
            return Optional.of("Devise inconnue : " + (name == null ? "" : name.trim()) + ".");
        }
        if (tier < MIN_TIER || tier > maxTier()) {
            return Optional.of(tierError());
        }
        Currency current = found.get();
        // An unchanged tier is reported as a failure, so nothing is saved or synced.
        if (current.tier() == tier) {
            return Optional.of("La devise « " + current.name() + " » est déjà au tier " + tier + ".");
        }
        // Replacing the entry in place keeps its registration position, which breaks ties between
        // equal tiers.
        registered.set(registered.indexOf(current), new Currency(current.name(), current.icon(), tier));
        resort();
        SeltefenTales.LOGGER.info("Devise {} : tier {} → {}", current.name(), current.tier(), tier);
        saveNow();
        syncAll();
        return Optional.empty();
    }

    /**
     * Removes a currency and every balance denominated in it.
     */
    public boolean removeCurrency(String name) {
        Optional<Currency> currency = currency(name);
        if (currency.isEmpty()) {
            return false;
        }
        String key = currency.get().name();
        registered.remove(currency.get());
        resort();
        // Every account held in memory is purged, offline players included.
        for (Map<String, Long> account : balances.values()) {
            account.remove(key);
        }
        SeltefenTales.LOGGER.info("Devise supprimée : {}", key);
        saveNow();
        syncAll();
        return true;
    }

    private void resort() {
        List<Currency> copy = new ArrayList<>(registered);
        copy.sort(Comparator.comparingInt(Currency::tier)); // stable: ties keep list order
        sorted = List.copyOf(copy);
    }

    // --- balances ------------------------------------------------------------

    @Override
    public long balance(UUID player, String currency) {
        if (player == null || currency == null) {
            return 0;
        }
        Map<String, Long> account = balances.get(player);
        if (account == null) {
            return 0;
        }
        // The currency name is lowercased here, but the player UUID must match exactly.
        Long value = account.get(currency.toLowerCase(Locale.ROOT));
        // Any negative value that reaches the map reads as zero.
        return value == null ? 0 : Math.max(0, value);
    }

    @Override
    public TransactionResult deposit(UUID player, String currency, long amount, String reason) {
        Optional<Currency> c = currency(currency);
        if (player == null || c.isEmpty()) {
            return TransactionResult.fail("Devise inconnue : " + currency + ".");
        }
        TransactionResult invalid = checkAmount(amount);
        if (invalid != null) {
            return invalid;
        }
        long current = balance(player, c.get().name());
        long next;
        try {
            // On overflow, for example a balance near Long.MAX_VALUE, the deposit fails and the
            // balance stays unchanged.
            next = Math.addExact(current, amount);
        } catch (ArithmeticException e) {
            return TransactionResult.fail("Solde maximal atteint pour la devise " + c.get().name() + ".");
        }
        put(player, c.get().name(), next);
        log(reason, player, c.get(), amount, next);
        syncOnline(player);
        return TransactionResult.ok(next);
    }

    @Override
    public TransactionResult withdraw(UUID player, String currency, long amount, String reason) {
        Optional<Currency> c = currency(currency);
        if (player == null || c.isEmpty()) {
            return TransactionResult.fail("Devise inconnue : " + currency + ".");
        }
        TransactionResult invalid = checkAmount(amount);
        if (invalid != null) {
            return invalid;
        }
        long current = balance(player, c.get().name());
        // There is no partial withdrawal. A short balance fails the whole request.
        if (current < amount) {
            return TransactionResult.fail("Solde insuffisant : "
                    + EconomyFormat.money(current, c.get()) + " (requis : "
                    + EconomyFormat.money(amount, c.get()) + ").");
        }
        long next = current - amount;
        put(player, c.get().name(), next);
        log(reason, player, c.get(), -amount, next);
        syncOnline(player);
        return TransactionResult.ok(next);
    }

    @Override
    public TransactionResult transfer(UUID from, UUID to, String currency, long amount, String reason) {
        Optional<Currency> c = currency(currency);
        if (from == null || to == null || c.isEmpty()) {
            return TransactionResult.fail("Devise inconnue : " + currency + ".");
        }
        // Self-transfers are rejected before the amount is checked.
        if (from.equals(to)) {
            return TransactionResult.fail("Impossible de transférer vers soi-même.");
        }
        TransactionResult invalid = checkAmount(amount);
        if (invalid != null) {
            return invalid;
        }
        String key = c.get().name();
        long fromCurrent = balance(from, key);
        if (fromCurrent < amount) {
            return TransactionResult.fail("Solde insuffisant : "
                    + EconomyFormat.money(fromCurrent, c.get()) + " (requis : "
                    + EconomyFormat.money(amount, c.get()) + ").");
        }
        long toNext;
        // Both the sender check and the recipient overflow check run before any put(). The
        // transfer therefore changes both balances or neither.
        try {
            toNext = Math.addExact(balance(to, key), amount);
        } catch (ArithmeticException e) {
            return TransactionResult.fail("Le destinataire a atteint le solde maximal pour la devise " + key + ".");
        }
        long fromNext = fromCurrent - amount;
        put(from, key, fromNext);
        put(to, key, toNext);
        log(reason, from, c.get(), -amount, fromNext);
        log(reason, to, c.get(), amount, toNext);
        syncOnline(from);
        syncOnline(to);
        // The result carries the sender's new balance, not the recipient's.
        return TransactionResult.ok(fromNext);
    }

    @Override
    public TransactionResult setBalance(UUID player, String currency, long amount, String reason) {
        Optional<Currency> c = currency(currency);
        if (player == null || c.isEmpty()) {
            return TransactionResult.fail("Devise inconnue : " + currency + ".");
        }
        long max = maxTransaction();
        // Unlike checkAmount(), zero is allowed here, so an account can be emptied. The upper
        // limit is the same ceiling.
        if (amount < 0 || amount > max) {
            return TransactionResult.fail("Montant invalide : 0 à " + EconomyFormat.amount(max) + ".");
        }
        put(player, c.get().name(), amount);
        // The delta is logged as 0 because only the resulting balance is recorded.
        log(reason, player, c.get(), 0, amount);
        syncOnline(player);
        return TransactionResult.ok(amount);
    }

    /**
     * Creates the account row if missing, seeded with the starting balance for every
     * registered currency the account does not hold yet.
     */
    public void ensureAccount(UUID player) {
        if (player == null) {
            return;
        }
        // putIfAbsent never overwrites an existing balance. A currency added later is seeded the
        // next time this runs for the player. A negative starting balance in the config counts as
        // 0.
        var account = balances.computeIfAbsent(player, k -> new HashMap<>());
        long starting = Math.max(0, SeltefenTales.config().economy.startingBalance);
        for (Currency c : registered) {
            account.putIfAbsent(c.name(), starting);
        }
    }

    /** The configured per-transaction ceiling ({@code economy.maxTransaction}, floor 1). */
    private static long maxTransaction() {
        // The floor of 1 keeps the valid range non-empty. A config value of 0 or less allows
        // exactly one unit per transaction.
        return Math.max(1, SeltefenTales.config().economy.maxTransaction);
    }

    private static TransactionResult checkAmount(long amount) {
        long max = maxTransaction();
        // Zero and negative amounts are rejected. A null return means the amount is acceptable.
        if (amount <= 0 || amount > max) {
            return TransactionResult.fail("Montant invalide : 1 à " + EconomyFormat.amount(max) + ".");
        }
        return null;
    }

    private void put(UUID player, String currencyKey, long value) {
        // Stored values are clamped to >= 0; saved files can never hold negatives.
        balances.computeIfAbsent(player, k -> new HashMap<>()).put(currencyKey, Math.max(0L, value));
    }

    private void log(String reason, UUID player, Currency currency, long delta, long newBalance) {
        SeltefenTales.LOGGER.debug("[eco] {} {} {}{} {} → {}",
                reason, player, delta >= 0 ? "+" : "", delta, currency.name(), newBalance);
    }

    private static UUID parseUuid(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            SeltefenTales.LOGGER.warn("UUID invalide ignoré dans economy.json : {}", raw);
            return null;
        }
    }

    /** Keeps a loaded tier inside [MIN_TIER, maxTier()]. */
    private static int clampTier(int tier) {
        // With maxTier 10, a tier of -3 becomes 1 and a tier of 40 becomes 10.
        return Math.max(MIN_TIER, Math.min(maxTier(), tier));
    }

    // --- daily reward (Pôle Économie) ------------------------------------------

    /** Configured daily reward per currency, filtered to valid, still-registered entries.
     * <p>Without a configured map, the fallback grants {@code DEFAULT_DAILY} on every
     * tier-1 currency. A configured map grants exactly what it lists. */
    public Map<String, Long> dailyRewards() {
        Map<String, Long> out = new LinkedHashMap<>();
        Map<String, Long> configured = SeltefenTales.config().economy.dailyReward;
        long max = maxTransaction();
        // A map that is present but empty also falls back. A non-empty map replaces the fallback
        // entirely.
        if (configured == null || configured.isEmpty()) {
            // Fallback on the primary (basic tier) currencies.
            for (Currency c : sorted) {
                // Only an exact tier of 1 qualifies. With tiers 2 and 3 only, the fallback grants
                // nothing.
                if (c.tier() == MIN_TIER) {
                    out.put(c.name(), DEFAULT_DAILY);
                }
            }
            return out;
        }
        for (Map.Entry<String, Long> e : configured.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0
                    || e.getValue() > max) {
                continue; // never store an amount that deposit() could not grant
            }
            // Keys are matched case-insensitively and stored under the canonical name. A later key
            // that resolves to the same currency overwrites the earlier one.
            currency(e.getKey()).ifPresent(c -> out.put(c.name(), e.getValue()));
        }
        return out;
    }

    /** Milliseconds left before this player may claim the daily reward; 0 = ready now. */
    public long dailyRemainingMillis(UUID player) {
        Long last = daily.get(player);
        if (last == null) {
            return 0;
        }
        // Hours are converted to milliseconds: 24 gives 86,400,000. A negative config value means
        // no cooldown.
        long cooldown = Math.max(0, SeltefenTales.config().economy.dailyCooldownHours) * 3_600_000L;
        long elapsed = System.currentTimeMillis() - last;
        if (elapsed < 0) {
            return 0; // system clock went backwards: never lock a player out
        }
        // With a 24 h cooldown and a claim 20 h ago, this returns 14,400,000, which is 4 h.
        return Math.max(0, cooldown - elapsed);
    }

    /** Records a successful claim, starting the cooldown. */
    public void markDailyClaimed(UUID player) {
        // This is in memory only and reaches the file at the next save.
        daily.put(player, System.currentTimeMillis());
    }

    // --- synchronization -----------------------------------------------------

    @Override
    public void sync(class_3222 player) {
        if (player == null) {
            return;
        }
        List<BalanceSyncPayload.Entry> entries = entriesFor(player.method_5667());
        // Clients with the mod get the payload, and their scoreboard sidebar is cleared. The
        // sidebar is used only for clients without the mod.
        if (ETNetworking.hasClientMod(player)) {
            ScoreboardSidebar.clear(player);
            ETNetworking.sendIfSupported(player, new BalanceSyncPayload(entries));
        } else if (SeltefenTales.config().sidebar.scoreboardFallback) {
            ScoreboardSidebar.update(player, entries);
        }
        // Client without the mod and fallback disabled: nothing is pushed.
    }

    /** Synchronizes every online player (after definition changes). */
    public void syncAll() {
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            sync(player);
        }
    }

    private void syncOnline(UUID player) {
        if (server == null) {
            return;
        }
        // Offline players get nothing. They pick up their state at their next sync.
        Players.online(server, player).ifPresent(this::sync);
    }

    private List<BalanceSyncPayload.Entry> entriesFor(UUID player) {
        List<BalanceSyncPayload.Entry> entries = new ArrayList<>(sorted.size());
        for (Currency c : sorted) {
            // Every currency is listed in tier order, including those with a zero balance.
            entries.add(new BalanceSyncPayload.Entry(c.name(), c.icon(), c.tier(), balance(player, c.name())));
        }
        return entries;
    }

    /** The server this service is bound to (null before the first load). */
    public MinecraftServer server() {
        return server;
    }
}
