/** Stand-in for Minecraft 1.21.1 ScoreboardObjectiveUpdateS2CPacket (class_2751): mode 0 add, 1 remove, 2 update. */
package net.minecraft;

public class class_2751 implements class_2596<Object> {
    public static final int ADD_MODE = 0;
    public static final int REMOVE_MODE = 1;
    public static final int UPDATE_MODE = 2;

    /**
     * Keeps no render type; Minecraft's packet also carries the objective's render type.
     */
    private final String name;
    private final class_2561 displayName;
    private final int mode;
    private final NumberFormat numberFormat;

    public class_2751(class_266 objective, int mode) {
        this.name = objective.getName();
        this.displayName = objective.getDisplayName();
        this.mode = mode;
        this.numberFormat = objective.getNumberFormat();
    }

    public String getName() { return name; }

    public class_2561 getDisplayName() { return displayName; }

    public int getMode() { return mode; }

    public NumberFormat getNumberFormat() { return numberFormat; }
}
