/** Stand-in for NeoForge's BlockEvent and the three nested events NeoForgeEventBridge listens to. */
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
    private final class_1937 level;
    private final class_2338 pos;
    private final class_2680 state;

    protected BlockEvent(class_1937 level, class_2338 pos, class_2680 state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public class_1937 getLevel() { return level; }

    public class_2338 getPos() { return pos; }

    public class_2680 getState() { return state; }

    /** A player breaks a block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final class_1657 player;

        public BreakEvent(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
            super(level, pos, state);
            this.player = player;
        }

        public class_1657 getPlayer() { return player; }
    }

    /** An entity (or nothing) places a block. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final class_1297 entity;

        /**
         * Unlike NeoForge, whose EntityPlaceEvent is built from a BlockSnapshot and the state
         * placed against and offers getBlockSnapshot, getPlacedBlock and getPlacedAgainst, this
         * stub takes the level, position and placed state directly and keeps no placed-against
         * state.
         */
        public EntityPlaceEvent(class_1937 level, class_2338 pos, class_2680 placed, class_1297 entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public class_1297 getEntity() { return entity; }
    }

    /** One placement that replaces several blocks. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> replaced;

        public EntityMultiPlaceEvent(List<BlockSnapshot> replaced, class_2680 placed, class_1297 entity) {
            super(replaced.get(0).level(), replaced.get(0).pos(), placed, entity);
            this.replaced = List.copyOf(replaced);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() { return replaced; }
    }
}
