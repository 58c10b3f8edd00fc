/*
 * Registers three Brigadier command trees through CommandRegistrationCallback: the admin root from
 * ETCommands.admin(), the player /plot root and /plots. Each executed command becomes a call on
 * the PlotService passed to register, which is handed to every handler rather than kept in a
 * field. Handlers first get the executing player through playerOrNull and, for commands that act
 * where the player stands, the current plot through plotHere. Both helpers send their own error,
 * so callers only return 0. Service outcomes come back as PlotService.Result and go through reply;
 * read-only commands build chat text with describe, plotLine and statusOf instead.
 */
package net.seltefen.tales.plot;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.ETLang;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.plot.gui.PlotMenuGui;
import net.seltefen.tales.plot.gui.PlotsListGui;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public final class PlotCommands {

    /**
     * Shared by two admin nodes: the faction argument before plot create and the optional filter
     * after plot list, both read with getString(FACTION_ARG).
     */
    public static final String FACTION_ARG = "faction";

    /**
     * Names the plot id argument used by admin delete, admin info and /plot tp.
     */
    private static final String PLOT_ARG = "id";
    private static final String PLAYER_ARG = "player";
    private static final String PRICE_ARG = "price";
    private static final String CURRENCY_ARG = "currency";
    /**
     * Boolean argument placed under every flag literal built by permNode and read back in perm.
     */
    private static final String VALUE_ARG = "value";

    /**
     * Formats createdAt epoch milliseconds in the JVM default zone, so the same plot shows
     * different times on servers set to different zones.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault());

    private PlotCommands() {}

    /**
     * The suggestion providers are built once here and captured by the callback, so every
     * dispatcher the event supplies gets providers bound to this same service.
     */
    public static void register(PlotService service) {
        SuggestionProvider<class_2168> factionSuggestions = (ctx, builder) -> {
            List<String> names = new ArrayList<>();
            try {
                for (FactionInfo f : ETServices.factions().factions()) {
                    // Both the id and the display name are offered, quoted when they contain a
                    // character that StringArgumentType.string() cannot read in an unquoted value.
                    names.add(quote(f.id()));
                    names.add(quote(f.displayName()));
                }
            } catch (RuntimeException e) {
                // Service de factions indisponible : l'autocomplétion reste simplement vide.
            }
            return class_2172.method_9265(names, builder);
        };
        SuggestionProvider<class_2168> currencySuggestions = (ctx, builder) -> {
            List<String> names = new ArrayList<>();
            try {
                for (Currency c : ETServices.economy().currencies()) {
                    names.add(c.name());
                }
            } catch (RuntimeException e) {
                // Service d'économie indisponible : l'autocomplétion reste simplement vide.
            }
            return class_2172.method_9265(names, builder);
        };
        // Offers every stored plot id with no filtering; it is attached only to the admin delete
        // and admin info nodes.
        SuggestionProvider<class_2168> allPlotIds = (ctx, builder) -> {
            List<String> ids = new ArrayList<>();
            for (Plot p : service.store().all()) ids.add(p.id());
            return class_2172.method_9265(ids, builder);
        };
        // Attached to /plot tp: a source with no player, or one ETCommands.isAdmin accepts, is
        // offered all plots, and any other player only the plots plotsOf returns for their UUID.
        // This narrows suggestions only; tp hands any typed id to service.teleport.
        SuggestionProvider<class_2168> reachablePlotIds = (ctx, builder) -> {
            List<String> ids = new ArrayList<>();
            class_3222 player = ctx.getSource().method_44023();
            Collection<Plot> plots = player == null || ETCommands.isAdmin(ctx.getSource())
                    ? service.store().all() : service.store().plotsOf(player.method_5667());
            for (Plot p : plots) ids.add(p.id());
            return class_2172.method_9265(ids, builder);
        };
        // Invite suggestions come straight from the source's method_9262 list, not from plot data.
        SuggestionProvider<class_2168> onlinePlayers = (ctx, builder) ->
                class_2172.method_9265(ctx.getSource().method_9262(), builder);
        // Kick suggestions depend on where the executing player stands: the members() of the plot
        // findAt returns, turned into names with Players.nameOf. A non-player source or a player
        // outside any plot gets an empty list, and the owner is never offered because only
        // members() is read.
        SuggestionProvider<class_2168> memberNames = (ctx, builder) -> {
            List<String> names = new ArrayList<>();
            class_3222 player = ctx.getSource().method_44023();
            if (player != null) {
                MinecraftServer server = ctx.getSource().method_9211();
                service.findAt(player).ifPresent(plot -> {
                    for (UUID m : plot.members()) names.add(Players.nameOf(server, m));
                });
            }
            return class_2172.method_9265(names, builder);
        };

        // In admin plot create, the trailing arguments typed pick the flags: no price calls
        // create(false, false), a price calls (true, false), and a price followed by a currency
        // calls (true, true), so create never reads an argument the input lacks. Prices on create
        // accept 0 via longArg(0), while /plot sell requires at least 1. The faction uses
        // string(), so quoted ids and names from factionSuggestions parse back whole.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Administration : faction <faction> plot create ..., plot delete|info|list.
            dispatcher.register(ETCommands.admin()
                    .then(class_2170.method_9247(FACTION_ARG)
                            .then(class_2170.method_9244(FACTION_ARG, StringArgumentType.string()).suggests(factionSuggestions)
                                    .then(class_2170.method_9247("plot")
                                            .then(class_2170.method_9247("create")
                                                    .executes(ctx -> create(ctx, service, false, false))
                                                    .then(class_2170.method_9244(PRICE_ARG, LongArgumentType.longArg(0))
                                                            .executes(ctx -> create(ctx, service, true, false))
                                                            .then(class_2170.method_9244(CURRENCY_ARG, StringArgumentType.word())
                                                                    .suggests(currencySuggestions)
                                                                    .executes(ctx -> create(ctx, service, true, true))))))))
                    .then(class_2170.method_9247("plot")
                            .then(class_2170.method_9247("delete")
                                    .then(class_2170.method_9244(PLOT_ARG, StringArgumentType.string()).suggests(allPlotIds)
                                            .executes(ctx -> delete(ctx, service))))
                            .then(class_2170.method_9247("info")
                                    .executes(ctx -> adminInfoHere(ctx, service))
                                    .then(class_2170.method_9244(PLOT_ARG, StringArgumentType.string()).suggests(allPlotIds)
                                            .executes(ctx -> adminInfoById(ctx, service))))
                            .then(class_2170.method_9247("list")
                                    .executes(ctx -> adminList(ctx, service, null))
                                    .then(class_2170.method_9244(FACTION_ARG, StringArgumentType.string()).suggests(factionSuggestions)
                                            .executes(ctx -> adminList(ctx, service, StringArgumentType.getString(ctx, FACTION_ARG)))))));

            // /plot ... (joueurs).
            dispatcher.register(class_2170.method_9247("plot")
                    .executes(ctx -> menu(ctx, service))
                    .then(class_2170.method_9247("info").executes(ctx -> info(ctx, service)))
                    .then(class_2170.method_9247("buy").executes(ctx -> buy(ctx, service)))
                    .then(class_2170.method_9247("sell")
                            .then(class_2170.method_9244(PRICE_ARG, LongArgumentType.longArg(1))
                                    .executes(ctx -> sell(ctx, service))))
                    .then(class_2170.method_9247("invite")
                            .then(class_2170.method_9244(PLAYER_ARG, StringArgumentType.word()).suggests(onlinePlayers)
                                    .executes(ctx -> invite(ctx, service))))
                    .then(class_2170.method_9247("kick")
                            .then(class_2170.method_9244(PLAYER_ARG, StringArgumentType.word()).suggests(memberNames)
                                    .executes(ctx -> kick(ctx, service))))
                    .then(permNode(service))
                    .then(class_2170.method_9247("tp")
                            .then(class_2170.method_9244(PLOT_ARG, StringArgumentType.string()).suggests(reachablePlotIds)
                                    .executes(ctx -> tp(ctx, service)))));

            // /plots : la liste des plots.
            dispatcher.register(class_2170.method_9247("plots").executes(ctx -> plots(ctx, service)));
        });
    }

    /** Sous-nœud /plot perm <drapeau> <true|false> pour les drapeaux du réglage visiteurs. */
    private static LiteralArgumentBuilder<class_2168> permNode(PlotService service) {
        // Adds one literal per Plot.PERM_KEYS entry, and each executes lambda captures its own
        // key, so perm learns which flag was typed without parsing it again. A key added to
        // PERM_KEYS gets its own subcommand with no other change here.
        LiteralArgumentBuilder<class_2168> perm = class_2170.method_9247("perm");
        for (String key : Plot.PERM_KEYS) {
            perm.then(class_2170.method_9247(key)
                    .then(class_2170.method_9244(VALUE_ARG, BoolArgumentType.bool())
                            .executes(ctx -> perm(ctx, service, key))));
        }
        return perm;
    }

    /** Entoure de guillemets un nom contenant un caractère non admis hors guillemets. */
    private static String quote(String name) {
        // Any character not allowed in an unquoted string triggers quoting, so that
        // StringArgumentType.string() suggestions parse back to the same value.
        return StringArgumentType.escapeIfRequired(name);
    }

    /** Retourne le joueur exécutant la commande, ou null (avec un message d'erreur) si la source n'est pas un joueur. */
    private static class_3222 playerOrNull(CommandContext<class_2168> ctx) {
        // A null player has already been reported here, so callers must return 0 without sending a
        // second message.
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) ETCommands.err(ctx, "Commande réservée aux joueurs.");
        return player;
    }

    /** Retourne le plot où se tient le joueur, ou un refus s'il n'est dans aucun plot. */
    private static Optional<Plot> plotHere(CommandContext<class_2168> ctx, PlotService service, class_3222 player) {
        // findAt locates the plot from the player; on an empty result the refusal is sent here,
        // and the caller only returns 0.
        Optional<Plot> plot = service.findAt(player);
        if (plot.isEmpty()) ETCommands.err(ctx, "Vous n'êtes pas dans un plot. Utilisez /plots pour retrouver les vôtres.");
        return plot;
    }

    /** Envoie le résultat d'une opération de service et fixe le code de retour. */
    private static int reply(CommandContext<class_2168> ctx, PlotService.Result result) {
        // The success flag of the Result alone chooses between ETCommands.ok and ETCommands.err,
        // and the command returns whatever that call returns.
        return result.success() ? ETCommands.ok(ctx, result.message()) : ETCommands.err(ctx, result.message());
    }

    /**
     * Falls back to the raw id both when resolveFaction finds nothing and when it throws, so
     * listings and descriptions still render while the faction service is unavailable.
     */
    private static String factionLabel(String factionId) {
        try {
            return PlotService.resolveFaction(factionId).map(FactionInfo::displayName).orElse(factionId);
        } catch (RuntimeException e) {
            return factionId;
        }
    }

    /** Noms des joueurs, séparés par des virgules. */
    private static String names(MinecraftServer server, Collection<UUID> uuids) {
        // Names follow the iteration order of the given collection, joined as "a, b, c"; an empty
        // collection yields an empty string.
        List<String> list = new ArrayList<>();
        for (UUID u : uuids) list.add(Players.nameOf(server, u));
        return String.join(", ", list);
    }

    /**
     * The French word is the key given to ETLang.tr, so the displayed text depends on the active
     * translation.
     */
    private static String yesNo(boolean value) {
        return ETLang.tr(value ? "oui" : "non");
    }

    /** Composant cliquable "[TP]" pour /plot tp <id>. */
    private static class_5250 tpButton(Plot plot) {
        // The click event carries the command "/plot tp " followed by the plot id, so clicking
        // follows the same path as typing it; the hover text names the plot id.
        return class_2561.method_43470("[TP]").method_27694(style -> style
                .method_10977(class_124.field_1075)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, "/plot tp " + plot.id()))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Se téléporter au plot " + plot.id()))));
    }

    /** Une ligne de la liste des plots : identifiant surligné, faction/taille/statut, bouton [TP]. */
    private static class_5250 plotLine(Plot plot, String status) {
        // The caller supplies the status text; adminList passes the world followed by statusOf,
        // giving a line like " - p7 (Faction, size, world, à vendre : price) [TP]" with the id in
        // the INFO colour and the rest muted.
        return class_2561.method_43470(" - ").method_27692(ETText.MUTED)
                .method_10852(class_2561.method_43470(plot.id()).method_27692(ETText.INFO))
                .method_10852(ETText.muted(" (" + factionLabel(plot.factionId()) + ", " + plot.sizeLabel() + ", " + status + ") "))
                .method_10852(tpButton(plot));
    }

    /**
     * isOwned alone decides the branch: an owned plot shows its owner's name, and any other plot
     * shows its price and currency through ETText.money.
     */
    private static String statusOf(MinecraftServer server, Plot plot) {
        if (plot.isOwned()) return "propriétaire : " + Players.nameOf(server, plot.owner());
        return "à vendre : " + ETText.money(plot.price(), plot.currency());
    }

    /**
     * Affiche les informations d'un plot. Le détail (membres, région, monde, entrée, sol,
     * création, présence du snapshot) n'est montré que si {@code detailed} : membres et
     * propriétaire, ou administrateur.
     */
    private static void describe(CommandContext<class_2168> ctx, PlotService service, Plot plot, boolean detailed) {
        // Always sends the header, then either the owner or the sale line, then the four visitor
        // flags; only when detailed does it add members, world and region bounds, entrance, ground
        // and creation time, and snapshot status. The header's area is region().area() reported as
        // columns.
        MinecraftServer server = ctx.getSource().method_9211();
        ETCommands.send(ctx, ETText.prefix()
                .method_10852(class_2561.method_43470("Plot " + plot.id()).method_27692(ETText.INFO))
                .method_10852(ETText.muted(" \u2014 " + factionLabel(plot.factionId()) + ", " + plot.sizeLabel()
                        + " (" + ETText.number(plot.region().area()) + " colonnes)")));
        // Members are shown only for an owned plot and only when detailed; a plot for sale shows
        // its price and optional seller instead.
        if (plot.isOwned()) {
            ETCommands.send(ctx, ETText.muted("Propriétaire : " + Players.nameOf(server, plot.owner())));
            if (detailed) {
                ETCommands.send(ctx, ETText.muted("Membres : " + (plot.members().isEmpty() ? "aucun"
                        : names(server, plot.members()))));
            }
        } else {
            // A null seller leaves the parenthesis out entirely, so the sale line then ends with
            // the price and the /plot buy hint.
            String seller = plot.seller() == null ? "" : " (vendeur : " + Players.nameOf(server, plot.seller()) + ")";
            ETCommands.send(ctx, ETText.muted("À vendre : " + ETText.money(plot.price(), plot.currency()) + seller + " \u2014 /plot buy"));
        }
        Plot.VisitorPerms p = plot.visitorPerms();
        ETCommands.send(ctx, ETText.muted("Visiteurs : entrer " + yesNo(p.enter) + ", construire " + yesNo(p.build)
                + ", interagir " + yesNo(p.interact) + ", PvP " + yesNo(p.pvp)));
        if (detailed) {
            Region2D r = plot.region();
            ETCommands.send(ctx, ETText.muted("Monde : " + plot.world() + " \u2014 région "
                    + r.shape().name().toLowerCase(Locale.ROOT) + " [" + r.minX() + ", " + r.minZ()
                    + "] \u2192 [" + r.maxX() + ", " + r.maxZ() + "]"));
            // Plot.UNKNOWN_Y marks a ground level that was never recorded.
            String ground = plot.groundY() == Plot.UNKNOWN_Y ? "inconnu" : "y=" + plot.groundY();
            // A createdAt of 0 or less is shown as unknown; any positive value is formatted with
            // DATE.
            String created = plot.createdAt() > 0 ? DATE.format(Instant.ofEpochMilli(plot.createdAt())) : "inconnue";
            ETCommands.send(ctx, ETText.muted("Entrée : " + (plot.entrance() == null ? "non définie"
                    : plot.entrance().method_23854()) + ", sol : " + ground + ", création : " + created));
            // PlotSnapshot.exists is checked on each call, and a note is appended while
            // service.isBusy reports the plot id.
            ETCommands.send(ctx, ETText.muted("Snapshot : " + (PlotSnapshot.exists(server, plot.id()) ? "présent" : "absent")
                    + (service.isBusy(plot.id()) ? " (opération en cours)" : "")));
        }
    }

    // --- Administration ---

    private static int create(CommandContext<class_2168> ctx, PlotService service, boolean hasPrice, boolean hasCurrency) {
        // A non-player source is refused because service.create takes the admin player itself.
        class_3222 admin = playerOrNull(ctx);
        if (admin == null) return 0;
        String faction = StringArgumentType.getString(ctx, FACTION_ARG);
        // A null price or currency tells service.create that the argument was not typed.
        Long price = hasPrice ? LongArgumentType.getLong(ctx, PRICE_ARG) : null;
        String currency = hasCurrency ? StringArgumentType.getString(ctx, CURRENCY_ARG) : null;

        PlotService.Result result;
        // Any RuntimeException from service.create is logged as a warning and turned into a
        // generic error, so a missing wand, faction or economy service ends as a failed command
        // with code from ETCommands.err.
        try {
            result = service.create(admin, faction, price, currency);
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Création de plot impossible : {}", e.toString());
            return ETCommands.err(ctx, "Création impossible : un service requis (baguette, factions ou économie) est indisponible.");
        }
        return reply(ctx, result);
    }

    /**
     * Looks the plot up by id, so it works from the console as well as from a player; the Result
     * of service.delete decides the reply.
     */
    private static int delete(CommandContext<class_2168> ctx, PlotService service) {
        String id = StringArgumentType.getString(ctx, PLOT_ARG);
        Optional<Plot> plot = service.get(id);
        if (plot.isEmpty()) return ETCommands.err(ctx, "Plot inconnu : « " + id + " ».");
        return reply(ctx, service.delete(plot.get()));
    }

    /**
     * Same lookup as /plot info, but always detailed, since this node hangs under the admin root.
     */
    private static int adminInfoHere(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        describe(ctx, service, plot.get(), true);
        return 1;
    }

    /**
     * Works from any source, player or not, because the plot comes from the typed id instead of
     * the player's position.
     */
    private static int adminInfoById(CommandContext<class_2168> ctx, PlotService service) {
        String id = StringArgumentType.getString(ctx, PLOT_ARG);
        Optional<Plot> plot = service.get(id);
        if (plot.isEmpty()) return ETCommands.err(ctx, "Plot inconnu : « " + id + " ».");
        describe(ctx, service, plot.get(), true);
        return 1;
    }

    /**
     * factionQuery may be an id or a display name, as both are suggested; resolveFaction turns it
     * into a FactionInfo, and a thrown exception counts as an unknown faction. With 5 matching
     * plots of which 2 are unowned, the header reads "Plots (5, 2 à vendre) :", five lines follow
     * and the command returns 5.
     */
    private static int adminList(CommandContext<class_2168> ctx, PlotService service, String factionQuery) {
        String factionId = null;
        if (factionQuery != null) {
            Optional<FactionInfo> faction;
            try {
                faction = PlotService.resolveFaction(factionQuery);
            } catch (RuntimeException e) {
                faction = Optional.empty();
            }
            if (faction.isEmpty()) return ETCommands.err(ctx, "Faction inconnue : « " + factionQuery + " ».");
            factionId = faction.get().id();
        }
        MinecraftServer server = ctx.getSource().method_9211();
        List<Plot> list = new ArrayList<>();
        for (Plot p : service.store().all()) {
            // The filter compares against the resolved id, not the typed query, and only exact
            // matches are kept.
            if (factionId != null && !p.factionId().equals(factionId)) continue;
            list.add(p);
        }
        if (list.isEmpty()) {
            // An empty result returns whatever ETCommands.info returns, with a message naming the
            // faction when a filter was given.
            return ETCommands.info(ctx, factionId == null ? "Aucun plot." : "Aucun plot pour la faction " + factionLabel(factionId) + ".");
        }
        int forSale = 0;
        // Unowned plots are counted as for sale, matching the statusOf branch.
        for (Plot p : list) if (!p.isOwned()) forSale++;
        ETCommands.info(ctx, "Plots (" + list.size() + ", " + forSale + " à vendre) :");
        for (Plot p : list) {
            ETCommands.send(ctx, plotLine(p, p.world() + ", " + statusOf(server, p)));
        }
        // The return code is the number of plots listed.
        return list.size();
    }

    // --- /plot ... ---

    private static int info(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        // Owners, members and any player ETCommands.isAdmin accepts get the detailed view; other
        // players see only the header, sale or owner line and visitor flags.
        boolean detailed = plot.get().isOwnerOrMember(player.method_5667()) || ETCommands.isAdmin(player);
        describe(ctx, service, plot.get(), detailed);
        return 1;
    }

    /**
     * Price, funds and ownership are not checked here; the Result from service.buy carries the
     * outcome.
     */
    private static int buy(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        return reply(ctx, service.buy(player, plot.get()));
    }

    /**
     * The price is at least 1 because the node uses longArg(1); service.relist decides whether
     * this player may relist the plot.
     */
    private static int sell(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        long price = LongArgumentType.getLong(ctx, PRICE_ARG);
        return reply(ctx, service.relist(player, plot.get(), price));
    }

    private static int invite(CommandContext<class_2168> ctx, PlotService service) {
        return member(ctx, service, true);
    }

    private static int kick(CommandContext<class_2168> ctx, PlotService service) {
        return member(ctx, service, false);
    }

    /**
     * The typed name goes to service.invite or service.kick as a raw string; word() keeps it to a
     * single unquoted token, so it cannot contain spaces.
     */
    private static int member(CommandContext<class_2168> ctx, PlotService service, boolean add) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        String name = StringArgumentType.getString(ctx, PLAYER_ARG);
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        PlotService.Result result = add ? service.invite(player, plot.get(), name) : service.kick(player, plot.get(), name);
        return reply(ctx, result);
    }

    /**
     * The key comes from the literal in permNode, and the boolean from VALUE_ARG;
     * service.setVisitorPerm decides whether the player may change it.
     */
    private static int perm(CommandContext<class_2168> ctx, PlotService service, String key) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        Optional<Plot> plot = plotHere(ctx, service, player);
        if (plot.isEmpty()) return 0;
        boolean value = BoolArgumentType.getBool(ctx, VALUE_ARG);
        return reply(ctx, service.setVisitorPerm(player, plot.get(), key, value));
    }

    /**
     * No plotHere lookup here: the target comes by id, so tp works from anywhere, and
     * service.teleport's Result decides whether this player may use it.
     */
    private static int tp(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        return reply(ctx, service.teleport(player, StringArgumentType.getString(ctx, PLOT_ARG)));
    }

    /** /plot : avec le mod client, l'écran du mod ; sinon le GUI chest. */
    private static int menu(CommandContext<class_2168> ctx, PlotService service) {
        // hasClientMod is checked at each call, so the same player can get either screen depending
        // on their current client.
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        if (ETNetworking.hasClientMod(player)) PlotScreens.openHere(player);
        else PlotMenuGui.open(player, service);
        return 1;
    }

    /** /plots : avec le mod client, la liste du mod (GUI chest si son envoi échoue) ; sinon le GUI chest. */
    private static int plots(CommandContext<class_2168> ctx, PlotService service) {
        class_3222 player = playerOrNull(ctx);
        if (player == null) return 0;
        if (ETNetworking.hasClientMod(player)) {
            // A false return from sendList falls back to the chest list opened at page 0.
            if (!PlotScreens.sendList(player)) PlotsListGui.open(player, service, 0);
        } else {
            PlotsListGui.open(player, service, 0);
        }
        return 1;
    }
}
