package net.seltefen.tales.core.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.util.TickScheduler;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Cycle de vie de la persistance serveur : chargement au démarrage, sauvegarde périodique
 * et à l'arrêt. Les modules s'enregistrent via {@link Saveable}.
 *
 * <p>Les fichiers de données vivent dans <b>un dossier dédié {@code tailes/} à la racine
 * du monde</b>. Au démarrage, les anciens fichiers ({@code <monde>/seltefen_tales/})
 * sont migrés ici.</p>
 */
public final class ServerData {

	/**
	 * Registration order is the order used for both loading and saving.
	 */
	private static final List<Saveable> SAVEABLES = new ArrayList<>();
	/** Modules dont le chargement a échoué cette session : on N'ÉCRASE PAS leur fichier. */
	private static final Set<Saveable> FAILED = new HashSet<>();
	private static MinecraftServer currentServer;

	private ServerData() {}

	public static void init() {
		// Migration runs before any module loads, so modules read the files already moved into
		// tailes/.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			currentServer = server;
			// Migration : vider l'ancien dossier <monde>/seltefen_tales/ vers tailes/.
			ETConfig.migrateLegacyDir(server.method_27050(class_5218.field_24188).resolve("seltefen_tales"),
					dataDir(server));
			// Each module loads on its own, and one failure does not stop the others from loading.
			for (Saveable s : SAVEABLES) {
				try {
					s.load(server);
				} catch (RuntimeException e) {
					// Ne jamais remplacer un fichier qu'on n'a pas pu lire : sans ça, une simple
					// faute de frappe ferait tout perdre au premier changement (et à l'arrêt).
					FAILED.add(s);
					SeltefenTales.LOGGER.error(
							"Chargement des données échoué ({}) : la sauvegarde de ce module est désactivée jusqu'au redémarrage.",
							s.getClass().getSimpleName(), e);
				}
			}
			int minutes = SeltefenTales.config().general.autosaveMinutes;
			// Zero or a negative value schedules no periodic save.
			if (minutes > 0) {
				// The interval is in ticks at 20 per second: 5 minutes gives 5 * 60 * 20 = 6000
				// ticks.
				TickScheduler.repeat(minutes * 60 * 20, srv -> {
					saveAll(srv);
					return true;
				});
			}
		});
		// This save runs while FAILED is still filled, so modules that failed to load are skipped
		// here too.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveAll(server));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			currentServer = null;
			// FAILED is cleared only after the stopping save, so the next start begins with every
			// module eligible again.
			FAILED.clear();
			// Corrupt marks are re-evaluated on the next start.
			JsonFiles.resetCorrupt();
		});
	}

	/**
	 * A module registered after SERVER_STARTED is never loaded, but saveAll still writes it over
	 * whatever is on disk.
	 */
	public static void register(Saveable saveable) {
		SAVEABLES.add(saveable);
	}

	public static void saveAll(MinecraftServer server) {
		for (Saveable s : SAVEABLES) {
			if (FAILED.contains(s)) {
				// On préfère perdre quelques minutes que d'écraser tout l'existant avec
				// un état vide reconstruit après une erreur de lecture.
				SeltefenTales.LOGGER.error("Sauvegarde ignorée ({}) : chargement en erreur au démarrage.",
						s.getClass().getSimpleName());
				continue;
			}
			try {
				s.save(server);
			} catch (RuntimeException e) {
				// A failing module is logged and skipped, so the remaining modules still save.
				SeltefenTales.LOGGER.error("Sauvegarde des données échouée ({})", s.getClass().getSimpleName(), e);
			}
		}
	}

	/** Serveur actuellement chargé, ou {@code null} hors session. */
	public static MinecraftServer server() {
		return currentServer;
	}

	/** Dossier de données racine ({@code <monde>/tailes/}). */
	public static Path dataDir(MinecraftServer server) {
		// This must stay the migration target used in init, or migrated files land outside where
		// modules read.
		return server.method_27050(class_5218.field_24188).resolve("tailes");
	}

	public static Path dataFile(MinecraftServer server, String name) {
		return dataDir(server).resolve(name);
	}

	public interface Saveable {
		void load(MinecraftServer server);
		void save(MinecraftServer server);
	}
}
