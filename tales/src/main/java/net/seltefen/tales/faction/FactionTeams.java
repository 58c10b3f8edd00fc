package net.seltefen.tales.faction;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionInfo;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2995;
import net.minecraft.server.MinecraftServer;

/**
 * Applies a player's faction as a vanilla {@link class_268 scoreboard team}
 * with a coloured {@code [Faction] Name} NameTag prefix. All operations go
 * through the server scoreboard.
 */
public final class FactionTeams {

    /**
     * remove() only touches teams whose name starts with this prefix. Changing it leaves existing
     * teams behind.
     */
    public static final String TEAM_PREFIX = "et_";

    private FactionTeams() {}

    /** Stable, scoreboard-safe team name for a faction. */
    public static String teamName(String factionId) {
        // Characters outside a-z, 0-9, '_', '.' and '-' become '_'. For example, "Nord Est"
        // becomes "et_nord_est".
        return TEAM_PREFIX + factionId.toLowerCase().replaceAll("[^a-z0-9_.-]", "_");
    }

    /** Get-or-create the team for a faction, always (re)applying its display. */
    public static class_268 ensureTeam(class_2995 scoreboard, FactionInfo faction) {
        String name = teamName(faction.id());
        // The team is created on first use and reused afterwards.
        class_268 team = scoreboard.method_1153(name);
        if (team == null) team = scoreboard.method_1171(name);

        // A team needs a real chat formatting colour, falling back to white.
        class_124 safe = (faction.color() != null && faction.color().method_543())
            ? faction.color() : class_124.field_1068;

        // The display is reapplied on every call, so renamed or recoloured factions update on the
        // next apply.
        team.method_1137(class_2561.method_43470(faction.displayName()).method_27692(safe));
        team.method_1138(class_2561.method_43470("[" + faction.displayName() + "] ")
            .method_27692(safe));
        team.method_1141(safe);                 // team colour
        team.method_1135(true);
        return team;
    }

    /**
     * Get-or-create the distinct "mayor" team for a faction: same faction
     * colour, plus a marker in its NameTag suffix so the mayor stands out from
     * the rest of the faction.
     */
    public static class_268 ensureMayorTeam(class_2995 scoreboard, FactionInfo faction) {
        String name = mayorTeamName(faction.id());
        class_268 team = scoreboard.method_1153(name);
        if (team == null) team = scoreboard.method_1171(name);

        class_124 safe = (faction.color() != null && faction.color().method_543())
            ? faction.color() : class_124.field_1068;

        team.method_1137(class_2561.method_43470(faction.displayName() + " (maire)")
            .method_27692(safe));
        team.method_1138(class_2561.method_43470("[" + faction.displayName() + "] ")
            .method_27692(safe));
        // Only the mayor team sets a suffix. The regular team keeps the scoreboard default.
        team.method_1139(class_2561.method_43470(" ✦ Maire")
            .method_27692(class_124.field_1065));   // marker after the name
        team.method_1141(safe);
        team.method_1135(true);
        return team;
    }

    /** Scoreboard team name reserved for a faction's mayor. */
    public static String mayorTeamName(String factionId) {
        // This name keeps TEAM_PREFIX, so remove() also clears mayor teams.
        return teamName(factionId) + "_m";
    }

    /**
     * Put the named player on their faction's team (or their dedicated mayor
     * team, if they are the mayor). When NameTag prefixes are disabled, the
     * player's faction team is removed instead.
     */
    public static void apply(MinecraftServer server, String playerName, FactionInfo faction) {
        // This check runs before the name check, so disabling prefixes strips faction teams from
        // everyone who passes through apply.
        if (!SeltefenTales.config().factions.nameTagPrefix) {
            remove(server, playerName);
            return;
        }
        if (playerName == null || playerName.isBlank()) return;
        try {
            class_2995 scoreboard = server.method_3845();
            // The mayor is matched by player name, not uuid.
            class_268 team = MayorService.isMayorName(faction.id(), playerName)
                ? ensureMayorTeam(scoreboard, faction)
                : ensureTeam(scoreboard, faction);
            class_268 current = scoreboard.method_1164(playerName);
            if (current == team) return;            // already right, skip the churn
            scoreboard.method_1172(playerName, team);
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Impossible d'appliquer l'équipe de faction à {} : {}",
                playerName, e.toString());
        }
    }

    /**
     * Remove the faction team from a player, returning them to vanilla name
     * rendering. Teams not created by this class are left alone.
     */
    public static void remove(MinecraftServer server, String playerName) {
        if (playerName == null || playerName.isBlank()) return;
        try {
            class_2995 scoreboard = server.method_3845();
            class_268 current = scoreboard.method_1164(playerName);
            // Teams from other sources lack the prefix and stay in place.
            if (current != null && current.method_1197().startsWith(TEAM_PREFIX)) {
                scoreboard.method_1195(playerName);
            }
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Impossible de retirer l'équipe de faction de {} : {}",
                playerName, e.toString());
        }
    }
}
