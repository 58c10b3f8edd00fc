package net.seltefen.tales.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.seltefen.tales.SeltefenTales;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Lightweight JSON config in {@code config/tailes/config.json}. Every field is public and
 * has a default; missing sections and collections are healed on load.
 */
public class ETConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Nom du dossier de configuration. */
    public static final String DIR_NAME = "tailes";
    /** Ancien nom du dossier de configuration — migré automatiquement vers {@link #DIR_NAME}. */
    public static final String LEGACY_DIR_NAME = "seltefen_tales";

    /**
     * Field initializers supply every default: Gson builds the object through the implicit no-arg
     * constructor, so keys missing from the JSON keep these values. A key written as null still
     * overwrites them, which fillDefaults repairs.
     */
    public General general = new General();
    public Economy economy = new Economy();
    public Factions factions = new Factions();
    public Plots plots = new Plots();
    public Schematics schematics = new Schematics();
    public Shop shop = new Shop();
    public Sidebar sidebar = new Sidebar();
    public Compat compat = new Compat();

    public static class General {
        /** Nom de la commande admin racine. */
        public String adminCommand = "tailes";
        /** Alias réels : ré-enregistrent le même arbre sous d'autres noms. */
        public List<String> adminCommandAliases = new ArrayList<>(List.of("tales"));
        public int adminPermissionLevel = 2;
        public int autosaveMinutes = 5;
        /** Langue: {@code fr} ou {@code en}. */
        public String language = "fr";
        public String chatPrefix = "[Tailes]";
    }

    public static class Economy {
        public boolean bootstrapDefaultCurrency = true;
        /**
         * A LinkedHashMap keeps the entries in file order when the config is saved back.
         */
        public Map<String, Long> dailyReward = new LinkedHashMap<>();
        public int dailyCooldownHours = 24;
        public long startingBalance = 0L;
        /** Maximum amount per transaction — 1 trillion by default. */
        public long maxTransaction = 1_000_000_000_000L;
        /** Max tier for banknotes. */
        public int maxTier = 0;
        /** Enable the physical banknotes (withdraw / combine / uncombine). */
        public boolean physicalWithdraw = true;
        /** Brand the notes so they can be recognized. */
        public boolean physicalMarker = true;
        /** Largest amount that can be withdrawn as physical notes. */
        public long maxPhysicalWithdraw = 2_304;
    }

    public static class Factions {
        /**
         * Définitions dédiées des factions (noms, couleur, lore, origine Origins). Identifiants
         * stables (anges, faunides, humains).
         */
        public List<FactionDef> definitions = defaultFactions();
        /** Une faction ne peut être rejointe qu'une seule fois (jamais remplacée). */
        public boolean lockJoinAfterFirst = true;
        /** Applique l'origine Origins correspondante quand le joueur rejoint une faction. */
        public boolean applyOrigins = true;
        /** Layer Origins utilisé (placeholder {@code {layer}} de {@code originsCommand}). */
        public String originLayer = "origins:origin";
        /** ModId(s) porteurs d'Origins. */
        public List<String> originsModIds = new ArrayList<>(List.of("origins"));
        /** Remplace l'origine existante au lieu de ne jamais l'écraser. Défaut: non. */
        public boolean originsForce = false;
        /**
         * Gabarit de la commande d'application d'origine. Placeholders :
         * {@code {player}} {@code {layer}} {@code {origin}}.
         */
        public String originsCommand = "origin set {player} {layer} {origin}";

        // --- Garanties capitale ---
        /** Empêche de casser ou poser des blocs dans la zone capitale d'une autre faction. */
        public boolean capitalNoBuild = true;
        /** Empêche de tuer un joueur d'une autre faction dans sa capitale. */
        public boolean capitalNoPvp = true;
        /** Empêche les mobs de modifier les blocs (grief) dans une capitale. */
        public boolean capitalNoMobGrief = true;
        /** Origine par défaut des joueurs sans faction (vide = aucune). */
        public String defaultOriginId = "origins:human";
        /** Autorise les joueurs à n'avoir aucune faction (sinon forcé à choisir). */
        public boolean allowNoFaction = true;

        public Mayor mayor = new Mayor();
        /** Aucune explosion dans une capitale. */
        public boolean capitalNoExplosions = true;

        /** Préfixe le nom des membres en jeu/onglet avec le badge de faction. */
        public boolean nameTagPrefix = true;

        /** Affiche l'écran de choix à la 1re connexion. */
        public boolean chooserOnJoin = true;
        /** Délai (ticks) après le join avant d'ouvrir l'écran. */
        public int chooserDelayTicks = 60;
        /** Délai (ticks) avant d'ouvrir l'écran si le joueur possède des morceaux magiques. */
        public int chooserDelayWithMagicTicks = 320;

        /** Force le joueur à choisir une faction. */
        public boolean forceChoice = false;
    }

    /** Mairie: chaque faction peut se doter d'un maire élu au sein de la faction. */
    public static class Mayor {
        /** Active les mairies. */
        public boolean enabled = true;
        /** Durée d'un scrutin (heures). */
        public int electionDurationHours = 48;
        /** Durée d'un mandat (jours). */
        public int termDays = 30;
        /** Lance une élection automatiquement quand une faction n'a plus de maire. */
        public boolean autoElections = true;
        /** Effectif minimal de la faction pour ouvrir un scrutin. */
        public int minMembers = 2;
        /** Le maire peut définir la capitale. */
        public boolean canSetCapital = false;
    }

    /** Définition d'une faction. */
    public static class FactionDef {
        /**
         * Fields stay null when Gson builds a FactionDef through the no-arg constructor and a key
         * is absent; fillDefaults restores only description and traits.
         */
        public String id;
        public String displayName;
        public String color;
        public String originId;
        public String borderBlock;
        /** Item (registry id) de l'icône de la faction. */
        public String iconItem;
        public List<String> description;
        public List<String> traits;
        public FactionDef() {}
        public FactionDef(String id, String displayName, String color, String originId,
                          String borderBlock, String iconItem,
                          List<String> description, List<String> traits) {
            this.id = id; this.displayName = displayName; this.color = color;
            this.originId = originId; this.borderBlock = borderBlock; this.iconItem = iconItem;
            // The lists are copied into ArrayLists, so the List.of arguments from defaultFactions
            // end up mutable and unshared.
            this.description = new ArrayList<>(description); this.traits = new ArrayList<>(traits);
        }
    }

    /** Les 3 factions par défaut. */
    public static List<FactionDef> defaultFactions() {
        // A new list with new FactionDef objects is built on every call, so callers may edit the
        // result without affecting other copies.
        List<FactionDef> d = new ArrayList<>();
        d.add(new FactionDef("anges", "Anges", "aqua", "seltefen_origins:angel",
                "minecraft:white_wool", "minecraft:feather",
                List.of("Entité céleste sur Seltefen,",
                        "vous évitez les combats inutiles,",
                        "vous observez juste le monde."),
                List.of("Vitalisé : 4 cœurs en plus",
                        "Vol Gracieux (activable) : propulsion dans les airs",
                        "Chute de Plume : immunisé aux dégâts de chute",
                        "-Vulnérable : 40 % de dégâts subis en plus")));
        d.add(new FactionDef("faunides", "Faunides", "dark_green", "seltefen_origins:faunid",
                "minecraft:cherry_leaves", "minecraft:oak_sapling",
                List.of("Animal intelligent et anthropomorphe", "aux sens et capacités aiguisés.",
                        "Vous préférez la magie et", "les endroits naturels."),
                List.of("Vitalisé : 4 cœurs en plus",
                        "Agile : 30 % plus rapide",
                        "Force Sauvage : 50 % de dégâts en plus",
                        "-Vulnérable : 40 % de dégâts subis en plus")));
        d.add(new FactionDef("humains", "Humains", "gold", "seltefen_origins:human",
                "minecraft:bricks", "minecraft:iron_pickaxe",
                List.of("Cueilleur et mineur résilient", "qui aime la technologie",
                        "et l'invention."),
                List.of("Résilient : 30 % de dégâts en moins",
                        "Dur Travail : casse les blocs 50 % plus vite")));
        return d;
    }

    public static class Plots {
        public long defaultPrice = 1000L;
        /** Empty = default currency. */
        public String defaultCurrency = "";
        public boolean holograms = true;
        public int hologramHeight = 6;
        public int blocksPerTick = 2000;
        public boolean snapshotOnCreate = true;
        /** Pay out when selling a plot. */
        public boolean resalePayout = true;
        public int resaleCooldownMinutes = 60;
        /** Ticks entre chaque balayage de protection des plots. */
        public int protectionCheckIntervalTicks = 10;
        /** Aucune explosion ne peut modifier des blocs dans un plot. */
        public boolean protectFromExplosions = true;
        /** Protège les plots des mobs hostiles. */
        public boolean noMobGrief = true;
        /** Block id used for the plot info sign. */
        public String signBlock = "minecraft:oak_sign";
    }

    /** Compatibilité avec les environnements modpack. */
    public static class Compat {
        /** Pont d'événements NeoForge. */
        public boolean neoforgeEventBridge = true;
    }

    public static class Schematics {
        /** Schematics folder, under {@code config/tailes/}. */
        public String folder = "schematics";
        /** Per-schematic cap (blocks). */
        public int maxBlocks = 200_000;
        /** Paste rate. */
        public int blocksPerTick = 500;
        /** Preview rendering cap. */
        public int previewMaxBlocks = 8000;
        /** Build requires materials from the placer's inventory. */
        public boolean requireInventoryBlocks = true;
        public boolean consumeBlocks = true;
        /** Admins paste inside plots/capitals freely. */
        public boolean adminsBypassPlot = true;
        /** Copy block entities when pasting. */
        public boolean copyBlockEntities = true;
        /** Writes a couple of sample schematics into the folder. */
        public boolean installExamples = true;
    }

    public static class Shop {
        public boolean adminShopEnabled = true;
        public boolean playerShopEnabled = true;
        public int maxListingsPerPlayer = 27;
    }

    public static class Sidebar {
        /** Active le HUD. */
        public boolean hudEnabled = true;
        public boolean scoreboardFallback = true;
        public String title = "Seltefen";
    }

    /** Resolved config dir: {@code config/tailes/}. */
    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve(DIR_NAME);
    }

    public static Path configFile() {
        return configDir().resolve("config.json");
    }

    /**
     * Migration de l'ancien nom ({@code seltefen_tales}) vers le nom définitif ({@code tailes}) : renomme
     * le dossier si seul l'ancien existe. Si les deux dossiers existent, rien ne change.
     */
    public static boolean migrateLegacyDir(Path legacy, Path current) {
        // Renames only when the legacy folder exists and the current one does not. If both exist,
        // the legacy folder is left untouched and ignored.
        if (Files.isDirectory(current) || !Files.isDirectory(legacy)) {
            return false;
        }
        try {
            // The parent must exist before Files.move, or the move throws NoSuchFileException.
            Files.createDirectories(current.getParent());
            Files.move(legacy, current);
            SeltefenTales.LOGGER.info("Dossier {} renommé en {} (migration Seltefen Tales → Tailes).",
                    legacy, current);
            return true;
        } catch (IOException e) {
            SeltefenTales.LOGGER.error("Impossible de renommer {} en {} : {} — renommez le dossier à la main.",
                    legacy, current, e.toString());
            return false;
        }
    }

    public static ETConfig load() {
        // Migration runs before the file path is read, so a config left only in the legacy folder
        // is picked up in the same load.
        migrateLegacyDir(FabricLoader.getInstance().getConfigDir().resolve(LEGACY_DIR_NAME), configDir());
        Path file = configFile();
        ETConfig cfg = null;
        boolean unreadable = false;
        if (Files.exists(file)) {
            try {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                // An empty file makes fromJson return null, which falls through to the defaults
                // below.
                cfg = GSON.fromJson(json, ETConfig.class);
            } catch (IOException | RuntimeException e) {
                unreadable = true;
                SeltefenTales.LOGGER.error("Impossible de lire {} : {}", file, e.toString());
            }
        }
        if (cfg == null) cfg = new ETConfig();
        cfg.fillDefaults();
        // Saving writes back any newly added fields and healed values, so the file lists the full
        // current key set. A file that could not be read is left untouched.
        if (!unreadable) cfg.save();
        return cfg;
    }

    /** Heals null sub-objects / collections after Gson deserialization. */
    private void fillDefaults() {
        if (general == null) general = new General();
        if (economy == null) economy = new Economy();
        if (factions == null) factions = new Factions();
        if (plots == null) plots = new Plots();
        if (schematics == null) schematics = new Schematics();
        if (shop == null) shop = new Shop();
        if (sidebar == null) sidebar = new Sidebar();
        if (compat == null) compat = new Compat();
        if (factions.mayor == null) factions.mayor = new Mayor();
        if (general.adminCommandAliases == null) general.adminCommandAliases = new ArrayList<>();
        if (economy.dailyReward == null) economy.dailyReward = new LinkedHashMap<>();
        // An empty list is treated like a missing one and reset to "origins". Unlike
        // adminCommandAliases, this list can never be left empty.
        if (factions.originsModIds == null || factions.originsModIds.isEmpty()) {
            factions.originsModIds = new ArrayList<>(List.of("origins"));
        }
        // A blank template is replaced, so the command used to apply origins always has
        // placeholders to fill.
        if (factions.originsCommand == null || factions.originsCommand.isBlank()) {
            factions.originsCommand = "origin set {player} {layer} {origin}";
        }
        // An empty definitions list brings back all three default factions instead of leaving
        // none.
        if (factions.definitions == null || factions.definitions.isEmpty()) {
            factions.definitions = defaultFactions();
        }
        for (FactionDef f : factions.definitions) {
            // Only entries missing description or traits are matched against the defaults. Other
            // fields, including null ones, are left as read.
            if (f.description == null || f.traits == null) {
                FactionDef d = null;
                // The comparison is made from the default side, so a null f.id simply finds no
                // match instead of throwing. An id with no default gets empty lists.
                for (FactionDef x : defaultFactions()) if (x.id.equals(f.id)) d = x;
                if (f.description == null) f.description = d == null ? new ArrayList<>() : d.description;
                if (f.traits == null) f.traits = d == null ? new ArrayList<>() : d.traits;
            }
        }
    }

    public void save() {
        try {
            Files.createDirectories(configDir());
            Files.writeString(configFile(), GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SeltefenTales.LOGGER.error("Impossible d'écrire la configuration : {}", e.toString());
        }
    }
}
