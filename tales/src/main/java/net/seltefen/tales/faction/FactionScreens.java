/*
 * Builds and sends the two faction screens, the chooser and the per-faction dashboard, as payloads
 * for clients with the mod, and falls back to chest GUIs or chat text for clients without it.
 * Inbound chooser and dashboard requests pass through onChoose and onInfoAction, which normalise
 * and check every field, throttle, and only then reach FactionService. Admin dashboard actions and
 * runAdmin share the admin dispatcher and report an ActionResult as a toast or chat line. Three
 * static maps keyed by player uuid hold the forced-choice loop, its chain token and the action
 * cooldown, and forget clears all three together.
 */
package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.api.plot.PlotInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.seltefen.tales.faction.net.FactionActionResultPayload;
import net.seltefen.tales.faction.net.FactionChoiceResultPayload;
import net.seltefen.tales.faction.net.FactionChoosePayload;
import net.seltefen.tales.faction.net.FactionInfoActionPayload;
import net.seltefen.tales.faction.net.FactionInfoPayload;
import net.seltefen.tales.faction.net.FactionScreenPayload;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2165;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the faction screens: the faction chooser and the faction dashboard.
 *
 * Players with the client mod receive payload-driven screens through {@link ETNetworking};
 * players without it get chest-GUI fallbacks.
 *
 * When {@code forceChoice} is active, the chooser is re-sent periodically until the player
 * no longer {@code needsChoice}. {@link #onChoose} and {@link #onInfoAction} validate every
 * client request server-side.
 */
public final class FactionScreens {

    /** Delay between two re-sends of the chooser while the choice is forced. */
    private static final int FORCE_RECHECK_TICKS = 600;

    /**
     * Minimum gap between two dashboard actions of one player, also passed to PayloadGuard for the
     * chooser; requests inside the gap are dropped with no reply.
     */
    private static final long ACTION_COOLDOWN_MS = 100L;

    /**
     * Largest absolute x or z that inBounds accepts: x = -30000000 passes, x = -30000001 fails.
     */
    private static final int MAX_COORDINATE = 30_000_000;

    /** Vanilla player-name grammar, re-checked server-side (never trust the client). */
    private static final Pattern PLAYER_NAME = Pattern.compile("^[A-Za-z0-9_]{1,16}$");
    /** Faction ids allowed into the generated plot command. */
    private static final Pattern SAFE_ID = Pattern.compile("^[A-Za-z0-9_.:-]{1,64}$");

    /** Exact action whitelist; anything else is rejected. */
    private static final Set<String> ACTIONS = Set.of(
            "refresh", "capital", "visit", "choose",
            "admin_capital_here", "admin_capital_zone", "admin_plot_create",
            "admin_set_faction", "admin_allow_change", "admin_tp_player");

    /** Players currently in the forced-choice loop. */
    private static final Set<UUID> FORCE_LOOPS = new HashSet<>();

    /** Token of the current recheck chain of each looping player; older chains stop on mismatch. */
    private static final Map<UUID, Object> LOOP_TOKENS = new HashMap<>();

    /** Per-player action cooldown (UUID → last action, ms). */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();

    /**
     * All members are static, so the class is never instantiated.
     */
    private FactionScreens() {}

    // ---- Result of a dashboard action : reported to the client as a toast ----------------

    /** Outcome of a dashboard action and the message shown for it. */
    record ActionResult(boolean success, String message) {
        static ActionResult ok(String message) {
            return new ActionResult(true, message);
        }

        static ActionResult fail(String message) {
            return new ActionResult(false, message);
        }
    }

    // ================================================================ CHOOSER ===

    /** Opens the faction-choice screen, or the chest chooser for clients without the mod. */
    public static void open(class_3222 player, FactionService service) {
        // With no factions there is nothing to choose, so the player only gets an error and no
        // forced loop starts.
        if (service.factions().isEmpty()) {
            ETText.send(player, ETText.err("Aucune faction n'est configurée."));
            return;
        }
        // Chest-chooser players return here, so open itself never starts a forced loop for them.
        if (!ETNetworking.hasClientMod(player)) {
            FactionChooserGui.open(player, service);
            return;
        }
        // The screen is sent first; the loop only schedules the later re-sends, and startForceLoop
        // ignores a player who is already looping.
        send(player, service);
        // Keep the screen coming back while the choice is forced.
        MinecraftServer server = player.method_5682();
        if (server != null
                && SeltefenTales.config().factions.forceChoice
                && service.needsChoice(player.method_5667())) {
            startForceLoop(server, player.method_5667(), service);
        }
    }

    /**
     * True only when the player's client accepted the payload type; the payload is built either
     * way.
     */
    public static boolean send(class_3222 player, FactionService service) {
        return ETNetworking.sendIfSupported(player, payload(player, service));
    }

    public static FactionScreenPayload payload(class_3222 player, FactionService service) {
        UUID uuid = player.method_5667();
        Optional<FactionInfo> current = service.factionOf(uuid);
        List<FactionScreenPayload.Entry> entries = new ArrayList<>();
        for (FactionInfo faction : service.factions()) {
            // Factions past MAX_ENTRIES, in the order service.factions() returns them, are left
            // out of the screen.
            if (entries.size() >= FactionScreenPayload.MAX_ENTRIES) break;
            entries.add(entry(faction));
        }
        // The flag drops to false as soon as needsChoice turns false, even while forceChoice stays
        // on in the config.
        boolean forceChoice = SeltefenTales.config().factions.forceChoice
                && service.needsChoice(uuid);
        // A locked player is never offered the no-faction option, even when the config allows it.
        boolean allowNone = SeltefenTales.config().factions.allowNoFaction
                && !service.isLocked(uuid);
        // The current faction id is sent as an empty string when the player has none, and the
        // third argument says whether the player may still change, i.e. is not locked.
        return new FactionScreenPayload(entries,
                current.map(FactionInfo::id).orElse(""),
                !service.isLocked(uuid),
                forceChoice,
                allowNone);
    }

    private static FactionScreenPayload.Entry entry(FactionInfo faction) {
        // Description and traits come from the config definition, not from FactionInfo; an id with
        // no definition yields two empty lists.
        Optional<ETConfig.FactionDef> def = definitionOf(faction.id());
        List<String> description = clean(def.map(d -> d.description).orElse(null));
        List<String> traits = clean(def.map(d -> d.traits).orElse(null));
        // An empty label means the faction has no capital position.
        String capital = faction.capital().map(FactionScreens::capitalLabel).orElse("");
        return new FactionScreenPayload.Entry(faction.id(), faction.displayName(),
                faction.color().method_537(), icon(faction), description, traits, capital);
    }

    /** The faction's icon item, or a default item when the configured one is missing. */
    static class_1799 icon(FactionInfo faction) {
        class_1799 icon = ItemStacks.stackOf(faction.iconItem(), 1);
        return icon.method_7960() ? new class_1799(class_1802.field_8407) : icon;
    }

    private static String capitalLabel(class_2338 pos) {
        // A capital at 10, 64, -20 gives "Capitale : 10, 64, -20".
        return "Capitale : " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
    }

    private static List<String> clean(List<String> lines) {
        List<String> out = new ArrayList<>();
        // A missing list becomes an empty one; null lines are skipped without counting toward
        // MAX_LINES, and any line longer than MAX_STRING keeps only its first MAX_STRING
        // characters.
        if (lines == null) return out;
        for (String line : lines) {
            if (line == null) continue;
            if (out.size() >= FactionScreenPayload.MAX_LINES) break;
            out.add(line.length() > FactionScreenPayload.MAX_STRING ? line.substring(0, FactionScreenPayload.MAX_STRING) : line);
        }
        return out;
    }

    /** The config definition of a faction id. */
    static Optional<ETConfig.FactionDef> definitionOf(String factionId) {
        // The first definition whose id equals the given id exactly, with case, wins; null entries
        // are skipped, and a null factionId throws, since equals is called on it.
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            if (def != null && factionId.equals(def.id)) {
                return Optional.of(def);
            }
        }
        return Optional.empty();
    }

    private static void startForceLoop(MinecraftServer server, UUID uuid, FactionService service) {
        // Set.add returns false for a uuid already present, which keeps each player to one recheck
        // chain.
        if (!FORCE_LOOPS.add(uuid)) return; // already looping
        // A fresh object per start lets a chain compare tokens by identity; any later start or
        // forget makes older chains stale.
        LOOP_TOKENS.put(uuid, new Object());
        scheduleRecheck(uuid, service);
    }

    private static void scheduleRecheck(UUID uuid, FactionService service) {
        // The token is read when the task is scheduled and compared again when it runs, 600 ticks
        // later, which is 30 seconds at the normal 20 ticks per second.
        Object token = LOOP_TOKENS.get(uuid);
        TickScheduler.runLater(FORCE_RECHECK_TICKS, srv -> {
            // A chain replaced by a newer one, or dropped by forget, ends here.
            if (token == null || LOOP_TOKENS.get(uuid) != token) return;
            // A null result means the player is no longer online, which ends the loop.
            class_3222 still = srv.method_3760().method_14602(uuid);
            if (still == null || !SeltefenTales.config().factions.forceChoice
                    || !service.needsChoice(uuid)) {
                // Only the loop flag is removed; the old token stays until forget or until a new
                // start replaces it.
                FORCE_LOOPS.remove(uuid);
                return;
            }
            ETText.send(still, ETText.info("Vous devez choisir une faction pour jouer sur Seltefen."));
            // The chest chooser cannot be re-sent over the network, so these players get it once
            // and the chain ends.
            if (!ETNetworking.hasClientMod(still)) {
                // Clients without the mod get the chest chooser instead; the loop ends here.
                FORCE_LOOPS.remove(uuid);
                FactionChooserGui.open(still, service);
                return;
            }
            // Re-sending and re-arming with the same stored token keeps the chain alive until one
            // of the exit checks above triggers.
            send(still, service);
            scheduleRecheck(uuid, service);
        });
    }

    /** Drops the per-player loop state when a player leaves. */
    public static void forget(UUID uuid) {
        // Removing the token makes any pending recheck stop at its token check, because the lookup
        // now returns null.
        FORCE_LOOPS.remove(uuid);
        LOOP_TOKENS.remove(uuid);
        LAST_ACTION.remove(uuid);
    }

    // ---------------------------------------------------------------- packet in ---

    /** Receiver for {@link FactionChoosePayload}: validates and applies the choice. */
    static void onChoose(class_3222 player, FactionService service, FactionChoosePayload payload) {
        // Throttles under the key "faction_choose" with the same 100 ms gap; a rejected request
        // ends here with no reply.
        if (!PayloadGuard.accept(player, "faction_choose", ACTION_COOLDOWN_MS)) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        String id = payload.factionId();
        // Null, blank or over-long ids are refused before any lookup.
        if (id == null || id.isBlank() || id.length() > FactionChoosePayload.MAX_ID) {
            reply(player, false, "Faction invalide.");
            return;
        }
        // The literal id "none" is handled before the faction lookup, so on this path it always
        // means declining.
        if ("none".equals(id)) {
            if (!SeltefenTales.config().factions.allowNoFaction) {
                reply(player, false, "Le choix d'une faction est obligatoire sur ce serveur.");
            } else if (!service.decline(server, player)) {
                reply(player, false, "Vous avez déjà choisi une faction. Seul un administrateur peut vous autoriser à changer.");
            } else {
                ETText.send(player, ETText.ok("Vous continuez sans faction."));
                reply(player, true, "Vous continuez sans faction.");
            }
            return;
        }
        // Unknown ids are echoed back in the failure text, already capped at MAX_ID characters.
        Optional<FactionInfo> faction = service.faction(id);
        if (faction.isEmpty()) {
            reply(player, false, "Faction inconnue : « " + id + " ».");
            return;
        }
        FactionService.JoinResult result = service.tryJoin(server, player, faction.get());
        if (result.ok()) {
            // The chat text is sent only on success; failures reach the player through reply
            // alone.
            ETText.send(player, result.chat());
        }
        reply(player, result.ok(), result.message());
    }

    private static void reply(class_3222 player, boolean ok, String message) {
        // A client without the mod gets a chat line only for failures, since a success has already
        // been announced in chat by the caller.
        if (!ETNetworking.sendIfSupported(player, new FactionChoiceResultPayload(ok, message)) && !ok) {
            ETText.send(player, ETText.err(message));
        }
    }

    // ================================================================== INFO ===

    /** Opens the faction dashboard, the chest GUI without the mod, or the chooser without a faction. */
    public static void openInfo(class_3222 player, FactionService service) {
        // A player with no faction is sent to the chooser instead, so both the dashboard and the
        // chest GUI always have a faction to show.
        Optional<FactionInfo> faction = service.factionOf(player.method_5667());
        if (faction.isEmpty()) {
            open(player, service);
            return;
        }
        if (!ETNetworking.hasClientMod(player)) {
            FactionInfoGui.open(player, service, faction.get());
            return;
        }
        sendInfo(player, service);
    }

    public static boolean sendInfo(class_3222 player, FactionService service) {
        Optional<FactionInfo> faction = service.factionOf(player.method_5667());
        // Returns false both when the player has no faction and when the client does not accept
        // the payload.
        return faction.isPresent()
                && ETNetworking.sendIfSupported(player, infoPayload(player, service, faction.get()));
    }

    public static FactionInfoPayload infoPayload(class_3222 player, FactionService service,
            FactionInfo faction) {
        MinecraftServer server = player.method_5682();
        Optional<ETConfig.FactionDef> def = definitionOf(faction.id());
        List<String> description = clean(def.map(d -> d.description).orElse(null));
        List<String> traits = clean(def.map(d -> d.traits).orElse(null));
        // Online first then offline, each ordered by name; the list caps at 200.
        List<FactionInfoPayload.Member> online = new ArrayList<>();
        List<FactionInfoPayload.Member> offline = new ArrayList<>();
        int total = 0;
        // Members are found by scanning every stored player entry and comparing faction ids
        // without case, so "Elves" and "elves" count as the same faction.
        for (Map.Entry<UUID, FactionData.PlayerEntry> e : service.data().players().entrySet()) {
            FactionData.PlayerEntry entry = e.getValue();
            if (entry == null || entry.faction == null
                    || !entry.faction.equalsIgnoreCase(faction.id())) {
                continue;
            }
            // total counts every member, including those later cut by the MAX_MEMBERS cap.
            total++;
            // Online means the server can look the uuid up among connected players; without a
            // server everyone counts as offline.
            boolean connected = server != null && server.method_3760().method_14602(e.getKey()) != null;
            // Without a server, the name falls back to a short uuid prefix.
            String name = server == null
                    ? e.getKey().toString().substring(0, 8)
                    : Players.nameOf(server, e.getKey());
            (connected ? online : offline).add(new FactionInfoPayload.Member(name, connected));
        }
        Comparator<FactionInfoPayload.Member> byName =
                Comparator.comparing(m -> m.name().toLowerCase(Locale.ROOT));
        // Names are compared in lower case under Locale.ROOT, so "bob" sorts before "Carl".
        online.sort(byName);
        offline.sort(byName);
        List<FactionInfoPayload.Member> members = new ArrayList<>();
        // Online members fill the capped list first, so offline members are the first to be left
        // out when the faction is large.
        for (FactionInfoPayload.Member m : online) {
            if (members.size() >= FactionInfoPayload.MAX_MEMBERS) break;
            members.add(m);
        }
        for (FactionInfoPayload.Member m : offline) {
            if (members.size() >= FactionInfoPayload.MAX_MEMBERS) break;
            members.add(m);
        }
        List<FactionInfoPayload.OtherFaction> others = new ArrayList<>();
        for (FactionInfo other : service.factions()) {
            // continue, not break: the loop still walks every faction, but adds nothing once
            // MAX_FACTIONS is reached.
            if (other.id().equals(faction.id()) || others.size() >= FactionInfoPayload.MAX_FACTIONS) {
                continue;
            }
            others.add(new FactionInfoPayload.OtherFaction(other.id(), other.displayName(),
                    other.color().method_537(),
                    other.capital().isPresent() && other.capitalWorld().isPresent()));
        }
        // Without a capital, these fallback coordinates are still sent, but capitalDefined tells
        // the client to ignore them.
        class_2338 capital = faction.capital().orElse(class_2338.field_10980);
        // A position without a capital world counts as undefined, which matches the check
        // teleportToCapital makes before teleporting.
        boolean capitalDefined = faction.capital().isPresent() && faction.capitalWorld().isPresent();
        // The online count is online.size(), taken before the cap, and the two booleans after the
        // member list say whether the viewer may change faction and whether the viewer is an
        // admin.
        return new FactionInfoPayload(faction.id(), faction.displayName(), faction.color().method_537(),
                icon(faction), description, traits,
                capitalDefined ? worldLabel(faction.capitalWorld().get()) : "",
                capital.method_10263(), capital.method_10264(), capital.method_10260(), capitalDefined,
                total, online.size(), plotCount(faction.id()), members,
                !service.isLocked(player.method_5667()), ETCommands.isAdmin(player), others,
                MayorService.mayorName(faction.id()),
                MayorService.electionLabel(faction.id()));
    }

    /** Number of plots owned by a faction; 0 without the plots module. */
    static int plotCount(String factionId) {
        // Without the plots module the count is zero rather than an error, which plotCreate never
        // reaches because it checks the module first.
        if (!ETServices.hasPlots()) {
            return 0;
        }
        try {
            int count = 0;
            // Plot faction ids are compared without case; plots with a null faction id are
            // skipped.
            for (PlotInfo plot : ETServices.plots().plots()) {
                if (plot.factionId() != null
                        && plot.factionId().equalsIgnoreCase(factionId)) {
                    count++;
                }
            }
            return count;
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Comptage des plots indisponible : {}", e.toString());
            return 0;
        }
    }

    /** Human label of a capital dimension for the client dashboard. */
    static String worldLabel(String worldId) {
        // Null or blank ids give an empty label, the three vanilla dimension ids get fixed names,
        // and any other id is shown as it is.
        if (worldId == null || worldId.isBlank()) return "";
        return switch (worldId) {
            case "minecraft:overworld" -> "Monde principal";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> worldId;
        };
    }

    // ----------------------------------------------------------------- packets -----

    /** Sends a success/failure toast, falling back to a chat message without the mod. */
    static void sendResult(class_3222 player, boolean ok, String message) {
        // Unlike reply, the chat fallback covers successes too, shown as ok or err text.
        if (!ETNetworking.sendIfSupported(player, new FactionActionResultPayload(ok, message))) {
            ETText.send(player, ok ? ETText.ok(message) : ETText.err(message));
        }
    }

    /** Receiver: dashboard action buttons. Members can travel/refresh/change; admins act. */
    static void onInfoAction(class_3222 player, FactionService service,
            FactionInfoActionPayload payload) {
        // Requests from a player who is no longer online are dropped before any parsing.
        if (!PayloadGuard.isOnline(player)) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        // The action is trimmed and lower-cased under Locale.ROOT, so " Refresh " becomes
        // "refresh" whatever the server locale; a null action becomes "" and fails the whitelist.
        String action = payload.action() == null ? "" : payload.action().trim().toLowerCase(Locale.ROOT);
        String arg1 = arg(payload.arg1());
        String arg2 = arg(payload.arg2());

        // The stamp is stored before any validation, so unknown or refused actions also start the
        // cooldown: an action at 1000 ms blocks one at 1050 ms, and one at 1100 ms passes, because
        // 100 is not below 100.
        long now = System.currentTimeMillis();
        Long last = LAST_ACTION.get(player.method_5667());
        if (last != null && now - last < ACTION_COOLDOWN_MS) return;
        LAST_ACTION.put(player.method_5667(), now);

        // Only exact entries of ACTIONS pass; every other string is logged with the sender's name
        // and refused.
        if (!ACTIONS.contains(action)) {
            SeltefenTales.LOGGER.warn("Action de faction inconnue « {} » envoyée par {}",
                    action, name(player));
            sendResult(player, false, "Action inconnue.");
            return;
        }
        // The "admin_" prefix alone decides whether admin rights are required, which holds because
        // every admin entry in ACTIONS carries it.
        boolean adminAction = action.startsWith("admin_");
        // Admin rights are checked server-side for every admin action.
        if (adminAction && !ETCommands.isAdmin(player)) {
            SeltefenTales.LOGGER.warn("Action admin « {} » refusée : {} n'est pas administrateur.",
                    action, name(player));
            sendResult(player, false, "Action réservée aux administrateurs.");
            return;
        }

        // Every action, admin ones included, needs the sender to have a faction; without one the
        // player is told so and sent to the chooser.
        Optional<FactionInfo> own = service.factionOf(player.method_5667());
        if (own.isEmpty()) {
            sendResult(player, false, "Vous n'avez pas de faction.");
            open(player, service);
            return;
        }
        switch (action) {
            // Refresh just re-sends the dashboard payload; no toast is sent.
            case "refresh" -> sendInfo(player, service);
            case "capital" -> {
                ActionResult result = teleportToCapital(server, player, own.get());
                sendResult(player, result.success(), result.message());
            }
            case "visit" -> {
                // Visit accepts any faction found by name or id in arg1, not only the player's
                // own.
                Optional<FactionInfo> target = service.findByNameOrId(arg1);
                if (target.isEmpty()) {
                    sendResult(player, false, "Faction inconnue : « " + arg1 + " ».");
                    return;
                }
                ActionResult result = teleportToCapital(server, player, target.get());
                sendResult(player, result.success(), result.message());
            }
            case "choose" -> {
                // A locked player is refused; otherwise the chooser opens and the choice itself
                // later arrives through onChoose.
                if (service.isLocked(player.method_5667())) {
                    sendResult(player, false, "Seul un administrateur peut vous autoriser à changer de faction.");
                    return;
                }
                open(player, service);
            }
            // Only admin_ actions reach this branch, since the whitelist and the cases above cover
            // everything else.
            default -> finish(player, service, admin(server, player, service, action, arg1, arg2, own.get()));
        }
    }

    private static void finish(class_3222 player, FactionService service, ActionResult result) {
        // The dashboard is re-sent after the toast so the client shows state changed by the admin
        // action.
        sendResult(player, result.success(), result.message());
        sendInfo(player, service);
    }

    /** Trims an argument and caps it at 64 characters. */
    private static String arg(String value) {
        // A null value becomes an empty string, which target reads as the admin's own faction.
        String text = value == null ? "" : value.trim();
        return text.length() > FactionInfoActionPayload.MAX_STRING ? text.substring(0, FactionInfoActionPayload.MAX_STRING) : text;
    }

    private static String name(class_3222 player) {
        // The profile name, used only in log lines.
        return player.method_7334().getName();
    }

    // ----------------------------------------------------- fallback admin actions ---

    /** Runs an admin action outside the payload path, through the same handlers. */
    static void runAdmin(class_3222 player, FactionService service, String action,
            String arg1, String arg2, FactionInfo own) {
        // Callers of runAdmin get no cooldown or whitelist; an unknown action simply falls to the
        // dispatcher's failure, and no dashboard is re-sent afterwards.
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        // Admin rights are re-checked on every call.
        if (!ETCommands.isAdmin(player)) {
            SeltefenTales.LOGGER.warn("Action admin « {} » refusée : {} n'est pas administrateur.",
                    action, name(player));
            sendResult(player, false, "Action réservée aux administrateurs.");
            return;
        }
        // Arguments pass through arg here too, so both paths trim and cap them the same way.
        ActionResult result = admin(server, player, service, action, arg(arg1), arg(arg2), own);
        sendResult(player, result.success(), result.message());
    }

    private static ActionResult admin(MinecraftServer server, class_3222 player, FactionService service,
            String action, String arg1, String arg2, FactionInfo own) {
        // Each handler returns an ActionResult and leaves it to the caller to report.
        return switch (action) {
            case "admin_capital_here" -> capitalHere(player, service, arg1, own);
            case "admin_capital_zone" -> capitalZone(player, service, arg1, own);
            case "admin_plot_create" -> plotCreate(server, player, service, arg1, arg2, own);
            case "admin_set_faction" -> setFaction(server, player, service, arg1, arg2);
            case "admin_allow_change" -> allowChange(server, player, service, arg1);
            case "admin_tp_player" -> tpPlayer(server, player, service, arg1, arg2);
            default -> ActionResult.fail("Action inconnue.");
        };
    }

    private static Optional<FactionInfo> target(FactionService service, String factionId,
            FactionInfo fallback) {
        // An empty id means the admin's own faction; anything else is looked up by name or id, and
        // an unknown value yields empty.
        return factionId.isEmpty() ? Optional.of(fallback) : service.findByNameOrId(factionId);
    }

    /** Sets the faction capital to the admin's standing block. */
    private static ActionResult capitalHere(class_3222 player, FactionService service,
            String factionId, FactionInfo own) {
        Optional<FactionInfo> faction = target(service, factionId, own);
        if (faction.isEmpty()) return ActionResult.fail("Faction inconnue : « " + factionId + " ».");
        // The capital is the block the admin is standing on, in the admin's current world.
        class_3218 world = player.method_51469();
        class_2338 pos = player.method_24515();
        if (!inBounds(world, pos)) return ActionResult.fail("Position hors des limites du monde.");
        String worldId = Worlds.idOf(world);
        // setCapital reports whether an existing capital zone was dropped, which the reply
        // describes as a zone in another world.
        boolean zoneCleared = service.setCapital(faction.get().id(), worldId, pos);
        SeltefenTales.LOGGER.info("[admin] {} a défini la capitale des {} en {} ({}) "
                + "depuis l'écran de faction.",
                name(player), faction.get().displayName(), pos.method_23854(), worldId);
        return ActionResult.ok("Capitale des " + faction.get().displayName() + " définie en "
                + pos.method_23854() + " (" + worldId + ")."
                + (zoneCleared ? " Zone de capitale effacée (autre monde)." : ""));
    }

    /** Sets the capital zone from the current wand selection. */
    private static ActionResult capitalZone(class_3222 player, FactionService service,
            String factionId, FactionInfo own) {
        Optional<FactionInfo> faction = target(service, factionId, own);
        if (faction.isEmpty()) return ActionResult.fail("Faction inconnue : « " + factionId + " ».");
        MinecraftServer server = player.method_5682();
        if (server == null) return ActionResult.fail("Serveur indisponible.");

        Optional<Region2D> region;
        Optional<String> selectionWorld;
        try {
            // Both selection calls sit in one try, so a failure in either is reported as a missing
            // wand module.
            region = ETServices.selection().validRegion(player);
            selectionWorld = ETServices.selection().world(player);
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Service de sélection indisponible : {}", e.toString());
            return ActionResult.fail("Sélection indisponible (module baguette non chargé).");
        }
        if (region.isEmpty()) {
            return ActionResult.fail("Sélection invalide : utilisez la Baguette Empyréenne "
                    + "(2 points en mode PLOT, forme fermée en mode POLY).");
        }
        Region2D zone = region.get();
        // Either side over MAX_ZONE_SIDE refuses the whole zone.
        if (zone.sizeX() > FactionService.MAX_ZONE_SIDE || zone.sizeZ() > FactionService.MAX_ZONE_SIDE) {
            return ActionResult.fail("Zone trop grande (maximum 4096 blocs de côté).");
        }
        // The world comes from the selection when it has one, otherwise from the admin; an id that
        // matches no loaded world falls back to the admin's world, and worldId is then rebuilt
        // from the world actually used, so the stored id always matches it.
        String worldId = selectionWorld.orElse(Worlds.idOf(player.method_51469()));
        class_3218 world = Worlds.byId(server, worldId).orElse(player.method_51469());
        worldId = Worlds.idOf(world);
        // The capital sits at the surface above the zone center.
        Region2D.Point center = zone.center();
        // The height is read at the zone centre's x and z in the resolved world, which may differ
        // from the admin's.
        int y = world.method_8624(class_2902.class_2903.field_13197, center.x(), center.z());
        class_2338 capital = new class_2338(center.x(), y, center.z());
        // The derived capital must pass the same bounds check as capitalHere before anything is
        // stored.
        if (!inBounds(world, capital)) {
            return ActionResult.fail("Centre de la zone hors des limites du monde.");
        }
        // Zone and capital are stored in one call, so one is never set without the other.
        service.setCapitalZone(faction.get().id(), worldId, zone, capital);
        SeltefenTales.LOGGER.info("[admin] {} a défini la zone de capitale des {} "
                + "({}x{}) en {} ({}) depuis l'écran de faction.",
                name(player), faction.get().displayName(), zone.sizeX(), zone.sizeZ(),
                capital.method_23854(), worldId);
        return ActionResult.ok("Zone de capitale des " + faction.get().displayName() + " définie : "
                + zone.sizeX() + "x" + zone.sizeZ() + " blocs ("
                + zone.shape().name().toLowerCase(Locale.ROOT) + "), capitale en "
                + capital.method_23854() + " (" + worldId + ").");
    }

    /**
     * Creates a faction plot over the current wand selection by running the
     * {@code /<root> faction … plot create} command as the admin. The command's last
     * feedback line is captured as the toast message.
     */
    private static ActionResult plotCreate(MinecraftServer server, class_3222 player,
            FactionService service, String factionId, String priceText, FactionInfo own) {
        Optional<FactionInfo> faction = target(service, factionId, own);
        if (faction.isEmpty()) return ActionResult.fail("Faction inconnue : « " + factionId + " ».");
        // The id is placed inside double quotes in a command string; the pattern admits no quote
        // or space, so the id cannot end the quoted argument early.
        if (!SAFE_ID.matcher(faction.get().id()).matches()) {
            return ActionResult.fail("Identifiant de faction invalide : « " + faction.get().id() + " ».");
        }
        // Checked before price parsing, so a missing plots module is reported even when the price
        // is also wrong.
        if (!ETServices.hasPlots()) return ActionResult.fail("Module plots indisponible.");
        // An empty price keeps -1 and the command gets no price argument.
        long price = -1L; // negative: no price argument is passed to the command
        if (!priceText.isEmpty()) {
            try {
                // "abc" or "2.5" fail here; "-5" parses but fails the range check below.
                price = Long.parseLong(priceText);
            } catch (NumberFormatException e) {
                return ActionResult.fail("Prix invalide : entrez un nombre entier.");
            }
            long max = SeltefenTales.config().economy.maxTransaction;
            // Zero is accepted; anything above economy.maxTransaction is refused, and the message
            // shows the formatted maximum.
            if (price < 0L || price > max) {
                return ActionResult.fail("Prix invalide (de 0 à " + ETText.number(max) + ").");
            }
        }
        // For faction id elves and price 250 this builds <root> faction "elves" plot create 250,
        // with the command's root name first.
        String command = ETCommands.rootName() + " faction \"" + faction.get().id()
                + "\" plot create" + (price < 0L ? "" : " " + price);
        // Success is judged by comparing plot counts before and after the command, not by the
        // command's own return value.
        int before = plotCount(faction.get().id());
        Capture capture = new Capture();
        try {
            // The command runs as the admin's own command source, with its feedback lines
            // collected by the capture.
            server.method_3734().method_44252(
                    player.method_5671().method_36321(capture), command);
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("[admin] Échec de « /{} » demandé par {} : {}",
                    command, name(player), e.toString());
            return ActionResult.fail("Création impossible : " + e.getClass().getSimpleName() + ".");
        }
        // If the count did not grow, the last feedback line, usually the command's own error,
        // becomes the failure message.
        boolean created = plotCount(faction.get().id()) > before;
        String message = capture.message();
        if (created) {
            SeltefenTales.LOGGER.info("[admin] {} a créé un plot des {} depuis l'écran de faction "
                    + "(« /{} »).", name(player), faction.get().displayName(), command);
            return ActionResult.ok(message.isEmpty()
                    ? "Plot créé pour les " + faction.get().displayName() + "." : message);
        }
        return ActionResult.fail(message.isEmpty()
                ? "Création impossible : vérifiez votre sélection." : message);
    }

    /** Manual faction assignment of a player. */
    private static ActionResult setFaction(MinecraftServer server, class_3222 player,
            FactionService service, String playerName, String factionId) {
        // Names must match the player-name grammar before any lookup: "Steve_01" passes, "a b" or
        // a 17-character name fails.
        if (!PLAYER_NAME.matcher(playerName).matches()) {
            return ActionResult.fail("Pseudo invalide : « " + playerName + " ».");
        }
        Optional<FactionInfo> faction = service.findByNameOrId(factionId);
        if (faction.isEmpty()) return ActionResult.fail("Faction inconnue : « " + factionId + " ».");
        // The uuid lookup by name may fail for players unknown to the server, which the message
        // reports.
        Optional<UUID> uuid = Players.uuidByName(server, playerName);
        if (uuid.isEmpty()) {
            return ActionResult.fail("Joueur introuvable : « " + playerName + " » (jamais "
                    + "venu sur ce serveur ?).");
        }
        // setFaction returns whether the player is online, which picks between the two reply
        // texts.
        boolean online = service.setFaction(server, uuid.get(), playerName, faction.get());
        class_3222 targetPlayer = server.method_3760().method_14602(uuid.get());
        // The chat notice goes only to an online target other than the admin, who already gets the
        // toast.
        if (targetPlayer != null && targetPlayer != player) {
            ETText.send(targetPlayer, ETText.prefix()
                    .method_10852(class_2561.method_43470("Vous faites désormais partie des ").method_27692(ETText.INFO))
                    .method_10852(class_2561.method_43470(faction.get().displayName())
                            .method_27692(faction.get().color()))
                    .method_10852(class_2561.method_43470(".").method_27692(ETText.INFO)));
        }
        SeltefenTales.LOGGER.info("[admin] {} a défini la faction de {} sur {} "
                + "depuis l'écran de faction.", name(player), playerName, faction.get().displayName());
        return ActionResult.ok(playerName + " → " + faction.get().displayName()
                + (online ? " (Origin et tag appliqués)." : " (hors ligne : Origin appliquée à la connexion)."));
    }

    /** Clears a player's join lock so they may choose a faction again. */
    private static ActionResult allowChange(MinecraftServer server, class_3222 player,
            FactionService service, String playerName) {
        if (!PLAYER_NAME.matcher(playerName).matches()) {
            return ActionResult.fail("Pseudo invalide : « " + playerName + " ».");
        }
        Optional<UUID> uuid = Players.uuidByName(server, playerName);
        if (uuid.isEmpty()) {
            return ActionResult.fail("Joueur introuvable : « " + playerName + " » (jamais "
                    + "venu sur ce serveur ?).");
        }
        // Only the join lock is cleared; the player's current faction is left as it is.
        service.setJoinAllowed(uuid.get(), true);
        SeltefenTales.LOGGER.info("[admin] {} a autorisé {} à changer de faction "
                + "depuis l'écran de faction.", name(player), playerName);
        return ActionResult.ok(playerName + " peut de nouveau choisir une faction.");
    }

    /** Teleports another online player to a faction capital. */
    private static ActionResult tpPlayer(MinecraftServer server, class_3222 player,
            FactionService service, String playerName, String factionId) {
        if (!PLAYER_NAME.matcher(playerName).matches()) {
            return ActionResult.fail("Pseudo invalide : « " + playerName + " ».");
        }
        Optional<FactionInfo> faction = service.findByNameOrId(factionId);
        if (faction.isEmpty()) return ActionResult.fail("Faction inconnue : « " + factionId + " ».");
        // Unlike setFaction, this needs the target online and looks them up by name among
        // connected players.
        class_3222 targetPlayer = server.method_3760().method_14566(playerName);
        if (targetPlayer == null) return ActionResult.fail("Joueur non connecté : « " + playerName + " ».");
        ActionResult result = teleportToCapital(server, targetPlayer, faction.get());
        // A failed teleport result is returned unchanged, so its message reaches the admin and
        // nothing is logged.
        if (!result.success()) {
            return result;
        }
        SeltefenTales.LOGGER.info("[admin] {} a téléporté {} à la capitale des {} "
                + "depuis l'écran de faction.", name(player), playerName, faction.get().displayName());
        return ActionResult.ok(playerName + " téléporté à la capitale des "
                + faction.get().displayName() + ".");
    }

    // ------------------------------------------------------------- teleport ---------

    /** Teleports a player to a faction capital and tells them in chat. */
    static ActionResult teleportToCapital(MinecraftServer server, class_3222 target,
            FactionInfo faction) {
        // Both the position and the world id must be set, the same condition the dashboard uses
        // for capitalDefined.
        if (faction.capital().isEmpty() || faction.capitalWorld().isEmpty()) {
            return ActionResult.fail("La capitale des " + faction.displayName() + " n'est pas définie.");
        }
        // A stored world id that matches no loaded world fails instead of teleporting into the
        // wrong world.
        Optional<class_3218> world = Worlds.byId(server, faction.capitalWorld().get());
        if (world.isEmpty()) {
            return ActionResult.fail("Monde de la capitale introuvable : "
                    + faction.capitalWorld().get() + ".");
        }
        class_2338 c = faction.capital().get();
        // Adding 0.5 centres the player on the block: a capital at 10, 64, -20 gives 10.5, 64,
        // -19.5, with y used as stored.
        target.method_14251(world.get(), c.method_10263() + 0.5D, c.method_10264(), c.method_10260() + 0.5D,
                target.method_36454(), target.method_36455());
        ETText.send(target, ETText.prefix()
                .method_10852(class_2561.method_43470("Téléportation à la capitale des ").method_27692(ETText.INFO))
                .method_10852(class_2561.method_43470(faction.displayName()).method_27692(faction.color()))
                .method_10852(class_2561.method_43470(".").method_27692(ETText.INFO)));
        return ActionResult.ok("Téléportation à la capitale des " + faction.displayName() + ".");
    }

    private static boolean inBounds(class_3218 world, class_2338 pos) {
        // Y must lie within the range given by the two world height bounds, and |x| and |z| must
        // stay at or below MAX_COORDINATE.
        return pos.method_10264() >= world.method_31607()
                && pos.method_10264() <= world.method_31600()
                && Math.abs(pos.method_10263()) <= MAX_COORDINATE
                && Math.abs(pos.method_10260()) <= MAX_COORDINATE;
    }

    /** Command output collector used to report the plot command's feedback. */
    private static final class Capture implements class_2165 {
        /**
         * Every non-null feedback line, in arrival order.
         */
        private final List<String> lines = new ArrayList<>();

        String message() {
            if (lines.isEmpty()) {
                return "";
            }
            // Only the last line is kept, cut to 256 characters, so a 300-character line keeps its
            // first 256.
            String text = lines.get(lines.size() - 1);
            return text.length() > 256 ? text.substring(0, 256) : text;
        }

        @Override
        public void method_43496(class_2561 message) {
            // Null messages are skipped, so message() never has to handle a null line.
            if (message != null) {
                lines.add(message.getString());
            }
        }

        @Override
        public boolean method_9200() {
            return true;
        }

        @Override
        public boolean method_9202() {
            return true;
        }

        @Override
        public boolean method_9201() {
            return false;
        }

        @Override
        public boolean method_36320() {
            return false;
        }
    }
}
