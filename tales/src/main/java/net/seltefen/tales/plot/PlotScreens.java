package net.seltefen.tales.plot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.plot.gui.PlotGuis;
import net.seltefen.tales.plot.net.PlotActionPayload;
import net.seltefen.tales.plot.net.PlotListScreenPayload;
import net.seltefen.tales.plot.net.PlotPanelPayload;
import net.seltefen.tales.plot.net.PlotResultPayload;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gestion serveur des écrans de plots : listes (mes plots / tous en admin, filtre faction),
 * détail + actions et retours serveur. Les données et droits passent par {@link PlotService}.
 *
 * <h2>Sécurité (anti-triche)</h2>
 * <ul>
 *   <li>Le client ne fournit qu'une action, un ID de plot et un argument.</li>
 *   <li>Payloads C2S validés via {@link PayloadGuard#isOnline} ; une action inconnue ou un plot
 *       inaccessible est refusé.</li>
 *   <li>L'accès au plot est revalidé par action ; les écritures passent par les méthodes
 *       serveur de {@link PlotService}.</li>
 *   <li>Cooldown ({@link #ACTION_COOLDOWN_MS}) anti-rafale.</li>
 *   <li>Résultat via {@link ETText} en fallback si le client ne supporte pas les écrans de plots.</li>
 * </ul>
 */
public final class PlotScreens {

    private static final long ACTION_COOLDOWN_MS = 100;
    /** Prix minimal accepté pour une revente ou un prix fixé par un administrateur. */
    private static final long MIN_SELL_PRICE = 1L;

    /** Actions acceptées du client — liste fermée. */
    private static final Set<String> ACTIONS = Set.of(
            "list", "list_mine", "list_all", "open", "refresh",
            "perm", "invite", "kick", "sell",
            "tp", "admin_price", "admin_relist", "admin_unclaim", "admin_delete", "admin_rebuild");

    /** Actions réservées aux administrateurs. */
    private static final Set<String> ADMIN_ACTIONS = Set.of(
            "admin_price", "admin_relist", "admin_unclaim", "admin_delete", "admin_rebuild");

    /**
     * Entries are removed on disconnect and cleared on server stop, so the map holds only players
     * seen since the last start who are still connected.
     */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
    /** Dernier filtre de liste demandé, pour rafraîchir la même vue après une action. */
    private static final Map<UUID, ListView> LAST_VIEW = new HashMap<>();

    /**
     * This is null until register runs. Every public entry point dereferences it.
     */
    private static PlotService service;

    private PlotScreens() {
    }

    private record ListView(boolean all, String filter) {
        static final ListView MINE = new ListView(false, "");
    }

    /** Enregistre les payloads relatifs aux plots et le récepteur C2S, et vide les caches à la
     *  déconnexion d'un joueur et à l'arrêt du serveur. */
    static void register(PlotService plotService) {
        // The service is set before the receiver is registered, so onAction never sees it null.
        service = plotService;
        PayloadTypeRegistry.playS2C().register(PlotListScreenPayload.ID, PlotListScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlotPanelPayload.ID, PlotPanelPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlotResultPayload.ID, PlotResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlotActionPayload.ID, PlotActionPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(PlotActionPayload.ID,
                (PlotActionPayload payload, ServerPlayNetworking.Context context) ->
                        onAction(context.player(), payload));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Both caches are cleared for the leaving player so a reconnect starts with no
            // cooldown and the default view.
            UUID uuid = handler.method_32311().method_5667();
            LAST_ACTION.remove(uuid);
            LAST_VIEW.remove(uuid);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST_ACTION.clear();
            LAST_VIEW.clear();
        });
    }

    /** Envoie l'écran des plots du joueur ; faux si le client ne supporte pas l'écran. */
    public static boolean sendList(class_3222 player) {
        return sendList(player, false, "");
    }

    /**
     * Envoie l'écran de liste. Un administrateur demandant {@code allPlots} reçoit tous les
     * plots ; un administrateur peut filtrer par faction via {@code factionQuery}. Un non-admin
     * ne reçoit que ses plots, quelle que soit la demande.
     */
    public static boolean sendList(class_3222 player, boolean allPlots, String factionQuery) {
        UUID uuid = player.method_5667();
        boolean admin = PlotService.isAdmin(player);
        // Only admins can get all plots; for anyone else the request is ignored.
        boolean all = allPlots && admin;
        String filter = "";
        // A faction query from a non-admin is ignored without any message.
        if (admin && factionQuery != null && !factionQuery.isBlank()) {
            Optional<FactionInfo> faction = faction(factionQuery);
            if (faction.isEmpty()) {
                // An unknown faction does not stop the list. The list is still sent with an empty
                // filter, after this error.
                sendResult(player, false, "Faction inconnue : « " + factionQuery + " ».");
            } else {
                filter = faction.get().id();
            }
        }
        // The view is stored before the list is built. If the faction lookup failed, the stored
        // filter is empty, so later refreshes show the unfiltered list.
        LAST_VIEW.put(uuid, new ListView(all, filter));
        List<PlotListScreenPayload.Entry> entries = new ArrayList<>();
        Collection<Plot> source = all ? service.store().all() : service.store().plotsOf(uuid);
        for (Plot p : source) {
            // The filter compares faction IDs exactly. Plots with a null faction ID never match a
            // non-empty filter.
            if (!filter.isEmpty() && !filter.equals(p.factionId())) {
                continue;
            }
            // The cap is applied after filtering, so only matching plots count toward the 1024
            // limit. The warning is logged once and the loop then stops.
            if (entries.size() >= PlotListScreenPayload.MAX_ENTRIES) {
                SeltefenTales.LOGGER.warn("Plus de {} plots : liste tronquée pour {}",
                        PlotListScreenPayload.MAX_ENTRIES, player.method_7334().getName());
                break;
            }
            // The member flag is set only for non-owners, so an owner is never marked as both.
            boolean owner = p.isOwner(uuid);
            entries.add(new PlotListScreenPayload.Entry(
                    p.id(), p.factionId(), PlotGuis.factionLabel(p.factionId()), colorName(p),
                    p.region().sizeX(), p.region().sizeZ(), PlotGuis.worldLabel(p.world()),
                    owner, !owner && p.members().contains(uuid),
                    p.forSale(), p.price(), p.currency()));
        }
        // This returns false when the client does not support the screen, so callers can fall back
        // to chat.
        return ETNetworking.sendIfSupported(player,
                new PlotListScreenPayload(entries, admin, all, filter,
                        admin ? factionOptions() : List.of()));
    }

    /** Rafraîchit la liste d'où provenait la dernière action (mine/all/filtre). */
    private static void resendList(class_3222 player) {
        // With no recorded view, this falls back to the player's own plots. sendList checks admin
        // rights again, so a stored all=true view gives only the player's own plots once they are
        // no longer an admin.
        ListView view = LAST_VIEW.getOrDefault(player.method_5667(), ListView.MINE);
        sendList(player, view.all(), view.filter());
    }

    /**
     * Envoie le détail d'un plot, noms des membres résolus côté serveur. {@code true}
     * si l'écran a pu être envoyé.
     */
    public static boolean sendPanel(class_3222 player, Plot plot) {
        MinecraftServer server = player.method_5682();
        // Without a server, no names can be resolved, and nothing is sent.
        if (server == null) {
            return false;
        }
        UUID uuid = player.method_5667();
        List<PlotPanelPayload.Member> members = new ArrayList<>();
        // Nombre de membres envoyés plafonné pour borner la taille du payload.
        for (UUID m : plot.members()) {
            // Members beyond the first 256 are left out of the panel without any notice.
            if (members.size() >= PlotPanelPayload.MAX_MEMBERS) {
                break;
            }
            members.add(new PlotPanelPayload.Member(m.toString(), Players.nameOf(server, m)));
        }
        Region2D region = plot.region();
        Region2D.Point center = region.center();
        Plot.VisitorPerms perms = plot.visitorPerms();
        PlotPanelPayload payload = new PlotPanelPayload(
                plot.id(), PlotGuis.factionLabel(plot.factionId()), colorName(plot),
                PlotGuis.factionIcon(plot), region.sizeX(), region.sizeZ(),
                PlotGuis.worldLabel(plot.world()), center.x(), center.z(),
                plot.owner() == null ? "" : Players.nameOf(server, plot.owner()),
                plot.price(), plot.currency(), plot.forSale(),
                perms.enter, perms.build, perms.interact, perms.pvp,
                members, service.canManage(player, plot), plot.isOwner(uuid),
                PlotSnapshot.exists(server, plot.id()), plot.createdAt(),
                PlotService.isAdmin(player));
        return ETNetworking.sendIfSupported(player, payload);
    }

    /** Retour serveur d'une action : résultat GUI, ou message de chat si le client ne le supporte pas. */
    public static void sendResult(class_3222 player, boolean ok, String message) {
        // If the client cannot receive the result payload, the same message is sent as a chat line
        // instead.
        if (!ETNetworking.sendIfSupported(player, new PlotResultPayload(ok, message))) {
            ETText.send(player, ok ? ETText.ok(message) : ETText.err(message));
        }
    }

    /** Ouvre le panneau du plot où se trouve le joueur. */
    public static void openHere(class_3222 player) {
        Optional<Plot> plot = service.findAt(player);
        if (plot.isEmpty()) {
            ETText.send(player, ETText.err("Vous n'êtes pas dans un plot. Utilisez /plots pour retrouver les vôtres."));
            return;
        }
        // Mêmes protections que l'action "open".
        PlotService.Result access = service.access(player, plot.get());
        if (!access.success()) {
            ETText.send(player, ETText.err(access.message()));
            return;
        }
        sendPanel(player, plot.get());
    }

    /** Nom de couleur Minecraft du plot (de sa faction) pour la teinte des panneaux GUI. */
    private static String colorName(Plot plot) {
        // Plots whose faction cannot be resolved use the same default color constant as
        // factionOptions.
        return PlotGuis.faction(plot.factionId()).map(FactionInfo::color)
                .orElse(class_124.field_1068).method_537();
    }

    /** Résolution de faction via {@link PlotService} ; vide en cas d'erreur. */
    private static Optional<FactionInfo> faction(String query) {
        try {
            // Any runtime error from the resolver is treated as an unknown faction.
            return PlotService.resolveFaction(query);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /** Factions (ID, nom, couleur Minecraft) proposées comme filtres dans l'écran admin. */
    private static List<PlotListScreenPayload.Faction> factionOptions() {
        List<PlotListScreenPayload.Faction> list = new ArrayList<>();
        try {
            for (FactionInfo f : ETServices.factions().factions()) {
                // At most 64 factions are offered; any further factions are omitted.
                if (list.size() >= PlotListScreenPayload.MAX_FACTIONS) {
                    return list;
                }
                // A faction with no color gets the default constant instead of failing.
                class_124 color = f.color() == null ? class_124.field_1068 : f.color();
                list.add(new PlotListScreenPayload.Faction(f.id(), f.displayName(), color.method_537()));
            }
        } catch (RuntimeException ignored) {
            // fournisseur de factions indisponible : on garde les entrées déjà collectées
        }
        return list;
    }

    // --- Réception des actions GUI (sûreté : cooldown, liste fermée, droits) ---

    private static void onAction(class_3222 player, PlotActionPayload payload) {
        if (!PayloadGuard.isOnline(player)) {
            return;
        }
        // Null fields become empty strings, and an empty action is not in ACTIONS. Lowercasing
        // with Locale.ROOT keeps the match against ACTIONS independent of the server's default
        // locale.
        String action = payload.action() == null ? "" : payload.action().toLowerCase(Locale.ROOT);
        String plotId = payload.plotId() == null ? "" : payload.plotId().trim();
        String arg = payload.arg() == null ? "" : payload.arg().trim();

        long now = System.currentTimeMillis();
        Long last = LAST_ACTION.get(player.method_5667());
        // The timestamp is recorded before the action is validated, so unknown or refused actions
        // also use up the window. A second packet within 100 ms is dropped without any result
        // being sent back.
        if (last != null && now - last < ACTION_COOLDOWN_MS) {
            return;
        }
        // This runs after the online check but before any other check. A burst of garbage actions
        // therefore still refreshes the cooldown.
        LAST_ACTION.put(player.method_5667(), now);

        if (!ACTIONS.contains(action)) {
            SeltefenTales.LOGGER.warn("Action de plot inconnue « {} » envoyée par {}",
                    action, player.method_7334().getName());
            sendResult(player, false, "Action inconnue.");
            return;
        }

        // Actions d'administration : droits revérifiés ici (jamais confiés au seul client).
        if (ADMIN_ACTIONS.contains(action) && !PlotService.isAdmin(player)) {
            SeltefenTales.LOGGER.warn("Action admin de plot « {} » refusée à {} (droits insuffisants).",
                    action, player.method_7334().getName());
            sendResult(player, false, "Action réservée aux administrateurs.");
            return;
        }

        if (action.equals("list") || action.equals("list_mine")) {
            sendList(player);
            return;
        }
        if (action.equals("list_all")) {
            sendList(player, true, arg);
            return;
        }

        // La téléportation est vérifiée par PlotService.teleport, sans passer par l'accès au plot.
        if (action.equals("tp")) {
            PlotService.Result r = service.teleport(player, plotId);
            sendResult(player, r.success(), r.message());
            return;
        }

        // An empty ID counts as unknown without any lookup. In that case no list is resent.
        Optional<Plot> found = plotId.isEmpty() ? Optional.<Plot>empty() : service.get(plotId);
        if (found.isEmpty()) {
            sendResult(player, false, "Plot inconnu : « " + plotId + " ».");
            if (!plotId.isEmpty()) {
                resendList(player);
            }
            return;
        }
        Plot plot = found.get();

        // Sans accès au plot, on ne peut ni l'ouvrir ni agir dessus.
        PlotService.Result access = service.access(player, plot);
        if (!access.success()) {
            sendResult(player, false, access.message());
            return;
        }

        switch (action) {
            case "open", "refresh" -> sendPanel(player, plot);
            case "perm" -> finish(player, plot, perm(player, plot, arg));
            case "invite" -> finish(player, plot, service.invite(player, plot, arg));
            case "kick" -> finish(player, plot, kick(player, plot, arg));
            case "sell" -> finish(player, plot, sell(player, plot, arg));
            case "admin_price" -> finish(player, plot, adminPrice(player, plot, arg));
            case "admin_relist" -> finish(player, plot, adminRelist(player, plot, arg));
            case "admin_unclaim" -> finish(player, plot, service.adminUnclaim(player, plot));
            case "admin_delete" -> finish(player, plot, service.adminDelete(player, plot));
            case "admin_rebuild" -> finish(player, plot, service.adminRebuild(player, plot));
            default -> sendResult(player, false, "Action inconnue."); // inatteignable (liste fermée)
        }
    }

    /** Ferme la boucle d'une action : détail si le joueur a encore accès au plot, sinon liste,
     *  puis retour serveur vers le joueur. */
    private static void finish(class_3222 player, Plot plot, PlotService.Result result) {
        // Access is checked again after the action because the action itself may remove it, for
        // example through unclaim, delete or kick. The panel or list is sent before the result
        // message, so the result reaches the client after the screen update.
        if (service.access(player, plot).success()) {
            sendPanel(player, plot);
        } else {
            resendList(player);
        }
        sendResult(player, result.success(), result.message());
    }

    /** {@code perm clé:booléen} → bascule serveur de la permission visiteur. */
    private static PlotService.Result perm(class_3222 player, Plot plot, String arg) {
        // sep <= 0 rejects a missing colon or an empty key, and sep at the last index rejects an
        // empty value. For example, "build:true" is accepted, while "build:" and ":true" are
        // refused. The split is at the first colon, so "a:b:c" gives the value "b:c", which is
        // refused.
        int sep = arg.indexOf(':');
        if (sep <= 0 || sep == arg.length() - 1) {
            return PlotService.Result.fail("Permission invalide (attendu : clé:true|false).");
        }
        String key = arg.substring(0, sep).toLowerCase(Locale.ROOT);
        String value = arg.substring(sep + 1).toLowerCase(Locale.ROOT);
        // The value is checked before the key, so an input where both are wrong reports the bad
        // value.
        if (!value.equals("true") && !value.equals("false")) {
            return PlotService.Result.fail("Valeur invalide : « " + value + " » (true ou false).");
        }
        if (!Plot.PERM_KEYS.contains(key)) {
            return PlotService.Result.fail("Permission inconnue : « " + key + " » (enter, build, interact, pvp).");
        }
        return service.setVisitorPerm(player, plot, key, value.equals("true"));
    }

    private static PlotService.Result kick(class_3222 player, Plot plot, String arg) {
        UUID target;
        try {
            target = UUID.fromString(arg);
        } catch (IllegalArgumentException e) {
            return PlotService.Result.fail("Membre invalide.");
        }
        return service.kick(player, plot, target);
    }

    private static PlotService.Result sell(class_3222 player, Plot plot, String arg) {
        // parsePrice returns -1 for anything that does not parse. With a minimum of 1, zero,
        // negative numbers, decimals such as "12.5" and numbers too large for a long are all
        // refused here.
        long price = parsePrice(arg);
        if (price < MIN_SELL_PRICE) {
            return PlotService.Result.fail("Le prix de revente doit être d'au moins " + MIN_SELL_PRICE + ".");
        }
        return service.relist(player, plot, price);
    }

    private static PlotService.Result adminPrice(class_3222 player, Plot plot, String arg) {
        long price = parsePrice(arg);
        if (price < MIN_SELL_PRICE) {
            return PlotService.Result.fail("Prix invalide : entrez un entier d'au moins " + MIN_SELL_PRICE + ".");
        }
        return service.adminSetPrice(player, plot, price);
    }

    /** Remet un plot en vente ; prix vide → prix actuel du plot. */
    private static PlotService.Result adminRelist(class_3222 player, Plot plot, String arg) {
        // An empty argument keeps the current price, but that price must still be at least 1. A
        // plot priced at 0 therefore cannot be relisted without giving a price.
        long price = arg.isEmpty() ? plot.price() : parsePrice(arg);
        if (price < MIN_SELL_PRICE) {
            return PlotService.Result.fail("Prix invalide : entrez un entier d'au moins " + MIN_SELL_PRICE + ".");
        }
        return service.adminRelist(player, plot, price);
    }

    /** Analyse un prix saisi (entier strict ; tout ce qui n'est pas un nombre vaut invalide). */
    private static long parsePrice(String arg) {
        try {
            // Long.parseLong accepts a leading sign, so "+5" parses as 5. The argument has already
            // been trimmed in onAction.
            return Long.parseLong(arg);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
