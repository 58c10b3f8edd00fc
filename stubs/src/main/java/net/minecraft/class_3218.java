/** Stand-in for Minecraft 1.21.1 ServerWorld (class_3218): a world on the server, with chunks loaded around players. */
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    /** Chunks kept loaded around each player (radius, in chunks). */
    public static final int VIEW_DISTANCE = 4;
    /** Chunks kept loaded around the overworld spawn (0, 0). */
    public static final int SPAWN_CHUNK_RADIUS = 2;

    private final MinecraftServer server;
    private final Set<class_1923> loadedChunks = new LinkedHashSet<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, int bottomY, int height) {
        super(key, false, bottomY, height);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    public List<class_3222> getPlayers() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    public void addPlayer(class_3222 player) {
        player.setWorld(this);
        if (!entities.contains(player)) entities.add(player);
    }

    @Override
    protected void onEntityLoaded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    /** getEntitiesByType: the entities of that type matching the predicate. */
    public <T extends class_1297> List<? extends T> method_18198(TypeFilter<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities)) {
            T t = filter.downcast(e);
            if (t != null && !e.method_31481() && predicate.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        return loadedChunks.contains(new class_1923(pos));
    }

    public Set<class_1923> loadedChunks() { return loadedChunks; }

    /** Loads the chunks now wanted (spawn chunks of the overworld, and around players) and unloads the others;
     *  CHUNK_LOAD fires for each newly loaded chunk, in a fixed order. */
    public void updateLoadedChunks() {
        Set<class_1923> wanted = new LinkedHashSet<>();
        if (this == server.overworld()) addSquare(wanted, 0, 0, SPAWN_CHUNK_RADIUS);
        for (class_3222 p : getPlayers()) addSquare(wanted, p.method_31477() >> 4, p.method_31479() >> 4, VIEW_DISTANCE);
        loadedChunks.retainAll(wanted);
        for (class_1923 c : wanted) {
            if (loadedChunks.add(c)) ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, new class_2818(this, c));
        }
    }

    private static void addSquare(Set<class_1923> out, int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) out.add(new class_1923(x, z));
        }
    }

    @Override
    public String toString() { return "ServerLevel[" + method_27983().method_29177() + "]"; }
}
