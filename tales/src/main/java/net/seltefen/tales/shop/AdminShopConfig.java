package net.seltefen.tales.shop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_1799;
import net.minecraft.class_7225;

/**
 * Données du magasin admin, lues dans {@code admin_shop.json} (dossier de configuration).
 * <p>
 * Un fichier illisible au chargement n'est jamais réécrit : la configuration reste vide
 * jusqu'à correction du fichier.
 */
public class AdminShopConfig {

  /**
   * File name, resolved under the configuration directory by file().
   */
  public static final String FILE_NAME = "admin_shop.json";

  /** Nombre maximal d'exemplaires par ligne. */
  public static final int MAX_COUNT = 64;

  /** Longueur maximale d'un nom de catégorie. */
  public static final int MAX_NAME_LENGTH = 32;

  public static final int MAX_CATEGORIES = 64;
  public static final int MAX_ENTRIES_PER_CATEGORY = 256;

  private static final String DEFAULT_ICON = "minecraft:chest";
  /**
   * Upper bound used by sanitize when clamping buy and sell prices. Negative prices become 0 and
   * larger values become this cap.
   */
  private static final long PRICE_CAP = 144115188075855871L;

  /**
   * Holds an empty configuration until the first reload(). current() never returns null.
   */
  private static AdminShopConfig current = new AdminShopConfig();

  public List<Category> categories = new ArrayList<>();

  /** Une catégorie du magasin admin. */
  public static class Category {
    public String name = "";
    public String icon = DEFAULT_ICON;
    public List<Entry> entries = new ArrayList<>();

    public Category() {
    }

    public Category(String name, String icon, List<Entry> entries) {
      this.name = name;
      this.icon = icon;
      // Copies the list into a mutable ArrayList, so entries passed as List.of(...) in defaults()
      // can still be filtered by removeIf in sanitize.
      this.entries = new ArrayList<>(entries);
    }
  }

  /**
   * Un objet du magasin. Un prix de {@code 0} (défaut) rend l'action indisponible (valeur
   * négative ramenée à 0 au chargement). Une devise vide désigne la devise principale ;
   * au chargement, l'id de devise est seulement rogné et mis en minuscules.
   */
  public static class Entry {
    public String item = "minecraft:stone";
    /** Composants SNBT ; vide = objet vanilla pur. */
    public String components = "";
    public int count = 1;
    public long buy = 0L;
    public long sell = 0L;
    /** Id de devise ; vide = devise principale. */
    public String currency = "";

    /** Pile construite paresseusement puis mise en cache. */
    private transient class_1799 cached;

    public Entry() {
    }

    public Entry(String item, int count, long buy, long sell) {
      this.item = item;
      this.count = count;
      this.buy = buy;
      this.sell = sell;
    }

    /** Copie de la pile en cache (construite au premier appel). */
    public class_1799 stack(class_7225.class_7874 registries) {
      // An empty stack for an unknown item is cached as well. Changes to item, components or count
      // are not seen until invalidate() clears the cache.
      if (cached == null) {
        cached = ShopItems.stackOf(registries, item, components, count);
      }
      return cached.method_7972();
    }

    public void invalidate() {
      cached = null;
    }

    public String describe() {
      // A null components field is treated as an empty string.
      return item + (components == null ? "" : components);
    }

    public boolean canBuy() { return buy > 0; }
    public boolean canSell() { return sell > 0; }
  }

  // --- Persistance ------------------------------------------------------------------------

  public static Path file() {
    return ETConfig.configDir().resolve(FILE_NAME);
  }

  /** La configuration actuellement appliquée. */
  public static AdminShopConfig current() {
    return current;
  }

  /** Recharge depuis le disque et remplace la configuration appliquée. */
  public static AdminShopConfig reload() {
    current = load();
    return current;
  }

  /**
   * Assainit, enregistre puis recharge la configuration courante. Refuse d'écrire si le
   * fichier était illisible au chargement.
   */
  public static boolean saveCurrent() {
    Path file = file();
    // Checks the file as it was at load time, so an unreadable admin file is never replaced with
    // the in-memory configuration.
    if (JsonFiles.isCorrupt(file)) {
      SeltefenTales.LOGGER.error("Admin shop : écriture refusée, {} était illisible au chargement.", file);
      return false;
    }
    // Sanitizing before writing means the file holds the clamped values. reload() then replaces
    // current with a new instance, so anyone still holding the old categories or entries sees
    // stale objects.
    current.sanitize();
    JsonFiles.write(file, current);
    reload();
    return true;
  }

  /** Charge le fichier ; le crée avec des catégories par défaut s'il est absent. */
  public static AdminShopConfig load() {
    Path file = file();
    // This path returns the defaults without sanitizing them. Every default value is already
    // within the clamps.
    if (!Files.exists(file)) {
      AdminShopConfig def = defaults();
      JsonFiles.write(file, def);
      SeltefenTales.LOGGER.info("Fichier {} créé avec les catégories par défaut.", file);
      return def;
    }
    AdminShopConfig cfg = null;
    try {
      cfg = JsonFiles.read(file, AdminShopConfig.class).orElse(null);
    } catch (RuntimeException e) {
      SeltefenTales.LOGGER.error("Format invalide dans {} : {}", file, e.toString());
    }
    // cfg is null both when the read yields nothing and when it throws.
    if (cfg == null) {
      // Jamais d'écrasement avec les défauts : un fichier corrompu ne doit pas détruire
      // les catégories de l'administrateur.
      SeltefenTales.LOGGER.error(
          "Admin shop non chargé : le fichier {} est illisible (il n'a pas été modifié).", file);
      // The file is left untouched. The shop stays empty until the file is corrected and reloaded.
      return new AdminShopConfig();
    }
    cfg.sanitize();
    return cfg;
  }

  // --- Requêtes ---------------------------------------------------------------------------

  /** Nombre total d'objets, toutes catégories confondues. */
  public int entryCount() {
    int n = 0;
    for (Category c : categories) n += c.entries.size();
    return n;
  }

  // --- Validation -------------------------------------------------------------------------

  private void sanitize() {
    // JSON may leave lists or elements null. Null categories and null entries are dropped rather
    // than kept as placeholders.
    if (categories == null) categories = new ArrayList<>();
    categories.removeIf(Objects::isNull);
    for (Category c : categories) {
      if (c.name == null || c.name.isBlank()) c.name = "Catégorie";

      // An unknown icon id is kept as written and only logged. The menu falls back to its own icon
      // when the stack is empty.
      if (c.icon != null && !c.icon.isBlank()) {
        if (ItemStacks.itemById(c.icon).isEmpty()) {
          SeltefenTales.LOGGER.warn(
              "admin_shop.json : icône inconnue « {} » pour la catégorie {} (coffre affiché à la place).",
              c.icon, c.name);
        }
      } else {
        c.icon = DEFAULT_ICON;
      }

      if (c.entries == null) c.entries = new ArrayList<>();
      c.entries.removeIf(Objects::isNull);
      for (Entry e : c.entries) {
        if (e.item == null) e.item = "";
        e.item = e.item.trim();
        if (ItemStacks.itemById(e.item).isEmpty()) {
          // L'entrée est conservée ; seul un avertissement est émis.
          SeltefenTales.LOGGER.warn(
              "admin_shop.json : objet inconnu « {} » (catégorie {}) — masqué tant qu'il n'est pas enregistré.",
              e.item, c.name);
        }
        if (e.components == null) e.components = "";
        e.components = e.components.trim();
        // The cache is cleared after item and components are normalised, so the next stack() call
        // uses the trimmed values.
        e.invalidate();
        // Clamps count to 1..MAX_COUNT. For example, 0 becomes 1 and 100 becomes 64.
        e.count = Math.max(1, Math.min(MAX_COUNT, e.count));
        e.buy = Math.max(0L, Math.min(PRICE_CAP, e.buy));
        e.sell = Math.max(0L, Math.min(PRICE_CAP, e.sell));
        if (e.currency == null) e.currency = "";
        // For example, " Gold " becomes "gold". A blank value stays "", which means the main
        // currency.
        e.currency = e.currency.trim().toLowerCase();
      }
    }
  }

  // --- Défauts ----------------------------------------------------------------------------

  public static AdminShopConfig defaults() {
    AdminShopConfig cfg = new AdminShopConfig();
    cfg.categories.add(new Category("Blocs", "minecraft:stone", List.of(
        new Entry("minecraft:stone", 64, 64L, 16L),
        new Entry("minecraft:cobblestone", 64, 32L, 8L),
        new Entry("minecraft:dirt", 64, 16L, 4L),
        new Entry("minecraft:sand", 64, 32L, 8L),
        new Entry("minecraft:oak_log", 16, 48L, 12L),
        new Entry("minecraft:oak_planks", 64, 64L, 16L),
        new Entry("minecraft:glass", 16, 48L, 8L),
        new Entry("minecraft:bricks", 32, 96L, 24L))));
    cfg.categories.add(new Category("Nourriture", "minecraft:bread", List.of(
        new Entry("minecraft:bread", 16, 48L, 12L),
        new Entry("minecraft:apple", 16, 32L, 8L),
        new Entry("minecraft:carrot", 16, 24L, 6L),
        new Entry("minecraft:cooked_beef", 16, 80L, 20L),
        new Entry("minecraft:cooked_chicken", 16, 64L, 16L),
        new Entry("minecraft:golden_carrot", 4, 120L, 0L))));
    cfg.categories.add(new Category("Outils", "minecraft:iron_pickaxe", List.of(
        new Entry("minecraft:iron_pickaxe", 1, 150L, 30L),
        new Entry("minecraft:iron_axe", 1, 150L, 30L),
        new Entry("minecraft:iron_shovel", 1, 80L, 15L),
        new Entry("minecraft:iron_sword", 1, 120L, 25L),
        new Entry("minecraft:shears", 1, 60L, 10L),
        new Entry("minecraft:bucket", 1, 90L, 20L),
        new Entry("minecraft:torch", 32, 32L, 4L))));
    return cfg;
  }
}
