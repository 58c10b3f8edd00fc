/** The console's glue to the NeoForge stand-in (not a NeoForge class): posts its events where the console breaks, places and griefs. */
package net.minecraft.server.neoforge;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.server.HostEvents;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class NeoForgeHostEvents implements HostEvents {
    @Override
    public boolean breakCancelled(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, pos, state, player)).isCanceled();
    }

    @Override
    public boolean placeCancelled(class_1937 world, class_2338 pos, class_2680 state, class_1297 entity) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, pos, state, entity)).isCanceled();
    }

    @Override
    public boolean canGrief(class_1297 mob) {
        // Griefing starts allowed here, not from the world's mobGriefing game rule as in NeoForge;
        // only a listener's setCanGrief(false) makes this false.
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(mob, true)).canGrief();
    }
}
