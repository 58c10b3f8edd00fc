/*
 * Runs per-faction mayors, mayoral elections and the mayor's message of the day, keeping all state
 * in the FactionEntry records reached through the FactionService handed to init. init must run
 * first: it stores that service and, once the server has started, schedules tick every
 * CHECK_INTERVAL_TICKS. Each tick closes elections whose end time has passed and, when automatic
 * elections are on, opens one for each due faction with enough members. Member commands resolve
 * the player's faction from their UUID, check for an open election or for mayorship, change the
 * entry and call markDirty. Most actions return a Result whose message can be sent as is, and
 * announcements reach online members only.
 */
package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Les maires, les élections et le message du jour.
 *
 * Une élection dure un nombre d'heures donné. Pendant ce temps, les membres de la faction
 * peuvent se porter candidats, et chaque membre vote pour un candidat (un nouveau vote
 * remplace le précédent).
 *
 * Quand l'élection se termine, le candidat ayant le plus de voix devient maire. Si les
 * élections sont automatiques, la suivante s'ouvre après cfg().termDays jours.
 *
 * Une élection échue se clôt au premier passage du tick.
 */
public final class MayorService {

    /**
     * An election whose endsAt has passed therefore stays open until the next check, up to about
     * this interval late.
     */
    private static final int CHECK_INTERVAL_TICKS = 200; // vérification toutes les ~10 s
    /**
     * Limit on the trimmed text, shared by setMotd and announce.
     */
    private static final int MAX_TEXT = 200;

    /**
     * Set only by init; data() dereferences it, so any query or action before init throws a
     * NullPointerException.
     */
    private static FactionService service;

    private MayorService() {
    }

    /**
     * The repeating check is registered on SERVER_STARTED, so it is scheduled only once the server
     * is running and a server is available to tick.
     */
    public static void init(FactionService factionService) {
        service = factionService;

        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                TickScheduler.repeat(CHECK_INTERVAL_TICKS, MayorService::tick));
    }

    /**
     * Looked up on every call rather than cached, so every check reads the mayor settings held by
     * SeltefenTales.config() at that moment.
     */
    private static ETConfig.Mayor cfg() {
        return SeltefenTales.config().factions.mayor;
    }

    private static FactionData data() {
        return service.data();
    }

    // ===== Retours

    /** Résultat d'une opération : un message prêt à être envoyé, et un succès/échec. */
    public record Result(boolean ok, String message) {
        static Result ok(String m) {
            return new Result(true, m);
        }

        static Result fail(String m) {
            return new Result(false, m);
        }
    }

    // ===== Consultation

    public static Optional<UUID> mayor(String factionId) {
        // Read-only queries use factionIfPresent and treat a missing entry the same as a faction
        // without a mayor or election.
        FactionData.FactionEntry entry = data().factionIfPresent(factionId);
        return entry == null ? Optional.empty() : Optional.ofNullable(entry.mayor);
    }

    public static String mayorName(String factionId) {
        FactionData.FactionEntry entry = data().factionIfPresent(factionId);
        // Returns "" when no mayor UUID is set, even if a mayorName is still stored, so callers
        // never see a name without a mayor.
        return entry == null || entry.mayor == null ? "" : entry.mayorName == null ? "" : entry.mayorName;
    }

    public static boolean isMayor(String factionId, UUID player) {
        // False when the faction has no mayor, whatever player is passed.
        return mayor(factionId).map(m -> m.equals(player)).orElse(false);
    }

    /**
     * Vrai si {@code playerName} est le nom enregistré du maire de la faction
     * (comparaison insensible à la casse).
     */
    public static boolean isMayorName(String factionId, String playerName) {
        String known = mayorName(factionId);
        // The emptiness test means a faction without a mayor never matches, not even an empty
        // playerName.
        return !known.isEmpty() && known.equalsIgnoreCase(playerName);
    }

    public static Optional<FactionData.Election> election(String factionId) {
        FactionData.FactionEntry entry = data().factionIfPresent(factionId);
        return entry == null ? Optional.empty() : Optional.ofNullable(entry.election);
    }

    /** Description d'une élection en cours (« 3 candidat(s), fin dans 5 h »). */
    public static String electionLabel(String factionId) {
        Optional<FactionData.Election> election = election(factionId);
        if (election.isEmpty()) {
            return "";
        }
        // Clamped at zero for an election past its end but not yet closed by tick; duration(0)
        // then reads "1 min" because duration never shows less than one minute.
        long left = Math.max(0, election.get().endsAt - System.currentTimeMillis());
        return election.get().candidates.size() + " candidat(s), fin dans " + duration(left);
    }

    public static String motd(String factionId) {
        FactionData.FactionEntry entry = data().factionIfPresent(factionId);
        // A missing entry and a cleared message both give "".
        return entry == null || entry.motd == null ? "" : entry.motd;
    }

    // ===== Élections

    /**
     * Ouvre immédiatement une élection pour la faction.
     *
     * @param hours Durée en heures, ou 0 (ou moins) pour la durée par défaut de la config.
     * @param by    Qui ouvre, pour l'annonce (pseudo ou « automatique »).
     */
    public static Result startElection(MinecraftServer server, String factionId, int hours, String by) {
        // Checked before the faction lookup, so a disabled feature fails even for an unknown
        // faction.
        if (!cfg().enabled) {
            return Result.fail("Les maires sont désactivés sur ce serveur.");
        }
        Optional<FactionInfo> factionOpt = service.faction(factionId);
        if (factionOpt.isEmpty()) {
            return Result.fail("Faction inconnue : « " + factionId + " ».");
        }
        // Uses the id of the resolved FactionInfo rather than the raw argument when reading and
        // writing the entry.
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());
        // Only one election per faction at a time; a new one needs endElection first.
        if (entry.election != null) {
            return Result.fail("Une élection est déjà en cours chez les "
                    + factionOpt.get().displayName() + ".");
        }

        // A positive hours wins; otherwise the config value is used, floored at 1. Example: hours
        // 0 and electionDurationHours 0 gives a 1 h election.
        int duration = hours > 0 ? hours : Math.max(1, cfg().electionDurationHours);
        FactionData.Election election = new FactionData.Election();
        // The long literal makes the product long; in int arithmetic, any duration over 596 h
        // would overflow.
        election.endsAt = System.currentTimeMillis() + duration * 3600000L;
        entry.election = election;
        data().markDirty();

        // The opening notice goes only to members online now; onJoin reminds those who connect
        // later.
        broadcast(server, factionOpt.get(), ETText.prefix()
                .method_10852(class_2561.method_43470("Élection du maire des " + factionOpt.get().displayName()
                        + " ouverte (" + by + ") pour " + duration
                        + " h : /faction mayor candidate pour se présenter, /faction mayor vote <joueur> pour voter.")
                        .method_27692(ETText.INFO)));
        SeltefenTales.LOGGER.info("Élection ouverte chez {} ({} h, {}).", factionOpt.get().id(), duration, by);
        return Result.ok("Élection ouverte chez les " + factionOpt.get().displayName() + " pour " + duration + " h.");
    }

    /**
     * Clôt une élection : le candidat avec le plus de voix devient maire. À égalité, le premier
     * candidat parcouru l'emporte. Sans candidat, l'ancien maire reste en place (ou personne,
     * s'il n'y en avait pas).
     */
    public static Result endElection(MinecraftServer server, String factionId) {
        Optional<FactionInfo> factionOpt = service.faction(factionId);
        if (factionOpt.isEmpty()) {
            return Result.fail("Faction inconnue : « " + factionId + " ».");
        }
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());
        if (entry.election == null) {
            return Result.fail("Aucune élection en cours chez les " + factionOpt.get().displayName() + ".");
        }

        FactionData.Election election = entry.election; // gardée pour lire les noms après la clôture
        // The tally is seeded with candidates only, so computeIfPresent ignores votes pointing at
        // anyone who is no longer a candidate.
        Map<UUID, Integer> tally = new HashMap<>();
        for (UUID candidate : election.candidates.keySet()) {
            tally.put(candidate, 0);
        }
        for (UUID voted : election.votes.values()) {
            tally.computeIfPresent(voted, (k, v) -> v + 1);
        }

        // Starting best at -1 lets a lone candidate with zero votes win; winner stays null only
        // when there are no candidates. Example: A 0, B 2, C 2 in the map's iteration order gives
        // B.
        UUID winner = null;
        int best = -1;
        for (Map.Entry<UUID, String> candidate : election.candidates.entrySet()) {
            int votes = tally.getOrDefault(candidate.getKey(), 0);
            if (votes > best) { // strict : à égalité, le premier candidat parcouru l'emporte
                best = votes;
                winner = candidate.getKey();
            }
        }

        // The election is cleared and the next one scheduled whatever the outcome; termDays is
        // floored at 1, so termDays 7 gives now + 604,800,000 ms. tick reads that time only when
        // autoElections is on.
        entry.election = null;
        // Prochaine élection dans termDays jours.
        entry.nextElectionAt = System.currentTimeMillis()
                + Math.max(1, cfg().termDays) * 86400000L;

        String message;
        // With no candidates the sitting mayor, if any, is left unchanged.
        if (winner == null) {
            message = "Élection close chez les " + factionOpt.get().displayName() + " : aucun candidat"
                    + (entry.mayor != null ? ", " + entry.mayorName + " reste maire." : ", pas de maire.");
        } else {
            // Prefers the name stored when the candidate registered, the same name voters typed.
            String name = election.candidates.getOrDefault(winner, Players.nameOf(server, winner));
            appoint(server, factionOpt.get(), winner, name);
            message = name + " est élu(e) maire des " + factionOpt.get().displayName()
                    + " avec " + best + " voix !";
        }
        // Also covers clearing the election and setting nextElectionAt; appoint marks only its own
        // changes.
        data().markDirty();

        broadcast(server, factionOpt.get(), ETText.prefix()
                .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1065)));
        // The logged text is the same message broadcast to members and returned to the caller.
        SeltefenTales.LOGGER.info("Élection close chez {} : {}", factionOpt.get().id(), message);
        return Result.ok(message);
    }

    /**
     * Nomme un maire. Met l'équipe à jour pour l'ancien et le nouveau maire, et prévient
     * l'ancien s'il est connecté.
     */
    public static void appoint(MinecraftServer server, FactionInfo faction, UUID player, String name) {
        FactionData.FactionEntry entry = data().faction(faction.id());
        // The outgoing mayor is captured before the fields are overwritten so that both the old
        // and the new holder can be refreshed below.
        UUID previous = entry.mayor;
        String previousName = entry.mayorName;
        entry.mayor = player;
        entry.mayorName = name;
        entry.mayorSince = System.currentTimeMillis();
        data().markDirty();

        // The team refreshes run after the entry has been updated, once for the old name and once
        // for the new one.
        if (previousName != null && !previousName.isBlank()) {
            FactionTeams.apply(server, previousName, faction);
        }
        if (name != null && !name.isBlank()) {
            FactionTeams.apply(server, name, faction);
        }
        // Reappointing the sitting mayor sends no end-of-term notice; an offline former mayor is
        // not told.
        if (previous != null && !previous.equals(player)) {
            Players.online(server, previous).ifPresent(p ->
                    ETText.send(p, ETText.info("Votre mandat de maire est terminé.")));
        }
    }

    /**
     * Destitue le maire actuel, sans vote. Aucun successeur n'est nommé.
     */
    public static Result dismiss(MinecraftServer server, String factionId) {
        // Clears only the mayor; any open election, nextElectionAt and mayorSince are left as they
        // were.
        Optional<FactionInfo> factionOpt = service.faction(factionId);
        if (factionOpt.isEmpty()) {
            return Result.fail("Faction inconnue : « " + factionId + " ».");
        }
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());
        if (entry.mayor == null) {
            return Result.fail("Les " + factionOpt.get().displayName() + " n'ont pas de maire.");
        }
        // The name is kept before clearing so the former mayor's team can still be refreshed by
        // name.
        String name = entry.mayorName;
        entry.mayor = null;
        entry.mayorName = null;
        data().markDirty();
        if (name != null) {
            FactionTeams.apply(server, name, factionOpt.get());
        }
        return Result.ok("Le maire des " + factionOpt.get().displayName()
                + " (" + name + ") est destitué.");
    }

    // ===== Actions des membres

    public static Result candidate(MinecraftServer server, class_3222 player, boolean withdraw) {
        // The faction comes from the player's own membership, so a player can only stand in their
        // own faction.
        Optional<FactionInfo> factionOpt = service.factionOf(player.method_5667());
        if (factionOpt.isEmpty()) {
            return Result.fail("Vous n'avez pas de faction.");
        }
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());
        if (entry.election == null) {
            return Result.fail("Aucune élection en cours chez les " + factionOpt.get().displayName() + ".");
        }
        // The profile name stored here is what vote later matches against, ignoring case.
        String name = player.method_7334().getName();

        if (withdraw) {
            // remove returns null when the player was not registered, which is the only failure
            // case for a withdrawal.
            if (entry.election.candidates.remove(player.method_5667()) == null) {
                return Result.fail("Vous n'êtes pas candidat.");
            }
            // Votes for the withdrawing candidate are dropped, so those voters show as not having
            // voted and get the join reminder again.
            entry.election.votes.values().removeIf(player.method_5667()::equals);
            data().markDirty();
            broadcast(server, factionOpt.get(), ETText.prefix()
                    .method_10852(class_2561.method_43470(name + " retire sa candidature.")
                            .method_27692(ETText.MUTED)));
            return Result.ok("Candidature retirée.");
        }

        // Standing again while already registered fails instead of overwriting the stored name.
        if (entry.election.candidates.containsKey(player.method_5667())) {
            return Result.fail("Vous êtes déjà candidat.");
        }
        entry.election.candidates.put(player.method_5667(), name);
        data().markDirty();
        broadcast(server, factionOpt.get(), ETText.prefix()
                .method_10852(class_2561.method_43470(name + " se présente à la mairie des "
                                + factionOpt.get().displayName() + " ! Votez : /faction mayor vote " + name)
                        .method_27692(ETText.INFO)));
        return Result.ok("Vous êtes candidat à la mairie des " + factionOpt.get().displayName() + ".");
    }

    /**
     * Votes are keyed by the voter's UUID, so each member holds at most one vote and a later vote
     * replaces it.
     */
    public static Result vote(MinecraftServer server, class_3222 voter, String candidateName) {
        Optional<FactionInfo> factionOpt = service.factionOf(voter.method_5667());
        if (factionOpt.isEmpty()) {
            return Result.fail("Vous n'avez pas de faction.");
        }
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());
        if (entry.election == null) {
            return Result.fail("Aucune élection en cours chez les " + factionOpt.get().displayName() + ".");
        }

        UUID candidate = null;
        // The loop does not stop at the first match; if two candidates' names differ only by case,
        // the last one iterated receives the vote.
        for (Map.Entry<UUID, String> c : entry.election.candidates.entrySet()) {
            if (c.getValue() != null && c.getValue().equalsIgnoreCase(candidateName)) {
                candidate = c.getKey();
            }
        }
        if (candidate == null) {
            return Result.fail("« " + candidateName + " » n'est pas candidat. Candidats : "
                    + candidatesText(entry.election));
        }
        // Checked before the put, to tell a first vote from a changed one in the reply.
        boolean changed = entry.election.votes.containsKey(voter.method_5667());
        entry.election.votes.put(voter.method_5667(), candidate);
        data().markDirty();
        return Result.ok((changed ? "Vote modifié : " : "Vote enregistré : ")
                + entry.election.candidates.get(candidate) + ".");
    }

    // ===== Message du jour

    public static Result setMotd(MinecraftServer server, class_3222 player, String text) {
        // Admins pass the mayor check but must still belong to a faction, and they set that
        // faction's message.
        Optional<FactionInfo> factionOpt = service.factionOf(player.method_5667());
        if (factionOpt.isEmpty()) {
            return Result.fail("Vous n'avez pas de faction.");
        }
        if (!isMayor(factionOpt.get().id(), player.method_5667()) && !ETCommands.isAdmin(player)) {
            return Result.fail("Seul le maire peut définir le message du jour.");
        }
        FactionData.FactionEntry entry = data().faction(factionOpt.get().id());

        // A null text becomes "", which clears the message; the length check applies to the
        // trimmed text, so 201 characters after trimming fails.
        String clean = text == null ? "" : text.trim();
        if (clean.length() > MAX_TEXT) {
            return Result.fail("Message trop long (" + MAX_TEXT + " caractères maximum).");
        }
        // An empty text or the word "clear" in any case removes the message rather than storing
        // it.
        entry.motd = clean.isEmpty() || clean.equalsIgnoreCase("clear") ? null : clean;
        data().markDirty();

        // Clearing is not broadcast; only a new message is announced.
        if (entry.motd == null) {
            return Result.ok("Message du jour effacé.");
        }
        broadcast(server, factionOpt.get(), ETText.prefix()
                .method_10852(class_2561.method_43470("Message du maire : ")
                        .method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(entry.motd)
                        .method_27692(class_124.field_1068)));
        return Result.ok("Message du jour défini.");
    }

    /**
     * Unlike setMotd there is no admin bypass, and nothing is stored: only online members receive
     * the announcement.
     */
    public static Result announce(MinecraftServer server, class_3222 player, String text) {
        Optional<FactionInfo> factionOpt = service.factionOf(player.method_5667());
        if (factionOpt.isEmpty()) {
            return Result.fail("Vous n'avez pas de faction.");
        }
        if (!isMayor(factionOpt.get().id(), player.method_5667())) {
            return Result.fail("Seul le maire peut faire une annonce.");
        }
        String clean = text == null ? "" : text.trim();
        // Empty text fails here, where setMotd would clear the message.
        if (clean.isEmpty() || clean.length() > MAX_TEXT) {
            return Result.fail("Annonce vide ou trop longue (" + MAX_TEXT + " caractères maximum).");
        }
        broadcast(server, factionOpt.get(), ETText.prefix()
                .method_10852(class_2561.method_43470("[Maire] ").method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(clean).method_27692(class_124.field_1068)));
        return Result.ok("Annonce envoyée aux membres connectés.");
    }

    /** Le maire déplace le point de capitale à l'endroit où il se tient. */
    public static Result setCapitalHere(MinecraftServer server, class_3222 player) {
        // Checks run in order: membership, the canSetCapital switch, then mayorship; the capital
        // goes to the player's current world and block position.
        Optional<FactionInfo> factionOpt = service.factionOf(player.method_5667());
        if (factionOpt.isEmpty()) {
            return Result.fail("Vous n'avez pas de faction.");
        }
        if (!cfg().canSetCapital) {
            return Result.fail("Le maire ne peut pas déplacer la capitale sur ce serveur.");
        }
        if (!isMayor(factionOpt.get().id(), player.method_5667())) {
            return Result.fail("Seul le maire peut déplacer le point de capitale.");
        }
        service.setCapital(factionOpt.get().id(), Worlds.idOf(player.method_51469()), player.method_24515());
        return Result.ok("Point de capitale des " + factionOpt.get().displayName() + " déplacé ici.");
    }

    // ===== Affichage

    public static List<class_2561> status(MinecraftServer server, FactionInfo faction) {
        // Lines are built for one faction: mayor, then either the open election or the next
        // scheduled one, then the message of the day.
        List<class_2561> lines = new ArrayList<>();
        FactionData.FactionEntry entry = data().factionIfPresent(faction.id());

        // A stored name is shown only while a mayor UUID is set.
        String mayorName = entry == null || entry.mayor == null ? null : entry.mayorName;
        lines.add(ETText.prefix()
                .method_10852(class_2561.method_43470("Maire des " + faction.displayName() + " : ")
                        .method_27692(ETText.INFO))
                .method_10852(class_2561.method_43470(mayorName == null ? "aucun" : mayorName)
                        .method_27692(mayorName == null ? ETText.MUTED : class_124.field_1065)));

        // While an election is open, the next-election line is skipped.
        if (entry != null && entry.election != null) {
            long left = Math.max(0, entry.election.endsAt - System.currentTimeMillis());
            lines.add(ETText.info("Élection en cours, fin dans " + duration(left)
                    + ". Candidats : " + candidatesText(entry.election)));
            // merge counts every vote, but only current candidates are listed below, so votes for
            // withdrawn names are never shown.
            Map<UUID, Integer> tally = new HashMap<>();
            for (UUID voted : entry.election.votes.values()) {
                tally.merge(voted, 1, Integer::sum);
            }
            for (Map.Entry<UUID, String> c : entry.election.candidates.entrySet()) {
                lines.add(ETText.muted(" - " + c.getValue() + " : "
                        + tally.getOrDefault(c.getKey(), 0) + " voix"));
            }
        } else if (entry != null && cfg().autoElections && cfg().enabled) {
            // A zero or past time, as for an entry whose nextElectionAt was never set, shows "as
            // soon as possible"; the actual start still needs minMembers.
            long until = entry.nextElectionAt - System.currentTimeMillis();
            lines.add(ETText.muted(until > 0
                    ? "Prochaine élection dans " + duration(until) + "."
                    : "Prochaine élection dès que possible."));
        }

        // Shown without a colour, unlike the join and broadcast versions.
        if (entry != null && entry.motd != null) {
            lines.add(ETText.prefix()
                    .method_10852(class_2561.method_43470("Message du jour : ")
                            .method_27692(class_124.field_1065))
                    .method_10852(class_2561.method_43470(entry.motd)));
        }
        return lines;
    }

    // ===== Affichage à la connexion

    /** Message du jour et état de l'élection au joueur qui se connecte. */
    public static void onJoin(MinecraftServer server, class_3222 player, FactionInfo faction) {
        // Only the UUID is captured; 60 ticks later the player is looked up again and nothing is
        // sent if they have left.
        UUID uuid = player.method_5667();
        TickScheduler.runLater(60, srv -> {
            class_3222 still = srv.method_3760().method_14602(uuid);
            if (still == null) {
                return;
            }
            // The entry is read when the task runs, so changes during the delay are reflected.
            FactionData.FactionEntry entry = data().factionIfPresent(faction.id());
            if (entry == null) {
                return;
            }
            if (entry.motd != null && !entry.motd.isBlank()) {
                ETText.send(still, ETText.prefix()
                        .method_10852(class_2561.method_43470("Message du maire : ")
                                .method_27692(class_124.field_1065))
                        .method_10852(class_2561.method_43470(entry.motd)
                                .method_27692(class_124.field_1068)));
            }
            // The reminder goes only to members who have not yet voted.
            if (entry.election != null && !entry.election.votes.containsKey(uuid)) {
                ETText.send(still, ETText.info("Élection du maire en cours : /faction mayor pour "
                        + "voir les candidats et voter."));
            }
        });
    }

    // ===== Tick

    /** Ouvre les élections automatiques dues et clôt celles qui sont échues. */
    private static boolean tick(MinecraftServer server) {
        // With mayors disabled nothing is opened or closed; every path returns true.
        if (!cfg().enabled) {
            return true;
        }
        long now = System.currentTimeMillis();
        for (FactionInfo faction : service.factions()) {
            FactionData.FactionEntry entry = data().factionIfPresent(faction.id());
            // An open election is only checked for expiry; the continue keeps a faction from being
            // closed and reopened in the same pass.
            if (entry != null && entry.election != null) {
                if (now >= entry.election.endsAt) {
                    endElection(server, faction.id());
                }
                continue;
            }

            if (!cfg().autoElections) {
                continue;
            }
            // A faction without an entry counts as due at once; startElection then reaches its
            // entry through data().faction.
            long next = entry == null ? 0L : entry.nextElectionAt;
            // minMembers is floored at 1, so a setting of 0 still needs one member.
            if (next <= now && memberCount(faction.id()) >= Math.max(1, cfg().minMembers)) {
                startElection(server, faction.id(), 0, "automatique");
            }
        }
        return true;
    }

    /**
     * Counts every stored player, online or not, whose faction id matches ignoring case.
     */
    private static int memberCount(String factionId) {
        int count = 0;
        for (FactionData.PlayerEntry entry : data().players().values()) {
            if (entry.faction != null && entry.faction.equalsIgnoreCase(factionId)) {
                count++;
            }
        }
        return count;
    }

    // ===== Utilitaires

    private static void broadcast(MinecraftServer server, FactionInfo faction, class_2561 text) {
        // Only online players are reached; a player counts as a member when their faction id
        // equals this faction's exactly.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (service.factionOf(player.method_5667()).map(f -> f.id().equals(faction.id())).orElse(false)) {
                ETText.send(player, text);
            }
        }
    }

    /**
     * Names appear in the candidate map's iteration order, or "aucun" when none are registered.
     */
    private static String candidatesText(FactionData.Election election) {
        if (election.candidates.isEmpty()) {
            return "aucun";
        }
        return String.join(", ", election.candidates.values());
    }

    /**
     * Truncates at each step, with a floor of 1 min: 30 s gives "1 min", 90 min gives "1 h", 47 h
     * 59 gives "47 h", 50 h gives "2 j".
     */
    public static String duration(long millis) {
        long minutes = millis / 60000;
        if (minutes < 60) {
            return Math.max(1, minutes) + " min";
        }
        long hours = minutes / 60;
        if (hours < 48) {
            return hours + " h";
        }
        return (hours / 24) + " j";
    }
}
