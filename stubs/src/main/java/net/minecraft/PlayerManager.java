/** Stand-in for Minecraft 1.21.1 PlayerManager: the connected players and the operator levels. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerManager {
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final Map<String, GameProfile> joined = new HashMap<>();

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer(name): case-insensitive, as in the game. */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void add(class_3222 player) {
        players.add(player);
        joined.put(player.method_7334().getName().toLowerCase(java.util.Locale.ROOT), player.method_7334());
    }

    /** Profile of a player who joined this server, online or not (what the user cache answers), or null. */
    public GameProfile joinedProfile(String name) { return joined.get(name.toLowerCase(java.util.Locale.ROOT)); }

    public void remove(class_3222 player) { players.remove(player); }

    public int getOpLevel(GameProfile profile) { return opLevels.getOrDefault(profile.getId(), 0); }

    public void setOpLevel(GameProfile profile, int level) {
        if (level <= 0) opLevels.remove(profile.getId());
        else opLevels.put(profile.getId(), level);
    }

    public Map<UUID, Integer> opLevels() { return opLevels; }
}
