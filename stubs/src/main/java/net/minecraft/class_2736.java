/** Stand-in for Minecraft 1.21.1 ScoreboardDisplayS2CPacket (class_2736): shows an objective in a slot. */
package net.minecraft;

public class class_2736 implements class_2596<Object> {
    private final class_8646 slot;
    private final String name;

    public class_2736(class_8646 slot, class_266 objective) {
        this.slot = slot;
        this.name = objective == null ? "" : objective.getName();
    }

    public class_8646 getSlot() { return slot; }

    public String getName() { return name; }
}
