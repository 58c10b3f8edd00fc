/** Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath, answers mod queries and runs the "main" and "client" entrypoints. */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static Path gameDir = Path.of("").toAbsolutePath();
    private static FabricLoader instance;

    private final Map<String, ModContainer> mods;

    private FabricLoader(Map<String, ModContainer> mods) {
        this.mods = mods;
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader(scan(Thread.currentThread().getContextClassLoader()));
        }
        return instance;
    }

    /** Sets the run directory; the config dir is its {@code config} sub-folder. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /**
     * Only ids read from fabric.mod.json files on the classpath count here, whereas the real
     * loader also reports built-in mods such as minecraft and java as loaded.
     */
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Instantiates and runs every entrypoint of this key ("main" or "client"), mod by mod in classpath order. */
    public void invokeEntrypoints(String key) {
        for (ModContainer mod : mods.values()) {
            for (String className : mod.entrypoints(key)) {
                Object entry = instantiate(className);
                switch (key) {
                    case "main" -> ((ModInitializer) entry).onInitialize();
                    case "client" -> ((ClientModInitializer) entry).onInitializeClient();
                    default -> throw new IllegalArgumentException("Unknown entrypoint key: " + key);
                }
            }
        }
    }

    /**
     * Only a no-argument constructor is used here, whereas the real loader's default adapter also
     * accepts the Class::field and Class::method entrypoint forms.
     */
    private static Object instantiate(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static Map<String, ModContainer> scan(ClassLoader loader) {
        Map<String, ModContainer> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    ModContainer mod = parse(JsonParser.parseReader(reader).getAsJsonObject());
                    String id = mod.getMetadata().getId();
                    if (found.containsKey(id)) {
                        throw new IllegalStateException("Mod " + id + " is present twice on the classpath (" + url + ")");
                    }
                    found.put(id, mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /**
     * Fields other than id, name, version and entrypoints, such as depends, are ignored, so unlike
     * the real loader no dependency is checked.
     */
    private static ModContainer parse(JsonObject json) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        String version = json.get("version").getAsString();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    classes.add(item.isJsonObject() ? item.getAsJsonObject().get("value").getAsString() : item.getAsString());
                }
                entrypoints.put(e.getKey(), classes);
            }
        }
        return new ModContainer(new ModMetadata(id, name, new Version(version)), entrypoints);
    }
}
