/** Stand-in for Minecraft 1.21.1 Team (class_268): a named team with its display settings and members. */
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private class_2561 displayName;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    /**
     * Starts null here, where Minecraft's team starts as RESET.
     */
    private class_124 color;
    private boolean friendlyFire = true;

    public class_268(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = class_2561.method_43470(name);
    }

    public String method_1197() { return name; }

    public Set<String> getPlayerList() { return players; }

    public class_2561 getDisplayName() { return displayName; }
    public class_2561 getPrefix() { return prefix; }
    public class_2561 getSuffix() { return suffix; }
    public class_124 getColor() { return color; }
    public boolean isFriendlyFireAllowed() { return friendlyFire; }

    /**
     * These setters only store; Minecraft's team setters also notify the scoreboard, and this one
     * throws on a null name.
     */
    public void method_1137(class_2561 text) { displayName = text; }
    public void method_1138(class_2561 text) { prefix = text == null ? class_2561.method_43473() : text; }
    public void method_1139(class_2561 text) { suffix = text == null ? class_2561.method_43473() : text; }
    public void method_1141(class_124 color) { this.color = color; }
    public void method_1135(boolean allowed) { friendlyFire = allowed; }
}
