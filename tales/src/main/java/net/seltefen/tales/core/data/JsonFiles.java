package net.seltefen.tales.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.seltefen.tales.SeltefenTales;

/**
 * Read/write JSON files with Gson.
 *
 * <p>Writes go through a <b>temp file + rename</b>, so a crash mid-write does not
 * leave a truncated JSON: either the old file or the new one is intact. A file that
 * fails to parse on <em>read</em> is logged, then <em>backed up</em> next to itself
 * before being ignored, and later writes to it are refused — a subsequent save
 * therefore cannot destroy it silently. Callers whose saves depend on a twin file
 * can refuse to write while a piece of their state is unreadable via {@link #isCorrupt}.
 */
public final class JsonFiles {

	/**
	 * HTML escaping is off, so characters like < > & = ' stay literal in hand-edited files.
	 */
	public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	/** Files seen corrupt this session (absolute path) — cleared by {@link #resetCorrupt}. */
	private static final Set<Path> CORRUPT = new HashSet<>();

	private JsonFiles() {}

	/**
	 * A missing file is not an error and is never marked corrupt. Only content that cannot be read
	 * or parsed is marked.
	 */
	public static Optional<JsonElement> read(Path file) {
		if (!Files.exists(file)) {
			return Optional.empty();
		}
		try {
			String content = Files.readString(file, StandardCharsets.UTF_8);
			return Optional.of(JsonParser.parseString(content));
		} catch (IOException | RuntimeException e) {
			SeltefenTales.LOGGER.error("Lecture JSON impossible {} : {}", file, e.toString());
			// RuntimeException covers parse errors. Both kinds mark the file, so later writes to
			// it are refused until resetCorrupt.
			markCorrupt(file);
			return Optional.empty();
		}
	}

	/** Marks the file once per session, then keeps a byte copy next to it. */
	private static void markCorrupt(Path file) {
		Path abs = file.toAbsolutePath();
		// Set.add returns false when the path is already marked, so repeated failed reads make
		// only one backup per session.
		if (!CORRUPT.add(abs)) {
			return;
		}
		try {
			// The millisecond suffix keeps backups from separate sessions apart. REPLACE_EXISTING
			// only matters if two backups share the same millisecond.
			Path backup = file.resolveSibling(file.getFileName() + ".corrupt-" + System.currentTimeMillis());
			Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
			SeltefenTales.LOGGER.error(
					"Copie de sauvegarde du fichier illisible : {} — corrigez ou supprimez {} puis redémarrez.",
					backup, file);
		} catch (IOException e) {
			// The path was marked before the copy, so writes stay refused even when no backup
			// could be made.
			SeltefenTales.LOGGER.error("Copie de sauvegarde impossible pour {} : {}", file, e.toString());
		}
	}

	/** Has this file failed to parse this session? Paired writes (twin files) must check this. */
	public static boolean isCorrupt(Path file) {
		// Paths are compared in the absolute form that markCorrupt stores. They are not
		// normalized, so a differently spelled path to the same file will not match.
		return CORRUPT.contains(file.toAbsolutePath());
	}

	/** Clear the corrupt marks (lets a later start re-evaluate the files). */
	public static void resetCorrupt() {
		CORRUPT.clear();
	}

	public static <T> Optional<T> read(Path file, Class<T> type) {
		Optional<JsonElement> json = read(file);
		if (json.isEmpty()) {
			return Optional.empty();
		}
		try {
			// Gson yields null for a JSON null document. ofNullable turns that into empty without
			// marking the file.
			return Optional.ofNullable(GSON.fromJson(json.get(), type));
		} catch (RuntimeException e) {
			SeltefenTales.LOGGER.error("Structure JSON inattendue dans {} : {}", file, e.toString());
			// Valid JSON with the wrong shape also counts as corrupt, so saving over it is
			// refused.
			markCorrupt(file);
			return Optional.empty();
		}
	}

	public static void write(Path file, JsonElement json) {
		write(file, GSON.toJson(json));
	}

	public static void write(Path file, Object obj) {
		write(file, GSON.toJson(obj));
	}

	private static void write(Path file, String content) {
		// Checked before anything touches the disk, so a file that failed to read this session
		// keeps its content until restart.
		if (isCorrupt(file)) {
			SeltefenTales.LOGGER.error(
					"Écriture refusée : {} était illisible au chargement (voir la copie .corrupt-*).", file);
			return;
		}
		try {
			Files.createDirectories(file.getParent());
			// The temp file sits next to the target, so the move stays within one directory.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			// Write to a temp file, then move it over the target.
			Files.writeString(tmp, content, StandardCharsets.UTF_8);
			try {
				// If ATOMIC_MOVE is unsupported, the fallback still replaces the target, but
				// without the either-old-or-new guarantee.
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException atomicFail) {
				// Atomic move failed: fall back to a plain replace.
				Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// Errors are logged, not thrown. The caller gets no signal, and a .tmp file may be
			// left behind.
			SeltefenTales.LOGGER.error("Écriture JSON impossible {} : {}", file, e.toString());
		}
	}
}
