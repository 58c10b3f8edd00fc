/** Stand-in for Minecraft 1.21.1 ScoreboardObjective (class_266): a named objective and how it shows. */
package net.minecraft;

public class class_266 {
    private final Scoreboard scoreboard;
    private final String name;
    private final class_274 criterion;
    private final class_2561 displayName;
    private final class_274.class_275 renderType;
    /**
     * No getter reads this and no setters exist; Minecraft's objective can read this flag and
     * change it, the display name, render type and number format.
     */
    private final boolean displayAutoUpdate;
    private final NumberFormat numberFormat;

    public class_266(Scoreboard scoreboard, String name, class_274 criterion, class_2561 displayName,
                     class_274.class_275 renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
        this.renderType = renderType;
        this.displayAutoUpdate = displayAutoUpdate;
        this.numberFormat = numberFormat;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public class_274 getCriterion() { return criterion; }
    public class_2561 getDisplayName() { return displayName; }
    public class_274.class_275 getRenderType() { return renderType; }
    public NumberFormat getNumberFormat() { return numberFormat; }
}
