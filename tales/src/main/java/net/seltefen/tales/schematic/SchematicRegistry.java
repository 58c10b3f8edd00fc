package net.seltefen.tales.schematic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.data.JsonFiles;
import net.minecraft.class_2487;
import net.minecraft.class_2507;

/**
 * In-memory registry of the schematics found inside the schematics folder. Every file is loaded
 * on each reload and kept both as a parsed {@link Schematic} and as a pre-compressed gzip NBT
 * payload, ready to be streamed to a player.
 *
 * <p>Per-schematic metadata ({@code schematics.json} in the config directory) maps a schematic
 * file name to its screenshot URL.</p>
 */
public final class SchematicRegistry {
    /** Allowed schematic file names: letters, digits, {@code _ . -}, no path separators. */
    public static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    /**
     * Longest screenshot URL accepted, counted in chars. The limit applies both when a URL is set
     * and when it is read back from the metadata file.
     */
    public static final int MAX_URL_LENGTH = 512;
    public static final String METADATA_FILE = "schematics.json";

    private SchematicRegistry() {
    }

    /**
     * Parsed schematic paired with its compressed payload, so a data request never has to
     * re-encode it.
     */
    private record Loaded(Schematic schematic, byte[] gzip) {
    }

    /**
     * TreeMap keeps file names sorted, so files() lists them in name order. reload() rebuilds it
     * from scratch.
     */
    private static final Map<String, Loaded> LOADED = new TreeMap<>();
    /**
     * Insertion order is kept so saveMetadata writes entries in the order they were read or added.
     */
    private static final Map<String, String> SCREENSHOTS = new LinkedHashMap<>();

    /**
     * A blank or missing folder setting falls back to "schematics" under the config directory.
     * normalize() lets isValidFileName compare parents with equals.
     */
    public static Path folder() {
        String sub = SeltefenTales.config().schematics.folder;
        if (sub == null || sub.isBlank()) {
            sub = "schematics";
        }
        return ETConfig.configDir().resolve(sub).normalize();
    }

    public static Path metadataFile() {
        return ETConfig.configDir().resolve(METADATA_FILE);
    }

    /** A schematic file name is valid when it is a plain name (no path, no "..") matching {@link #FILE_NAME}. */
    public static boolean isValidFileName(String name) {
        // The 128-char cap and the pattern reject empty names and path separators before any path
        // is built.
        if (name == null || name.isEmpty() || name.length() > 128 || !FILE_NAME.matcher(name).matches()) {
            return false;
        }
        // Any "..", even inside a name like "a..b", is rejected, although the pattern alone would
        // allow it.
        if (name.equals(".") || name.equals("..") || name.contains("..")) {
            return false;
        }
        // defense in depth: the resolved file must be exactly inside the schematics folder
        Path dir = folder();
        Path resolved = dir.resolve(name).normalize();
        return resolved.getParent() != null && resolved.getParent().equals(dir);
    }

    /** An empty URL is invalid; otherwise it must be a well formed http(s) URL. */
    public static boolean isValidUrl(String url) {
        if (url == null || url.isBlank() || url.length() > MAX_URL_LENGTH) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            // A URI such as "http:foo" parses with a scheme but no host, so both must be present.
            if (scheme == null || uri.getHost() == null || uri.getHost().isEmpty()) {
                return false;
            }
            // Locale.ROOT keeps the scheme comparison independent of the default locale.
            scheme = scheme.toLowerCase(Locale.ROOT);
            return scheme.equals("http") || scheme.equals("https");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** Example schematics ship inside the mod jar and are seeded into an empty schematics folder. */
    private static final String[] EXAMPLES = { "maison_exemple.nbt" };

    /** Copies the bundled example schematics into the folder, but only when it is empty. */
    private static void installExamplesIfEmpty(Path dir) {
        if (!SeltefenTales.config().schematics.installExamples) {
            return;
        }
        // Only regular files count, so a folder holding only subdirectories is still seeded. If
        // listing fails, nothing is seeded.
        try (Stream<Path> stream = Files.list(dir)) {
            if (stream.anyMatch(Files::isRegularFile)) {
                return; // the folder already has files: leave it untouched
            }
        } catch (IOException e) {
            return;
        }
        for (String name : EXAMPLES) {
            try (InputStream in = SchematicRegistry.class.getResourceAsStream("/tailes/examples/" + name)) {
                // A bundled example that is not found is skipped without a log line.
                if (in == null) {
                    continue;
                }
                // Without copy options this fails if the target exists. That case is logged as a
                // warning.
                Files.copy(in, dir.resolve(name));
                SeltefenTales.LOGGER.info("Schématique d'exemple installée : {}", dir.resolve(name));
            } catch (IOException e) {
                SeltefenTales.LOGGER.warn("Impossible d'installer l'exemple {} : {}", name, e.toString());
            }
        }
    }

    /** Scans the folder, (re)loading every schematic. Returns the number of successfully loaded files. */
    public static int reload() {
        // Cleared first: if the folder cannot be created or listed, the registry stays empty and 0
        // is returned.
        LOADED.clear();
        // Screenshot metadata is reloaded even when the folder steps below fail.
        loadMetadata();
        Path dir = folder();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            SeltefenTales.LOGGER.error("Impossible de créer le dossier des schématiques {} : {}", dir, e.toString());
            return 0;
        }
        installExamplesIfEmpty(dir);
        // A zero or negative limit is raised to 1 block.
        long maxBlocks = Math.max(1, SeltefenTales.config().schematics.maxBlocks);
        List<Path> files = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            // Sorted so load order and log output stay the same between reloads.
            stream.filter(Files::isRegularFile).sorted().forEach(files::add);
        } catch (IOException e) {
            SeltefenTales.LOGGER.error("Lecture du dossier des schématiques impossible : {}", e.toString());
            return 0;
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            // Unsupported formats are skipped silently. Only supported files get the name warning
            // below.
            if (!SchematicFormats.isSupported(name)) {
                continue; // unsupported format
            }
            if (!isValidFileName(name)) {
                SeltefenTales.LOGGER.warn("Schématique ignorée (nom invalide, autorisé : lettres, chiffres, _ . -) : {}", name);
                continue;
            }
            try {
                Schematic schematic = SchematicFormats.load(file, maxBlocks);
                byte[] gzip = compress(schematic.toNbt());
                LOADED.put(name, new Loaded(schematic, gzip));
                SeltefenTales.LOGGER.info("Schématique chargée : {} ({}x{}x{}, {} blocs, {} Ko)",
                        name, schematic.sizeX(), schematic.sizeY(), schematic.sizeZ(),
                        schematic.blockCount(), gzip.length / 1024);
            } catch (IOException | RuntimeException e) {
                // A file that fails to load or compress is logged and skipped, and the others
                // still load.
                SeltefenTales.LOGGER.warn("Schématique ignorée {} : {}", name, e.toString());
            }
        }
        return LOADED.size();
    }

    public static List<String> files() {
        // Returns a copy, so callers cannot change the registry through it.
        return new ArrayList<>(LOADED.keySet());
    }

    public static boolean exists(String file) {
        return file != null && LOADED.containsKey(file);
    }

    public static Optional<Schematic> get(String file) {
        Loaded loaded = file == null ? null : LOADED.get(file);
        return loaded == null ? Optional.empty() : Optional.of(loaded.schematic());
    }

    /** Gzip NBT payload of a loaded schematic, or empty when unknown. */
    public static Optional<byte[]> data(String file) {
        Loaded loaded = file == null ? null : LOADED.get(file);
        // Returns the stored array itself, not a copy. Callers must not modify it.
        return loaded == null ? Optional.empty() : Optional.of(loaded.gzip());
    }

    /** The screenshot URL stored for a schematic; empty when unset. */
    public static String screenshot(String file) {
        // A null or unknown file also yields "".
        String url = SCREENSHOTS.get(file);
        return url == null ? "" : url;
    }

    /** Stores a schematic's screenshot URL and persists the metadata; returns false for an invalid name or URL. */
    public static boolean setScreenshot(String file, String url) {
        // Only the name is checked. The file does not need to be currently loaded.
        if (!isValidFileName(file) || !isValidUrl(url)) {
            return false;
        }
        SCREENSHOTS.put(file, url);
        // Every change rewrites the whole metadata file.
        saveMetadata();
        return true;
    }

    // ── metadata ─────────────────────────────────────────────────────────────

    private static void loadMetadata() {
        SCREENSHOTS.clear();
        Optional<JsonElement> json = JsonFiles.read(metadataFile());
        if (json.isEmpty() || !json.get().isJsonObject()) {
            return;
        }
        // Entries that are not objects, lack a primitive screenshotUrl, or fail the name or URL
        // checks are dropped, and the next save removes them from disk.
        for (Map.Entry<String, JsonElement> e : json.get().getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) {
                continue;
            }
            JsonObject meta = e.getValue().getAsJsonObject();
            if (meta.has("screenshotUrl") && meta.get("screenshotUrl").isJsonPrimitive()) {
                String url = meta.get("screenshotUrl").getAsString();
                if (isValidFileName(e.getKey()) && isValidUrl(url)) {
                    SCREENSHOTS.put(e.getKey(), url);
                }
            }
        }
    }

    private static void saveMetadata() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, String> e : SCREENSHOTS.entrySet()) {
            JsonObject meta = new JsonObject();
            meta.addProperty("screenshotUrl", e.getValue());
            root.add(e.getKey(), meta);
        }
        JsonFiles.write(metadataFile(), root);
    }

    /**
     * The bytes returned here are the payload later served by data() and split for sending.
     */
    static byte[] compress(class_2487 nbt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        class_2507.method_10634(nbt, out);
        return out.toByteArray();
    }
}
