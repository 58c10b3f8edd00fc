package net.seltefen.tales.plot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.api.faction.FactionApi;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.api.plot.PlotApi;
import net.seltefen.tales.api.plot.PlotInfo;
import net.seltefen.tales.api.selection.SelectionApi;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.Worlds;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Métier des parcelles d'Seltefen Tales : création par un administrateur sur la
 * sélection courante, achat, revente par le propriétaire, actions d'administration,
 * gestion des membres et des permissions visiteur, téléportation.
 *
 * <p>Les opérations qui touchent au contenu (sauvegarde à la création, restauration
 * à la remise en vente) sont asynchrones : le plot est marqué occupé ({@link #busy})
 * pendant leur déroulement et les autres opérations sur ce plot sont refusées.</p>
 */
public final class PlotService implements PlotApi {

    /** Surface maximale d'une parcelle, en colonnes. */
    public static final long MAX_AREA = 262144L;
    /** Nombre maximal de membres par parcelle. */
    public static final int MAX_MEMBERS = 50;
    /** Longueur maximale d'un pseudo accepté en entrée de commande. */
    public static final int MAX_NAME_LENGTH = 16;
    /** Prix minimal imposé aux prix fixés par un administrateur. */
    public static final long MIN_ADMIN_PRICE = 1L;

    private final PlotStore store;

    private final List<PlotListener> listeners = new ArrayList<>();
    /** Plots dont une opération de contenu (sauvegarde/restauration) est en cours. */
    private final Set<String> busy = new HashSet<>();
    /**
     * Dernière remise en vente par plot ({@link System#currentTimeMillis()}) : sert au
     * délai minimal entre deux reventes.
     */
    private final Map<String, Long> lastRelist = new HashMap<>();

    public PlotService(PlotStore store) {
        this.store = store;
    }

    public PlotStore store() {
        return store;
    }

    public void addListener(PlotListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlotListener listener) {
        listeners.remove(listener);
    }

    /** Vrai si une opération est déjà en cours sur ce plot (à refuser ou différer). */
    public boolean isBusy(String id) {
        return busy.contains(id);
    }

    /** Oublie le travail en cours et les délais de revente. */
    public void clearTransient() {
        busy.clear();
        lastRelist.clear();
    }

    /**
     * Délai restant, en millisecondes, avant qu'une remise en vente du plot soit
     * autorisée de nouveau ; 0 si elle l'est déjà.
     */
    public long resaleWaitMillis(String plotId) {
        // A negative cooldown in the config is clamped to 0, which turns the delay off. Example: 5
        // minutes gives 5 × 60_000 = 300_000 ms.
        long cooldown = Math.max(0, SeltefenTales.config().plots.resaleCooldownMinutes) * 60_000L;
        Long last = lastRelist.get(plotId);
        // With no recorded relist, or with the cooldown disabled, there is never a wait.
        if (cooldown <= 0 || last == null) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - last;
        if (elapsed < 0) {
            return 0; // horloge revenue en arrière : ne bloque jamais
        }
        // Example: a cooldown of 300_000 ms and 120_000 ms elapsed leave 180_000 ms. Once the
        // cooldown has passed the result is clamped to 0, never negative.
        return Math.max(0, cooldown - elapsed);
    }

    /** Localise le plot qui contient la colonne de bloc {@code (x, z)} du monde. */
    public Optional<Plot> find(class_3218 world, int x, int z) {
        return store.plotAt(Worlds.idOf(world), x, z);
    }

    public Optional<Plot> find(class_3218 world, class_2338 pos) {
        return find(world, pos.method_10263(), pos.method_10260());
    }

    /** Le plot sous le joueur, s'il se trouve sur une parcelle. */
    public Optional<Plot> findAt(class_3222 player) {
        return find(player.method_51469(), player.method_24515());
    }

    public Optional<Plot> get(String id) {
        return store.get(id);
    }

    // ---- API publique ----

    @Override
    public Optional<PlotInfo> plotAt(class_3218 world, int x, int z) {
        return find(world, x, z).map(Plot::toInfo);
    }

    @Override
    public Optional<PlotInfo> plot(String id) {
        return store.get(id).map(Plot::toInfo);
    }

    @Override
    public List<PlotInfo> plots() {
        // A new list is built on every call, so callers can change it without touching the store.
        List<PlotInfo> list = new ArrayList<>();
        for (Plot p : store.all()) {
            list.add(p.toInfo());
        }
        return list;
    }

    @Override
    public List<PlotInfo> plotsOf(UUID player) {
        List<PlotInfo> list = new ArrayList<>();
        for (Plot p : store.plotsOf(player)) {
            list.add(p.toInfo());
        }
        return list;
    }

    @Override
    public boolean canBuild(class_3222 player, class_3218 world, class_2338 pos) {
        // A position outside every plot is not guarded, so building there is allowed.
        return find(world, pos)
                .map(p -> canBuild(player, p))
                .orElse(true); // hors parcelle : pas de garde
    }

    @Override
    public boolean isInOwnPlot(class_3222 player, class_3218 world, class_2338 pos) {
        return find(world, pos)
                .map(p -> p.isOwnerOrMember(player.method_5667()))
                .orElse(false);
    }

    // ---- Autorisations ----

    /** Droits d'administration, tels que définis pour les commandes. */
    public static boolean isAdmin(class_3222 player) {
        return ETCommands.isAdmin(player);
    }

    /** Construit / pose sur une parcelle : propriétaire, membre, permission visiteur ou admin. */
    public boolean canBuild(class_3222 player, Plot plot) {
        // The build visitor permission alone lets anyone build, not only owners and members.
        return plot.isOwnerOrMember(player.method_5667())
                || plot.visitorPerms().build
                || isAdmin(player);
    }

    /** Interagit avec un bloc/une entité de la parcelle. */
    public boolean canInteract(class_3222 player, Plot plot) {
        // Anyone who can build can also interact. The interact permission only widens this to
        // other visitors.
        return canBuild(player, plot) || plot.visitorPerms().interact;
    }

    /** Entre dans la parcelle. */
    public boolean canEnter(class_3222 player, Plot plot) {
        return plot.visitorPerms().enter
                || plot.isOwnerOrMember(player.method_5667())
                || isAdmin(player);
    }

    /** Deux joueurs peuvent-ils se battre sur la parcelle ? */
    public boolean isPvpAllowed(Plot plot, UUID a, UUID b) {
        // With the pvp permission on, any two players may fight. Otherwise both must be owner or
        // member of this plot.
        if (plot.visitorPerms().pvp) {
            return true;
        }
        return plot.isOwnerOrMember(a) && plot.isOwnerOrMember(b);
    }

    /** Gestion réservée au propriétaire et à l'admin. */
    public boolean canManage(class_3222 player, Plot plot) {
        return plot.isOwner(player.method_5667()) || isAdmin(player);
    }

    /**
     * Autorise l'accès à la parcelle : elle doit exister, être possédée, et le
     * demandeur en être propriétaire ou membre. Un administrateur n'a besoin que
     * de l'existence du plot, y compris sur une parcelle à vendre.
     */
    public Result access(class_3222 player, Plot plot) {
        // The Plot object may be a stale reference to a plot already deleted, so its id is looked
        // up again in the store.
        if (store.get(plot.id()).isEmpty()) {
            return Result.fail("Le plot " + plot.id() + " n'existe plus.");
        }
        boolean admin = isAdmin(player);
        if (!plot.isOwned() && !admin) {
            return Result.fail("Le plot " + plot.id() + " est à vendre ("
                    + ETText.money(plot.price(), plot.currency()) + ") : cliquez sur son panneau"
                    + " ou utilisez /plot buy.");
        }
        if (!plot.isOwnerOrMember(player.method_5667()) && !admin) {
            return Result.fail("Vous n'êtes ni propriétaire ni membre du plot "
                    + plot.id() + ". Utilisez /plot info.");
        }
        // On success the message is empty; the caller uses the returned plot.
        return Result.ok("", plot);
    }

    // ---- Création (admin) ----

    /**
     * Crée une parcelle à vendre sur la surface actuellement sélectionnée.
     *
     * @param factionOrKeyword id ou nom de faction
     * @param price            prix, ou null pour {@code plots.defaultPrice}
     * @param currencyId       devise, ou null pour {@code plots.defaultCurrency}
     *                         (à défaut, la devise principale)
     */
    public Result create(class_3222 admin, String factionOrKeyword, Long price, String currencyId) {
        MinecraftServer server = admin.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }

        Optional<FactionInfo> faction = resolveFaction(factionOrKeyword);
        if (faction.isEmpty()) {
            return Result.fail("Faction inconnue : « " + factionOrKeyword + " ».");
        }

        SelectionApi selection = ETServices.selection();
        Optional<Region2D> region = selection.validRegion(admin);
        if (region.isEmpty()) {
            return Result.fail("Sélection invalide : utilisez la Baguette Empyréenne"
                    + " (2 points en mode PLOT, forme fermée en mode POLY).");
        }
        // The bounding box is computed in long before the exact area. Example: 70_000 × 70_000 =
        // 4_900_000_000 would overflow an int. MAX_AREA = 262_144 = 512 × 512.
        long boxColumns = (long) region.get().sizeX() * region.get().sizeZ();
        if (boxColumns > MAX_AREA) {
            return Result.fail("Sélection trop grande (" + ETText.number(boxColumns)
                    + " colonnes, maximum " + ETText.number(MAX_AREA) + ").");
        }
        long columns = region.get().area();
        if (columns > MAX_AREA) {
            return Result.fail("Sélection trop grande (" + ETText.number(columns)
                    + " colonnes, maximum " + ETText.number(MAX_AREA) + ").");
        }

        // Uses the world recorded with the selection, or the admin's current world if the
        // selection has none.
        String worldId = selection.world(admin).orElse(Worlds.idOf(admin.method_51469()));
        Optional<class_3218> world = Worlds.byId(server, worldId);
        if (world.isEmpty()) {
            return Result.fail("Monde de la sélection introuvable : " + worldId + ".");
        }

        // Overlap is checked before any price or currency check. Nothing has been written yet at
        // this point, so every refusal leaves the store unchanged.
        Optional<Plot> overlap = store.intersecting(worldId, region.get());
        if (overlap.isPresent()) {
            return Result.fail("La sélection chevauche le plot " + overlap.get().id() + ".");
        }

        ETConfig.Plots cfg = SeltefenTales.config().plots;
        // Only a null price falls back to plots.defaultPrice. An explicit 0 is kept and goes
        // through checkPrice, which accepts it.
        long finalPrice = price == null ? cfg.defaultPrice : price;
        Result priceCheck = checkPrice(finalPrice);
        if (priceCheck != null) {
            return priceCheck;
        }

        Optional<String> finalCurrency = resolveCurrency(currencyId);
        if (finalCurrency.isEmpty()) {
            // When a currency was asked for by name and not found, it does not fall back to the
            // default. The message tells an unknown name apart from no currency being available at
            // all.
            return Result.fail(currencyId != null && !currencyId.isBlank()
                    ? "Devise inconnue : « " + currencyId + " »."
                    : "Aucune devise disponible : créez-en une avec /currency add"
                    + " ou définissez plots.defaultCurrency.");
        }

        class_3218 w = world.get();
        String id = store.nextId(faction.get().id());
        Plot plot = new Plot(id, worldId, faction.get().id(), region.get(), finalPrice,
                finalCurrency.get(), System.currentTimeMillis());
        // The entrance is placed on the region's first point, at the surface height of that
        // column.
        Region2D.Point first = region.get().points().get(0);
        int entranceY = w.method_8624(class_2902.class_2903.field_13197, first.x(), first.z());
        plot.setEntrance(new class_2338(first.x(), entranceY, first.z()));
        // Hauteur du sol : la plus haute surface observée sur la région
        plot.setGroundY(computeGroundY(w, region.get()));

        // The plot is added and saved before the snapshot starts, so it already exists in the
        // store while its content is being captured.
        store.add(plot);
        selection.clear(admin);
        store.saveNow();
        SeltefenTales.LOGGER.info("Plot {} créé par {} dans {} ({}).", id,
                admin.method_7334().getName(), worldId, region.get());

        if (cfg.snapshotOnCreate) {
            // Marking the plot busy before capture makes buy, relist, delete and the admin actions
            // refuse it until the callback clears the flag. Listeners only hear of the plot once
            // the snapshot has finished.
            busy.add(id);
            PlotSnapshot.capture(w, plot, () -> {
                busy.remove(id);
                fireCreated(plot);
            });
            return Result.ok("Plot " + id + " créé (" + plot.sizeLabel() + ", prix "
                    + ETText.money(finalPrice, finalCurrency.get())
                    + "). Sauvegarde du contenu en cours…", plot);
        }
        fireCreated(plot);
        return Result.ok("Plot " + id + " créé (" + plot.sizeLabel() + ", prix "
                + ETText.money(finalPrice, finalCurrency.get()) + ").", plot);
    }

    private static int computeGroundY(class_3218 world, Region2D region) {
        // A one-element array lets the lambda update the maximum. It starts at
        // world.method_31607(), which is returned as is for a region with no columns.
        int[] max = {world.method_31607()};
        region.forEachColumn((x, z) -> max[0] =
                Math.max(max[0], world.method_8624(class_2902.class_2903.field_13197, x, z)));
        return max[0];
    }

    // ---- Achat ----

    /**
     * Fait acheter le plot par {@code player} : paiement dans la devise du plot,
     * versement éventuel au vendeur, et transfert de propriété.
     */
    public Result buy(class_3222 player, Plot plot) {
        UUID uuid = player.method_5667();
        // The busy check comes first: a plot being restored is already marked for sale, but it
        // must not be sold mid-restore.
        if (busy.contains(plot.id())) {
            return Result.fail("Opération en cours sur le plot " + plot.id()
                    + ", réessayez dans un instant.");
        }
        if (plot.isOwner(uuid)) {
            return Result.fail("Vous possédez déjà le plot " + plot.id() + ".");
        }
        if (!plot.forSale() || plot.isOwned()) {
            return Result.fail("Le plot " + plot.id() + " n'est pas à vendre.");
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }

        String currency = plot.currency();
        long price = plot.price();

        // Handled before any economy call. A seller who buys back their own listing pays nothing
        // and gets no payout; members are dropped as in a normal purchase.
        if (plot.seller() != null && plot.seller().equals(uuid)) {
            // Le vendeur reprend son propre plot : sans paiement
            plot.setOwner(uuid);
            plot.setForSale(false);
            plot.setSeller(null);
            plot.members().clear();
            store.markDirty();
            store.saveNow();
            fireBought(plot, player);
            return Result.ok("Vous avez retiré le plot " + plot.id() + " de la vente.", plot);
        }

        EconomyApi eco = ETServices.economy();
        // With a price of 0, nothing is withdrawn and the seller gets no payout.
        if (price > 0) {
            // Checking the currency before the balance gives a clear message when the plot's
            // currency was removed after listing.
            if (eco.currency(currency).isEmpty()) {
                return Result.fail("La devise « " + currency
                        + " » de ce plot n'existe plus ; contactez un administrateur.");
            }
            long balance = eco.balance(uuid, currency);
            if (balance < price) {
                return Result.fail("Fonds insuffisants : il manque "
                        + ETText.money(price - balance, currency) + ".");
            }
            // The buyer is charged before the seller is paid. A failed payout below refunds the
            // buyer, and ownership does not change.
            TransactionResult tr = eco.withdraw(uuid, currency, price,
                    "Achat du plot " + plot.id());
            if (!tr.success()) {
                return Result.fail("Paiement refusé : " + tr.message());
            }
        }

        UUID seller = plot.seller();
        // A payout needs a recorded seller. Plots created by an admin or freed by adminUnclaim
        // have none, so the money just leaves the buyer.
        if (seller != null && price > 0 && SeltefenTales.config().plots.resalePayout) {
            TransactionResult dep = eco.deposit(seller, currency, price,
                    "Vente du plot " + plot.id());
            if (!dep.success()) {
                SeltefenTales.LOGGER.warn(
                        "Versement au vendeur {} impossible pour le plot {} : {}",
                        seller, plot.id(), dep.message());
                eco.deposit(uuid, currency, price,
                        "Remboursement : achat du plot " + plot.id() + " annulé");
                return Result.fail("Le vendeur ne peut pas recevoir le paiement ("
                        + dep.message() + "). Vous avez été remboursé.");
            }
            Players.online(server, seller).ifPresent(s -> ETText.send(s, ETText.ok(
                    "Votre plot " + plot.id() + " a été vendu à "
                            + player.method_7334().getName() + " pour "
                            + ETText.money(price, currency) + ".")));
        }

        plot.setOwner(uuid);
        plot.setForSale(false);
        plot.setSeller(null);
        plot.members().clear();
        // Un plot racheté repart sans délai de revente
        lastRelist.remove(plot.id());
        store.markDirty();
        store.saveNow();

        SeltefenTales.LOGGER.info("Plot {} acheté par {} pour {} {}.", plot.id(),
                player.method_7334().getName(), price, currency);
        fireBought(plot, player);
        return Result.ok("Plot " + plot.id() + " acheté pour " + ETText.money(price, currency)
                + ". Bienvenue chez vous !", plot);
    }

    // ---- Revente par le propriétaire ----

    /**
     * Remet en vente le plot possédé par {@code player} à {@code newPrice}, sous réserve
     * du délai entre deux reventes et de la limite de transaction. Le contenu est
     * restauré depuis sa sauvegarde ; les membres et permissions visiteur sont
     * réinitialisés.
     */
    public Result relist(class_3222 player, Plot plot, long newPrice) {
        if (store.get(plot.id()).isEmpty()) {
            return Result.fail("Le plot " + plot.id() + " n'existe plus.");
        }
        if (!plot.isOwner(player.method_5667())) {
            return Result.fail("Seul le propriétaire peut revendre le plot " + plot.id() + ".");
        }
        if (busy.contains(plot.id())) {
            return Result.fail("Opération en cours sur le plot " + plot.id()
                    + ", réessayez dans un instant.");
        }
        long wait = resaleWaitMillis(plot.id());
        if (wait > 0) {
            // Rounds up to whole minutes. Example: 1 ms → 1, 60_000 ms → 1, 60_001 ms → 2, so the
            // message never says 0 while a wait remains.
            long minutes = (wait + 59_999) / 60_000;
            return Result.fail("Le plot " + plot.id() + " a déjà été remis en vente récemment"
                    + " : réessayez dans " + minutes + " minute(s).");
        }
        // A relist at price 0 is accepted here. Only adminRelist enforces MIN_ADMIN_PRICE.
        Result priceCheck = checkPrice(newPrice);
        if (priceCheck != null) {
            return priceCheck;
        }
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        Optional<class_3218> world = Worlds.byId(server, plot.world());
        if (world.isEmpty()) {
            return Result.fail("Monde du plot introuvable : " + plot.world() + ".");
        }
        SeltefenTales.LOGGER.info("Plot {} remis en vente par {} à {} {}.", plot.id(),
                player.method_7334().getName(), newPrice, plot.currency());
        return doRelist(server, world.get(), plot, newPrice);
    }

    /**
     * Cœur de la remise en vente, commun au propriétaire ({@link #relist}) et à
     * l'administrateur ({@link #adminRelist}) : l'ancien propriétaire devient vendeur,
     * membres et permissions sont détachés, puis le contenu est restauré depuis sa
     * sauvegarde. L'ancien propriétaire n'est prévenu qu'une fois la restauration finie.
     */
    private Result doRelist(MinecraftServer server, class_3218 world, Plot plot, long newPrice) {
        UUID previousOwner = plot.owner();
        // The previous owner becomes the seller, so a later buy pays them when resalePayout is on,
        // and they can buy the plot back for free.
        plot.setSeller(previousOwner);
        plot.setOwner(null);
        plot.members().clear();
        plot.visitorPerms().reset(); // permissions visiteur par défaut
        plot.setPrice(newPrice);
        plot.setForSale(true);
        // Recorded on every relist, including adminRelist, so a forced relist also starts the
        // owner's cooldown.
        lastRelist.put(plot.id(), System.currentTimeMillis());
        store.markDirty();
        // The new state is saved before the restore starts. The plot appears for sale right away,
        // and the busy flag is what blocks purchases until the restore ends.
        store.saveNow();

        busy.add(plot.id());
        PlotSnapshot.restore(world, plot, () -> {
            busy.remove(plot.id());
            // La restauration a remis les blocs d'origine sur la bordure : ces positions sont à retracer.
            plot.borderBlocks().removeIf(pos -> world.method_8320(pos).method_45474());
            fireRelisted(plot);
            // The previous owner can be null when an admin relists a plot that has no owner.
            if (previousOwner != null) {
                Players.online(server, previousOwner).ifPresent(p -> ETText.send(p, ETText.ok(
                        "Le plot " + plot.id() + " est de nouveau en vente à "
                                + ETText.money(newPrice, plot.currency()) + ".")));
            }
        });
        return Result.ok("Plot " + plot.id() + " remis en vente à "
                + ETText.money(newPrice, plot.currency()) + ". Restauration du contenu en cours…", plot);
    }

    // ---- Suppression (admin) ----

    /** Supprime définitivement un plot : métadonnées et sauvegarde du contenu. */
    public Result delete(Plot plot) {
        if (busy.contains(plot.id())) {
            return Result.fail("Opération en cours sur le plot " + plot.id()
                    + ", réessayez dans un instant.");
        }
        // The store entry is removed first. A plot already gone returns "Plot inconnu" without
        // touching its snapshot or firing onDeleted.
        Optional<Plot> removed = store.remove(plot.id());
        if (removed.isEmpty()) {
            return Result.fail("Plot inconnu : " + plot.id() + ".");
        }
        lastRelist.remove(plot.id());
        MinecraftServer server = ServerData.server();
        if (server != null) {
            PlotSnapshot.delete(server, plot.id());
        }
        store.saveNow();
        SeltefenTales.LOGGER.info("Plot {} supprimé.", plot.id());
        fireDeleted(plot);
        return Result.ok("Plot " + plot.id() + " supprimé.", plot);
    }

    /** Garde commune aux actions d'administration : check des droits + plot stocké et libre. */
    private Result checkAdmin(class_3222 admin, Plot plot) {
        if (!isAdmin(admin)) {
            return Result.fail("Action réservée aux administrateurs.");
        }
        if (plot == null) {
            return Result.fail("Plot inconnu.");
        }
        if (store.get(plot.id()).isEmpty()) {
            return Result.fail("Le plot " + plot.id() + " n'existe plus.");
        }
        if (busy.contains(plot.id())) {
            return Result.fail("Opération en cours sur le plot " + plot.id()
                    + ", réessayez dans un instant.");
        }
        // Null means every check passed; callers test for null and return the failure otherwise.
        return null;
    }

    /** Prix imposé par un administrateur : jamais gratuit, plafond de transaction vérifié. */
    private static Result checkAdminPrice(long price) {
        // Admin prices are at least 1, where the owner's relist and creation accept 0.
        if (price < MIN_ADMIN_PRICE) {
            return Result.fail("Le prix doit être d'au moins " + MIN_ADMIN_PRICE + ".");
        }
        return checkPrice(price);
    }

    /**
     * Fixe le prix de vente du plot (admin) : simple métadonnée ; les écouteurs sont
     * prévenus via {@link PlotListener#onInfoChanged}.
     */
    public Result adminSetPrice(class_3222 admin, Plot plot, long price) {
        Result denied = checkAdmin(admin, plot);
        if (denied != null) {
            return denied;
        }
        Result priceCheck = checkAdminPrice(price);
        if (priceCheck != null) {
            return priceCheck;
        }
        // Only the price changes. Owner, seller and sale state are left as they are, and no
        // restore or busy flag is involved.
        plot.setPrice(price);
        store.markDirty();
        store.saveNow();
        SeltefenTales.LOGGER.info("Admin {} : prix du plot {} fixé à {} {}.",
                admin.method_7334().getName(), plot.id(), price, plot.currency());
        fireInfoChanged(plot);
        return Result.ok("Prix du plot " + plot.id() + " fixé à "
                + ETText.money(price, plot.currency()) + ".", plot);
    }

    /**
     * Remet le plot en vente de force (admin) à {@code price} : identique à la
     * revente par le propriétaire, mais sans le délai entre reventes et avec un
     * prix plancher ({@link #MIN_ADMIN_PRICE}).
     */
    public Result adminRelist(class_3222 admin, Plot plot, long price) {
        Result denied = checkAdmin(admin, plot);
        if (denied != null) {
            return denied;
        }
        Result priceCheck = checkAdminPrice(price);
        if (priceCheck != null) {
            return priceCheck;
        }
        MinecraftServer server = admin.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        Optional<class_3218> world = Worlds.byId(server, plot.world());
        if (world.isEmpty()) {
            return Result.fail("Monde du plot introuvable : " + plot.world() + ".");
        }
        // Captured before doRelist clears the owner, only for the log line.
        UUID previousOwner = plot.owner();
        SeltefenTales.LOGGER.info("Admin {} remet le plot {} en vente à {} {}"
                        + " (ancien propriétaire : {}).", admin.method_7334().getName(),
                plot.id(), price, plot.currency(), previousOwner == null
                        ? "aucun" : Players.nameOf(server, previousOwner));
        return doRelist(server, world.get(), plot, price);
    }

    /**
     * Retire le terrain à son propriétaire courant (admin) : le plot repasse en
     * « à vendre » à son prix actuel et dans sa devise, membres et droits visiteur
     * sont détachés, mais le contenu construit reste en place — contrairement à
     * {@link #adminRelist}, aucune restauration.
     */
    public Result adminUnclaim(class_3222 admin, Plot plot) {
        Result denied = checkAdmin(admin, plot);
        if (denied != null) {
            return denied;
        }
        // Unlike adminRelist, an unowned plot is refused here.
        if (!plot.isOwned()) {
            return Result.fail("Le plot " + plot.id() + " n'a pas de propriétaire.");
        }
        MinecraftServer server = admin.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        UUID previousOwner = plot.owner();
        // The name is resolved before the owner is cleared, because it is needed for the log and
        // the reply.
        String previousName = Players.nameOf(server, previousOwner);
        plot.setOwner(null);
        // With the seller cleared, the next buyer's payment goes to no one.
        plot.setSeller(null); // pas de versement à l'ancien propriétaire
        plot.members().clear();
        plot.visitorPerms().reset();
        // Keeps the current price and currency and does not touch the relist cooldown or the busy
        // flag, since no content operation is started.
        plot.setForSale(true);
        store.markDirty();
        store.saveNow();
        SeltefenTales.LOGGER.info("Admin {} retire {} de la propriété du plot {}"
                        + " (remis en vente à {} {}).", admin.method_7334().getName(),
                previousName, plot.id(), plot.price(), plot.currency());
        // Fired immediately, because no restore is pending.
        fireRelisted(plot);
        Players.online(server, previousOwner).ifPresent(p -> ETText.send(p, ETText.err(
                "Un administrateur a retiré votre propriété sur le plot " + plot.id() + ".")));
        return Result.ok("Propriétaire " + previousName + " retiré du plot " + plot.id()
                + " : de nouveau à vendre (" + ETText.money(plot.price(), plot.currency())
                + "), contenu conservé.", plot);
    }

    /**
     * Supprime définitivement le plot (admin) via {@link #delete(Plot)}, après contrôle
     * des droits, et journalise l'action en cas de succès.
     */
    public Result adminDelete(class_3222 admin, Plot plot) {
        // The busy and existence checks are done by delete itself, so checkAdmin is not used here.
        if (!isAdmin(admin)) {
            return Result.fail("Action réservée aux administrateurs.");
        }
        if (plot == null) {
            return Result.fail("Plot inconnu.");
        }
        // Only a successful deletion is logged as an admin action.
        Result result = delete(plot);
        if (result.success()) {
            SeltefenTales.LOGGER.info("Admin {} a supprimé le plot {}.",
                    admin.method_7334().getName(), plot.id());
        }
        return result;
    }

    /**
     * Rebâtit les visuels du plot (bordure, panneau, hologramme) sans toucher au
     * contenu : la commande de secours quand un élément a été cassé.
     */
    public Result adminRebuild(class_3222 admin, Plot plot) {
        Result denied = checkAdmin(admin, plot);
        if (denied != null) {
            return denied;
        }
        SeltefenTales.LOGGER.info("Admin {} reconstruit les visuels du plot {}.",
                admin.method_7334().getName(), plot.id());
        // Listeners do the rebuild; this service only checks and relays.
        fireRebuild(plot);
        return Result.ok("Visuels du plot " + plot.id()
                + " reconstruits (bordure, panneau, hologramme).", plot);
    }

    // ---- Membres & permissions (propriétaire) ----

    /** Ajoute un membre (pose de blocs autorisée). */
    public Result invite(class_3222 actor, Plot plot, UUID target, String targetName) {
        // Permission is checked before ownership, so an admin is still refused on an unowned plot.
        if (!canManage(actor, plot)) {
            return Result.fail("Seul le propriétaire du plot " + plot.id()
                    + " peut gérer ses membres.");
        }
        if (!plot.isOwned()) {
            return Result.fail("Le plot " + plot.id() + " n'a pas de propriétaire.");
        }
        // The owner cannot be added as a member of their own plot.
        if (plot.isOwner(target)) {
            return Result.fail(targetName + " est déjà propriétaire de ce plot.");
        }
        if (plot.members().contains(target)) {
            return Result.fail(targetName + " est déjà membre du plot " + plot.id() + ".");
        }
        // The cap counts members only, so a plot holds at most MAX_MEMBERS members plus its owner.
        if (plot.members().size() >= MAX_MEMBERS) {
            return Result.fail("Nombre maximal de membres atteint (" + MAX_MEMBERS + ").");
        }
        plot.members().add(target);
        store.markDirty();
        MinecraftServer server = actor.method_5682();
        if (server != null) {
            Players.online(server, target).ifPresent(t -> ETText.send(t,
                    ETText.info(actor.method_7334().getName()
                            + " vous a ajouté au plot " + plot.id() + ".")));
        }
        return Result.ok(targetName + " est maintenant membre du plot " + plot.id() + ".", plot);
    }

    /** Retire un membre. */
    public Result kick(class_3222 actor, Plot plot, UUID target, String targetName) {
        if (!canManage(actor, plot)) {
            return Result.fail("Seul le propriétaire du plot " + plot.id()
                    + " peut gérer ses membres.");
        }
        // The collection's remove reports whether the target was there, so the membership check
        // and the removal are one step.
        if (!plot.members().remove(target)) {
            return Result.fail(targetName + " n'est pas membre du plot " + plot.id() + ".");
        }
        store.markDirty();
        MinecraftServer server = actor.method_5682();
        if (server != null) {
            Players.online(server, target).ifPresent(t -> ETText.send(t,
                    ETText.info("Vous avez été retiré du plot " + plot.id() + ".")));
        }
        return Result.ok(targetName + " a été retiré du plot " + plot.id() + ".", plot);
    }

    // ---- Gestion des membres par pseudo (commande & interface) ----

    /** Ajoute un membre désigné par son pseudo Minecraft. */
    public Result invite(class_3222 actor, Plot plot, String targetName) {
        return byName(actor, targetName, (uuid, name) -> invite(actor, plot, uuid, name));
    }

    /** Retire un membre désigné par son pseudo Minecraft. */
    public Result kick(class_3222 actor, Plot plot, String targetName) {
        return byName(actor, targetName, (uuid, name) -> kick(actor, plot, uuid, name));
    }

    /** Retire un membre désigné par son UUID. */
    public Result kick(class_3222 actor, Plot plot, UUID target) {
        MinecraftServer server = actor.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        // The displayed name comes from the server, not from the caller.
        return kick(actor, plot, target, Players.nameOf(server, target));
    }

    /** Résout un pseudo Minecraft en UUID sur le serveur, puis délègue l'action. */
    private static Result byName(class_3222 actor, String targetName, TargetOp op) {
        // Null becomes an empty name and is rejected below. Leading and trailing spaces are
        // trimmed before the length limit of 16 applies.
        String name = targetName == null ? "" : targetName.trim();
        if (name.isBlank() || name.length() > MAX_NAME_LENGTH) {
            return Result.fail("Pseudo invalide : « " + name + " ».");
        }
        MinecraftServer server = actor.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        Optional<UUID> target = Players.uuidByName(server, name);
        if (target.isEmpty()) {
            return Result.fail("Joueur introuvable : « " + name
                    + " » (jamais connecté à ce serveur ?).");
        }
        // The operation receives the server's spelling of the name rather than what was typed.
        return op.apply(target.get(), Players.nameOf(server, target.get()));
    }

    @FunctionalInterface
    private interface TargetOp {
        Result apply(UUID uuid, String name);
    }

    /** Bascule une permission visiteur (enter/build/interact/pvp). */
    public Result setVisitorPerm(class_3222 actor, Plot plot, String key, boolean value) {
        if (!canManage(actor, plot)) {
            return Result.fail("Seul le propriétaire du plot " + plot.id()
                    + " peut modifier ses permissions.");
        }
        if (!plot.isOwned()) {
            return Result.fail("Le plot " + plot.id() + " n'a pas de propriétaire.");
        }
        // Locale.ROOT keeps lower-casing the same whatever the server's default locale, so the
        // keys match on every system.
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        // set returns false for an unknown key. The error shows the key as typed, and the success
        // message shows the normalized one.
        if (!plot.visitorPerms().set(k, value)) {
            return Result.fail("Permission inconnue : « " + key + " » (enter, build, interact, pvp).");
        }
        store.markDirty();
        return Result.ok("Permission visiteur « " + k + " » "
                + (value ? "activée" : "désactivée") + " pour le plot " + plot.id() + ".", plot);
    }

    // ---- Téléportation ----

    /** Téléporte le joueur au centre du plot, à la surface du monde. */
    public boolean teleportTo(class_3222 player, Plot plot) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }
        Optional<class_3218> world = Worlds.byId(server, plot.world());
        if (world.isEmpty()) {
            return false;
        }
        Region2D.Point c = plot.region().center();
        int y = world.get().method_8624(class_2902.class_2903.field_13197, c.x(), c.z());
        // The +0.5 offsets put the player in the middle of the block column rather than on its
        // corner.
        player.method_14251(world.get(), c.x() + 0.5, y, c.z() + 0.5,
                player.method_36454(), player.method_36455());
        return true;
    }

    /** Téléporte au centre du plot son propriétaire, un membre ou un administrateur. */
    public Result teleport(class_3222 player, String id) {
        Optional<Plot> plot = get(id);
        if (plot.isEmpty()) {
            return Result.fail("Plot inconnu : « " + id + " ».");
        }
        // Only ownership matters here. A plot that is for sale or busy can still be a teleport
        // target for an admin.
        if (!plot.get().isOwnerOrMember(player.method_5667()) && !isAdmin(player)) {
            return Result.fail("Vous n'êtes ni propriétaire ni membre du plot " + id + ".");
        }
        if (!teleportTo(player, plot.get())) {
            return Result.fail("Monde du plot introuvable : " + plot.get().world() + ".");
        }
        return Result.ok("Téléportation au plot " + id + ".", plot.get());
    }

    // ---- Résolution faction / devise ----

    /** Résout un identifiant ou un nom de faction via le service public des factions. */
    public static Optional<FactionInfo> resolveFaction(String query) {
        if (query == null || query.isBlank()) {
            return Optional.empty();
        }
        FactionApi factions = ETServices.factions();
        String q = query.trim();
        // An exact id lookup comes first. After that, the first faction whose id or display name
        // matches ignoring case wins, in the order factions() returns them.
        Optional<FactionInfo> byId = factions.faction(q);
        if (byId.isPresent()) {
            return byId;
        }
        for (var info : factions.factions()) {
            if (info.id().equalsIgnoreCase(q) || info.displayName().equalsIgnoreCase(q)) {
                return Optional.of(info);
            }
        }
        return Optional.empty();
    }

    /**
     * Résout la devise d'un plot : celle demandée, à défaut
     * {@code plots.defaultCurrency}, à défaut la devise principale.
     */
    public static Optional<String> resolveCurrency(String requested) {
        EconomyApi eco = ETServices.economy();
        String name = requested;
        if (name == null || name.isBlank()) {
            name = SeltefenTales.config().plots.defaultCurrency;
        }
        if (name != null && !name.isBlank()) {
            // The name is trimmed and lower-cased before lookup, and the currency's own name is
            // returned, so plots always store that form.
            return eco.currency(name.trim().toLowerCase(Locale.ROOT)).map(Currency::name);
        }
        // The primary currency is used only when neither a request nor plots.defaultCurrency is
        // given.
        return eco.primaryCurrency().map(Currency::name);
    }

    private static Result checkPrice(long price) {
        // Zero is accepted, making a plot free.
        if (price < 0) {
            return Result.fail("Le prix ne peut pas être négatif.");
        }
        long max = SeltefenTales.config().economy.maxTransaction;
        if (price > max) {
            return Result.fail("Prix trop élevé (maximum " + ETText.number(max) + ").");
        }
        return null;
    }

    // ---- Émission des événements cycle de vie ----

    private void fireCreated(Plot plot) {
        // Iterates over a copy so a listener can add or remove listeners during dispatch. A
        // listener that throws is logged and the others still run; the calling operation is not
        // undone.
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onCreated(plot);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onCreated {})", plot.id(), e);
            }
        }
    }

    private void fireBought(Plot plot, class_3222 buyer) {
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onBought(plot, buyer);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onBought {})", plot.id(), e);
            }
        }
    }

    private void fireRelisted(Plot plot) {
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onRelisted(plot);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onRelisted {})", plot.id(), e);
            }
        }
    }

    private void fireDeleted(Plot plot) {
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onDeleted(plot);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onDeleted {})", plot.id(), e);
            }
        }
    }

    private void fireRebuild(Plot plot) {
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onRebuild(plot);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onRebuild {})", plot.id(), e);
            }
        }
    }

    private void fireInfoChanged(Plot plot) {
        for (PlotListener l : new ArrayList<>(listeners)) {
            try {
                l.onInfoChanged(plot);
            } catch (RuntimeException e) {
                SeltefenTales.LOGGER.error("Écouteur de plot en erreur (onInfoChanged {})", plot.id(), e);
            }
        }
    }

    /**
     * Résultat d'une opération utilisateur (message toujours affichable par l'appelant).
     */
    public record Result(boolean success, String message, Plot plot) {
        public static Result ok(String message, Plot plot) {
            return new Result(true, message, plot);
        }

        /**
         * A failed result never carries a plot.
         */
        public static Result fail(String message) {
            return new Result(false, message, null);
        }
    }
}
