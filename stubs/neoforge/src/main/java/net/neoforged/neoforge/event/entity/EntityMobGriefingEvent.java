/** Stand-in for NeoForge's EntityMobGriefingEvent (getEntity kept here, without its EntityEvent parent): may a mob change the world. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.class_1297;
import net.neoforged.bus.api.Event;

public class EntityMobGriefingEvent extends Event {
    private final class_1297 entity;
    private boolean canGrief;

    public EntityMobGriefingEvent(class_1297 entity, boolean canGrief) {
        this.entity = entity;
        this.canGrief = canGrief;
    }

    public class_1297 getEntity() { return entity; }

    public boolean canGrief() { return canGrief; }

    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
