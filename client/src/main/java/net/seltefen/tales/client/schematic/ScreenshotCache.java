package net.seltefen.tales.client.schematic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.schematic.SchematicRegistry;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Téléchargement + décodage + upload GPU des captures d'aperçu.<br>
 * L'URL d'une capture est une donnée serveur non fiable : seules les URL acceptées par<br>
 * {@code SchematicRegistry.isValidUrl} sont téléchargées, en HTTP asynchrone via {@code HttpClient}<br>
 * du JDK, jamais sur le thread rendu ; le décodage via {@code NativeImage} se fait sur le fil async,<br>
 * l'allocation/upload de la texture uniquement sur le thread client (via {@code execute}).<br>
 * Le décodage d'une image contrefaite reste le point d'attaque mémoire dominant → tailles bornées.<br>
 * Cache indexé par URL : nombre de textures et dimensions plafonnés ; toute erreur → état {@code FAILED}<br>
 * (on affiche juste un fond, jamais de crash). Les textures sont détruites par {@link #clear()}.
 */
@Environment(EnvType.CLIENT)
public final class ScreenshotCache {

    private ScreenshotCache() {
    }

    /** Octets max téléchargés + décodés. */
    public static final int MAX_BYTES = 4 * 1024 * 1024;
    /** Côté max accepté (contre une image déclarée géante qui forcerait l'allocation d'un NativeImage trop gros). */
    public static final int MAX_DIMENSION = 4096;
    /** Nombre max de textures gardées en GPU (au-delà, les nouvelles captures passent en échec). */
    public static final int MAX_TEXTURES = 256;
    /** Timeout connexion + requête. */
    public static final Duration TIMEOUT = Duration.ofSeconds(10);
    /** User-Agent envoyé avec chaque requête. */
    private static final String USER_AGENT = "SeltefenTales/1.0 (Minecraft 1.21.1)";
    /** Préfixe des textures dynamiques enregistrées. */
    private static final String TEXTURE_PREFIX = "et_schem";

    /** Cycle de vie cosmétique d'une capture pour le rendu. */
    @Environment(EnvType.CLIENT)
    public enum State {LOADING, READY, FAILED}

    /**
     * État affichable d'une capture.<br>
     * {@code texture} est non nulle si et seulement si {@code state == READY} (auquel cas {@code width}/<br>
     * {@code height} sont les dimensions décodées de l'image).
     */
    @Environment(EnvType.CLIENT)
    public record Entry(State state, class_2960 texture, int width, int height) {
    }

    private static final Entry LOADING = new Entry(State.LOADING, null, 0, 0);
    private static final Entry FAILED = new Entry(State.FAILED, null, 0, 0);

    /** URL → entrée. */
    private static final java.util.Map<String, Entry> CACHE = new java.util.HashMap<>();
    /**
     * The client is created lazily on the first download and then reused. It is guarded by the
     * synchronized accessor.
     */
    private static HttpClient http;
    /**
     * This counts only textures that were uploaded, not downloads still in flight. It is reset by
     * clear().
     */
    private static int textureCount;

    /**
     * État courant de la capture pour {@code url} ; déclenche le téléchargement au premier appel.<br>
     * URL nulle/vide/invalide → {@link State#FAILED} directement.
     */
    public static Entry get(String url) {
        // A blank URL is rejected without adding a cache entry, so the check repeats on every
        // call.
        if (url == null || url.isBlank()) {
            return FAILED;
        }
        Entry cached = CACHE.get(url);
        if (cached != null) {
            return cached;
        }
        // An entry cached as FAILED here is not retried until clear() empties the cache.
        if (!SchematicRegistry.isValidUrl(url) || textureCount >= MAX_TEXTURES) {
            // URL refusée (ou cache plein) : pas de téléchargement, on mémorise l'échec pour
            // ne pas re-valider à chaque frame. MAX_TEXTURES borne les allocations totales
            // quel que soit le nombre de captures distinctes reçues.
            CACHE.put(url, FAILED);
            return FAILED;
        }
        // LOADING is stored before the request starts, so later frames get it back instead of
        // starting a second download.
        CACHE.put(url, LOADING);
        download(url);
        return LOADING;
    }

    private static synchronized HttpClient http() {
        if (http == null) {
            // The same TIMEOUT bounds connecting here and also each whole request built in
            // download().
            http = HttpClient.newBuilder()
                    .connectTimeout(TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
        }
        return http;
    }

    private static void download(String url) {
        // Toute erreur passe en FAILED sans lancer et n'annule que l'affichage de la capture.
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("User-Agent", USER_AGENT)
                    .header("Accept", "image/png,image/jpeg,image/*")
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            // URI invalide ou schéma non http(s) → on n'ouvre rien, on mémorise l'échec.
            CACHE.put(url, FAILED);
            return;
        }
        class_310 client = class_310.method_1551();
        // sendAsync peut lancer → dans le try pour mémoriser l'échec.
        try {
            // readImage runs off the client thread. Only upload writes the result into the cache,
            // and it always runs on the client thread.
            http().sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                    .thenApply(ScreenshotCache::readImage)
                    // Retour obligatoire sur le thread client (rendu/GPU), succès comme échec.
                    .whenComplete((image, error) -> client.execute(() -> upload(url, image, error)));
        } catch (RuntimeException e) {
            CACHE.put(url, FAILED);
            net.seltefen.tales.SeltefenTales.LOGGER.warn("Téléchargement de capture impossible ({}) : {}", url, e.toString());
        }
    }

    /** Lit et décode l'image en {@code NativeImage} — borné en octets et en dimension (fil async). */
    private static class_1011 readImage(HttpResponse<InputStream> response) {
        try (InputStream in = response.body()) {
            // The body stream is closed by try-with-resources whatever the status is. Redirects
            // are already followed, so any final status other than 200 fails.
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode());
            }
            // Bytes are capped before decoding, so the decoder never receives more than MAX_BYTES.
            byte[] bytes = readBounded(in, MAX_BYTES);
            // Dimensions declared in the header are checked before the decoder allocates anything.
            checkDeclaredSize(bytes);
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
            int w = image.method_4307();
            int h = image.method_4323();
            // The image is closed before throwing so that a decoded image that gets rejected does
            // not stay allocated.
            if (w <= 0 || h <= 0 || w > MAX_DIMENSION || h > MAX_DIMENSION) {
                image.close();
                throw new IOException("Dimensions non prises en charge : " + w + "x" + h);
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void checkDeclaredSize(byte[] b) throws IOException {
        // En-tête PNG : signature (8) + longueur (4) + "IHDR" (4) + largeur (4) + hauteur (4).
        if (b.length < 24 || (b[0] & 0xFF) != 0x89 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') {
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(b);
        int w = buf.getInt(16);
        int h = buf.getInt(20);
        if (w <= 0 || h <= 0 || w > MAX_DIMENSION || h > MAX_DIMENSION) {
            throw new IOException("Dimensions non prises en charge : " + w + "x" + h);
        }
    }

    private static byte[] readBounded(InputStream in, int max) throws IOException {
        // The initial buffer is at most 256 KiB and grows only as data arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(max, 256 * 1024));
        byte[] buffer = new byte[16384];
        int total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
            // Exactly max bytes are accepted. One more byte fails the whole read.
            if (total > max) {
                throw new IOException("Image trop volumineuse (> " + (max / (1024 * 1024)) + " Mio)");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Upload GPU d'une image prête (thread client) ; l'enregistre comme {@link State#READY} ou, sur<br>
     * échec {@code async} OU d'allocation, comme {@link State#FAILED}. L'échec immédiat évite qu'une capture<br>
     * jamais livrée reste coincée en {@code LOADING} indéfiniment.
     */
    private static void upload(String url, class_1011 image, Throwable error) {
        if (error != null || image == null) {
            if (image != null) {
                image.close(); // image décodée mais inutilisée → libérée
            }
            CACHE.put(url, FAILED);
            // On remonte la cause réelle (enveloppée par le pipeline CompletableFuture)
            // pour qu'un échec soit diagnostiquable.
            Throwable cause = error != null && error.getCause() != null ? error.getCause() : error;
            net.seltefen.tales.SeltefenTales.LOGGER.warn("Capture non chargée ({}) : {}",
                    url, cause == null ? "inconnue" : cause.toString());
            return;
        }
        // This is checked again here because several downloads can pass the check in get() before
        // any of them uploads.
        if (textureCount >= MAX_TEXTURES) {
            image.close();
            CACHE.put(url, FAILED);
            return;
        }
        try {
            class_1043 texture = new class_1043(image); // prend l'image en possession
            class_2960 id = class_310.method_1551().method_1531().method_4617(TEXTURE_PREFIX, texture);
            // The counter is increased only after registration has succeeded.
            textureCount++;
            CACHE.put(url, new Entry(State.READY, id, image.method_4307(), image.method_4323()));
        } catch (RuntimeException e) {
            // Upload/enregistrement refusé : on échoue proprement au lieu de lancer.
            image.close();
            CACHE.put(url, FAILED);
            net.seltefen.tales.SeltefenTales.LOGGER.warn("Texture de capture impossible ({}) : {}", url, e.toString());
        }
    }

    /** Détruit toutes les textures et vide le cache. */
    public static void clear() {
        class_310 client = class_310.method_1551();
        // On relève les textures, on vide le cache, puis on les détruit une à une : un échec
        // sur une texture ne doit pas sauter les suivantes.
        List<class_2960> ids = new ArrayList<>();
        // The ids are collected first so that the cache is already empty before any destroy call
        // runs.
        for (Entry entry : CACHE.values()) {
            if (entry.state() == State.READY && entry.texture() != null) {
                ids.add(entry.texture());
            }
        }
        // Downloads still in flight are not cancelled. When they finish, they add new entries to
        // the emptied cache and to the reset count.
        CACHE.clear();
        textureCount = 0;
        for (class_2960 id : ids) {
            try {
                client.method_1531().method_4615(id);
            } catch (RuntimeException e) {
                // Une texture déjà absente ne doit pas interrompre la boucle.
                net.seltefen.tales.SeltefenTales.LOGGER.debug("destroyTexture {} : {}", id, e.toString());
            }
        }
    }
}
