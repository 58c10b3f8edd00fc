/** Stand-in for Minecraft 1.21.1 MinecraftServer: worlds, players, scoreboard, commands and the tick, on the console's thread. */
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.DynamicRegistryManager;
import net.minecraft.PlayerManager;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class MinecraftServer implements class_2165 {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class_5321<class_1937> OVERWORLD = worldKey("overworld");
    public static final class_5321<class_1937> NETHER = worldKey("the_nether");
    public static final class_5321<class_1937> END = worldKey("the_end");

    private static MinecraftServer current;

    private final Path runDir;
    private final Path worldDir;
    private final Consumer<String> out;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final PlayerManager playerManager = new PlayerManager();
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager = new class_2170();
    private int ticks;
    private boolean running;

    public MinecraftServer(Path runDir, Consumer<String> out) {
        this.runDir = runDir;
        this.worldDir = runDir.resolve("world");
        this.out = out;
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD, -64, 384));
        worlds.put(NETHER, new class_3218(this, NETHER, 0, 256));
        worlds.put(END, new class_3218(this, END, 0, 256));
    }

    private static class_5321<class_1937> worldKey(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    /** The running server (everything runs on the console's thread). */
    public static MinecraftServer current() { return current; }

    /** Prints one output line (a player's view, or console feedback). */
    public void out(String line) { out.accept(line); }

    public Path getRunDirectory() { return runDir; }

    // --- lifecycle ---

    /** Registers the commands, fires SERVER_STARTING, loads the saved worlds, loads spawn chunks, fires SERVER_STARTED. */
    public void start() {
        current = this;
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.getDispatcher(),
                new class_7157(DynamicRegistryManager.INSTANCE), class_2170.RegistrationEnvironment.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        loadOps();
        for (class_3218 world : worlds.values()) loadWorld(world);
        for (class_3218 world : worlds.values()) world.updateLoadedChunks();
        running = true;
        LOGGER.info("Done! Server started with {} world(s)", worlds.size());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public boolean isRunning() { return running; }

    /** Packets from clients: handled on the server thread at the start of the next tick, never inside the client's send. */
    private final java.util.Queue<Runnable> incoming = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public void receive(Runnable packet) { incoming.add(packet); }

    /** One tick: START_SERVER_TICK, the tick count, chunk loading and client ticks, END_SERVER_TICK. */
    public void tick() {
        Runnable packet;
        while ((packet = incoming.poll()) != null) packet.run();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        ticks++;
        // Unlike the real server, which ticks every world's entities, block entities and scheduled
        // updates here, this stub only refreshes chunk loading, so no mob, furnace or random tick
        // advances between commands.
        for (class_3218 world : worlds.values()) world.updateLoadedChunks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) {
            if (p.client != null) p.client.tick();
        }
    }

    public int getTicks() { return ticks; }

    /** Fires SERVER_STOPPING, disconnects everyone, saves, fires SERVER_STOPPED. */
    public void stop() {
        if (!running) return;
        LOGGER.info("Stopping server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : new ArrayList<>(playerManager.method_14571())) leave(p);
        save();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        if (current == this) current = null;
    }

    // --- players ---

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player connects: placed on the overworld surface at (0, 0), INIT, added, JOIN, and the join message. */
    public class_3222 join(String name, boolean clientMod) {
        // A second join under a name already online returns the existing player unchanged; the
        // real server instead disconnects the old connection and logs the new one in.
        class_3222 existing = playerManager.method_14566(name);
        if (existing != null) return existing;
        class_3218 world = overworld();
        class_3222 player = new class_3222(this, world, new GameProfile(offlineUuid(name), name));
        // The real server places a new player near the world's spawn point; this stub always uses
        // the top block at column (0, 0), so a changed spawn point has no effect here.
        int y = world.method_8624(class_2902.class_2903.field_13197, 0, 0);
        player.method_5808(0.5, y, 0.5, 0f, 0f);
        if (clientMod) player.client = class_310.create(player);
        ServerPlayConnectionEvents.INIT.invoker().onPlayInit(player.field_13987, this);
        playerManager.add(player);
        world.addPlayer(player);
        LOGGER.info("{} joined the game", name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                payload -> ServerPlayNetworking.send(player, payload), this);
        broadcast(class_2561.method_43470(name + " joined the game").method_27692(class_124.field_1054));
        return player;
    }

    /** A player disconnects: its menu closes, DISCONNECT fires (client side too), it is removed, the leave message. */
    public void leave(class_3222 player) {
        if (player.method_14239()) return;
        player.method_7346();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        if (player.client != null) {
            class_310 previous = class_310.method_1551();
            class_310.switchTo(player.client);
            try {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.client.field_1724.field_3944, player.client);
            } finally {
                class_310.switchTo(previous);
            }
        }
        player.markDisconnected();
        playerManager.remove(player);
        player.method_37908().removeEntity(player);
        player.method_31472();
        LOGGER.info("{} left the game", player.method_7334().getName());
        broadcast(class_2561.method_43470(player.method_7334().getName() + " left the game").method_27692(class_124.field_1054));
    }

    private void broadcast(class_2561 message) {
        for (class_3222 p : playerManager.method_14571()) p.method_7353(message, false);
    }

    /** Sets a player's operator level (0 removes it) and writes ops.json. */
    public void setOp(GameProfile profile, int level) {
        playerManager.setOpLevel(profile, level);
        saveOps();
    }

    // --- the members the mod calls ---

    public class_2170 method_3734() { return commandManager; }

    public PlayerManager method_3760() { return playerManager; }

    public class_2995 method_3845() { return scoreboard; }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public class_3218 overworld() { return worlds.get(OVERWORLD); }

    public Iterable<class_3218> method_3738() { return worlds.values(); }

    public DynamicRegistryManager method_30611() { return DynamicRegistryManager.INSTANCE; }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.getRelativePath()).normalize(); }

    /** getCommandSource: the server console, operator level 4, at the overworld origin. */
    public class_2168 method_3739() {
        // The real console source sits at the overworld spawn position; this stub fixes it at (0,
        // 0, 0), so commands that use the source's position resolve relative to the origin.
        return new class_2168(this, new class_243(0, 0, 0), overworld(), 4, "Server", this, null);
    }

    @Override
    public void method_43496(class_2561 message) {
        // The real server logs console feedback through its logger; this stub prints each line,
        // split on newlines and prefixed with "[console] ", to the output consumer so it shows up
        // among the players' lines.
        for (String line : message.getString().split("\n", -1)) out("[console] " + line);
    }

    @Override
    public boolean method_9200() { return true; }

    @Override
    public boolean method_9202() { return true; }

    @Override
    public boolean method_9201() { return true; }

    // --- saving ---

    private Path worldFile(class_3218 world) {
        class_2960 id = world.method_27983().method_29177();
        // The real server stores chunks in region files under the world folder; this stub writes
        // one whole NBT file per world, holding every block, block entity and non-player entity,
        // which real worlds cannot read.
        return worldDir.resolve("standin").resolve(id.getNamespace() + "_" + id.method_12832() + ".dat");
    }

    /** Writes each world's blocks, block entities and (non-player) entities, and ops.json. */
    public void save() {
        for (class_3218 world : worlds.values()) {
            class_2487 root = new class_2487();
            class_2499 blocks = new class_2499();
            for (Map.Entry<class_2338, class_2680> e : world.allBlocks().entrySet()) {
                class_2487 b = new class_2487();
                b.method_10569("x", e.getKey().method_10263());
                b.method_10569("y", e.getKey().method_10264());
                b.method_10569("z", e.getKey().method_10260());
                b.method_10566("state", class_2512.method_10686(e.getValue()));
                blocks.add(b);
            }
            root.method_10566("blocks", blocks);
            class_2499 bes = new class_2499();
            for (class_2586 be : world.blockEntities()) bes.add(be.method_38242(DynamicRegistryManager.INSTANCE));
            root.method_10566("block_entities", bes);
            class_2499 entities = new class_2499();
            for (class_1297 e : world.getEntities()) {
                if (!(e instanceof class_3222) && !e.method_31481()) entities.add(e.writeNbt(new class_2487()));
            }
            root.method_10566("entities", entities);
            try {
                Path file = worldFile(world);
                Files.createDirectories(file.getParent());
                class_2507.method_30614(root, file);
            } catch (IOException ex) {
                LOGGER.error("Could not save {}", world, ex);
            }
        }
        saveOps();
        LOGGER.info("Saved the game");
    }

    private void loadWorld(class_3218 world) {
        Path file = worldFile(world);
        if (!Files.exists(file)) return;
        try {
            class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
            class_2499 blocks = root.method_10554("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                class_2487 b = blocks.method_10602(i);
                class_2680 state = class_2512.method_10681(class_7923.field_41175.method_46771(), b.method_10562("state"));
                world.method_8652(new class_2338(b.method_10550("x"), b.method_10550("y"), b.method_10550("z")), state, 0);
            }
            class_2499 bes = root.method_10554("block_entities", 10);
            for (int i = 0; i < bes.size(); i++) {
                class_2487 nbt = bes.method_10602(i);
                class_2338 pos = new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z"));
                class_2586 be = world.method_8321(pos);
                if (be != null) be.method_58690(nbt, DynamicRegistryManager.INSTANCE);
                else {
                    be = class_2586.method_11005(pos, world.method_8320(pos), nbt, DynamicRegistryManager.INSTANCE);
                    if (be != null) world.method_8438(be);
                }
            }
            class_2499 entities = root.method_10554("entities", 10);
            for (int i = 0; i < entities.size(); i++) {
                class_2487 nbt = entities.method_10602(i);
                class_1299<?> type = class_1299.byId(nbt.method_10558("id"));
                class_1297 e = type == null ? null : type.method_5883(world);
                if (e == null) continue;
                e.method_5651(nbt);
                world.method_8649(e);
            }
        } catch (IOException ex) {
            LOGGER.error("Could not load {}", world, ex);
        }
    }

    private Path opsFile() { return runDir.resolve("ops.json"); }

    private void saveOps() {
        JsonArray arr = new JsonArray();
        for (Map.Entry<UUID, Integer> e : playerManager.opLevels().entrySet()) {
            JsonObject o = new JsonObject();
            // Real ops.json entries also carry the player's name and a bypass flag for the player
            // limit; this stub writes and reads only uuid and level.
            o.addProperty("uuid", e.getKey().toString());
            o.addProperty("level", e.getValue());
            arr.add(o);
        }
        try {
            Files.createDirectories(runDir);
            Files.writeString(opsFile(), GSON.toJson(arr));
        } catch (IOException ex) {
            LOGGER.error("Could not save ops.json", ex);
        }
    }

    private void loadOps() {
        if (!Files.exists(opsFile())) return;
        try {
            for (JsonElement el : JsonParser.parseString(Files.readString(opsFile())).getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                playerManager.opLevels().put(UUID.fromString(o.get("uuid").getAsString()), o.get("level").getAsInt());
            }
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Could not read ops.json", ex);
        }
    }

    /** All worlds, by key. */
    public Map<class_5321<class_1937>, class_3218> worlds() { return worlds; }

    public List<class_3222> players() { return playerManager.method_14571(); }
}
