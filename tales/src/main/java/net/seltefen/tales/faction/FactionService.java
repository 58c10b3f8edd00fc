package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionApi;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The faction engine: reads and mutates faction and membership state.
 *
 * <p>It also implements the public {@link FactionApi} for reading faction
 * information.
 */
public final class FactionService implements FactionApi {

    /** Max side length of a capitol zone, in blocks. */
    public static final int MAX_ZONE_SIDE = 4096;

    /**
     * Per-player and per-faction state. Every mutation below calls markDirty so the change is
     * persisted.
     */
    private final FactionData data;

    public FactionService(FactionData data) {
        this.data = data;
    }

    public FactionData data() {
        return data;
    }

    // ---------------------------------------------------------------- FactionApi

    @Override
    public List<FactionInfo> factions() {
        List<FactionInfo> out = new ArrayList<>();
        // Reads the live config on every call, so the list follows config order. Entries that are
        // null or have a null or blank id are skipped.
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            if (def == null || def.id == null || def.id.isBlank()) continue;
            out.add(toInfo(def));
        }
        return out;
    }

    @Override
    public Optional<FactionInfo> faction(String id) {
        if (id == null) return Optional.empty();
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            // The match ignores case and the first definition wins. A null id never matches.
            if (def != null && def.id != null && def.id.equalsIgnoreCase(id)) {
                return Optional.of(toInfo(def));
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<FactionInfo> factionOf(UUID player) {
        // Uses playerIfPresent, so unknown players get no entry. A stored faction id that is no
        // longer in the config also resolves to empty.
        FactionData.PlayerEntry entry = data.playerIfPresent(player);
        if (entry == null || entry.faction == null) return Optional.empty();
        return faction(entry.faction);
    }

    @Override
    public boolean isInCapitalZone(class_3218 world, class_2338 pos) {
        return capitalZoneAt(world, pos).isPresent();
    }

    @Override
    public Optional<FactionInfo> capitalZoneAt(class_3218 world, class_2338 pos) {
        String worldId = Worlds.idOf(world);
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            if (def == null || def.id == null) continue;
            FactionData.FactionEntry entry = data.factionIfPresent(def.id);
            // Only factions with a zone and a world set can match.
            if (entry == null || entry.capitalZone == null || entry.capitalWorld == null) continue;
            if (!entry.capitalWorld.equals(worldId)) continue;
            // Region2D tests two coordinates, so height never matters. If zones overlap, the
            // faction listed first in the config wins.
            if (entry.capitalZone.contains(pos.method_10263(), pos.method_10260())) {
                return Optional.of(toInfo(def));
            }
        }
        return Optional.empty();
    }

    // ------------------------------------------------------------------ queries

    /** Find a faction by id or display name, case-insensitively. */
    public Optional<FactionInfo> findByNameOrId(String query) {
        if (query == null || query.isBlank()) return Optional.empty();
        String needle = query.trim();
        // An id match takes precedence over a display-name match, even if another faction's
        // display name equals the query.
        Optional<FactionInfo> byId = faction(needle);
        if (byId.isPresent()) return byId;
        for (FactionInfo f : factions()) {
            if (f.displayName().equalsIgnoreCase(needle)) return Optional.of(f);
        }
        return Optional.empty();
    }

    /** All faction ids, plus display names that differ from them. */
    public List<String> names() {
        List<String> out = new ArrayList<>();
        for (FactionInfo f : factions()) {
            out.add(f.id());
            // The comparison ignores case, so a display name differing from the id only by case is
            // not listed twice.
            if (!f.displayName().equalsIgnoreCase(f.id())) out.add(f.displayName());
        }
        return out;
    }

    // ------------------------------------------------------------- capitol / mairie

    public Optional<Region2D> capitalZone(String factionId) {
        FactionData.FactionEntry entry = data.factionIfPresent(factionId);
        return entry == null ? Optional.empty() : Optional.ofNullable(entry.capitalZone);
    }

    /**
     * Assign the capitol (city hall) world/position. If the world changed, the
     * previous zone is dropped (returns {@code true}).
     */
    public boolean setCapital(String factionId, String worldId, class_2338 pos) {
        FactionData.FactionEntry entry = data.faction(factionId);
        boolean zoneCleared = false;
        // The zone is dropped only when both zone and world were already set and the world
        // changes. Moving the capitol within the same world keeps the old zone, even if the new
        // position lies outside it.
        if (entry.capitalZone != null && entry.capitalWorld != null
            && !entry.capitalWorld.equals(worldId)) {
            entry.capitalZone = null;
            zoneCleared = true;
        }
        entry.capitalWorld = worldId;
        entry.capital = pos.method_10062();
        data.markDirty();
        return zoneCleared;
    }

    /** Set a rectangular capitol zone on the given world. */
    public void setCapitalZone(String factionId, String worldId, Region2D zone, class_2338 capital) {
        // The world is overwritten along with the zone, so the capitol and its zone always share
        // one world.
        FactionData.FactionEntry entry = data.faction(factionId);
        entry.capitalWorld = worldId;
        entry.capitalZone = zone;
        entry.capital = capital.method_10062();
        data.markDirty();
    }

    // ---------------------------------------------------------------- membership

    public boolean isJoinAllowed(UUID player) {
        FactionData.PlayerEntry entry = data.playerIfPresent(player);
        // A player with no entry is never allowed to switch.
        return entry != null && entry.joinAllowed;
    }

    public void setJoinAllowed(UUID player, boolean allowed) {
        data.player(player).joinAllowed = allowed;
        data.markDirty();
    }

    /** A player is "locked in" once they hold a faction and can no longer switch. */
    public boolean isLocked(UUID player) {
        // The config flag is read on each call, so turning lockJoinAfterFirst off unlocks everyone
        // at once. A granted joinAllowed also lifts the lock.
        return factionOf(player).isPresent()
            && SeltefenTales.config().factions.lockJoinAfterFirst
            && !isJoinAllowed(player);
    }

    /** Result of attempting to join a faction. */
    public record JoinResult(boolean ok, String message, class_2561 chat) {}

    /**
     * Attempt to make {@code player} a member of {@code faction}, honouring the
     * anti-switch lock. On success the player's origin / team / NameTag are set.
     */
    public JoinResult tryJoin(MinecraftServer server, class_3222 player, FactionInfo faction) {
        Optional<FactionInfo> current = factionOf(player.method_5667());
        // Both ids come from config definitions, so an exact comparison is enough here.
        if (current.isPresent() && current.get().id().equals(faction.id())) {
            String msg = "Vous faites déjà partie des " + faction.displayName() + ".";
            return new JoinResult(false, msg, ETText.err(msg));
        }
        // isLocked is true only when factionOf is present, so current.get() below has a value.
        if (isLocked(player.method_5667())) {
            String msg = "Vous avez déjà choisi une faction (" + current.get().displayName()
                + "). Seul un administrateur peut vous autoriser à changer.";
            return new JoinResult(false, msg, ETText.err(msg));
        }

        // setFaction clears joinAllowed, so one admin permission grants exactly one switch.
        setFaction(server, player.method_5667(), player.method_7334().getName(), faction);
        String msg = "Vous avez rejoint les " + faction.displayName() + " !";
        class_2561 chat = ETText.prefix()
            .method_10852(class_2561.method_43470("Vous avez rejoint les ").method_27692(ETText.OK))
            .method_10852(class_2561.method_43470(faction.displayName()).method_27692(faction.color()))
            .method_10852(class_2561.method_43470(" !").method_27692(ETText.OK));
        return new JoinResult(true, msg, chat);
    }

    /**
     * Set a player's faction unconditionally. Always revokes the player's join
     * permission and clears a previous decline.
     *
     * @return {@code true} if the player was online and fully updated.
     */
    public boolean setFaction(MinecraftServer server, UUID uuid, String playerName, FactionInfo faction) {
        // Skips the lock and same-faction checks that tryJoin performs.
        FactionData.PlayerEntry entry = data.player(uuid);
        entry.faction = faction.id();
        entry.joinAllowed = false;
        entry.declined = false;
        data.markDirty();

        // The origin needs an online player. An offline player is not found here and only gets the
        // team update below.
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) {
            applyEffects(server, online, faction);
            return true;
        }
        // Offline: only the team can be moved now; the origin is applied by
        // onJoin once they reconnect.
        if (playerName != null) FactionTeams.apply(server, playerName, faction);
        return false;
    }

    /** Apply team + origin for an online player. */
    public void applyEffects(MinecraftServer server, class_3222 player, FactionInfo faction) {
        String name = player.method_7334().getName();
        FactionTeams.apply(server, name, faction);
        OriginsBridge.apply(server, name, faction);
    }

    // ------------------------------------------------------------------ onboarding

    /** True once the player has explicitly declined all factions. */
    public boolean hasDeclined(UUID player) {
        FactionData.PlayerEntry entry = data.playerIfPresent(player);
        return entry != null && entry.declined;
    }

    /** True when the player has neither a faction nor a recorded decline. */
    public boolean needsChoice(UUID player) {
        return factionOf(player).isEmpty() && !hasDeclined(player);
    }

    /**
     * Mark a player as having declined every faction. They receive no faction,
     * no team and the default origin. Does nothing while the player is locked
     * into a faction.
     *
     * @return {@code true} if the decline was recorded.
     */
    public boolean decline(MinecraftServer server, class_3222 player) {
        // A player who holds a faction but is not locked loses it here.
        if (isLocked(player.method_5667())) return false;
        FactionData.PlayerEntry entry = data.player(player.method_5667());
        entry.faction = null;
        entry.joinAllowed = false;
        entry.declined = true;
        data.markDirty();
        String name = player.method_7334().getName();
        // Only teams created by FactionTeams are removed.
        FactionTeams.remove(server, name);
        OriginsBridge.applyDefault(server, name);
        return true;
    }

    /**
     * Reconcile a freshly-joined player against the engine. Players without a
     * faction are kept vanille (no team, default origin).
     */
    public void onJoin(MinecraftServer server, class_3222 player) {
        Optional<FactionInfo> faction = factionOf(player.method_5667());
        String name = player.method_7334().getName();
        if (faction.isEmpty()) {
            FactionTeams.remove(server, name);
            // Re-assert the default origin a few ticks after the player joins.
            java.util.UUID uuid = player.method_5667();
            // The player is looked up again by uuid because they may leave during the delay. The
            // faction is rechecked so a faction joined in the meantime keeps its origin.
            TickScheduler.runLater(5, srv -> {
                class_3222 still = srv.method_3760().method_14602(uuid);
                if (still != null && factionOf(uuid).isEmpty()) {
                    OriginsBridge.applyDefault(srv, still.method_7334().getName());
                }
            });
            return;
        }
        // (Re)apply team and mayor state on every join.
        FactionTeams.apply(server, name, faction.get());
        MayorService.onJoin(server, player, faction.get());
        // Apply the origin a few ticks later, if the player is still online.
        java.util.UUID uuid = player.method_5667();
        // The origin applied here is the faction resolved at join time.
        TickScheduler.runLater(5, srv -> {
            class_3222 still = srv.method_3760().method_14602(uuid);
            if (still != null) OriginsBridge.apply(srv, still.method_7334().getName(), faction.get());
        });
    }

    // ----------------------------------------------------------------- internals

    private FactionInfo toInfo(ETConfig.FactionDef def) {
        FactionData.FactionEntry entry = data.factionIfPresent(def.id);
        Optional<String> capWorld = Optional.empty();
        Optional<class_2338> capPos = Optional.empty();
        // The capital is exposed only when both its world and its position are stored. The zone
        // itself is not part of FactionInfo.
        if (entry != null && entry.capital != null && entry.capitalWorld != null) {
            capWorld = Optional.of(entry.capitalWorld);
            capPos = Optional.of(entry.capital);
        }
        // A missing or blank display name falls back to the id.
        String display = (def.displayName == null || def.displayName.isBlank())
            ? def.id : def.displayName;
        return new FactionInfo(
            def.id,
            display,
            colorOf(def.color),
            def.originId == null ? "" : def.originId,
            def.borderBlock == null ? "minecraft:stone_slab" : def.borderBlock,
            def.iconItem == null ? "minecraft:paper" : def.iconItem,
            capWorld,
            capPos);
    }

    /** Resolve a {@link class_124} color name, defaulting to white. */
    public static class_124 colorOf(String name) {
        if (name == null || name.isBlank()) return class_124.field_1068;
        class_124 c = class_124.method_533(name.trim().toLowerCase());
        // The name is trimmed and lowercased first, so " Gold " resolves like "gold". Formatting
        // entries that are not colours fall back to white.
        if (c == null || !c.method_543()) return class_124.field_1068;
        return c;
    }
}
