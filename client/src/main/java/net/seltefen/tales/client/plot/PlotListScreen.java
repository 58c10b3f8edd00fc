package net.seltefen.tales.client.plot;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.client.ui.ETColors;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.client.ui.ScrollPanel;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.plot.net.PlotActionPayload;
import net.seltefen.tales.plot.net.PlotListScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * Liste des plots du joueur.
 *
 * <p>Chaque rangée permet de se téléporter au plot ou d'ouvrir son panneau de
 * gestion ; les deux actions sont envoyées au serveur.
 *
 * <p>Les rangées défilent dans un volet {@code ScrollPanel} ; leurs boutons sont
 * des {@link ClippedButtonWidget} repositionnés chaque image et clippés à la bande
 * visible.
 */
@Environment(EnvType.CLIENT)
public final class PlotListScreen extends ETScreen {
    private static final class_2561 TITLE = class_2561.method_43470("Mes plots");

    private static final int PANEL_MAX_W = 480;
    private static final int PANEL_MAX_H = 320;
    private static final int ROW_H = 28;
    private static final int ROW_BTN_H = 18;
    /** Barre de couleur de la faction sur le bord gauche de la rangée. */
    private static final int BAR_W = 3;
    private static final int TP_W = 70;
    private static final int MANAGE_W = 48;
    private static final int CLOSE_W = 60;

    /** Largeur du bouton « Tous les plots » (admin). */
    private static final int SCOPE_W = 96;
    /** Largeur du bouton de filtre par faction (admin). */
    private static final int FILTER_W = 132;
    /** Hauteur totale du bandeau d'administration (admins uniquement). */
    private static final int ADMIN_H = 36;
    private static final int ADMIN_LABEL = 0xFF8844;

    /** Défilement mémorisé d'un tour à l'autre (réinitialisé à la déconnexion). */
    private static double lastScroll;

    private PlotListScreenPayload data;
    /** Copie défensive : la liste survit au paquet qui l'a portée. */
    private List<PlotListScreenPayload.Entry> entries;
    private final List<ClippedButtonWidget> rowButtons = new ArrayList<>();
    private final ScrollPanel list = new ScrollPanel();

    private float partialTicks;

    // Géométrie, recalculée à l'initialisation de l'écran.
    private int tpX, manageX;
    private int closeY;
    private int adminTop; // y du bandeau d'administration (scope/filtre), s'il existe
    private int adminRowY; // y de la rangée de boutons du bandeau
    private class_4185 scopeButton;
    private class_4185 filterButton;

    public PlotListScreen(PlotListScreenPayload payload) {
        super(TITLE, PANEL_MAX_W, PANEL_MAX_H);
        this.data = payload;
        // A null payload or a null entry list gives an empty list, so later size calls and loops
        // need no null check.
        this.entries = payload != null && payload.entries() != null
                ? List.copyOf(payload.entries()) : List.of();
        // Content height is set before scrollTo, so the remembered offset applies to the new
        // height. Ten entries give 280 px.
        this.list.setContentHeight(entries.size() * ROW_H);
        this.list.scrollTo(lastScroll);
    }

    /** Oublie le défilement mémorisé. */
    public static void resetState() {
        lastScroll = 0;
    }

    /**
     * Reçoit une nouvelle liste et met l'écran à jour en place.
     */
    public void setData(PlotListScreenPayload payload) {
        // Admin status is read before data is replaced, so a change can be detected below.
        boolean wasAdmin = isAdmin();
        this.data = payload;
        this.entries = payload != null && payload.entries() != null
                ? List.copyOf(payload.entries()) : List.of();
        this.list.setContentHeight(entries.size() * ROW_H);
        if (wasAdmin != isAdmin() && field_22787 != null) {
            // Le statut d'admin a changé : reconstruire pour faire apparaître
            // ou disparaître le bandeau d'administration.
            method_41843();
        } else {
            updateAdminButtons();
            // Row buttons are recreated so that each button's captured id matches the new entries.
            rebuildRowButtons();
        }
    }

    private boolean isAdmin() { return data != null && data.isAdmin(); }

    private boolean allPlots() { return data != null && data.allPlots(); }

    private String factionFilter() {
        return data != null && data.factionFilter() != null ? data.factionFilter() : "";
    }

    private List<PlotListScreenPayload.Faction> factions() {
        return data != null && data.factions() != null ? data.factions() : List.of();
    }

    /** Nom affichable de la faction filtrée. */
    private String filterLabel() {
        String id = factionFilter();
        // An empty filter means no faction filter.
        if (id.isEmpty()) return "toutes";
        for (PlotListScreenPayload.Faction f : factions()) {
            if (f.id().equals(id)) return f.name();
        }
        // A filter id that is not among the known factions is shown as the raw id.
        return id;
    }

    /**
     * Action de rafraîchissement reflétant l'état courant (scope / filtre).
     */
    PlotActionPayload refreshAction() {
        // List actions carry an empty plot id. "list_mine" always drops the faction filter.
        return allPlots()
                ? new PlotActionPayload("", "list_all", factionFilter())
                : new PlotActionPayload("", "list_mine", "");
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // The close row sits 20 px above the content bottom, and the list stops 4 px above it.
        this.closeY = contentBottom() - 20;
        int listBottom = closeY - 4;
        if (isAdmin()) {
            // Bandeau d'administration : séparateur, libellé, puis rangée de boutons.
            this.adminTop = closeY - 4 - ADMIN_H;
            this.adminRowY = adminTop + 4 + 10 + 2;
            listBottom = adminTop;
        }
        this.list.setBounds(contentX(), contentY(), contentW(),
                Math.max(0, listBottom - contentY()));
        this.list.setContentHeight(entries.size() * ROW_H);

        // Deux boutons alignés à droite de chaque rangée.
        this.manageX = list.right() - 4 - 2 - 4 - MANAGE_W;
        this.tpX = manageX - 4 - TP_W;

        button("Fermer", panelX + panelW - 8 - CLOSE_W, closeY, CLOSE_W, this::method_25419);

        // Bouton de filtre + bouton de portée, alignés à droite du bandeau d'admin.
        if (isAdmin()) {
            int right = panelX + panelW - 8;
            // Filter is placed rightmost, and scope goes 4 px to its left. Scope therefore starts
            // at right - 232.
            this.filterButton = button(filterText(), right - FILTER_W,
                    adminRowY, FILTER_W, this::cycleFaction);
            this.filterButton.method_47400(class_7919.method_47407(
                    ETClientLang.text("Filtrer la liste par faction (uniquement en mode « Tous les plots »).")));
            this.scopeButton = button(scopeText(), right - FILTER_W - 4 - SCOPE_W,
                    adminRowY, SCOPE_W, this::toggleScope);
            this.scopeButton.method_47400(class_7919.method_47407(
                    ETClientLang.text("Afficher tous les plots du serveur ou seulement les vôtres.")));
            updateAdminButtons();
        }

        rebuildRowButtons();
    }

    private String scopeText() { return allPlots() ? "Tous les plots" : "Mes plots"; }

    private String filterText() { return "Faction : " + filterLabel(); }

    /** Rafraîchit libellés et grisage des boutons d'administration. */
    private void updateAdminButtons() {
        // Both buttons are null until the admin band has been built. Until then there is nothing
        // to update.
        if (scopeButton == null || filterButton == null) return;
        scopeButton.method_25355(ETClientLang.text(scopeText()));
        filterButton.method_25355(ETClientLang.text(filterText()));
        // Le filtre n'a de sens qu'en mode « tous les plots ».
        filterButton.field_22763 = allPlots() && !factions().isEmpty();
    }

    private void rebuildRowButtons() {
        // Each entry gets two buttons in entry order: entry i owns index 2i (teleport) and 2i + 1
        // (manage). renderList relies on this pairing. The y of 0 is replaced every frame.
        rowButtons.clear();
        if (list.width() <= 0) return; // liste masquée (écran quasi vide)
        for (PlotListScreenPayload.Entry e : entries) {
            String id = e.id();
            rowButtons.add(new ClippedButtonWidget(tpX, 0, TP_W, ROW_BTN_H,
                    class_2561.method_43470("Téléporter"), b -> teleport(id)));
            rowButtons.add(new ClippedButtonWidget(manageX, 0, MANAGE_W, ROW_BTN_H,
                    class_2561.method_43470("Gérer"), b -> manage(id)));
        }
    }

    private boolean send(PlotActionPayload payload) {
        if (!PlotClient.send(payload)) {
            showNotice("Connexion indisponible : action non envoyée.", true);
            return false;
        }
        return true;
    }

    private void teleport(String id) {
        // The screen closes only if the request went out. On failure it stays open and shows the
        // notice.
        if (send(new PlotActionPayload(id, "tp", ""))) method_25419();
    }

    private void manage(String id) {
        // The screen stays open. The panel opens when the server answers, and PlotClient gives it
        // this list as parent.
        send(new PlotActionPayload(id, "open", ""));
    }

    // --- Filtres d'administration ---

    private void toggleScope() {
        if (!isAdmin()) return;
        if (allPlots()) {
            // This only sends a request. Labels change when the server returns a new list through
            // setData.
            send(new PlotActionPayload("", "list_mine", ""));
        } else {
            send(new PlotActionPayload("", "list_all", factionFilter()));
        }
    }

    private void cycleFaction() {
        if (!isAdmin() || !allPlots()) return; // filtre inopérant en mode mes plots
        List<PlotListScreenPayload.Faction> fs = factions();
        if (fs.isEmpty()) return;
        String current = factionFilter();
        // idx stays -1 when the filter is empty or unknown, so the next pick is the first faction.
        int idx = -1;
        for (int i = 0; i < fs.size(); i++) {
            if (fs.get(i).id().equals(current)) {
                idx = i;
                break;
            }
        }
        // Cycle : toutes → f0 → f1 → … → toutes.
        String next = (idx + 1 >= fs.size()) ? "" : fs.get(idx + 1).id();
        // With three factions and the current filter at index 2, idx + 1 = 3 reaches the size, so
        // the filter goes back to all ("").
        send(new PlotActionPayload("", "list_all", next));
    }

    @Override
    public void method_25394(net.minecraft.class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // The value is kept for renderList, which draws the row buttons itself.
        this.partialTicks = partialTick;
        super.method_25394(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderTitle(net.minecraft.class_332 gfx) {
        // The count is the number of entries the server sent, after its own filtering.
        String title = (allPlots() ? "Tous les plots (" : "Mes plots (") + entries.size() + ")";
        label(gfx, title, panelX + 8, panelY + 8, contentW(), 0xFFD040);
    }

    @Override
    protected void renderBehindWidgets(net.minecraft.class_332 gfx, int mouseX, int mouseY) {
        panel(gfx, list.x(), list.y(), list.width(), list.height(), 0xFF0A0A0A, 0xFF5A5A5A);
    }

    @Override
    protected void renderAboveWidgets(net.minecraft.class_332 gfx, int mouseX, int mouseY) {
        renderList(gfx, mouseX, mouseY);
        if (isAdmin()) renderAdmin(gfx);

        int maxW = panelW - 16 - CLOSE_W - 4;
        renderNotice(gfx, panelX + 8 + maxW / 2, closeY + 6, maxW);
    }

    /** Bandeau d'administration (séparateur + libellé) au-dessus des boutons. */
    private void renderAdmin(net.minecraft.class_332 gfx) {
        int x = panelX + 8, w = contentW();
        gfx.method_25294(x, adminTop + 2, x + w, adminTop + 2 + 1, 0xFF5A5A5A);
        label(gfx, "Administration", x, adminTop + 4 + 1, w, ADMIN_LABEL);
        // Précise quoi lister (tous / ses plots) et dans quel contexte on agit.
        String hint = allPlots()
                ? "Tous les plots du serveur (téléportation et gestion possibles)."
                : "Seuls vos plots sont affichés.";
        // The hint stops 4 px before the scope button and is never narrower than 20 px.
        int hintW = Math.max(20, (scopeButton == null
                ? panelX + panelW - 8 : scopeButton.method_46426()) - 4 - x);
        label(gfx, hint, x, adminRowY + 6, hintW, 0xAAAAAA);
    }

    private void renderList(net.minecraft.class_332 gfx, int mouseX, int mouseY) {
        if (entries.isEmpty()) {
            String msg = allPlots()
                    ? "Aucun plot ne correspond à ce filtre."
                    : "Vous n'avez aucun plot. Placez-vous dans un plot à vendre et cliquez sur son panneau (ou /plot buy).";
            int yy = list.y() + 8;
            for (class_5481 line : wrap(msg, list.width() - 16)) {
                label(gfx, line, list.x() + 8, yy, 0xAAAAAA);
                yy += 10;
            }
            return;
        }
        // The offset is saved only when there are entries. An empty list keeps the previous value
        // for the next screen.
        this.lastScroll = list.offset();

        int hovered = list.rowAt(mouseX, mouseY, ROW_H, entries.size());
        int barX = list.x() + 8;
        int textX = barX + BAR_W + 4 + 1;
        // Row text stops 4 px before the teleport button and is never narrower than 20 px.
        int textW = Math.max(20, tpX - 4 - textX);

        // Ferme d'abord le clip de tous les boutons ; seuls ceux des rangées visibles
        // le retrouvent ci-dessous.
        for (ClippedButtonWidget b : rowButtons) b.setClip(0, 0);

        list.begin(gfx);
        for (int i = 0; i < entries.size(); i++) {
            int y = list.rowY(i, ROW_H);
            // Rows fully outside the list band are skipped. Their buttons keep the clip (0, 0), so
            // they cannot be clicked or hovered.
            if (y + ROW_H < list.y() || y > list.bottom()) continue;
            PlotListScreenPayload.Entry e = entries.get(i);

            if (i == hovered) {
                gfx.method_25294(list.x() + 1, y, list.right() - 1, y + ROW_H, 0x30FFFFFF);
            }

            int fill = ETColors.opaque(ETColors.ofName(e.colorName()));
            gfx.method_25294(barX, y + 4, barX + BAR_W, y + ROW_H - 4, fill);

            label(gfx, "Plot " + e.id(), textX, y + 4, textW, 0xFFFFFF);
            String meta = e.factionName() + " · " + e.sizeX() + " x " + e.sizeZ()
                    + " · " + e.world() + " · " + role(e);
            String shown = field_22793.method_27523(meta, textW);
            int metaY = y + 4 + 10 + 1;
            label(gfx, shown, textX, metaY, 0xAAAAAA);
            // Prix sur la même ligne si la largeur le permet.
            if (e.forSale()) {
                // The price starts 8 px after the drawn width of the trimmed meta text. It appears
                // only if more than 20 px remain.
                int priceX = textX + field_22793.method_1727(shown) + 8;
                int priceW = textX + textW - priceX;
                if (priceW > 20) {
                    label(gfx, "À vendre : " + ETText.money(e.price(), e.currency()),
                            priceX, metaY, priceW, 0x55FF55);
                }
            }

            int idx = i * 2;
            // This guards rows that have no buttons, which happens when rebuildRowButtons returned
            // early because the list had no width.
            if (idx + 1 < rowButtons.size()) {
                int by = y + 5; // centré verticalement dans la rangée de 28 px
                ClippedButtonWidget tp = rowButtons.get(idx);
                ClippedButtonWidget manage = rowButtons.get(idx + 1);
                tp.method_46419(by);
                manage.method_46419(by);
                // Clipping to the list band lets a partly visible row accept clicks only on its
                // visible part.
                tp.setClip(list.y(), list.bottom());
                manage.setClip(list.y(), list.bottom());
                // Row buttons are drawn here, between begin and end, so the list clip applies to
                // them.
                tp.method_25394(gfx, mouseX, mouseY, partialTicks);
                manage.method_25394(gfx, mouseX, mouseY, partialTicks);
            }
        }
        list.end(gfx);
    }

    private static String role(PlotListScreenPayload.Entry e) {
        if (e.owner()) return "Propriétaire";
        if (e.member()) return "Membre";
        return e.forSale() ? "À vendre" : "Propriété d'un autre joueur";
    }

    // --- Saisie à la souris ---

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // La liste (barre de défilement) passe avant les boutons de rangée.
        if (list.mouseClicked(mouseX, mouseY, button)) return true;

        // Row buttons are tried only for the left button inside the list area. Each button also
        // checks its own clip band.
        if (button == 0 && list.contains(mouseX, mouseY)) {
            for (ClippedButtonWidget b : rowButtons) {
                if (b.method_25402(mouseX, mouseY, button)) {
                    method_25395(null); // retire le focus
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (list.mouseDragged(mouseX, mouseY, button)) return true;
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Release is always forwarded, so a scrollbar drag that ends outside the list still stops.
        list.mouseReleased();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (list.mouseScrolled(mouseX, mouseY, vertical)) return true;
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }
}
