/** Stand-in for Minecraft 1.21.1 World (class_1937): block states by position (air elsewhere), block entities and entities. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Predicate;

public abstract class class_1937 implements WorldView {
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final int bottomY;
    private final int height;
    /** Non-air blocks, by column (x, z) then y. */
    private final Map<Long, TreeMap<Integer, class_2680>> columns = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key, boolean isClient, int bottomY, int height) {
        this.key = key;
        this.field_9236 = isClient;
        this.bottomY = bottomY;
        this.height = height;
    }

    public class_5321<class_1937> method_27983() { return key; }

    public abstract MinecraftServer method_8503();

    public DynamicRegistryManager method_30349() { return DynamicRegistryManager.INSTANCE; }

    @Override
    public int method_31607() { return bottomY; }

    @Override
    public int method_31600() { return bottomY + height; }

    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    private static class_2680 air() { return class_2246.field_10124.method_9564(); }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        TreeMap<Integer, class_2680> col = columns.get(column(pos.method_10263(), pos.method_10260()));
        class_2680 state = col == null ? null : col.get(pos.method_10264());
        // Positions with no stored state, including those outside the height range, give plain
        // air; Minecraft gives void air outside the range.
        return state == null ? air() : state;
    }

    /** setBlockState: stores the state, keeps the block entity in step with the block, tells the players
     *  when flag 2 is set. False when out of the height range or unchanged. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (method_31606(pos)) return false;
        class_2338 p = pos.method_10062();
        class_2680 old = method_8320(p);
        if (old == state) return false;
        long c = column(p.method_10263(), p.method_10260());
        if (state.method_26215()) {
            TreeMap<Integer, class_2680> col = columns.get(c);
            if (col != null) {
                col.remove(p.method_10264());
                if (col.isEmpty()) columns.remove(c);
            }
        } else {
            columns.computeIfAbsent(c, k -> new TreeMap<>()).put(p.method_10264(), state);
        }
        class_2586 be = blockEntities.get(p);
        if (be != null && (old.method_26204() != state.method_26204() || !be.getType().supports(state))) {
            blockEntities.remove(p).markRemoved();
            be = null;
        }
        if (be != null) {
            be.setCachedState(state);
        } else {
            BlockEntityType<?> type = BlockEntityType.forState(state);
            if (type != null) method_8438(type.instantiate(p, state));
        }
        // Only flag 2 has an effect here; Minecraft also updates neighbouring blocks when flag 1
        // is set.
        if ((flags & 2) != 0) method_8413(p, old, state, flags);
        return true;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    public java.util.Collection<class_2586> blockEntities() { return blockEntities.values(); }

    /** addBlockEntity: kept only where the block takes that block entity. */
    public void method_8438(class_2586 be) {
        if (!be.getType().supports(method_8320(be.getPos()))) return;
        be.setWorld(this);
        be.setCachedState(method_8320(be.getPos()));
        class_2586 old = blockEntities.put(be.getPos(), be);
        if (old != null && old != be) old.markRemoved();
    }

    /** updateListeners: the players of this world get the block's new state. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        for (class_1297 e : entities) {
            // Every player in this world gets the packet at once; Minecraft marks the change and
            // sends it only to players watching that chunk.
            if (e instanceof class_3222 p) p.field_13987.method_14364(new class_2626(pos, newState));
        }
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        TreeMap<Integer, class_2680> col = columns.get(column(x, z));
        if (col != null) {
            for (Map.Entry<Integer, class_2680> e : col.descendingMap().entrySet()) {
                if (type.getBlockPredicate().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return bottomY;
    }

    /** The non-air blocks of a column between two heights (inclusive), lowest first. */
    public NavigableMap<Integer, class_2680> columnBlocks(int x, int z, int minY, int maxY) {
        TreeMap<Integer, class_2680> col = columns.get(column(x, z));
        return col == null ? new TreeMap<>() : col.subMap(minY, true, maxY, true);
    }

    /** Every non-air block, as (position, state), for saving. */
    public Map<class_2338, class_2680> allBlocks() {
        Map<class_2338, class_2680> out = new LinkedHashMap<>();
        for (Map.Entry<Long, TreeMap<Integer, class_2680>> c : columns.entrySet()) {
            int x = (int) (c.getKey() >> 32), z = (int) (long) c.getKey();
            for (Map.Entry<Integer, class_2680> e : c.getValue().entrySet()) out.put(new class_2338(x, e.getKey(), z), e.getValue());
        }
        return out;
    }

    @Override
    public boolean method_22340(class_2338 pos) { return true; }

    // --- entities ---

    public List<class_1297> getEntities() { return entities; }

    /** spawnEntity: adds the entity to this world. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) return false;
        entity.setWorld(this);
        entities.add(entity);
        onEntityLoaded(entity);
        return true;
    }

    protected void onEntityLoaded(class_1297 entity) {}

    public void removeEntity(class_1297 entity) { entities.remove(entity); }

    public class_1297 getEntity(java.util.UUID uuid) {
        for (class_1297 e : entities) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    /** getEntitiesByClass: entities of that class whose position is inside the box. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            // Only the entity's position is tested against the box; Minecraft tests whether the
            // entity's bounding box intersects the box.
            if (type.isInstance(e) && !e.method_31481() && box.contains(e.method_19538())) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    // --- ray casting ---

    static boolean isFluid(class_2680 state) {
        String id = class_2902.idOf(state);
        return id.equals("minecraft:water") || id.equals("minecraft:lava");
    }

    /** Walks the blocks along a ray (each non-air block counts as a full cube) and returns the first hit. */
    public class_3965 raycastBlock(class_243 start, class_243 dir, double maxDistance, boolean includeFluids) {
        double len = Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1351 * dir.field_1351 + dir.field_1350 * dir.field_1350);
        double dx = dir.field_1352 / len, dy = dir.field_1351 / len, dz = dir.field_1350 / len;
        int x = (int) Math.floor(start.field_1352), y = (int) Math.floor(start.field_1351), z = (int) Math.floor(start.field_1350);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.POSITIVE_INFINITY : ((sx > 0 ? x + 1 - start.field_1352 : start.field_1352 - x) * tdx);
        double ty = sy == 0 ? Double.POSITIVE_INFINITY : ((sy > 0 ? y + 1 - start.field_1351 : start.field_1351 - y) * tdy);
        double tz = sz == 0 ? Double.POSITIVE_INFINITY : ((sz > 0 ? z + 1 - start.field_1350 : start.field_1350 - z) * tdz);
        double t = 0;
        Direction side = dy > 0 ? Direction.DOWN : Direction.UP;
        while (t <= maxDistance) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = method_8320(pos);
            if (!state.method_26215() && (includeFluids || !isFluid(state))) {
                class_243 hit = new class_243(start.field_1352 + dx * t, start.field_1351 + dy * t, start.field_1350 + dz * t);
                return new class_3965(hit, side, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                x += sx;
                side = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                y += sy;
                side = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += tdz;
                z += sz;
                side = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        class_243 end = new class_243(start.field_1352 + dx * maxDistance, start.field_1351 + dy * maxDistance, start.field_1350 + dz * maxDistance);
        return class_3965.createMissed(end, side, class_2338.ofFloored(end.field_1352, end.field_1351, end.field_1350));
    }
}
