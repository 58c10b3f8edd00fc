package net.seltefen.tales.faction;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.Worlds;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2191;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Faction commands.
 *
 * Gestion par l'administration — sous {@code /tailes} (cf. {@link ETCommands#admin()}) :
 * <ul>
 *   <li>{@code faction list} et {@code faction create <id> <name> [color] [origin]} ;</li>
 *   <li>{@code faction <id> capital set} — zone de capitale : la sélection de la baguette
 *       appliquée à la faction ;</li>
 *   <li>{@code faction <id> capital set <pos>} — capitale en un point donné ;</li>
 *   <li>{@code faction <id> zone set} — zone de capitale depuis la sélection de la baguette ;</li>
 *   <li>{@code faction <id> tp [joueur]} — téléportation à la capitale de la faction ;</li>
 *   <li>{@code set-faction <joueur> <faction>} et {@code allow-faction-for <joueur>}.</li>
 * </ul>
 *
 * Accès libre pour tous les joueurs :
 * <ul>
 *   <li>{@code /visit <faction>} — téléportation à la capitale d'une faction ;</li>
 *   <li>{@code /capital} — téléportation à la capitale de sa faction ;</li>
 *   <li>{@code /faction join <faction>} — rejoindre une faction ;</li>
 *   <li>{@code /faction motd [texte]} — message du jour de la faction (vide pour l'effacer) ;</li>
 *   <li>{@code /faction mayor candidate|withdraw|vote <joueur>|announce <texte>|
 *       capital} — élection municipale (cf. {@link MayorService}).</li>
 * </ul>
 */
public final class FactionCommands {

  /**
   * The set-faction node declares its argument with the literal "faction", which equals this
   * constant. factionArg reads the argument through this name, so changing either one alone makes
   * every factionArg lookup fail there.
   */
  public static final String FACTION_ARG = "faction";

  private FactionCommands() { }

  public static void register(FactionService service) {
    SuggestionProvider<class_2168> factionSuggestions = (ctx, builder) -> {
      List<String> names = new ArrayList<>();
      // Names with a character that StringArgumentType.string() cannot read unquoted (a space,
      // an accent, an apostrophe) are offered in double quotes, so that the suggestion resolves.
      // Names are read from the service on every request, so factions created later show up
      // without re-registering.
      for (String n : service.names()) names.add(StringArgumentType.escapeIfRequired(n));
      return class_2172.method_9265(names, builder);
    };

    CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
      // --- /tailes … — administration. ------------------------------------------
      dispatcher.register(ETCommands.admin()
        .then(class_2170.method_9247("faction")
          // --- /tailes faction list - vue d'ensemble des factions configurées.
          .then(class_2170.method_9247("list")
            .executes(ctx -> list(ctx, service)))
          // --- /tailes faction create <id> <name> [color] [origin] — créer une faction.
          .then(createNode(service))
          .then(class_2170.method_9244(FACTION_ARG, StringArgumentType.string())
            .suggests(factionSuggestions)
            // --- /tailes faction <id> capital set [pos] — zone depuis la sélection, ou un point.
            .then(class_2170.method_9247("capital")
              .then(class_2170.method_9247("set")
                .executes(ctx -> capitalFromSelection(ctx, service))
                .then(class_2170.method_9244("pos", class_2262.method_9698())
                  .executes(ctx -> capitalAt(ctx, service)))))
            // --- /tailes faction <id> zone set — zone de capitale depuis la sélection.
            .then(class_2170.method_9247("zone")
              .then(class_2170.method_9247("set")
                .executes(ctx -> capitalFromSelection(ctx, service))))
            // --- /tailes faction <id> tp [player] — téléportation à la capitale.
            .then(class_2170.method_9247("tp")
              .executes(ctx -> tpSelf(ctx, service))
              .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(ctx -> tpOther(ctx, service))))
            // --- /tailes faction <id> edit … — renommer, recolorer, redécrire…
            .then(editNode(service))
            // --- /tailes faction <id> election … — déclencher une élection municipale.
            .then(class_2170.method_9247("election")
              .then(class_2170.method_9247("start")
                .executes(ctx -> election(ctx, service, "start", 0))
                .then(class_2170.method_9244("hours", IntegerArgumentType.integer(1, 720))
                  .executes(ctx -> election(ctx, service, "start",
                    IntegerArgumentType.getInteger(ctx, "hours")))))
              .then(class_2170.method_9247("end")
                .executes(ctx -> election(ctx, service, "end", 0))))
            // --- /tailes faction <id> mayor … — nommer ou destituer le maire.
            .then(class_2170.method_9247("mayor")
              .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("player", class_2191.method_9329())
                  .executes(ctx -> setMayor(ctx, service))))
              .then(class_2170.method_9247("clear")
                .executes(ctx -> election(ctx, service, "dismiss", 0))))
            // --- /tailes faction <id> delete — supprimer la faction (confirmation requise).
            .then(class_2170.method_9247("delete")
              .executes(ctx -> ETCommands.err(ctx,
                "Confirmez : /tailes faction <id> delete confirm (les membres redeviennent sans faction)."))
              .then(class_2170.method_9247("confirm").executes(ctx -> delete(ctx, service))))))
        // --- /tailes set-faction <player> <faction> — changer la faction d'un joueur (admin).
        .then(class_2170.method_9247("set-faction")
          .then(class_2170.method_9244("player", class_2191.method_9329())
            .then(class_2170.method_9244("faction", StringArgumentType.string())
              .suggests(factionSuggestions)
              .executes(ctx -> setFaction(ctx, service)))))
        // --- /tailes allow-faction-for <player> — autoriser à choisir de nouveau une faction.
        .then(class_2170.method_9247("allow-faction-for")
          .then(class_2170.method_9244("player", class_2191.method_9329())
            .executes(ctx -> allowFactionFor(ctx, service)))));

      // --- /faction … (littéral principal) — voir ses détails de faction. ------
      dispatcher.register(class_2170.method_9247("faction")
        // /faction info — ses détails de faction.
        .executes(ctx -> info(ctx, service))
        .then(class_2170.method_9247("info")
          .executes(ctx -> info(ctx, service)))
        // /faction choose — ouvre le menu de choix de faction.
        .then(class_2170.method_9247("choose")
          .executes(ctx -> choose(ctx, service)))
        // /faction none — ne pas choisir de faction (refusé si interdit).
        .then(class_2170.method_9247("none")
          .executes(ctx -> none(ctx, service)))
        // /faction mayor … — élection municipale.
        .then(mayorNode(service))
        // /faction motd [texte] — message du jour de la faction.
        .then(class_2170.method_9247("motd")
          .executes(ctx -> mayorAction(ctx, service, "motd", ""))
          .then(class_2170.method_9244("text", StringArgumentType.greedyString())
            .executes(ctx -> mayorAction(ctx, service, "motd",
              StringArgumentType.getString(ctx, "text")))))
        // /faction join <faction> — rejoindre une faction.
        .then(class_2170.method_9247("join")
          .then(class_2170.method_9244(FACTION_ARG, StringArgumentType.string())
            .suggests(factionSuggestions)
            .executes(ctx -> join(ctx, service)))));

      // --- /visit <faction> — téléportation à la capitale d'une faction. -------
      dispatcher.register(class_2170.method_9247("visit")
        .then(class_2170.method_9244(FACTION_ARG, StringArgumentType.string())
          .suggests(factionSuggestions)
          .executes(ctx -> visit(ctx, service))));

      // --- /capital — téléportation à la capitale de sa faction. ---------------
      dispatcher.register(class_2170.method_9247("capital")
        .executes(ctx -> capital(ctx, service)));
    });
  }

  // -----------------------------------------------------------------------
  // Shared helpers
  // -----------------------------------------------------------------------

  private static Optional<FactionInfo> factionArg(CommandContext<class_2168> ctx,
                                                  FactionService service) {
    // Lookup accepts either the display name or the id. On failure the error is sent here, so
    // callers only return 0 when the result is empty.
    String name = StringArgumentType.getString(ctx, FACTION_ARG);
    Optional<FactionInfo> faction = service.findByNameOrId(name);
    if (faction.isEmpty()) ETCommands.err(ctx, "Faction inconnue : « " + name + " ».");
    return faction;
  }

  /** Garde impératif : la commande exige un joueur comme source. */
  private static class_3222 playerOrNull(CommandContext<class_2168> ctx) {
    // Null when the source is not a player. The error is already sent here, so callers return 0
    // without a further message.
    class_3222 player = ctx.getSource().method_44023();
    if (player == null) ETCommands.err(ctx, "Commande réservée aux joueurs.");
    return player;
  }

  private static class_5250 coloredName(FactionInfo faction) {
    return class_2561.method_43470(faction.displayName()).method_27692(faction.color());
  }

  /**
   * Gives "non définie" when no capital is set. The world is appended in parentheses only when one
   * is stored.
   */
  private static String capitalText(FactionInfo faction) {
    if (faction.capital().isEmpty()) return "non définie";
    class_2338 c = faction.capital().get();
    return c.method_23854() + faction.capitalWorld()
      .map(w -> " (" + w + ")").orElse("");
  }

  /**
   * Téléporte {@code target} à la capitale de la faction. Retourne 1 en cas
   * de succès ; sinon émet l'erreur.
   */
  private static int teleportToCapital(CommandContext<class_2168> ctx, class_3222 target,
                                       FactionInfo faction) {
    // A capital point without a world cannot be reached, even though capitalText still shows the
    // point. Both values are required.
    if (faction.capital().isEmpty() || faction.capitalWorld().isEmpty()) {
      return ETCommands.err(ctx, "La capitale des " + faction.displayName() + " n'est pas définie.");
    }
    MinecraftServer server = ctx.getSource().method_9211();
    // A stored world id that no longer resolves is reported as an error; there is no fallback to
    // another world.
    Optional<class_3218> world = Worlds.byId(server, faction.capitalWorld().get());
    if (world.isEmpty()) {
      return ETCommands.err(ctx, "Monde de la capitale introuvable : " + faction.capitalWorld().get() + ".");
    }
    class_2338 c = faction.capital().get();
    // Adding 0.5 to x and z centers the target on the block (x = 10 gives 10.5). y is kept as-is,
    // so the feet land at the block's y. The target's yaw and pitch are preserved.
    target.method_14251(world.get(), c.method_10263() + 0.5, c.method_10264(), c.method_10260() + 0.5,
      target.method_36454(), target.method_36455());
    // This message goes to the target, not to the command source. tpOther therefore sends its own
    // confirmation to the source.
    ETText.send(target, ETText.prefix()
      .method_10852(class_2561.method_43470("Téléportation à la capitale des ").method_27692(ETText.INFO))
      .method_10852(coloredName(faction))
      .method_10852(class_2561.method_43470(".").method_27692(ETText.INFO)));
    return 1;
  }

  // -----------------------------------------------------------------------
  // create — créer une faction depuis la commande
  // -----------------------------------------------------------------------

  /** Le nœud {@code create <id> <name> [color] [origin]}. */
  private static LiteralArgumentBuilder<class_2168> createNode(FactionService service) {
    // Optional arguments are chained, so origin can only be given after a color. color is a single
    // word, while origin and name accept quoted text with spaces.
    return class_2170.method_9247("create")
      .then(class_2170.method_9244("id", StringArgumentType.word())
        .then(class_2170.method_9244("name", StringArgumentType.string())
          .executes(ctx -> create(ctx, service, null, null))
          .then(class_2170.method_9244("color", StringArgumentType.word())
            .executes(ctx -> create(ctx, service, StringArgumentType.getString(ctx, "color"), null))
            .then(class_2170.method_9244("origin", StringArgumentType.string())
              .executes(ctx -> create(ctx, service, StringArgumentType.getString(ctx, "color"),
                StringArgumentType.getString(ctx, "origin")))))));
  }

  private static int create(CommandContext<class_2168> ctx, FactionService service,
                            String color, String origin) {
    // The id is lowercased with Locale.ROOT so "Elves" and "elves" give the same id on any server
    // locale. The name keeps its original case.
    String id = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT);
    String name = StringArgumentType.getString(ctx, "name");
    // An empty Optional means the faction was created; a present one carries the message shown to
    // the source.
    Optional<String> error = FactionAdmin.create(ctx.getSource().method_9211(), service,
      id, name, color, origin);
    if (error.isPresent()) return ETCommands.err(ctx, error.get());
    ETCommands.ok(ctx, "Faction « " + name + " » (" + id + ") créée. Complétez-la : "
      + "/tailes faction " + id + " edit <name|color|origin|border|icon|description|traits> …, puis "
      + "/tailes faction " + id + " capital set.");
    return 1;
  }

  // -----------------------------------------------------------------------
  // edit / delete — gestion des factions (admin)
  // -----------------------------------------------------------------------

  /** Le nœud {@code edit <champ> <valeur>} — un sous-nœud par champ éditable. */
  private static LiteralArgumentBuilder<class_2168> editNode(FactionService service) {
    LiteralArgumentBuilder<class_2168> edit = class_2170.method_9247("edit");
    // There is one literal per field, each taking a greedy value that must come last and absorbs
    // the rest of the line, spaces included. The field name is passed unchanged to
    // FactionAdmin.edit.
    for (String field : new String[]{"name", "color", "origin", "border", "icon", "description", "traits"}) {
      // The enhanced-for variable is a fresh effectively-final variable on each pass, so each
      // lambda captures its own field name.
      edit.then(class_2170.method_9247(field)
        .then(class_2170.method_9244("value", StringArgumentType.greedyString())
          .executes(ctx -> edit(ctx, service, field, StringArgumentType.getString(ctx, "value")))));
    }
    return edit;
  }

  private static int edit(CommandContext<class_2168> ctx, FactionService service,
                          String field, String value) {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    Optional<String> error = FactionAdmin.edit(ctx.getSource().method_9211(), service,
      faction.get().id(), field, value);
    if (error.isPresent()) return ETCommands.err(ctx, error.get());
    ETCommands.ok(ctx, "Faction " + faction.get().id() + " : " + field + " mis à jour.");
    return 1;
  }

  private static int delete(CommandContext<class_2168> ctx, FactionService service) {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    // A one-element array serves as an out parameter, letting FactionAdmin.delete report how many
    // players were affected alongside its Optional error.
    int[] affected = new int[1];
    Optional<String> error = FactionAdmin.delete(ctx.getSource().method_9211(), service,
      faction.get().id(), affected);
    if (error.isPresent()) return ETCommands.err(ctx, error.get());
    // The name comes from the FactionInfo read before deletion, so the message still names the
    // removed faction.
    ETCommands.ok(ctx, "Faction « " + faction.get().displayName() + " » supprimée ; " + affected[0]
      + " joueur(s) redeviennent sans faction (leurs plots existants sont conservés).");
    return 1;
  }

  // -----------------------------------------------------------------------
  // mayor — élection municipale
  // -----------------------------------------------------------------------

  /** Le nœud {@code mayor …} sous {@code /faction}. */
  private static LiteralArgumentBuilder<class_2168> mayorNode(FactionService service) {
    // /faction mayor with no subcommand shows status. vote takes a single word, so the name is
    // passed to MayorService as plain text with no selector parsing.
    return class_2170.method_9247("mayor")
      .executes(ctx -> mayorAction(ctx, service, "status", ""))
      .then(class_2170.method_9247("candidate")
        .executes(ctx -> mayorAction(ctx, service, "candidate", "")))
      .then(class_2170.method_9247("withdraw")
        .executes(ctx -> mayorAction(ctx, service, "withdraw", "")))
      .then(class_2170.method_9247("vote")
        .then(class_2170.method_9244("player", StringArgumentType.word())
          .executes(ctx -> mayorAction(ctx, service, "vote",
            StringArgumentType.getString(ctx, "player")))))
      .then(class_2170.method_9247("announce")
        .then(class_2170.method_9244("text", StringArgumentType.greedyString())
          .executes(ctx -> mayorAction(ctx, service, "announce",
            StringArgumentType.getString(ctx, "text")))))
      .then(class_2170.method_9247("capital")
        .executes(ctx -> mayorAction(ctx, service, "capital", "")));
  }

  private static int mayorAction(CommandContext<class_2168> ctx, FactionService service,
                                 String action, String arg) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    MinecraftServer server = ctx.getSource().method_9211();
    // Status is handled apart because it yields several chat lines rather than a Result. It also
    // needs the caller's own faction, which is looked up first.
    if (action.equals("status")) {
      Optional<FactionInfo> faction = service.factionOf(player.method_5667());
      if (faction.isEmpty()) return ETCommands.err(ctx, "Vous n'avez pas de faction.");
      for (class_2561 line : MayorService.status(server, faction.get())) {
        ETCommands.send(ctx, line);
      }
      return 1;
    }
    // "withdraw" reuses candidate with the flag set to true. The default branch is not reached
    // from the registered nodes; it only keeps the switch total. "motd" arrives here from /faction
    // motd, and the bare form passes an empty string.
    MayorService.Result outcome = switch (action) {
      case "candidate" -> MayorService.candidate(server, player, false);
      case "withdraw" -> MayorService.candidate(server, player, true);
      case "vote" -> MayorService.vote(server, player, arg);
      case "announce" -> MayorService.announce(server, player, arg);
      case "capital" -> MayorService.setCapitalHere(server, player);
      case "motd" -> MayorService.setMotd(server, player, arg);
      default -> new MayorService.Result(false, "Action inconnue.");
    };
    return outcome.ok() ? ETCommands.ok(ctx, outcome.message()) : ETCommands.err(ctx, outcome.message());
  }

  /**
   * hours is 0 only for the bare "start" form, since the registered argument accepts 1 to 720. The
   * switch default handles "dismiss", which is sent by "mayor clear". Any other action string also
   * dismisses, so a new action needs its own case.
   */
  private static int election(CommandContext<class_2168> ctx, FactionService service,
                              String action, int hours) {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    MinecraftServer server = ctx.getSource().method_9211();
    MayorService.Result outcome = switch (action) {
      case "start" -> MayorService.startElection(server, faction.get().id(), hours, "administration");
      case "end" -> MayorService.endElection(server, faction.get().id());
      default -> MayorService.dismiss(server, faction.get().id());
    };
    return outcome.ok() ? ETCommands.ok(ctx, outcome.message()) : ETCommands.err(ctx, outcome.message());
  }

  private static int setMayor(CommandContext<class_2168> ctx,
                              FactionService service) throws CommandSyntaxException {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    // The game-profile argument can resolve to several profiles, for example through a selector.
    // Appointing requires exactly one.
    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "player");
    if (profiles.size() != 1) return ETCommands.err(ctx, "Indiquez un seul joueur.");
    GameProfile profile = profiles.iterator().next();
    // A player with no faction counts as a non-member, so only current members of this faction can
    // be appointed.
    if (!service.factionOf(profile.getId())
        .map(f -> f.id().equals(faction.get().id())).orElse(false)) {
      return ETCommands.err(ctx, profile.getName() + " n'est pas membre des " + faction.get().displayName() + ".");
    }
    MayorService.appoint(ctx.getSource().method_9211(), faction.get(),
      profile.getId(), profile.getName());
    return ETCommands.ok(ctx, profile.getName() + " est nommé(e) maire des " + faction.get().displayName() + ".");
  }

  /**
   * The config check runs first, so on servers where a faction is mandatory, decline is never
   * called.
   */
  private static int none(CommandContext<class_2168> ctx, FactionService service) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    if (!SeltefenTales.config().factions.allowNoFaction) {
      return ETCommands.err(ctx, "Le choix d'une faction est obligatoire sur ce serveur.");
    }
    // decline returns false when the player is locked into a faction (FactionService.isLocked).
    if (!service.decline(ctx.getSource().method_9211(), player)) {
      return ETCommands.err(ctx, "Vous avez déjà choisi une faction. Seul un administrateur peut "
        + "vous autoriser à changer.");
    }
    return ETCommands.ok(ctx, "Vous continuez sans faction.");
  }

  // -----------------------------------------------------------------------
  // list
  // -----------------------------------------------------------------------

  private static int list(CommandContext<class_2168> ctx, FactionService service) {
    List<FactionInfo> factions = service.factions();
    if (factions.isEmpty()) {
      return ETCommands.err(ctx, "Aucune faction configurée (config.json → factions.definitions).");
    }
    ETCommands.info(ctx, "Factions (" + factions.size() + ") :");
    for (FactionInfo f : factions) {
      // The zone size is appended only when a zone exists, for example ", zone 64x48".
      String zone = service.capitalZone(f.id())
        .map(r -> ", zone " + r.sizeX() + "x" + r.sizeZ()).orElse("");
      class_5250 line = class_2561.method_43470(" - ")
        .method_27692(ETText.MUTED)
        .method_10852(coloredName(f))
        .method_10852(class_2561.method_43470(" (" + f.id() + ") : capitale " + capitalText(f) + zone)
          .method_27692(ETText.MUTED));
      ETCommands.send(ctx, line);
    }
    // The number of factions listed is returned as the command result.
    return factions.size();
  }

  // -----------------------------------------------------------------------
  // capital set — un point ou la zone
  // -----------------------------------------------------------------------

  /** {@code capital set <pos>} — définit un point de la capitale. */
  private static int capitalAt(CommandContext<class_2168> ctx,
                               FactionService service) throws CommandSyntaxException {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    class_2338 pos = class_2262.method_48299(ctx, "pos");
    class_3218 world = ctx.getSource().method_9225();
    // Rejects y below method_31607 or above method_31600 for the source's world. The point is
    // stored against that world, not against any selection.
    if (pos.method_10264() < world.method_31607() || pos.method_10264() > world.method_31600()) {
      return ETCommands.err(ctx, "Hauteur hors du monde.");
    }
    // setCapital returns true when the existing zone was in another world and has been dropped.
    // The extra notice below depends on this.
    boolean zoneCleared = service.setCapital(faction.get().id(),
      Worlds.idOf(world), pos);
    ETCommands.ok(ctx, "Capitale des " + faction.get().displayName() + " définie en "
      + pos.method_23854() + " (" + Worlds.idOf(world) + ").");
    if (zoneCleared) {
      ETCommands.info(ctx, "La zone de capitale se trouvait dans un autre monde : elle a été effacée.");
    }
    return 1;
  }

  /**
   * {@code … set} (deux formes) — définit la zone de capitale depuis la
   * sélection de la baguette. La capitale est placée au centre de la zone,
   * à la hauteur de la surface.
   */
  private static int capitalFromSelection(CommandContext<class_2168> ctx,
                                          FactionService service) {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    // The faction is checked before the player, so a console sender sees an unknown-faction error
    // first.
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;

    // Le service de sélection peut être absent si le module baguette n'est pas chargé.
    Optional<Region2D> region;
    Optional<String> selectionWorld;
    // The selection service may be missing. Any RuntimeException from either call is logged and
    // reported instead of failing the command.
    try {
      region = ETServices.selection().validRegion(player);
      selectionWorld = ETServices.selection().world(player);
    } catch (RuntimeException e) {
      SeltefenTales.LOGGER.warn("Service de sélection indisponible : {}", e.toString());
      return ETCommands.err(ctx, "Sélection indisponible (module baguette non chargé).");
    }
    if (region.isEmpty()) return ETCommands.err(ctx, "Sélection invalide");
    Region2D zone = region.get();
    // Each side is capped at 4096 blocks, checked separately: 4096x10 passes, 4097x10 is refused.
    if (zone.sizeX() > FactionService.MAX_ZONE_SIDE || zone.sizeZ() > FactionService.MAX_ZONE_SIDE) {
      return ETCommands.err(ctx, "Zone trop grande (maximum 4096 blocs de côté).");
    }

    MinecraftServer server = ctx.getSource().method_9211();
    // The world is chosen in order: the selection's world, then the player's current world. If the
    // id does not resolve, the player's world is used and worldId is re-derived from it. This way
    // the stored id always names a world that resolved here.
    String worldId = selectionWorld.orElse(Worlds.idOf(player.method_51469()));
    class_3218 world = Worlds.byId(server, worldId).orElse(player.method_51469());
    worldId = Worlds.idOf(world);
    Region2D.Point center = zone.center();
    // The capital's height is the heightmap surface at the zone center, so it follows the terrain
    // rather than the player's own height.
    int y = world.method_8624(class_2902.class_2903.field_13197,
      center.x(), center.z());
    class_2338 capital = new class_2338(center.x(), y, center.z());

    service.setCapitalZone(faction.get().id(), worldId, zone, capital);
    ETCommands.ok(ctx, "Zone de capitale des " + faction.get().displayName() + " définie : "
      + zone.sizeX() + "x" + zone.sizeZ() + " blocs ("
      + zone.shape().name().toLowerCase() + "), capitale en " + capital.method_23854()
      + " (" + worldId + ").");
    return 1;
  }

  // -----------------------------------------------------------------------
  // tp / visit — téléportation
  // -----------------------------------------------------------------------

  /** {@code <id> tp} — le joueur se téléporte à la capitale de la faction indiquée. */
  private static int tpSelf(CommandContext<class_2168> ctx, FactionService service) {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    return teleportToCapital(ctx, player, faction.get());
  }

  /** {@code <id> tp <player>} — téléporte un autre joueur. */
  private static int tpOther(CommandContext<class_2168> ctx, FactionService service)
      throws CommandSyntaxException {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    class_3222 target = class_2186.method_9315(ctx, "player");
    int result = teleportToCapital(ctx, target, faction.get());
    // The source gets a confirmation only when it is not the target itself. Otherwise the same
    // teleport would be announced twice. Identity comparison suffices because both refer to the
    // same player object.
    if (result > 0 && ctx.getSource().method_44023() != target) {
      ETCommands.ok(ctx, target.method_7334().getName()
        + " téléporté à la capitale des " + faction.get().displayName() + ".");
    }
    return result;
  }

  // -----------------------------------------------------------------------
  // setFaction — changer la faction d'un joueur (admin)
  // -----------------------------------------------------------------------

  /**
   * {@code /tailes set-faction <player> <faction>} — change la faction d'un
   * joueur. Un joueur en ligne (autre que l'auteur de la commande) en est
   * prévenu par message.
   */
  private static int setFaction(CommandContext<class_2168> ctx, FactionService service)
      throws CommandSyntaxException {
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    // Several profiles may match. Profiles without an id are skipped, and the result counts only
    // the players actually changed.
    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "player");
    if (profiles.isEmpty()) return ETCommands.err(ctx, "Joueur introuvable.");
    MinecraftServer server = ctx.getSource().method_9211();
    int count = 0;
    for (GameProfile profile : profiles) {
      if (profile == null || profile.getId() == null) continue;
      // The return value tells whether the player is online, which decides the wording of the
      // confirmation.
      boolean online = service.setFaction(server, profile.getId(), profile.getName(), faction.get());
      // Falls back to the UUID text when the profile has no name.
      String name = profile.getName() == null ? profile.getId().toString() : profile.getName();
      ETCommands.ok(ctx, name + " → " + faction.get().displayName()
        + (online ? " (Origin et tag appliqués)." : " (hors ligne : Origin appliquée à la connexion)."));
      class_3222 target = server.method_3760().method_14602(profile.getId());
      // Only an online player other than the sender is notified; the sender has already received
      // the confirmation line.
      if (target != null && target != ctx.getSource().method_44023()) {
        ETText.send(target, ETText.prefix()
          .method_10852(class_2561.method_43470("Vous faites désormais partie des ").method_27692(ETText.INFO))
          .method_10852(coloredName(faction.get()))
          .method_10852(class_2561.method_43470(".").method_27692(ETText.INFO)));
      }
      count++;
    }
    return count;
  }

  /**
   * {@code /tailes allow-faction-for <player>} — autorise un joueur à
   * choisir de nouveau une faction avec {@code /faction join <faction>}
   * (cf. {@link FactionService#setJoinAllowed}).
   */
  private static int allowFactionFor(CommandContext<class_2168> ctx,
                                     FactionService service) throws CommandSyntaxException {
    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "player");
    if (profiles.isEmpty()) return ETCommands.err(ctx, "Joueur introuvable.");
    int count = 0;
    // Entries without an id are skipped, so the returned count can be lower than the number of
    // profiles matched.
    for (GameProfile profile : profiles) {
      if (profile == null || profile.getId() == null) continue;
      service.setJoinAllowed(profile.getId(), true);
      String name = profile.getName() == null ? profile.getId().toString() : profile.getName();
      ETCommands.ok(ctx, name + " peut de nouveau choisir une faction avec /faction join.");
      count++;
    }
    return count;
  }

  // -----------------------------------------------------------------------
  // join — choisir sa faction
  // -----------------------------------------------------------------------

  /**
   * {@code /faction join <faction>} — tente de rejoindre la faction
   * (cf. {@link FactionService#tryJoin}).
   */
  private static int join(CommandContext<class_2168> ctx, FactionService service) {
    // The player check comes before the faction lookup, so a console sender gets the players-only
    // error.
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    var result = service.tryJoin(ctx.getSource().method_9211(), player, faction.get());
    // A refusal is sent as an error using the chat component from tryJoin rather than a plain
    // string.
    if (!result.ok()) {
      ctx.getSource().method_9213(result.chat());
      return 0;
    }
    return ETCommands.send(ctx, result.chat());
  }

  // -----------------------------------------------------------------------
  // choose / info — sa faction
  // -----------------------------------------------------------------------

  /** {@code /faction choose} — ouvre le menu de choix de faction. */
  private static int choose(CommandContext<class_2168> ctx, FactionService service) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    FactionScreens.open(player, service);
    return 1;
  }

  /** {@code /faction info} — ses détails de faction. */
  private static int info(CommandContext<class_2168> ctx, FactionService service) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    Optional<FactionInfo> faction = service.factionOf(player.method_5667());
    // A player without a faction gets the choice menu and, in the same step, a chat list of
    // factions with their ids to use with /faction join.
    if (faction.isEmpty()) {
      FactionScreens.open(player, service);
      ETCommands.info(ctx, "Vous n'avez pas encore de faction : choisissez-la dans le menu "
        + "(ou /faction join <faction>).");
      for (FactionInfo f : service.factions()) {
        ETCommands.send(ctx, class_2561.method_43470(" - ").method_27692(ETText.MUTED)
          .method_10852(coloredName(f))
          .method_10852(class_2561.method_43470(" (" + f.id() + ")").method_27692(ETText.MUTED)));
      }
      return 1;
    }
    // Sans le mod client, le résumé est envoyé dans le chat ; l'écran d'info
    // est ouvert dans tous les cas.
    if (!ETNetworking.hasClientMod(player)) {
      summary(ctx, service, player, faction.get());
    }
    FactionScreens.openInfo(player, service);
    return 1;
  }

  /**
   * Résumé de faction (nom, capitale, membres, joignabilité) — fallback
   * chat de {@code /faction info} quand le client n'a pas le mod compagnon.
   */
  private static void summary(CommandContext<class_2168> ctx, FactionService service,
                              class_3222 player, FactionInfo f) {
    MinecraftServer server = ctx.getSource().method_9211();
    int online = 0;
    // Online members are counted by looking up the faction of every connected player.
    for (class_3222 p : server.method_3760().method_14571()) {
      if (service.factionOf(p.method_5667()).map(o -> o.id().equals(f.id())).orElse(false)) {
        online++;
      }
    }
    ETCommands.send(ctx, ETText.prefix()
      .method_10852(class_2561.method_43470("Faction : ").method_27692(ETText.INFO))
      .method_10852(coloredName(f)));
    ETCommands.send(ctx, ETText.muted("Capitale : " + capitalText(f) + " (/capital)"));
    ETCommands.send(ctx, ETText.muted("Membres en ligne : " + online));
    // The hint appears only when an administrator has allowed this player to change faction.
    if (service.isJoinAllowed(player.method_5667())) {
      ETCommands.send(ctx, ETText.muted("Changement de faction autorisé : /faction join <faction>"));
    }
  }

  // -----------------------------------------------------------------------
  // visit / capital — téléportation à une capitale
  // -----------------------------------------------------------------------

  /** {@code /visit <faction>} — téléportation à la capitale d'une faction. */
  private static int visit(CommandContext<class_2168> ctx, FactionService service) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    Optional<FactionInfo> faction = factionArg(ctx, service);
    if (faction.isEmpty()) return 0;
    return teleportToCapital(ctx, player, faction.get());
  }

  /** {@code /capital} — téléportation à la capitale de sa propre faction. */
  private static int capital(CommandContext<class_2168> ctx, FactionService service) {
    class_3222 player = playerOrNull(ctx);
    if (player == null) return 0;
    // Unlike /visit, this always uses the caller's own faction.
    Optional<FactionInfo> faction = service.factionOf(player.method_5667());
    if (faction.isEmpty()) {
      return ETCommands.err(ctx, "Vous n'avez pas de faction. Utilisez /faction join <faction>.");
    }
    return teleportToCapital(ctx, player, faction.get());
  }

}
