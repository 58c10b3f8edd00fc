package net.seltefen.tales.client.credits;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.client.ui.ScrollPanel;
import net.seltefen.tales.credits.net.CreditsScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Page « Crédits » des Tailes — logo + sections de texte reçues du serveur.
 *
 * <p>La liste de sections défile dans un {@link ScrollPanel}. La position de défilement est
 * conservée entre ouvertures. Le logo s'efface lorsqu'il ne tiendrait pas sur au moins 96 px
 * de large en laissant 44 px de hauteur à la liste, qui prend alors toute la place dispo.
 */
@Environment(EnvType.CLIENT)
public final class CreditsScreen extends ETScreen {

    private static final class_2561 TITLE = class_2561.method_43470("Crédits");

    private static final class_2960 LOGO = SeltefenTales.id("textures/gui/logo.png");
    private static final int LOGO_TEX_W = 512;
    private static final int LOGO_TEX_H = 256;

    private static final int LOGO_MAX_W = 256;
    private static final int LOGO_MIN_W = 96;
    private static final int PANEL_MAX_W = 320;
    private static final int PANEL_MAX_H = 320;
    private static final int ROW_H = 11;
    private static final int LIST_MIN_H = 44;
    private static final int CLOSE_W = 60;

    /**
     * Static so the offset survives closing and reopening. It is written every frame in renderRows
     * and cleared by resetState.
     */
    private static double lastScroll;

    @Environment(EnvType.CLIENT)
    private record Row(class_5481 text, int color) {}

    /**
     * A row with null text draws nothing but still takes ROW_H of height. renderRows skips it by
     * that null check.
     */
    private static final Row SPACER = new Row(null, 0);

    private List<CreditsScreenPayload.Section> sections;
    private String modVersion;

    private final ScrollPanel list = new ScrollPanel();
    private final List<Row> rows = new ArrayList<>();

    private int logoX, logoY, logoW, logoH;
    private int closeY;

    /** Instancie l'écran avec les données reçues du serveur. */
    public CreditsScreen(CreditsScreenPayload payload) {
        // setData runs here before method_25426, so it only stores the data; rows are built later.
        super(TITLE, PANEL_MAX_W, PANEL_MAX_H);
        setData(payload);
    }

    /** Réinitialise l'état persistant entre sessions ({@code lastScroll}). Appelé à la déconnexion. */
    public static void resetState() {
        lastScroll = 0;
    }

    /** Met à jour les données de l'écran ; reconstruit les lignes si l'écran est déjà initialisé. */
    public void setData(CreditsScreenPayload payload) {
        this.sections = payload != null && payload.sections() != null
                ? List.copyOf(payload.sections()) : List.of();
        this.modVersion = payload != null && payload.modVersion() != null ? payload.modVersion() : "";
        // Rows are rebuilt only once the list has a width, since wrapping depends on it. Before
        // that, method_25426 builds them.
        if (field_22793 != null && this.list.width() > 0) {
            this.buildRows();
        }
    }

    // ── Widgets & mise en page ────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        super.method_25426();
        // The bottom 20 px hold the close button. Logo and list share the rest, less a 4 px gap.
        this.closeY = contentBottom() - 20;

        int top = contentY();
        int listBudget = Math.max(0, this.closeY - 4 - top);
        layoutLogo(top, listBudget);

        // The list starts 4 px under the logo, or at the content top when the logo is hidden.
        int logoEnd = this.logoH > 0 ? this.logoY + this.logoH + 4 : top;
        this.list.setBounds(contentX(), logoEnd, contentW(), Math.max(0, this.closeY - 4 - logoEnd));

        this.buildRows();
        // The saved offset is applied after buildRows has set the content height.
        this.list.scrollTo(lastScroll);

        button("Fermer", this.panelX + (this.panelW - CLOSE_W) / 2, this.closeY, CLOSE_W, this::method_25419);
    }

    /** Calcule dimensions et positions du logo. Efface le logo (h=0) si la liste manquerait de hauteur. */
    private void layoutLogo(int top, int budget) {
        // The logo keeps the texture's 2:1 ratio, so a 256 px width gives a 128 px height. If that
        // leaves under LIST_MIN_H for the list, the height is cut and the width derived back. For
        // example, budget 150 gives maxH = 102 and w = 204.
        int w = Math.min(LOGO_MAX_W, contentW());
        int h = w * LOGO_TEX_H / LOGO_TEX_W;
        int maxH = budget - LIST_MIN_H - 4;
        if (h > maxH) {
            h = maxH;
            w = h * LOGO_TEX_W / LOGO_TEX_H;
        }
        // Below 96 px wide the logo is hidden entirely. With logoW 0, logoX falls on the panel's
        // centre line.
        if (w < LOGO_MIN_W || h <= 0) {
            this.logoW = 0;
            this.logoH = 0;
        } else {
            this.logoW = w;
            this.logoH = h;
        }
        this.logoX = this.panelX + (this.panelW - this.logoW) / 2;
        this.logoY = top;
    }

    /** Construit les lignes à partir des sections reçues. Appelable seulement après {@link #method_25426()}. */
    private void buildRows() {
        this.rows.clear();
        // Fixed insets of 4, 2 and 16 are taken off the list width. The result is never below 20,
        // so wrap always gets a positive width.
        int wrapW = Math.max(20, this.list.width() - 4 - 2 - 16);
        for (CreditsScreenPayload.Section section : this.sections) {
            // SPACER separates sections and never comes before the first one.
            if (!this.rows.isEmpty()) this.rows.add(SPACER);
            addLines(section.title(), wrapW, 0xFFD040);
            // A section with null lines still shows its title.
            if (section.lines() == null) continue;
            for (String line : section.lines()) {
                addLines(line, wrapW, 0xDDDDDD);
            }
        }
        // The extra 16 px pairs with the 8 px added to each row's y in renderRows, leaving 8 px
        // above and below the text.
        this.list.setContentHeight(this.rows.size() * ROW_H + 16);
    }

    private void addLines(String text, int wrapW, int color) {
        // Ligne vide → espaceur de hauteur ROW_H.
        if (text == null || text.isBlank()) {
            this.rows.add(SPACER);
            return;
        }
        for (class_5481 line : wrap(text, wrapW)) {
            this.rows.add(new Row(line, color));
        }
    }

    // ── Surcharges UI ─────────────────────────────────────────────────────────

    @Override
    protected void renderTitle(class_332 context) {
        super.renderTitle(context);
        if (this.modVersion.isBlank()) return;
        String v = "v" + this.modVersion;
        // N'afficher la version que s'il reste la place entre le titre et le bord droit.
        int side = (this.panelW - this.field_22793.method_27525(method_25440())) / 2 - 8 - 4;
        if (this.field_22793.method_1727(v) <= side) {
            labelRight(context, v, this.panelX + this.panelW - 8, this.panelY + 8, 0xAAAAAA);
        }
    }

    @Override
    protected void renderBehindWidgets(class_332 context, int mouseX, int mouseY) {
        panel(context, this.list.x(), this.list.y(), this.list.width(), this.list.height(), 0xFF0A0A0A, 0xFF5A5A5A);
    }

    @Override
    protected void renderAboveWidgets(class_332 context, int mouseX, int mouseY) {
        drawLogo(context);
        renderRows(context);
    }

    private void drawLogo(class_332 context) {
        if (this.logoW <= 0 || this.logoH <= 0) return;
        RenderSystem.enableBlend();
        context.method_25293(LOGO, this.logoX, this.logoY,
                this.logoW, this.logoH, 0, 0, LOGO_TEX_W, LOGO_TEX_H, LOGO_TEX_W, LOGO_TEX_H);
        RenderSystem.disableBlend();
    }

    private void renderRows(class_332 context) {
        if (this.list.width() <= 0 || this.list.height() <= 0) return;

        // Saved every frame, so the next opening restores the last shown offset.
        lastScroll = this.list.offset();
        int centerX = this.list.x() + this.list.innerWidth() / 2;

        this.list.begin(context);
        for (int i = 0; i < this.rows.size(); i++) {
            if (this.rows.get(i).text() == null) continue; // espaceur
            int rowY = this.list.rowY(i, ROW_H) + 8;
            // Rows lying wholly outside the list's visible band are not drawn.
            if (rowY + ROW_H < this.list.y() || rowY > this.list.bottom()) continue;
            labelCentered(context, this.rows.get(i).text(), centerX, rowY, this.rows.get(i).color());
        }
        this.list.end(context);
    }

    // ── Délégation souris à la liste ──────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.list.mouseClicked(mouseX, mouseY, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // Priorité au glissement de la liste.
        if (this.list.mouseDragged(mouseX, mouseY, button)) return true;
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The list's release is always called, whatever the parent then returns.
        this.list.mouseReleased();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double hAmount, double vAmount) {
        if (this.list.mouseScrolled(mouseX, mouseY, vAmount)) return true;
        return super.method_25401(mouseX, mouseY, hAmount, vAmount);
    }
}
