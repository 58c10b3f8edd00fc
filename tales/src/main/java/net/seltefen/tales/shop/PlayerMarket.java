/*
 * Keeps the player market's listings in memory, keyed by id, and saves them to and loads them from
 * a JSON file. create checks a sale request, takes the stack and records a listing. buy moves the
 * price from buyer to seller through the economy API, then removes the listing and hands over the
 * stack. withdraw removes a listing for its seller or an admin and gives the stack back. Each
 * change sets the dirty flag, and save writes only while it is set. nextId only ever grows, so ids
 * are not reused.
 */
package net.seltefen.tales.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.Players;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le marché des joueurs — partie hôtel des ventes : des annonces (un ou plusieurs objets, un prix dans une
 * devise) créées par les joueurs, achetées par les autres (la monnaie passe du compte du joueur au compte du
 * vendeur via l'API économie) ou retirées par leur vendeur. L'État ne prend pas de commission.
 *
 * Persisté dans {@code shop.json}. Les objets confiés au système à la création d'une
 * annonce sont l'unique source des ventes : tant qu'une annonce existe, l'objet ne revient à aucun joueur.
 */
public final class PlayerMarket implements ServerData.Saveable {

    public static final String FILE_NAME = "shop.json";

    /**
     * Listings by id in insertion order, which is the order save writes them; listings() re-sorts
     * a copy for display.
     */
    private final Map<Long, MarketListing> listings = new LinkedHashMap<>();
    /**
     * Next id to hand out. load raises it past every loaded id and create post-increments it, so
     * it stays at least 1 and above any stored id.
     */
    private long nextId = 1L;
    /**
     * Set by create, buy and withdraw. load resets it so that an unchanged market is not written
     * back on the next save.
     */
    private boolean dirty;

    @Override
    public void load(MinecraftServer server) {
        // State is cleared first so a reload never mixes old listings with the file's content; a
        // missing file leaves an empty market.
        listings.clear();
        nextId = 1L;
        dirty = false;
        Path file = ServerData.dataFile(server, FILE_NAME);
        Optional<JsonElement> json = JsonFiles.read(file);
        if (json.isEmpty()) {
            SeltefenTales.LOGGER.info("Marché des joueurs : aucune annonce ({} absent).", FILE_NAME);
            return;
        }
        try {
            JsonObject root = json.get().getAsJsonObject();
            if (root.has("nextId")) {
                // Clamped so a stored 0 or negative value becomes 1; loaded listings may raise it
                // further below.
                nextId = Math.max(1L, root.get("nextId").getAsLong());
            }
            // A missing listings array is treated as an empty one.
            JsonArray arr = root.has("listings") ? root.getAsJsonArray("listings") : new JsonArray();
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) {
                    continue;
                }
                // An entry for which fromJson returns empty is dropped. Each kept listing pushes
                // nextId past its id: a stored nextId of 3 plus a listing with id 7 ends at 8.
                MarketListing.fromJson(server.method_30611(), el.getAsJsonObject()).ifPresent(l -> {
                    listings.put(l.id(), l);
                    nextId = Math.max(nextId, l.id() + 1);
                });
            }
        } catch (RuntimeException e) {
            // A runtime error, such as a wrong JSON type, stops the loop. Listings read before it
            // stay loaded and dirty stays false.
            SeltefenTales.LOGGER.error("Marché des joueurs : {} illisible ({}). Annonces partiellement chargées.",
                    file, e.toString());
        }
        SeltefenTales.LOGGER.info("Marché des joueurs : {} annonce(s) chargée(s).", listings.size());
    }

    @Override
    public void save(MinecraftServer server) {
        // Nothing is written if nothing changed since the last load or save.
        if (!dirty) {
            return;
        }
        JsonObject root = new JsonObject();
        // nextId is stored with the listings so ids stay unique after a restart, even once the
        // highest-numbered listing has been sold or withdrawn.
        root.addProperty("nextId", nextId);
        JsonArray arr = new JsonArray();
        for (MarketListing l : listings.values()) {
            arr.add(l.toJson(server.method_30611()));
        }
        root.add("listings", arr);
        JsonFiles.write(ServerData.dataFile(server, FILE_NAME), root);
        dirty = false;
    }

    /** Toutes les annonces, les plus récentes d'abord. */
    public List<MarketListing> listings() {
        List<MarketListing> list = new ArrayList<>(listings.values());
        // The key is createdAt then id, and reversed() applies to the whole comparator. So the
        // newest come first, and between equal timestamps the higher id comes first.
        list.sort(Comparator.comparingLong(MarketListing::createdAt).thenComparingLong(MarketListing::id).reversed());
        return list;
    }

    /** Les annonces d'un vendeur, les plus récentes d'abord. */
    public List<MarketListing> listingsOf(UUID seller) {
        List<MarketListing> list = new ArrayList<>();
        // Filters the already sorted list, so the result keeps the newest-first order.
        for (MarketListing l : listings()) {
            if (l.seller().equals(seller)) {
                list.add(l);
            }
        }
        return list;
    }

    /** Nombre d'annonces simultanées d'un vendeur. */
    public int countOf(UUID seller) {
        int n = 0;
        // Counts straight from the map without sorting, since only the total matters for the
        // per-seller limit.
        for (MarketListing l : listings.values()) {
            if (l.seller().equals(seller)) {
                n++;
            }
        }
        return n;
    }

    public Optional<MarketListing> get(long id) {
        return Optional.ofNullable(listings.get(id));
    }

    public int size() {
        return listings.size();
    }

    /**
     * Crée une annonce à partir de la pile donnée (objet tenu en main ou copie d'une case d'inventaire). L'objet est confié au système et pourra être acheté
     * dans la devise choisie ; il revient au vendeur s'il retire l'annonce.
     */
    public ShopResult create(class_3222 seller, class_1799 stack, long price, String currencyQuery) {
        // Each check returns before the stack is touched, so a refused request leaves the caller's
        // stack as it was.
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        if (stack == null || stack.method_7960()) {
            return ShopResult.fail("Tenez l'objet à vendre dans la main principale.");
        }
        // Together with the next check, this keeps the price between 1 and maxTransaction
        // inclusive.
        if (price <= 0) {
            return ShopResult.fail("Le prix doit être supérieur à 0.");
        }
        if (price > ShopModule.maxTransaction()) {
            return ShopResult.fail("Prix trop élevé (maximum : " + ETText.number(ShopModule.maxTransaction()) + ").");
        }
        Optional<EconomyApi> eco = ShopModule.economy();
        if (eco.isEmpty()) {
            return ShopResult.fail("Économie indisponible.");
        }
        Optional<Currency> currency = ShopModule.resolveCurrency(currencyQuery);
        if (currency.isEmpty()) {
            // A blank or null query that resolves to nothing means no currency is set up at all;
            // otherwise the query names an unknown currency.
            return ShopResult.fail(currencyQuery == null || currencyQuery.isBlank()
                    ? "Aucune devise n'est configurée."
                    : "Devise inconnue : " + currencyQuery);
        }

        // A limit of 0 or less turns the cap off. With a limit of 3, a seller who already has 3
        // listings is refused.
        int max = SeltefenTales.config().shop.maxListingsPerPlayer;
        if (max > 0 && countOf(seller.method_5667()) >= max) {
            return ShopResult.fail("Vous avez atteint la limite de " + max + " annonce(s). Retirez-en via /shop mine.");
        }

        // nextId++ uses the current value and then advances it. The listing stores the currency's
        // name, and buy later looks the currency up by that name.
        MarketListing listing = new MarketListing(nextId++, seller.method_5667(), stack.method_7972(),
                price, currency.get().name(), System.currentTimeMillis());
        // Runs only after the listing has been built from the stack. The argument is the stack's
        // own method_7947 value.
        stack.method_7934(stack.method_7947());
        listings.put(listing.id(), listing);
        dirty = true;

        SeltefenTales.LOGGER.info("Marché : {} met en vente {}x {} (annonce n°{}) pour {} {}.",
                seller.method_7334().getName(), listing.stack().method_7947(), ItemStacks.idOf(listing.stack().method_7909()),
                listing.id(), price, currency.get().name());
        return ShopResult.ok(ShopTexts.okBody("Annonce n°" + listing.id() + " créée : ", listing.label(),
                " pour " + ETText.money(price, currency.get().displayName()) + "."));
    }

    /** Achète une annonce : débite l'acheteur, crédite le vendeur, delivre l'objet. */
    public ShopResult buy(class_3222 buyer, long listingId) {
        if (!ShopModule.playerShopEnabled()) {
            return ShopResult.fail("Le marché des joueurs est désactivé.");
        }
        MarketListing listing = listings.get(listingId);
        if (listing == null) {
            return ShopResult.fail("Cette annonce n'existe plus.");
        }
        // A seller cannot buy their own listing; withdraw is the way to get it back.
        if (listing.seller().equals(buyer.method_5667())) {
            return ShopResult.fail("Vous ne pouvez pas acheter votre propre annonce (utilisez « retirer »).");
        }
        Optional<EconomyApi> eco = ShopModule.economy();
        if (eco.isEmpty()) {
            return ShopResult.fail("Économie indisponible.");
        }
        // If the currency has been removed since the listing was created, the sale is refused and
        // the listing stays.
        Optional<Currency> currency = eco.get().currency(listing.currency());
        if (currency.isEmpty()) {
            return ShopResult.fail("La devise de cette annonce (" + listing.currency() + ") n'existe plus.");
        }
        Currency cur = currency.get();
        long price = listing.price();
        // Checked again against the current maximum, which may be lower than when the listing was
        // created.
        if (price > ShopModule.maxTransaction()) {
            return ShopResult.fail("Montant trop élevé.");
        }

        // On débite l'acheteur en premier, et on le rembourse si le vendeur ne peut pas être crédité.
        TransactionResult withdraw = eco.get().withdraw(buyer.method_5667(), cur.name(), price,
                "Marché : achat annonce n°" + listingId);
        if (!withdraw.success()) {
            // Uses the economy's message when it gives one, and otherwise a generic
            // insufficient-balance text with the price.
            String msg = withdraw.message() == null || withdraw.message().isBlank()
                    ? "Solde insuffisant : " + ETText.money(price, cur.displayName()) + " requis."
                    : withdraw.message();
            return ShopResult.fail(msg);
        }
        TransactionResult deposit = eco.get().deposit(listing.seller(), cur.name(), price,
                "Marché : vente annonce n°" + listingId);
        if (!deposit.success()) {
            // The seller deposit failed, so the same amount is deposited back to the buyer. The
            // listing is not removed and can still be bought later.
            TransactionResult refund = eco.get().deposit(buyer.method_5667(), cur.name(), price,
                    "Marché : remboursement annonce n°" + listingId);
            if (!refund.success()) {
                SeltefenTales.LOGGER.error("Marché : remboursement de {} {} à {} impossible (annonce n°{}) : {}",
                        price, cur.name(), buyer.method_7334().getName(), listingId, refund.message());
            }
            return ShopResult.fail("Paiement du vendeur impossible (" + deposit.message() + ") ; vous avez été remboursé.");
        }

        // The listing is removed only after both transfers succeed, so a failed payment never uses
        // it up.
        listings.remove(listingId);
        dirty = true;
        // The buyer gets a method_7972 result of the stored stack, not the stored instance itself.
        ItemStacks.give(buyer, listing.stack().method_7972());

        MinecraftServer server = buyer.method_5682();
        String buyerName = buyer.method_7334().getName();
        SeltefenTales.LOGGER.info("Marché : {} achète l'annonce n°{} ({}x {}) pour {} {}.",
                buyerName, listingId, listing.stack().method_7947(), ItemStacks.idOf(listing.stack().method_7909()),
                price, cur.name());
        // Only an online seller is notified; an offline seller is still paid by the deposit above.
        if (server != null) {
            Players.online(server, listing.seller()).ifPresent(sellerPlayer ->
                    ETText.send(sellerPlayer, ShopTexts.ok("Votre annonce n°" + listingId + " (",
                            listing.label(), ") a été achetée par " + buyerName + " pour " + ETText.money(price, cur.displayName()) + ".")));
        }
        return ShopResult.ok(ShopTexts.okBody("Achat : ", listing.label(),
                " pour " + ETText.money(price, cur.displayName()) + "."));
    }

    /**
     * Retire une annonce et rend l'objet au vendeur. {@code actor} peut être le vendeur lui-même, ou un admin
     * — auquel cas l'objet est rendu au vendeur s'il est en ligne, sinon
     * à l'admin (la spoliation est impossible : l'objet ne va jamais à un tiers non autorisé).
     */
    public ShopResult withdraw(class_3222 actor, long listingId) {
        // Unlike create and buy, there is no playerShopEnabled check here, so listings can be
        // withdrawn while the market is off.
        MarketListing listing = listings.get(listingId);
        if (listing == null) {
            return ShopResult.fail("Cette annonce n'existe plus.");
        }
        boolean own = listing.seller().equals(actor.method_5667());
        // Someone who is not the seller must pass ETCommands.isAdmin, or the listing is left
        // untouched.
        if (!own && !ETCommands.isAdmin(actor)) {
            return ShopResult.fail("Cette annonce ne vous appartient pas.");
        }
        // Removal comes before any stack is handed out. Whichever branch runs below, exactly one
        // player receives the stack.
        listings.remove(listingId);
        dirty = true;

        if (own) {
            // The seller withdrawing their own listing gets the stack straight into their
            // inventory.
            ItemStacks.give(actor, listing.stack().method_7972());
            return ShopResult.ok(ShopTexts.okBody("Annonce n°" + listingId + " retirée : ",
                    listing.label(), " récupéré(s)."));
        }
        MinecraftServer server = actor.method_5682();
        // Without a server reference, the seller is treated as offline.
        Optional<class_3222> seller = server == null ? Optional.empty() : Players.online(server, listing.seller());
        if (seller.isPresent()) {
            ItemStacks.give(seller.get(), listing.stack().method_7972());
            ETText.send(seller.get(), ShopTexts.ok("Votre annonce n°" + listingId + " (",
                    listing.label(), ") a été retirée par un administrateur ; l'objet vous a été rendu."));
            return ShopResult.ok(ShopTexts.okBody("Annonce n°" + listingId + " retirée ; ",
                    listing.label(), " rendu(s) au vendeur."));
        }
        // The seller is offline, so the admin receives the stack and a warning is logged with both
        // names.
        ItemStacks.give(actor, listing.stack().method_7972());
        // Without a server, the seller's UUID string stands in for the name.
        String sellerName = server == null ? listing.seller().toString() : Players.nameOf(server, listing.seller());
        SeltefenTales.LOGGER.warn("Marché : annonce n°{} de {} retirée par l'admin {} (vendeur hors ligne, objet remis à l'admin).",
                listingId, sellerName, actor.method_7334().getName());
        return ShopResult.ok(ShopTexts.okBody("Annonce n°" + listingId + " retirée ; ", listing.label(),
                " remis dans votre inventaire (vendeur " + sellerName + " hors ligne)."));
    }
}
