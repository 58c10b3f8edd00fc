package net.seltefen.tales.client.schematic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.schematic.Schematic;
import net.seltefen.tales.schematic.net.SchematicDataPayload;
import net.seltefen.tales.schematic.net.SchematicDataRequestPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

/**
 * Cache <b>client</b> des sch&eacute;matiques re&ccedil;ues du serveur, avec
 * r&eacute;assemblage des envois fragment&eacute;s.
 *
 * <p>Le client r&eacute;clame un fichier par {@link SchematicDataRequestPayload}.
 * Le serveur renvoie le NBT gzip ({@link SchematicDataPayload}) fragment&eacute;
 * en au plus 64 morceaux (&le; 900&nbsp;000 octets chacun). Sans fragment
 * re&ccedil;u pendant {@link #REQUEST_TIMEOUT_MS}, la demande est renvoy&eacute;e ;
 * apr&egrave;s {@value #MAX_ATTEMPTS} tentatives, elle est abandonn&eacute;e.</p>
 *
 * <p>Le cache est en <b>LRU born&eacute;</b> ({@value #MAX_CACHED} sch&eacute;matiques) ;
 * il est vid&eacute; &agrave; la d&eacute;connexion du serveur
 * ({@link #clear()}, appel&eacute; depuis {@code DISCONNECT}).</p>
 *
 * <p>Tous les acc&egrave;s se font sur <b>le thread client</b> (handlers
 * r&eacute;seau, {@code tick}) : pas de synchronisation.</p>
 */
@Environment(EnvType.CLIENT)
public final class ClientSchematicCache {

    /** Nombre maximum de sch&eacute;matiques d&eacute;cod&eacute;es gard&eacute;es en m&eacute;moire. */
    public static final int MAX_CACHED = 8;

    /** Garde-fou d&eacute;compression : octets de NBT reconstitu&eacute;s accept&eacute;s (lecture born&eacute;e). */
    public static final long MAX_NBT_BYTES = 256L * 1024 * 1024;

    /** D&eacute;lai sans fragment re&ccedil;u avant de renvoyer la demande (ms). */
    public static final long REQUEST_TIMEOUT_MS = 5_000L;

    /** Nombre maximal de tentatives de demande (au-del&agrave;, la demande est abandonn&eacute;e). */
    public static final int MAX_ATTEMPTS = 4;

    /** Longueur maximale tol&eacute;r&eacute;e d'un nom de fichier. */
    private static final int MAX_FILE_NAME = 128;

    /** Envoi en cours de r&eacute;ception pour un fichier. */
    @Environment(EnvType.CLIENT)
    private static final class Pending {
        /** Tableau de {@code chunkCount} cases ; {@code null} avant le premier fragment. */
        byte[][] chunks;
        /**
         * Count of distinct filled slots in chunks. A repeated index is counted once, so assembly
         * ends only when every slot holds data.
         */
        int received;
        /**
         * Set on every send and on every accepted fragment. tick measures the timeout from here,
         * so a transfer that keeps delivering fragments is never re-requested.
         */
        long lastActivityMs;
        /**
         * Incremented by each send, the first included, so MAX_ATTEMPTS of 4 means four requests
         * in total.
         */
        int attempts;
    }

    /** Demandes r&eacute;seau en cours (cl&eacute; : fichier). */
    private static final Map<String, Pending> PENDING = new HashMap<>();

    /** Fichiers dont la demande ou le d&eacute;codage a &eacute;chou&eacute; : message d'erreur. */
    private static final Map<String, String> FAILED = new HashMap<>();

    /**
     * Sch&eacute;matiques d&eacute;cod&eacute;es, en LRU (iteration order =
     * acc&egrave;s le plus ancien en t&ecirc;te, i.e. candidat &agrave; l'&eacute;viction).
     */
    private static final Map<String, Schematic> LOADED = new LinkedHashMap<>(16, 0.75f, true);

    private ClientSchematicCache() {
    }

    /** Sch&eacute;matique d&eacute;cod&eacute;e si d&eacute;j&agrave; en cache. */
    public static Optional<Schematic> get(String file) {
        if (file == null) return Optional.empty();
        return Optional.ofNullable(LOADED.get(file));
    }

    /** {@code true} si une r&eacute;ception est en cours pour ce fichier. */
    public static boolean isPending(String file) {
        return file != null && PENDING.containsKey(file);
    }

    /** Message d'erreur si la demande a &eacute;chou&eacute; pour ce fichier, sinon vide. */
    public static Optional<String> failure(String file) {
        return file == null ? Optional.empty() : Optional.ofNullable(FAILED.get(file));
    }

    /**
     * Demande un fichier au serveur si ni en cache ni d&eacute;j&agrave; sollicit&eacute;
     * (envoie imm&eacute;diatement le premier {@link SchematicDataRequestPayload}).
     */
    public static void request(String file) {
        if (!isValidFileName(file)) return;
        // A file already decoded or already in flight sends nothing. A new request clears an
        // earlier failure, so failure() no longer reports it.
        if (LOADED.containsKey(file) || PENDING.containsKey(file)) return;
        FAILED.remove(file);
        Pending pending = new Pending();
        PENDING.put(file, pending);
        send(file, pending);
    }

    /**
     * &Agrave; appeler chaque tick client tant qu'un fichier est attendu :
     * renvoie la demande si aucun fragment n'est arriv&eacute; depuis
     * {@link #REQUEST_TIMEOUT_MS}, et enregistre un &eacute;chec apr&egrave;s
     * {@link #MAX_ATTEMPTS} tentatives.
     */
    public static void tick(String file) {
        Pending pending = file == null ? null : PENDING.get(file);
        if (pending == null) return;

        long now = System.currentTimeMillis();
        // Example: with the last activity at 10 000 ms, nothing happens before 15 000 ms.
        if (now - pending.lastActivityMs < REQUEST_TIMEOUT_MS) return;

        // Once four sends have gone unanswered for REQUEST_TIMEOUT_MS, the file moves from PENDING
        // to FAILED. With no fragment at all, this is about 20 s after the first request.
        if (pending.attempts >= MAX_ATTEMPTS) {
            PENDING.remove(file);
            FAILED.put(file, "Le serveur n'a pas envoyé la schématique « " + file + " ».");
            return;
        }
        send(file, pending);
    }

    private static void send(String file, Pending pending) {
        // Counted before sending, so a send that throws still uses up an attempt.
        pending.attempts++;
        pending.lastActivityMs = System.currentTimeMillis();
        try {
            ClientPlayNetworking.send(new SchematicDataRequestPayload(file));
        } catch (RuntimeException e) {
            PENDING.remove(file);
            FAILED.put(file, "Impossible de demander la schématique au serveur.");
            SeltefenTales.LOGGER.warn("Envoi de SchematicDataRequestPayload impossible : {}", e.toString());
        }
    }

    /**
     * R&eacute;ception d'un fragment (handler r&eacute;seau). Ignore les fragments
     * d'un fichier non sollicit&eacute; ; les fragments aberrants sont
     * journalis&eacute;s puis ignor&eacute;s.
     */
    public static void onChunk(SchematicDataPayload payload) {
        if (payload == null) return;
        String file = payload.file();
        int count = payload.chunkCount();
        int index = payload.chunkIndex();
        byte[] data = payload.data();

        // Au plus 64 fragments de 900 000 octets chacun.
        if (!isValidFileName(file) || count < 1 || count > SchematicDataPayload.MAX_CHUNKS
                || index < 0 || index >= count || data == null || data.length > SchematicDataPayload.MAX_CHUNK_BYTES) {
            SeltefenTales.LOGGER.warn("Fragment de schématique invalide ignoré ({} {}/{})", file, index, count);
            return;
        }

        Pending pending = PENDING.get(file);
        if (pending == null) return; // non sollicit&eacute; (doublon tardif, ou d&eacute;j&agrave; abandonn&eacute;)
        pending.lastActivityMs = System.currentTimeMillis();

        // A fragment announcing a different count than the buffer size discards everything
        // received so far and starts a new buffer of that size.
        if (pending.chunks == null || pending.chunks.length != count) {
            pending.chunks = new byte[count][];
            pending.received = 0;
        }
        if (pending.chunks[index] == null) pending.received++;
        // A duplicate index replaces the earlier data without changing received.
        pending.chunks[index] = data;

        if (pending.received < count) return;

        // Removed before decoding, so a decode failure leaves the file only in FAILED and never
        // both pending and failed.
        PENDING.remove(file);
        decode(file, pending.chunks);
    }

    /** Concat&egrave;ne les fragments puis d&eacute;code le NBT gzip en sch&eacute;matique (thread client). */
    private static void decode(String file, byte[][] chunks) {
        try {
            int total = 0;
            // The fragment checks in onChunk cap the sum at 64 × 900 000 = 57 600 000 bytes, well
            // within int range.
            for (byte[] chunk : chunks) total += chunk.length;

            ByteArrayOutputStream joined = new ByteArrayOutputStream(total);
            for (byte[] chunk : chunks) joined.write(chunk, 0, chunk.length);

            // MAX_NBT_BYTES (256 × 1024 × 1024 = 268 435 456) goes in through
            // class_2505.method_53899 as the bound on the reconstituted NBT.
            class_2487 nbt = class_2507.method_10629(
                    new ByteArrayInputStream(joined.toByteArray()), class_2505.method_53899(MAX_NBT_BYTES));
            Schematic schematic = Schematic.fromNbt(nbt);
            put(file, schematic);
            SeltefenTales.LOGGER.info("Schématique reçue : {} ({}x{}x{}, {} blocs)",
                    file, schematic.sizeX(), schematic.sizeY(), schematic.sizeZ(), schematic.blockCount());
        } catch (IOException | RuntimeException e) {
            FAILED.put(file, "Données de la schématique « " + file + " » illisibles.");
            SeltefenTales.LOGGER.warn("Schématique {} illisible : {}", file, e.toString());
        }
    }

    /** Insertion LRU avec &eacute;viction des plus anciennes au-del&agrave; de {@link #MAX_CACHED}. */
    private static void put(String file, Schematic schematic) {
        // In an access-ordered LinkedHashMap the key just put moves to the tail, so eviction from
        // the head never removes it while MAX_CACHED is at least 1.
        LOADED.put(file, schematic);
        Iterator<String> it = LOADED.keySet().iterator();
        // Example: with 8 entries cached, a ninth put removes exactly the least recently read or
        // written one.
        while (LOADED.size() > MAX_CACHED && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * Vide compl&egrave;tement le cache et les demandes (d&eacute;connexion serveur).
     * Appel&eacute; depuis {@code ClientPlayConnectionEvents.DISCONNECT}.
     */
    public static void clear() {
        PENDING.clear();
        FAILED.clear();
        LOADED.clear();
    }

    /**
     * Validation d'un nom de fichier re&ccedil;u en payload : non vide, au plus
     * {@value #MAX_FILE_NAME} caract&egrave;res, uniquement lettres et chiffres ASCII,
     * {@code _}, {@code .} et {@code -}, sans {@code ..} et diff&eacute;rent de {@code .}.
     */
    public static boolean isValidFileName(String file) {
        if (file == null || file.isEmpty() || file.length() > MAX_FILE_NAME) return false;
        // Any "..", even inside a name such as "a..b", is refused. A lone "." is refused at the
        // end.
        if (file.contains("..")) return false;
        for (int i = 0; i < file.length(); i++) {
            char c = file.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.' || c == '-';
            if (!ok) return false;
        }
        return !file.equals(".");
    }
}
