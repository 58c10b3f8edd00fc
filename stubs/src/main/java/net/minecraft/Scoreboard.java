/** Stand-in for Minecraft 1.21.1 Scoreboard: teams (with their members) and objectives. */
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    /**
     * Insertion order here; the game keeps teams in a hash map with no set order.
     */
    public Collection<class_268> getTeams() { return teams.values(); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    public void method_1191(class_268 team) {
        teams.remove(team.method_1197());
        for (String holder : team.getPlayerList()) teamsByHolder.remove(holder);
        team.getPlayerList().clear();
    }

    public class_268 method_1164(String holder) { return teamsByHolder.get(holder); }

    public boolean method_1172(String holder, class_268 team) {
        if (method_1164(holder) != null) method_1195(holder);
        teamsByHolder.put(holder, team);
        return team.getPlayerList().add(holder);
    }

    /** clearTeam: takes the holder out of its team; false if it had none. */
    public boolean method_1195(String holder) {
        class_268 team = teamsByHolder.remove(holder);
        if (team == null) return false;
        team.getPlayerList().remove(holder);
        return true;
    }
}
