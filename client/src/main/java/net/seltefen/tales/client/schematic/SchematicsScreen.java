/*
 * Lets the player browse the server's schematics in a searchable list, inspect one in a detail
 * panel (screenshot, size, required blocks with owned counts) and start placing it. Admins can
 * also attach a screenshot URL or ask the server to reload, both through chat commands. The full
 * list lives in entries; applyFilter derives filtered from the query and keeps a valid selection
 * through select, which resets the per-schematic state. Each tick (method_25393) drives content
 * loading through ClientSchematicCache and recomputes the requirement lines, and each frame draws
 * from that state. layout() recomputes all geometry from the screen size whenever method_25426
 * runs.
 */
package net.seltefen.tales.client.schematic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.schematic.Schematic;
import net.seltefen.tales.schematic.SchematicRegistry;
import net.seltefen.tales.schematic.SchematicSession;
import net.seltefen.tales.schematic.net.SchematicListPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7919;

/**
 * Screen « Schématiques » : liste filtrable des schématiques serveur
 * → panneau de détail (capture, cubature, blocs requis avec décompte) → placement, et,
 * pour les administrateurs, la mise à jour de la capture via une URL.
 *
 * <p>Layout responsive : tout (position, largeur, hauteur, zone image) dérive de
 * {@code field_22789}/{@code field_22790}. Les lignes « blocs requis » se défilent à la
 * molette comme la liste ; défilement de la liste borné, sélection toujours visible.
 */
@Environment(EnvType.CLIENT)
public final class SchematicsScreen extends class_437 {

    /**
     * Passed as-is to ETClientLang.text for the screen title, which is drawn centred at TITLE_Y.
     */
    private static final String TITLE_KEY = "Schématiques";

    /** Longueur maximale d'un message de chat (commande vers la capture). */
    private static final int MAX_COMMAND_LENGTH = 256;

    // --- Géométrie ---
    private static final int MARGIN = 6;
    /**
     * TOP is the y of both the search field and the detail panel; the list starts below the search
     * field at TOP + SEARCH_H + GAP.
     */
    private static final int TITLE_Y = 5;
    private static final int TOP = 17;
    private static final int SEARCH_H = 16;
    /**
     * One list row holds the icon at GAP from its top, the name at +3 and the size/count line at
     * +13.
     */
    private static final int ROW_H = 24;
    /** Hauteur d'une ligne du panneau « blocs requis » (item 16 px + respiration). */
    private static final int REQ_ROW_H = 18;
    /**
     * Vertical step between text lines of the detail panel; layout() and renderDetails must use
     * the same sequence of steps so that their reqTop values agree.
     */
    private static final int LINE_H = 10;
    private static final int BTN_H = 20;
    private static final int GAP = 4;
    private static final int SCROLLBAR_W = 4;
    /** Pas d'un cran de molette (liste et panneau « blocs requis »). */
    private static final int SCROLL_STEP = 24;
    /**
     * Size of the row icons, and the width the requirement rows reserve before the block name.
     */
    private static final int ICON = 16;

    // --- Rythmes ---
    /** Délai avant de demander le contenu d'une schématique manquante (ticks). */
    private static final int REQUEST_DELAY_TICKS = 10;
    /** Intervalle de recalcul des « blocs requis » (ticks). */
    private static final int LINES_REFRESH_TICKS = 20;
    /** Durée d'affichage des notifications temporaires du panneau (ticks). */
    private static final int NOTICE_TICKS = 120;
    /** Délai max. entre deux clics pour un double-clic sur une ligne (ms). */
    private static final long DOUBLE_CLICK_MS = 400L;

    // --- Palette ---
    private static final int PANEL_BG = 0xB0101010;
    private static final int BORDER = 0xFF5A5A5A;
    private static final int IMAGE_BG = 0xFF060606;
    private static final int ROW_SELECTED = 0xC02F4F7F;
    private static final int ROW_HOVER = 0x40FFFFFF;
    /**
     * Text colours carry no alpha byte, unlike the ARGB fills above.
     */
    private static final int TEXT = 0xFFFFFF;
    private static final int TEXT_MUTED = 0xAAAAAA;
    private static final int TEXT_HEADER = 0xFFD040;
    private static final int TEXT_OK = 0x55FF55;
    private static final int TEXT_ERR = 0xFF5555;
    private static final int SCROLL_TRACK = 0x40FFFFFF;
    /** Poignée de défilement. */
    private static final int SCROLL_BAR = 0xC0FFFFFF;

    /**
     * Unmodifiable copy of the last list received. filtered is rebuilt from it by applyFilter, and
     * filtered is what drawing, keyboard navigation and hit tests index.
     */
    private List<SchematicListPayload.Entry> entries;
    private final List<SchematicListPayload.Entry> filtered = new ArrayList<>();
    /** Cache des items d'icône par fichier (évite un recalcul par frame). */
    private final Map<String, class_1799> icons = new HashMap<>();

    /**
     * Current search text, kept across re-initialisation so that method_25426 can refill the
     * search field.
     */
    private String query = "";
    private SchematicListPayload.Entry selected;
    /**
     * Pixel offsets of the list and of the requirement panel, brought back into [0, content -
     * view] by clamp before use.
     */
    private double listScroll;
    private double reqScroll;
    /** Rotation quart de tour appliquée au placement (0..3), réglée dans l'écran. */
    private int rotation;
    /** Administrateur (niveau d'opérateur ≥ 2) : outils de mise à jour de la capture. */
    private boolean admin;
    /** Mode URL activé (admins) : le panneau d'action cède place au champ de saisie. */
    private boolean captureMode;
    /** Dernière URL saisie (préremplie avec l'URL enregistrée au déclenchement du mode). */
    private String captureUrl = "";

    // --- Notifications du panneau de détail (priment sur le résumé des blocs requis) ---
    private String notice;
    private boolean noticeError;
    private int noticeTicks;
    /** Ticks avant de requêter une schématique encore inconnue du client ; -1 = aucun. */
    private int requestDelay = -1;
    /**
     * Tick counter, read only to pace the requirement refresh every LINES_REFRESH_TICKS.
     */
    private int ticks;

    /**
     * File whose requirement lines are held in lines. When it is null or differs from the
     * selection, the lines are stale and the summary reads « Calcul… ».
     */
    private String linesFile;
    private List<SchematicRequirements.Line> lines = List.of();
    /**
     * Number of line types still short, as counted by SchematicRequirements.missingTypes.
     */
    private int missingTypes;
    /**
     * Time and file of the previous left click on a row, compared in method_25402 to detect a
     * double click.
     */
    private long lastClickMs;
    private String lastClickFile;
    /**
     * Last state used for the place-button tooltip; null forces the next updatePlaceButton call to
     * set the tooltip again.
     */
    private PlaceState placeState;

    // --- Géométrie calculée dans init() ---
    private int listX;
    /**
     * Rectangles derived in layout(). renderDetails also overwrites reqTop each frame.
     */
    private int listW;
    private int listTop;
    private int listBottom;
    private int panelX;
    private int panelW;
    private int panelTop;
    private int panelBottom;
    private int contentBottom;
    private int imageH;
    private int reqTop;

    private class_342 searchField;
    private class_4185 rotateButton;
    private class_4185 placeButton;
    // Widgets du mode capture (admins) :
    private class_4185 captureButton;
    private class_4185 reloadButton;
    private class_342 urlField;
    private class_4185 urlOkButton;
    private class_4185 urlCancelButton;

    /** État du bouton « Placer » : ne reconstruit le tooltip qu'au changement d'état. */
    @Environment(EnvType.CLIENT)
    private enum PlaceState { NONE, LOADING, READY }

    /**
     * A null list is treated as empty, and the copy keeps later changes by the caller out of this
     * screen.
     */
    public SchematicsScreen(List<SchematicListPayload.Entry> entries) {
        super(ETClientLang.text(TITLE_KEY));
        this.entries = entries == null ? List.of() : List.copyOf(entries);
    }

    @Override
    protected void method_25426() {
        // Re-evaluated on every initialisation. Without admin rights the capture widgets are never
        // created, so capture mode is forced off.
        admin = field_22787 != null && field_22787.field_1724 != null
                && field_22787.field_1724.method_5687(2);
        if (!admin) {
            captureMode = false;
        }

        // Must run first, because every widget below is positioned from the fields it sets.
        layout();

        // Champ de recherche au-dessus de la liste.
        searchField = new class_342(field_22793, listX, TOP, listW, SEARCH_H,
                ETClientLang.text("Rechercher une schématique"));
        searchField.method_1880(64);
        searchField.method_47404(ETClientLang.text("Rechercher…").method_27692(class_124.field_1080));
        // Restores the kept query, so re-creating the widgets does not lose the search.
        searchField.method_1852(query);
        // Each edit re-runs applyFilter through onSearchChanged.
        searchField.method_1863(this::onSearchChanged);
        method_37063(searchField);

        // Barre d'action, ancrée en bas du panneau de droite.
        int bx = panelX + GAP;
        int bw = panelW - 2 * GAP;
        int by = panelBottom - BTN_H;
        // The bar width is split roughly 40/32/rest, with minimum widths. For bw = 200 the buttons
        // are rotate 76, place 60 and close 200 - 76 - 60 - 8 = 56, which fills exactly 200 with
        // the two GAPs.
        int rotW = Math.max(60, (int) (bw * 0.40) - GAP);
        int placeW = Math.max(44, (int) (bw * 0.32) - GAP);
        int closeW = Math.max(40, bw - rotW - placeW - 2 * GAP);

        rotateButton = method_37063(
                class_4185.method_46430(rotationText(), b -> cycleRotation())
                        .method_46434(bx, by, rotW, BTN_H)
                        .method_46436(class_7919.method_47407(ETClientLang.text(
                                "Rotation appliquée au placement (modifiable ensuite à la molette ou avec R).")))
                        .method_46431());
        placeButton = method_37063(
                class_4185.method_46430(ETClientLang.text("Placer"), b -> place())
                        .method_46434(bx + rotW + GAP, by, placeW, BTN_H)
                        .method_46431());
        method_37063(class_4185.method_46430(ETClientLang.text("Fermer"), b -> method_25419())
                .method_46434(bx + rotW + GAP + placeW + GAP, by, closeW, BTN_H)
                .method_46431());

        if (admin) {
            // Widgets de mise à jour de la capture (admins), superposés à la barre d'action :
            // ligne « Capture… | Recharger », remplacée en mode capture par « [URL] Valider Annuler ».
            int ay = by - GAP - BTN_H;
            // The row is split into two halves around one GAP. For bw = 200 each half is 98, and
            // the reload button takes the remaining 98.
            int half = (bw - GAP) / 2;
            captureButton = method_37063(
                    class_4185.method_46430(ETClientLang.text("Capture…"), b -> setCaptureMode(true))
                            .method_46434(bx, ay, half, BTN_H)
                            .method_46436(class_7919.method_47407(ETClientLang.text(
                                    "Associer une URL de capture (http/https) à la schématique sélectionnée.")))
                            .method_46431());
            reloadButton = method_37063(
                    class_4185.method_46430(ETClientLang.text("Recharger"), b -> reload())
                            .method_46434(bx + half + GAP, ay, bw - half - GAP, BTN_H)
                            .method_46436(class_7919.method_47407(ETClientLang.text(
                                    "Recharger le dossier des schématiques du serveur (/schematics reload).")))
                            .method_46431());

            int okW = 50;
            int cancelW = 50;
            // The URL field takes whatever the two fixed 50 px buttons leave, which is 92 px for
            // bw = 200.
            int urlW = Math.max(40, bw - okW - cancelW - 2 * GAP);
            urlField = new class_342(field_22793, bx, ay, urlW, BTN_H,
                    ETClientLang.text("URL de la capture"));
            // The typed length is capped at SchematicRegistry.MAX_URL_LENGTH; submitCapture still
            // applies isValidUrl and the chat-command limit.
            urlField.method_1880(SchematicRegistry.MAX_URL_LENGTH);
            urlField.method_47404(ETClientLang.text("https://…").method_27692(class_124.field_1080));
            urlField.method_1852(captureUrl);
            // captureUrl mirrors every edit, so re-initialising the screen refills the field.
            urlField.method_1863(text -> captureUrl = text);
            method_37063(urlField);
            urlOkButton = method_37063(
                    class_4185.method_46430(ETClientLang.text("Valider"), b -> submitCapture())
                            .method_46434(bx + urlW + GAP, ay, okW, BTN_H)
                            .method_46431());
            urlCancelButton = method_37063(
                    class_4185.method_46430(ETClientLang.text("Annuler"), b -> setCaptureMode(false))
                            .method_46434(bx + urlW + GAP + okW + GAP, ay, cancelW, BTN_H)
                            .method_46431());
            // Runs before applyFilter below, because select() also touches these capture widgets.
            applyCaptureVisibility();
        }

        // The place button is new, so the cached tooltip state is dropped to force its tooltip to
        // be set.
        placeState = null;
        // Picks a selection (the first match if the previous one is gone) and re-clamps the scroll
        // for the new view height.
        applyFilter();
        updatePlaceButton();

        // When capture mode survives re-initialisation, focus stays in the URL field; otherwise
        // typed letters go to the search field.
        if (captureMode && urlField != null) {
            method_25395(urlField);
        } else {
            // Focus de départ : la recherche (saisie immédiate des lettres).
            method_48265(searchField);
        }
    }

    /** Calcule les coordonnées de liste et de panneau selon les dimensions courantes. */
    private void layout() {
        // The list width is 38% of the screen width, clamped to 120..210. A 427 px screen gives
        // 162; an 800 px screen is capped at 210.
        listX = MARGIN;
        listW = class_3532.method_15340((int) (field_22789 * 0.38), 120, 210);
        listTop = TOP + SEARCH_H + GAP;
        listBottom = field_22790 - MARGIN;

        // The panel starts GAP + 2 px right of the list and takes the rest of the width, with a
        // floor of 120 px even past the right margin.
        panelX = listX + listW + GAP + 2;
        panelW = Math.max(120, field_22789 - MARGIN - panelX);
        panelTop = TOP;
        panelBottom = field_22790 - MARGIN;

        // Barre d'action : 1 rangée (placer/fermer), 2 pour les admins (+ mise à jour capture).
        int buttonRows = admin ? 2 : 1;
        // Detail content must stop at contentBottom, above one button row, or two for admins.
        contentBottom = panelBottom - buttonRows * (BTN_H + GAP);
        int contentH = contentBottom - (panelTop + GAP);
        // The image takes 36% of the content height, clamped to 40..120. reqTop then follows the y
        // steps of renderDetails: image, three info lines plus 2, header and summary plus 2. With
        // imageH = 80 this gives 17 + 4 + 80 + 4 + 32 + 22 = 159.
        imageH = class_3532.method_15340((int) (contentH * 0.36), 40, 120);
        // Sous l'image : titre, fichier, taille, en-tête « Blocs requis » et résumé.
        reqTop = panelTop + GAP + imageH + GAP + LINE_H * 3 + 2 + LINE_H * 2 + 2;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // ticks only grows and is read modulo LINES_REFRESH_TICKS.
        ticks++;
        if (noticeTicks > 0) {
            noticeTicks--;
        }
        // While the selected content is missing, requestDelay acts as a countdown. Starting from
        // REQUEST_DELAY_TICKS it falls to 0; the next tick sends the request and sets -1, so a
        // fresh selection requests on its 11th tick. At -1, the countdown is re-armed only when
        // there is neither a pending request nor a recorded failure, so a failure stops retries.
        if (selected != null) {
            String file = selected.file();
            Optional<Schematic> loaded = ClientSchematicCache.get(file);
            if (loaded.isEmpty()) {
                if (requestDelay > 0) {
                    requestDelay--;
                } else if (requestDelay == 0) {
                    requestDelay = -1;
                    ClientSchematicCache.request(file);
                } else if (!ClientSchematicCache.isPending(file)
                        && ClientSchematicCache.failure(file).isEmpty()) {
                    // Ni requête en cours ni échec : on réarme la demande.
                    requestDelay = REQUEST_DELAY_TICKS;
                }
                // Called on every tick while the content is missing, whatever the countdown state.
                ClientSchematicCache.tick(file);
            } else if (!file.equals(linesFile) || ticks % LINES_REFRESH_TICKS == 0) {
                // Once the content is loaded, lines are recomputed on a file change and on every
                // LINES_REFRESH_TICKS-th tick, so owned counts follow the inventory.
                refreshLines(file, loaded.get());
            }
        }
        // Runs every tick, so the place button turns on as soon as the content arrives.
        updatePlaceButton();
    }

    /**
     * Remplace la liste affichée.
     * La sélection est préservée sur le fichier, sinon remise au début.
     */
    public void setEntries(List<SchematicListPayload.Entry> newEntries) {
        // Icons are keyed by file and dropped with the old list, so that reloaded content can
        // supply new icons.
        this.entries = newEntries == null ? List.of() : List.copyOf(newEntries);
        this.icons.clear();
        String file = selected == null ? null : selected.file();
        // selected is cleared first so that select(again) sees a change and resets the lines and
        // the request countdown, instead of taking its same-file shortcut.
        selected = null;
        linesFile = null;
        lines = List.of();
        SchematicListPayload.Entry again = file == null ? null : find(file);
        // Via select() : ré-arme la demande de contenu si la schématique n'est pas en cache.
        if (again != null) {
            select(again);
        }
        // If the previous file is gone, selected is still null here, and applyFilter then selects
        // the first visible entry.
        applyFilter();
    }

    /**
     * Linear search by file name. It returns the first match, or null when the file is absent.
     */
    private SchematicListPayload.Entry find(String file) {
        for (SchematicListPayload.Entry e : entries) {
            if (e.file().equals(file)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Falls back to the file name when the name is null or blank; the result is used both for
     * display and for search.
     */
    private static String displayName(SchematicListPayload.Entry entry) {
        String name = entry.name();
        return name == null || name.isBlank() ? entry.file() : name;
    }

    /**
     * Entries are compared by file rather than identity, so a new list with the same files keeps
     * the selection.
     */
    private boolean isSelected(SchematicListPayload.Entry entry) {
        return selected != null && selected.file().equals(entry.file());
    }

    private void onSearchChanged(String text) {
        query = text == null ? "" : text;
        applyFilter();
    }

    private void applyFilter() {
        filtered.clear();
        // Matching is a case-insensitive substring test on the display name or the file, and a
        // blank query keeps every entry. For example, the query « HOU » matches « house.nbt ».
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (SchematicListPayload.Entry e : entries) {
            if (q.isEmpty() || displayName(e).toLowerCase(Locale.ROOT).contains(q)
                    || e.file().toLowerCase(Locale.ROOT).contains(q)) {
                filtered.add(e);
            }
        }
        // If the selection is no longer among the matches, it moves to the first match, or to none
        // when nothing matches.
        boolean visible = false;
        for (SchematicListPayload.Entry e : filtered) {
            if (isSelected(e)) {
                visible = true;
                break;
            }
        }
        if (!visible) {
            select(filtered.isEmpty() ? null : filtered.get(0));
        }
        // Re-clamped because the content height changed with the number of matches.
        listScroll = clamp(listScroll, filtered.size() * ROW_H, listBottom - listTop);
        ensureSelectionVisible();
    }

    private void select(SchematicListPayload.Entry entry) {
        // For the same file, or null to null, only the reference is replaced. A refreshed entry
        // object therefore takes effect without resetting lines or the countdown.
        if (entry == null ? selected == null : isSelected(entry)) {
            selected = entry;
            return;
        }
        selected = entry;
        // Le contenu change : rembobine les panneaux d'information.
        reqScroll = 0;
        lines = List.of();
        linesFile = null;
        missingTypes = 0;
        // Only a schematic not yet in ClientSchematicCache starts the request countdown; a cached
        // one needs none.
        requestDelay = entry != null && ClientSchematicCache.get(entry.file()).isEmpty()
                ? REQUEST_DELAY_TICKS : -1;
        // La capture ciblait l'autre schématique : le mode s'annule silencieusement.
        if (captureMode) {
            setCaptureMode(false);
        }
        // The capture button is null until the admin widgets exist; it is enabled only while
        // something is selected.
        if (captureButton != null) {
            captureButton.field_22763 = entry != null;
        }
        ensureSelectionVisible();
        updatePlaceButton();
    }

    private int selectedIndex() {
        for (int i = 0; i < filtered.size(); i++) {
            if (isSelected(filtered.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Fait défiler la liste pour que la ligne sélectionnée soit intégralement visible. */
    private void ensureSelectionVisible() {
        // Scrolls by the minimum needed. With a 100 px view and the sixth row selected (rowTop
        // 120), a listScroll of 0 becomes 120 + 24 - 100 = 44. A row above the view is instead
        // aligned to the top.
        int index = selectedIndex();
        if (index < 0) {
            return;
        }
        int view = listBottom - listTop;
        int rowTop = index * ROW_H;
        if (rowTop < listScroll) {
            listScroll = rowTop;
        } else if (rowTop + ROW_H > listScroll + view) {
            listScroll = rowTop + ROW_H - view;
        }
        listScroll = clamp(listScroll, filtered.size() * ROW_H, view);
    }

    /**
     * Déplace la sélection d'un cran (|delta| = 1), d'une page (|delta| = nombre de rangées
     * visibles) ou en début/fin de liste ({@code absolute}), en respectant les bornes de la
     * liste filtrée.
     */
    private void moveSelection(int delta, boolean absolute) {
        if (filtered.isEmpty()) {
            return;
        }
        int index = selectedIndex();
        int target;
        // Absolute moves ignore the current index. Without a selection, moving down starts at the
        // first entry and moving up at the last. The target is then clamped, so a page move past
        // either end stops on the end row.
        if (absolute) {
            // Début ou fin de liste selon le sens.
            target = delta < 0 ? 0 : filtered.size() - 1;
        } else if (index < 0) {
            target = delta < 0 ? filtered.size() - 1 : 0;
        } else {
            target = index + delta;
        }
        target = class_3532.method_15340(target, 0, filtered.size() - 1);
        select(filtered.get(target));
    }

    /** Nombre de rangées de liste entièrement visibles. */
    private int visibleRows() {
        // Never below 1, so page moves always move. A 100 px list gives 4 rows.
        return Math.max(1, (listBottom - listTop) / ROW_H);
    }

    /**
     * Bounds a scroll offset to [0, content - view], and content shorter than the view pins it at
     * 0. For 10 rows of 24 px in a 100 px view the range is 0..140.
     */
    private static double clamp(double value, int content, int view) {
        return class_3532.method_15350(value, 0, Math.max(0, content - view));
    }

    private void refreshLines(String file, Schematic schematic) {
        // Passes the player's method_31548() when a player exists, otherwise null.
        lines = SchematicRequirements.compute(schematic,
                field_22787 != null && field_22787.field_1724 != null ? field_22787.field_1724.method_31548() : null);
        missingTypes = SchematicRequirements.missingTypes(lines);
        linesFile = file;
    }

    /** Active/désactive « Placer » et met à jour le tooltip d'état (« en chargement… »). */
    private void updatePlaceButton() {
        if (placeButton == null) {
            return;
        }
        // The state is NONE without a selection, READY when the content is cached and LOADING
        // otherwise; only READY enables the button.
        PlaceState state = selected == null ? PlaceState.NONE
                : ClientSchematicCache.get(selected.file()).isPresent() ? PlaceState.READY : PlaceState.LOADING;
        placeButton.field_22763 = state == PlaceState.READY;
        // The enabled flag is set on every call, but the tooltip is set again only when the state
        // changes.
        if (state == placeState) {
            return;
        }
        placeState = state;
        String tip = switch (state) {
            case NONE -> tr("Sélectionnez une schématique dans la liste.");
            case LOADING -> tr("Données de la schématique en cours de chargement…");
            case READY -> tr("Ferme l'écran et affiche l'aperçu au bloc visé : molette/R pour pivoter, clic gauche pour placer, X pour annuler.");
        };
        placeButton.method_47400(class_7919.method_47407(ETClientLang.text(tip)));
    }

    private class_2561 rotationText() {
        // The label shows SchematicSession.degrees(rotation) followed by a degree sign.
        return ETClientLang.text("Rotation : " + SchematicSession.degrees(rotation) + "°");
    }

    private void cycleRotation() {
        // Cycles through 0, 1, 2, 3 and back to 0.
        rotation = (rotation + 1) % 4;
        if (rotateButton != null) {
            rotateButton.method_25355(rotationText());
        }
    }

    private void place() {
        if (selected == null) {
            return; // bouton désactivé, sécurité
        }
        // Content not yet cached is reported in the detail panel's summary line instead of being
        // placed.
        if (ClientSchematicCache.get(selected.file()).isEmpty()) {
            showNotice("Données de la schématique en cours de chargement, patientez.", true);
            return;
        }
        // Selection and rotation are copied into locals before method_25419, the same call the «
        // Fermer » button makes, and are then handed to PlacementController.begin.
        SchematicListPayload.Entry entry = selected;
        int quarterTurns = rotation;
        method_25419();
        PlacementController.begin(entry, quarterTurns);
    }

    /** Traduit via ETClientLang. */
    private static String tr(String text) {
        return ETClientLang.tr(text);
    }

    /** Affiche une notification temporaire dans le panneau de détail. */
    private void showNotice(String message, boolean error) {
        // The message is translated here and replaces the requirement summary for NOTICE_TICKS
        // ticks.
        notice = ETClientLang.tr(message);
        noticeError = error;
        noticeTicks = NOTICE_TICKS;
    }

    /** Envoie une commande au serveur depuis l'écran. */
    private boolean sendCommand(String command) {
        // Returns false when there is no client or player, so callers can skip their follow-up
        // steps. Commands are passed without a leading slash.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.field_3944.method_45730(command);
            return true;
        }
        return false;
    }

    /** Entre/sort du mode URL (admins uniquement). */
    private void setCaptureMode(boolean on) {
        // Does nothing for non-admins or before the URL widgets exist.
        if (!admin || urlField == null) {
            return;
        }
        captureMode = on;
        if (on) {
            // Entering the mode prefills the field with the selected schematic's stored URL,
            // discarding any earlier typing.
            captureUrl = selected == null ? "" : selected.screenshotUrl();
            urlField.method_1852(captureUrl);
        }
        applyCaptureVisibility();
        if (on) {
            method_25395(urlField);
        } else if (method_25399() == urlField) {
            // On exit, focus is released only if the URL field held it.
            method_25395(null);
        }
    }

    /** Affiche le widget adapté au mode (action globale OU saisie de l'URL). */
    private void applyCaptureVisibility() {
        // Requires the admin widgets, which exist whenever this is reached. The capture/reload
        // pair and the URL trio share one row, and only one group is visible at a time.
        captureButton.field_22764 = !captureMode;
        captureButton.field_22763 = selected != null;
        reloadButton.field_22764 = !captureMode;
        urlField.field_22764 = captureMode;
        urlOkButton.field_22764 = captureMode;
        urlCancelButton.field_22764 = captureMode;
    }

    /** Valide l'URL saisie et envoie {@code /schematics <fichier> screenshot <url>}. */
    private void submitCapture() {
        if (selected == null) {
            setCaptureMode(false);
            return;
        }
        // Trimmed before both validation and command building.
        String url = urlField.method_1882().trim();
        if (!SchematicRegistry.isValidUrl(url)) {
            showNotice("URL invalide : http(s) uniquement, 512 caractères maximum.", true);
            return;
        }
        String command = "schematics " + selected.file() + " screenshot " + url;
        if (command.length() > MAX_COMMAND_LENGTH) {
            // allowed is the room left for the URL. For file house.nbt, the fixed part «
            // schematics house.nbt screenshot » with its trailing space is 32 characters, so
            // allowed is 224.
            int allowed = MAX_COMMAND_LENGTH - (command.length() - url.length());
            showNotice("URL trop longue pour une commande de chat (" + allowed + " caractères maximum).", true);
            return;
        }
        // With no player to send through, the mode stays open and the typed URL is kept.
        if (!sendCommand(command)) {
            return;
        }
        // Saisie consommée : on referme, puis on redemande la liste pour récupérer la nouvelle URL.
        setCaptureMode(false);
        showNotice("Capture envoyée ; actualisation de la liste…", false);
        sendCommand("schematics");
    }

    /**
     * {@code /schematics reload} côté serveur ; purge aussitôt le cache client (contenus,
     * icônes d'items), puis redemande la liste.
     */
    private void reload() {
        if (!sendCommand("schematics reload")) {
            return;
        }
        // The client caches are cleared only after the reload command has gone out, so nothing is
        // discarded when no player is present.
        ClientSchematicCache.clear();
        icons.clear();
        lines = List.of();
        linesFile = null;
        // Re-arms the countdown, so the selected content is fetched again after the cache has been
        // cleared.
        requestDelay = selected == null ? -1 : REQUEST_DELAY_TICKS;
        showNotice("Rechargement demandé ; actualisation de la liste…", false);
        sendCommand("schematics");
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The panel backgrounds are drawn here, so the widgets drawn by method_25394 appear on top
        // of them.
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(listX, listTop, listX + listW, listBottom, PANEL_BG);
        context.method_49601(listX, listTop, listW, listBottom - listTop, BORDER);
        context.method_25294(panelX, panelTop, panelX + panelW, panelBottom, PANEL_BG);
        context.method_49601(panelX, panelTop, panelW, panelBottom - panelTop, BORDER);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta); // widgets + libellés, au-dessus des panels
        // Drawing order matters: title, list and details come after the widgets, and tooltips come
        // last so they cover everything.
        context.method_27534(field_22793, method_25440(), field_22789 / 2, TITLE_Y, TEXT);
        renderList(context, mouseX, mouseY);
        renderDetails(context);
        renderTooltips(context, mouseX, mouseY);
    }

    // --- Liste de gauche ---

    private void renderList(class_332 context, int mouseX, int mouseY) {
        if (filtered.isEmpty()) {
            // Distinguishes an empty server list from a query with no match.
            String msg = tr(entries.isEmpty() ? "Aucune schématique disponible." : "Aucun résultat.");
            context.method_25300(field_22793, field_22793.method_27523(msg, listW - 2 * GAP),
                    listX + listW / 2, (listTop + listBottom) / 2 - 4, TEXT_MUTED);
            return;
        }
        int hovered = rowAt(mouseX, mouseY);
        int view = listBottom - listTop;
        int content = filtered.size() * ROW_H;
        // Re-clamped every frame because the view or the match count may have changed.
        listScroll = clamp(listScroll, content, view);

        int textX = listX + GAP + ICON + GAP;
        // The text width leaves room for the icon, the margins and the scrollbar.
        int textW = listW - (textX - listX) - GAP - SCROLLBAR_W;
        context.method_44379(listX, listTop, listX + listW, listBottom);
        for (int i = 0; i < filtered.size(); i++) {
            // Rows entirely above or below the list are skipped, while partly visible rows are
            // still drawn.
            int y = listTop + i * ROW_H - (int) listScroll;
            if (y + ROW_H < listTop || y > listBottom) {
                continue;
            }
            SchematicListPayload.Entry entry = filtered.get(i);
            boolean isSelected = isSelected(entry);
            if (isSelected) {
                context.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H, ROW_SELECTED);
            } else if (i == hovered) {
                context.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H, ROW_HOVER);
            }
            drawRowIcon(context, entry, listX + GAP, y + GAP);
            context.method_25303(field_22793, field_22793.method_27523(displayName(entry), textW),
                    textX, y + 3, TEXT);
            // The second line shows the dimensions and the formatted block count.
            String meta = entry.sizeX() + "×" + entry.sizeY() + "×" + entry.sizeZ()
                    + " · " + ETText.number(entry.blockCount()) + " " + tr("blocs");
            context.method_25303(field_22793, field_22793.method_27523(meta, textW),
                    textX, y + 3 + 10, TEXT_MUTED);
        }
        context.method_44380();
        // The scrollbar appears only when the rows overflow the view.
        drawScrollbar(context, listX + listW - SCROLLBAR_W - 1, listTop + 1, listBottom - 1,
                content, listScroll);
    }

    /** Capture réduite en pastille (fallback : item d'icône, puis item de repli). */
    private void drawRowIcon(class_332 context, SchematicListPayload.Entry entry, int x, int y) {
        // A ready screenshot replaces the item icon; in every other state the icon item, or its
        // fallback, is drawn.
        ScreenshotCache.Entry shot = ScreenshotCache.get(entry.screenshotUrl());
        if (shot.state() == ScreenshotCache.State.READY) {
            context.method_25294(x, y, x + ICON, y + ICON, IMAGE_BG);
            drawTextureFit(context, shot, x, y, ICON, ICON);
        } else {
            context.method_51427(iconStack(entry), x, y);
        }
    }

    /** Item d'icône d'une schématique (mis en cache une fois connu), sinon item de repli. */
    private class_1799 iconStack(SchematicListPayload.Entry entry) {
        // Only a found icon is cached. The fallback item is rebuilt on each call, so a later load
        // can still provide the real icon.
        class_1799 stack = icons.get(entry.file());
        if (stack != null) {
            return stack;
        }
        stack = ClientSchematicCache.get(entry.file())
                .flatMap(Schematic::iconItem)
                .map(class_1799::new)
                .orElse(null);
        if (stack == null) {
            return new class_1799(class_1802.field_8407);
        }
        icons.put(entry.file(), stack);
        return stack;
    }

    // --- Panneau de droite ---

    private void renderDetails(class_332 context) {
        int x = panelX + GAP;
        int w = panelW - 2 * GAP;
        int y = panelTop + GAP;
        // With no selection, reqTop is set to contentBottom, which makes the requirement hit area
        // empty.
        if (selected == null) {
            context.method_25300(field_22793, field_22793.method_27523(
                    tr("Sélectionnez une schématique."), w),
                    panelX + panelW / 2, (panelTop + contentBottom) / 2 - 4, TEXT_MUTED);
            reqTop = contentBottom;
            return;
        }

        drawImage(context, selected, x, y, w, imageH);
        y += imageH + GAP;

        context.method_25303(field_22793, field_22793.method_27523(displayName(selected), w), x, y, TEXT);
        y += LINE_H;
        context.method_25303(field_22793, field_22793.method_27523(tr("Fichier : ") + selected.file(), w),
                x, y, TEXT_MUTED);
        y += LINE_H;
        String size = tr("Taille : ") + selected.sizeX() + "×" + selected.sizeY() + "×" + selected.sizeZ()
                + " — " + tr("Blocs : ") + ETText.number(selected.blockCount());
        context.method_25303(field_22793, field_22793.method_27523(size, w), x, y, TEXT_MUTED);
        // The +2 here and after the summary must match the reqTop formula in layout().
        y += LINE_H + 2;
        context.method_25303(field_22793, tr("Blocs requis"), x, y, TEXT_HEADER);
        y += LINE_H;

        // Notification temporaire (placement impossible…) ou résumé du calcul.
        String file = selected.file();
        boolean loaded = ClientSchematicCache.get(file).isPresent();
        String summary;
        int color;
        // Priority order: an active notice, then a load failure or loading, then stale lines, then
        // no lines, then all owned, then a missing count.
        if (noticeTicks > 0 && notice != null) {
            summary = notice;
            color = noticeError ? TEXT_ERR : TEXT_OK;
        } else if (!loaded) {
            Optional<String> failure = ClientSchematicCache.failure(file);
            // A failure message goes through tr as well.
            summary = tr(failure.orElse("Chargement…"));
            color = failure.isPresent() ? TEXT_ERR : TEXT_MUTED;
        } else if (!file.equals(linesFile)) {
            summary = tr("Calcul…");
            color = TEXT_MUTED;
        } else if (lines.isEmpty()) {
            summary = tr("Aucun bloc requis.");
            color = TEXT_OK;
        } else if (missingTypes == 0) {
            summary = tr("Prêt à placer (" + lines.size() + " type(s) de blocs).");
            color = TEXT_OK;
        } else {
            summary = tr("Il manque " + missingTypes + " type(s) de blocs.");
            color = TEXT_ERR;
        }
        context.method_25303(field_22793, field_22793.method_27523(summary, w), x, y, color);
        y += LINE_H + 2;
        // reqTop is taken from the actual drawing position, for the scroll and tooltip hit tests.
        reqTop = y;

        // Les « blocs requis » du fichier sélectionné (visu + décompte sur une ligne chacun).
        if (loaded && file.equals(linesFile) && !lines.isEmpty()) {
            // Lines are drawn only when they belong to the selected file.
            renderRequirements(context, x, w);
        }
    }

    /**
     * Panneau « blocs requis » : visu du bloc à gauche, décompte à droite, une ligne par
     * type de bloc, défilable à la molette (barre visible si débordement) comme la liste
     * de gauche. Les lignes entièrement en dehors de la zone sont écartées du rendu.
     */
    private void renderRequirements(class_332 context, int x, int w) {
        // Nothing is drawn when the summary leaves no room above the buttons.
        int view = contentBottom - reqTop;
        if (view <= 0) {
            return;
        }
        int content = lines.size() * REQ_ROW_H;
        reqScroll = clamp(reqScroll, content, view);
        // The text area stops short of the scrollbar.
        int textW = w - SCROLLBAR_W - 2;

        context.method_44379(panelX, reqTop, panelX + panelW, contentBottom);
        for (int i = 0; i < lines.size(); i++) {
            int y = reqTop + i * REQ_ROW_H - (int) reqScroll;
            if (y + REQ_ROW_H < reqTop || y > contentBottom) {
                continue;
            }
            SchematicRequirements.Line line = lines.get(i);
            int color = line.complete() ? TEXT_OK : TEXT_ERR;
            // Le bloc à gauche…
            context.method_51427(line.stack(), x, y + 1);
            // …le décompte calé à droite, le nom tronqué dans ce qui reste de la ligne.
            String count = ETText.number(line.owned()) + " / " + ETText.number(line.required());
            // The count is right-aligned at x + textW. The name gets the remaining width, minus
            // the icon and two gaps, and never less than 10 px.
            int countW = field_22793.method_1727(count);
            context.method_25303(field_22793, count, x + textW - countW, y + 5, color);
            String name = field_22793.method_27523(line.name(),
                    Math.max(10, textW - ICON - GAP - countW - GAP));
            context.method_25303(field_22793, name, x + ICON + GAP, y + 5, color);
        }
        context.method_44380();
        drawScrollbar(context, panelX + panelW - SCROLLBAR_W - 1, reqTop, contentBottom,
                content, reqScroll);
    }

    private void drawImage(class_332 context, SchematicListPayload.Entry entry, int x, int y, int w, int h) {
        context.method_25294(x, y, x + w, y + h, IMAGE_BG);
        context.method_49601(x, y, w, h, BORDER);
        ScreenshotCache.Entry shot = ScreenshotCache.get(entry.screenshotUrl());
        switch (shot.state()) {
            case READY -> drawTextureFit(context, shot, x + 1, y + 1, w - 2, h - 2);
            case LOADING -> context.method_25300(field_22793,
                    field_22793.method_27523(tr("Chargement de la capture…"), w - 4),
                    x + w / 2, y + h / 2 - 4, TEXT_MUTED);
            case FAILED -> {
                class_1799 stack = iconStack(entry);
                // The icon doubles in size when the box is at least 56 px high, and is centred in
                // the space above a 10 px label line.
                float scale = h >= 56 ? 2f : 1f;
                int iconSize = (int) (ICON * scale);
                class_4587 matrices = context.method_51448();
                matrices.method_22903();
                // The item is drawn at 0,0 and placed by the offset and scale set just before.
                matrices.method_22904(x + w / 2.0 - iconSize / 2.0, y + (h - 10) / 2.0 - iconSize / 2.0, 0);
                matrices.method_22905(scale, scale, 1f);
                context.method_51427(stack, 0, 0);
                matrices.method_22909();
                // « Capture indisponible » is shown when a URL exists but gave no image, « Aucune
                // capture » when there is no URL at all.
                String label = entry.screenshotUrl() != null && !entry.screenshotUrl().isBlank()
                        ? tr("Capture indisponible") : tr("Aucune capture");
                context.method_25300(field_22793, field_22793.method_27523(label, w - 4),
                        x + w / 2, y + h - 10 - 1, TEXT_MUTED);
            }
            // Other states leave the box empty.
            default -> {
            }
        }
    }

    /** Dessine la texture dans la boîte en conservant le ratio et en centrant (letterbox). */
    private static void drawTextureFit(class_332 context, ScreenshotCache.Entry shot, int x, int y, int boxW, int boxH) {
        // Source sizes are at least 1, which keeps the division defined. For example, a 320×180
        // shot in a 100×60 box scales by min(0.3125, 0.333) = 0.3125 to 100×56, offset 2 px down
        // to centre it.
        int w = Math.max(1, shot.width());
        int h = Math.max(1, shot.height());
        double scale = Math.min((double) boxW / w, (double) boxH / h);
        int dw = Math.max(1, (int) Math.round(w * scale));
        int dh = Math.max(1, (int) Math.round(h * scale));
        int dx = x + (boxW - dw) / 2;
        int dy = y + (boxH - dh) / 2;
        context.method_25293(shot.texture(), dx, dy, dw, dh, 0, 0, w, h, w, h);
    }

    /**
     * Barre de défilement verticale (style commun aux panneaux scrollables : piste
     * semi-transparente + poignée proportionnelle).
     */
    private static void drawScrollbar(class_332 context, int x, int top, int bottom,
                                      int content, double scroll) {
        int view = bottom - top;
        // Nothing is drawn when the content fits in the view.
        if (content <= view || view <= 0) {
            return;
        }
        // The handle length is view²/content, computed in long to avoid overflow, with a minimum
        // of 8 px. With view 100 and content 240, the handle is 41 and the track 59, and a scroll
        // of 70 puts the handle round(70/140 × 59) = 30 px below the top.
        int barHeight = Math.max(8, (int) ((long) view * view / content));
        int track = view - barHeight;
        int barY = top + (int) Math.round(scroll / (content - view) * track);
        context.method_25294(x, top, x + SCROLLBAR_W, bottom, SCROLL_TRACK);
        context.method_25294(x, barY, x + SCROLLBAR_W, barY + barHeight, SCROLL_BAR);
    }

    private void renderTooltips(class_332 context, int mouseX, int mouseY) {
        // A list-row tooltip takes precedence over the requirement tooltip.
        int row = rowAt(mouseX, mouseY);
        if (row >= 0) {
            SchematicListPayload.Entry entry = filtered.get(row);
            List<class_2561> tip = List.of(
                    class_2561.method_43470(entry.file()),
                    ETClientLang.text("Double-clic ou Entrée : placer").method_27692(class_124.field_1080));
            context.method_51434(field_22793, tip, mouseX, mouseY);
            return;
        }
        int req = requirementAt(mouseX, mouseY);
        if (req >= 0) {
            SchematicRequirements.Line line = lines.get(req);
            class_124 color = line.complete() ? class_124.field_1060 : class_124.field_1061;
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43470(line.name()));
            tip.add(ETClientLang.text("Possédé : " + ETText.number(line.owned())
                    + " / Requis : " + ETText.number(line.required())).method_27692(color));
            // The missing-count line appears only for incomplete lines.
            if (!line.complete()) {
                tip.add(ETClientLang.text("Manque : " + ETText.number(line.missing()))
                        .method_27692(class_124.field_1061));
            }
            context.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    private boolean inList(double mouseX, double mouseY) {
        return mouseX >= listX && mouseX < listX + listW && mouseY >= listTop && mouseY < listBottom;
    }

    private boolean inRequirements(double mouseX, double mouseY) {
        return selected != null && mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= reqTop && mouseY < contentBottom;
    }

    private int rowAt(double mouseX, double mouseY) {
        if (!inList(mouseX, mouseY)) {
            return -1;
        }
        // The index comes from the mouse position plus the scroll. With listTop 37, scroll 44 and
        // mouseY 100, (100 - 37 + 44) / 24 gives row 4.
        int index = (int) ((mouseY - listTop + listScroll) / ROW_H);
        return index >= 0 && index < filtered.size() ? index : -1;
    }

    private int requirementAt(double mouseX, double mouseY) {
        // Only lines that belong to the selected file are hit-tested, matching what
        // renderRequirements drew.
        if (!inRequirements(mouseX, mouseY) || lines.isEmpty()
                || !selected.file().equals(linesFile)) {
            return -1;
        }
        int index = (int) ((mouseY - reqTop + reqScroll) / REQ_ROW_H);
        return index >= 0 && index < lines.size() ? index : -1;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                SchematicListPayload.Entry entry = filtered.get(row);
                // Two clicks on the same file less than DOUBLE_CLICK_MS apart count as a double
                // click; the second click still selects before placing.
                long now = System.currentTimeMillis();
                boolean doubleClick = entry.file().equals(lastClickFile)
                        && now - lastClickMs < DOUBLE_CLICK_MS;
                lastClickFile = entry.file();
                lastClickMs = now;
                select(entry);
                method_25395(null); // donne la main à la liste même si la recherche était active
                // Placing also needs the place button to be enabled, which means the content is
                // cached.
                if (doubleClick && placeButton != null && placeButton.field_22763) {
                    place();
                }
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inList(mouseX, mouseY)) {
            // A positive vertical amount scrolls up, and each notch moves SCROLL_STEP pixels.
            listScroll = clamp(listScroll - verticalAmount * SCROLL_STEP,
                    filtered.size() * ROW_H, listBottom - listTop);
            return true;
        }
        if (inRequirements(mouseX, mouseY)) {
            reqScroll = clamp(reqScroll - verticalAmount * SCROLL_STEP,
                    lines.size() * REQ_ROW_H, contentBottom - reqTop);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        boolean enter = keyCode == 257 /* ENTER */ || keyCode == 335 /* KP_ENTER */;
        // In capture mode with focus in the URL field, Enter submits, Escape leaves the mode and
        // every other key goes to the field.
        class_364 focused = method_25399();
        // Saisie de l'URL de capture (admins) : Entrée valide, Échap annule.
        if (urlField != null && captureMode && focused == urlField) {
            if (enter) {
                submitCapture();
                return true;
            }
            if (keyCode == 256 /* ESCAPE */) {
                setCaptureMode(false);
                return true;
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (focused == searchField) {
            if (enter) {
                // Retour à la liste ; sélection de la première entrée si aucune.
                method_25395(null);
                // With no selection, Enter from the search field selects the first entry after
                // releasing focus.
                if (selected == null) {
                    moveSelection(1, false);
                }
                return true;
            }
            // Haut/Bas/Page naviguent même quand le champ de recherche a le focus.
            if (keyCode == 265 || keyCode == 264 || keyCode == 266 || keyCode == 267) {
                // Up, down and page keys still navigate from the search field, while home and end
                // stay with the text.
                return handleNavigation(keyCode);
            }
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        if (handleNavigation(keyCode)) {
            return true;
        }
        // Outside the fields, Enter places the selection when the place button is enabled, and is
        // consumed even when it is not.
        if (enter) {
            // Entrée place la schématique sélectionnée depuis la liste (sauf bouton focalisé,
            // où Enter doit déclencher le bouton).
            if (!(focused instanceof class_4185)) {
                if (placeButton != null && placeButton.field_22763) {
                    place();
                }
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Navigation de la liste au clavier (flèches, page, accueil/fin). */
    private boolean handleNavigation(int keyCode) {
        switch (keyCode) {
            case 264 -> moveSelection(1, false);   // DOWN
            case 265 -> moveSelection(-1, false);  // UP
            case 266 -> moveSelection(-visibleRows(), false); // PAGE_UP
            case 267 -> moveSelection(visibleRows(), false);  // PAGE_DOWN
            case 268 -> moveSelection(-1, true);   // HOME
            case 269 -> moveSelection(1, true);    // END
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (super.method_25400(chr, modifiers)) {
            return true;
        }
        // Saisie immédiate des lettres : redirigée vers la recherche.
        if (searchField != null && method_25399() != searchField && !Character.isISOControl(chr)) {
            // A printable character that the focused widget did not consume moves focus to the
            // search field and is typed there, so typing starts filtering at once.
            method_25395(searchField);
            return searchField.method_25400(chr, modifiers);
        }
        return false;
    }
}
