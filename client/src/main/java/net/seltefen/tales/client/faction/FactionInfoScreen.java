/*
 * Shows the player's faction screen: a left column with description, powers and statistics, and a
 * right column where the member list and the list of other factions swap in the same scroll area.
 * Admins also get two rows of controls that act on a chosen faction. method_25426 sizes the panel,
 * runs layout, then builds the buttons. applyData brings the buttons and scroll heights in line
 * with the current payload, and setData can swap that payload while the screen is open. Clicks on
 * buttons and list rows go through send, which wraps each action in a FactionInfoActionPayload;
 * lastScroll carries the member list offset from one screen to the next.
 */
package net.seltefen.tales.client.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.client.ui.ETColors;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.client.ui.ScrollPanel;
import net.seltefen.tales.faction.net.FactionInfoActionPayload;
import net.seltefen.tales.faction.net.FactionInfoPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * Panneau « Ma faction ». La liste des membres défile par défaut ; « Visiter » bascule la même place vers la liste des
 * autres factions (se remplacent, ne se chevauchent jamais). Une section « Administration » s'ajoute pour les
 * administrateurs (Capitale, Plot, Joueur). Les infobulles passent par {@link ETClientLang}.
 */
@Environment(EnvType.CLIENT)
public final class FactionInfoScreen extends ETScreen {
    private static final class_2561 TITLE = class_2561.method_43470("Ma faction");

    // Mise en page.
    private static final int PANEL_MAX_W = 560;
    private static final int PANEL_MAX_H = 300;
    private static final int ADMIN_H = 60;           // deux rangées d'admin + séparateur
    /**
     * Admins get a panel 60 px taller than others, so with the base height of 300 the admin panel
     * asks for 360.
     */
    private static final int PANEL_MAX_H_ADMIN = PANEL_MAX_H + ADMIN_H;
    private static final int HEADER_H = 26;
    private static final int ICON_BOX = 24;
    private static final int MEMBER_ROW_H = 12;
    private static final int VISIT_ROW_H = 14;
    private static final int CAPITAL_W = 150;
    private static final int VISIT_W = 70;
    private static final int CHANGE_W = 130;
    private static final int CLOSE_W = 60;

    /**
     * Row one adds up to 100+4+150+4+60+4+120 = 442 px, gaps included; row two, with the name
     * field in front, comes to 94+4+120+4+110+4+80+4+80 = 500 px.
     */
    private static final int ADMIN_CAPITAL_W = 100, ADMIN_ZONE_W = 150, ADMIN_PRICE_W = 60, ADMIN_PLOT_W = 120;
    private static final int ADMIN_NAME_W = 94, ADMIN_FACTION_W = 120, ADMIN_SET_W = 110, ADMIN_ALLOW_W = 80, ADMIN_TP_W = 80;
    private static final int PRICE_MAX_LENGTH = 15;
    private static final int NAME_MAX_LENGTH = 16;
    private static final int ADMIN_LABEL = 0xFF8844;

    /** Position de défilement persistée de la liste des membres. */
    private static double lastScroll;

    /**
     * The current payload; every list, label and the admin check read it directly, so replacing it
     * through setData is enough to change what is drawn.
     */
    private FactionInfoPayload data;
    private final ScrollPanel members = new ScrollPanel();
    private final ScrollPanel visitPanel = new ScrollPanel();
    /**
     * Decides which of the two scroll panels is drawn and gets mouse input; the other stays idle
     * but keeps its bounds.
     */
    private boolean visitOpen;
    /**
     * Typed text is kept here as well as in the widgets, so when method_25426 rebuilds the fields
     * the text is put back through method_1852.
     */
    private String priceText = "";
    private String nameText = "";
    /** Index du choix dans la liste {@link #targets()} : 0 = votre faction, puis les autres. */
    private int factionIndex;

    /**
     * All of these are filled by layout and read by the draw and init code, so they only hold
     * valid values after method_25426 has run.
     */
    private int colW, leftX, rightX, contentTop, listTop, listBottom, buttonsY;
    private int adminSepY, adminLabelY, adminRow1Y, adminRow2Y;
    private class_342 priceField, nameField;
    private class_4185 factionButton, changeButton, visitButton;

    public FactionInfoScreen(FactionInfoPayload data) {
        // The super call checks data for null, but the content height set next calls memberList,
        // which reads this.data.
        super(TITLE, PANEL_MAX_W, data != null && data.isAdmin() ? PANEL_MAX_H_ADMIN : PANEL_MAX_H);
        this.data = data;
        // The content height is set from the current member count before the saved offset is
        // applied.
        this.members.setContentHeight(memberList().size() * MEMBER_ROW_H);
        this.members.scrollTo(lastScroll);
    }

    /** Remet la position de défilement à zéro. */
    public static void resetState() {
        lastScroll = 0.0D;
    }

    /** Met à jour les données affichées sans réinitialiser le défilement déjà en cours. Si le rang admin a changé, recadre
     *  le panneau pour pouvoir remettre la section « Administration ». */
    public void setData(FactionInfoPayload newData) {
        // The admin flag is read before the swap so a change of rank can be detected.
        boolean wasAdmin = data.isAdmin();
        this.data = newData;
        // The other-faction list may have shrunk, so an admin selection past its end falls back to
        // index 0, your own faction.
        if (factionIndex >= targets().size()) factionIndex = 0;
        // Admin widgets only exist if initAdmin ran, so a change of rank resizes the panel and
        // calls method_41843. A payload with the same rank only refreshes labels and content
        // heights through applyData, and the scroll offsets stay as they are.
        if (wasAdmin != data.isAdmin() && this.field_22787 != null) {
            setPanelSize(PANEL_MAX_W, data.isAdmin() ? PANEL_MAX_H_ADMIN : PANEL_MAX_H);
            method_41843();
        } else {
            applyData();
        }
    }

    private List<FactionInfoPayload.Member> memberList() {
        return this.data.members() == null ? List.<FactionInfoPayload.Member>of() : this.data.members();
    }

    private List<FactionInfoPayload.OtherFaction> others() {
        return this.data.otherFactions() == null ? List.<FactionInfoPayload.OtherFaction>of() : this.data.otherFactions();
    }

    /** Cibles des actions d'administration : votre faction puis les autres. */
    private List<FactionInfoPayload.OtherFaction> targets() {
        // A new list is built on each call. Index 0 is always your own faction, rebuilt from the
        // payload's top-level fields, so the list is never empty.
        List<FactionInfoPayload.OtherFaction> list = new ArrayList<FactionInfoPayload.OtherFaction>();
        list.add(new FactionInfoPayload.OtherFaction(this.data.factionId(), this.data.displayName(), this.data.colorName(),
                this.data.capitalDefined()));
        list.addAll(others());
        return list;
    }

    private FactionInfoPayload.OtherFaction selectedFaction() {
        List<FactionInfoPayload.OtherFaction> list = targets();
        // An index outside the list falls back to 0, so the result is always an element.
        int index = factionIndex >= 0 && factionIndex < list.size() ? factionIndex : 0;
        return list.get(index);
    }

    private void applyData() {
        // Both heights are recomputed because either list may have changed size along with the
        // payload.
        this.members.setContentHeight(memberList().size() * MEMBER_ROW_H);
        this.visitPanel.setContentHeight(others().size() * VISIT_ROW_H);
        // Each widget is checked for null because applyData also runs from setData, and the admin
        // widgets only exist for admins.
        if (this.changeButton != null) this.changeButton.field_22764 = this.data.canChangeFaction();
        if (this.visitButton != null) this.visitButton.method_25355(class_2561.method_43470(visitOpen ? "Membres" : "Visiter"));
        if (this.factionButton != null) this.factionButton.method_25355(class_2561.method_43470("Faction : " + selectedFaction().displayName()));
    }

    @Override
    protected void method_25426() {
        // The panel is sized before super.method_25426, and layout runs before any button is
        // placed because every y used below comes from it.
        setPanelSize(PANEL_MAX_W, this.data.isAdmin() ? PANEL_MAX_H_ADMIN : PANEL_MAX_H);
        super.method_25426();
        layout();
        // Boutons d'action dans le bandeau du bas (normal), de droite à gauche : Fermer, Changer, Visiter, puis Capitale.
        int x = this.panelX + this.panelW - 8 - CLOSE_W;
        button("Fermer", x, buttonsY, CLOSE_W, this::method_25419);
        x -= 4 + CHANGE_W;
        this.changeButton = button("Changer de faction", x, buttonsY, CHANGE_W, this::change);
        this.changeButton.method_47400(class_7919.method_47407(ETClientLang.text("Ouvre le menu de choix de faction.")));
        this.changeButton.field_22764 = this.data.canChangeFaction();
        x -= 4 + VISIT_W;
        this.visitButton = button("Visiter", x, buttonsY, VISIT_W, this::toggleVisit);
        this.visitButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Liste des autres factions : un clic vous téléporte à leur capitale.")));
        x -= 4 + CAPITAL_W;
        button("Rejoindre la capitale", x, buttonsY, CAPITAL_W, this::capital).method_47400(
                class_7919.method_47407(ETClientLang.text("Téléportation à la capitale de votre faction (/capital).")));
        if (this.data.isAdmin()) {
            initAdmin();
        }
        // Runs last so the visit button label ("Membres" when the visit list is already open) and
        // the change button's visibility match the state carried over from before the rebuild.
        applyData();
    }

    /** Deux rangées d'administration pleine largeur : (Capitale, Zone, Prix, Création plot) puis (Faction cible, Définir
     *  faction, Autoriser, Téléporter) avec le pseudo en tête. */
    private void initAdmin() {
        int x = contentX();
        // Each admin action reads selectedFaction when clicked, not when built, so cycling the
        // faction button changes which faction the actions target.
        button("Capitale ici", x, adminRow1Y, ADMIN_CAPITAL_W, () -> send("admin_capital_here", selectedFaction().id(), ""))
                .method_47400(class_7919.method_47407(ETClientLang.text(
                        "Définit la capitale de la faction choisie à votre position.")));
        x += ADMIN_CAPITAL_W + 4;
        button("Zone depuis la sélection", x, adminRow1Y, ADMIN_ZONE_W,
                () -> send("admin_capital_zone", selectedFaction().id(), "")).method_47400(
                class_7919.method_47407(ETClientLang.text(
                        "Zone de capitale de la faction choisie = sélection courante de la Baguette Empyréenne.")));
        x += ADMIN_ZONE_W + 4;
        this.priceField = field(x, adminRow1Y, ADMIN_PRICE_W, "Prix", PRICE_MAX_LENGTH);
        // digitsOnly is given to method_1890, so the price field can never hold a minus sign. The
        // negative check in createPlot is there for parsed values.
        this.priceField.method_1890(FactionInfoScreen::digitsOnly);
        this.priceField.method_1852(this.priceText);
        // Keeps priceText in step with the field so the value survives a rebuild and createPlot
        // reads it without touching the widget.
        this.priceField.method_1863(s -> this.priceText = s == null ? "" : s);
        x += ADMIN_PRICE_W + 4;
        button("Créer un plot ici", x, adminRow1Y, ADMIN_PLOT_W, this::createPlot).method_47400(class_7919.method_47407(
                ETClientLang.text("Crée un plot de la faction choisie depuis la sélection de la Baguette (prix facultatif).")));

        x = contentX();
        this.nameField = field(x, adminRow2Y, ADMIN_NAME_W, "Pseudo…", NAME_MAX_LENGTH);
        this.nameField.method_1890(FactionInfoScreen::nameChars);
        this.nameField.method_1852(this.nameText);
        this.nameField.method_1863(s -> this.nameText = s == null ? "" : s);
        x += ADMIN_NAME_W + 4;
        this.factionButton = button("Faction : " + selectedFaction().displayName(), x, adminRow2Y, ADMIN_FACTION_W, this::cycleFaction);
        this.factionButton.method_47400(class_7919.method_47407(ETClientLang.text(
                "Faction visée par les actions d'administration (capitale, plot, joueur).")));
        x += ADMIN_FACTION_W + 4;
        button("Définir la faction", x, adminRow2Y, ADMIN_SET_W, this::setPlayerFaction).method_47400(
                class_7919.method_47407(ETClientLang.text("Place le joueur (connecté ou déjà venu) dans la faction choisie.")));
        x += ADMIN_SET_W + 4;
        button("Autoriser", x, adminRow2Y, ADMIN_ALLOW_W, this::allowChange).method_47400(class_7919.method_47407(
                ETClientLang.text("Autorise ce joueur à changer de faction une fois.")));
        x += ADMIN_ALLOW_W + 4;
        button("Téléporter", x, adminRow2Y, ADMIN_TP_W, this::teleportPlayer).method_47400(
                class_7919.method_47407(ETClientLang.text("Téléporte ce joueur à la capitale de la faction choisie.")));
    }

    /** Place les colonnes, la liste des membres, la liste « Visiter » (mêmes bornes) et la zone admin. */
    private void layout() {
        // Two columns with 8 px on the left, between and on the right. With panelW 560, colW is
        // (560-24)/2 = 268, and rightX is leftX + 276.
        this.colW = (this.panelW - 24) / 2;
        this.leftX = this.panelX + 8;
        this.rightX = this.leftX + this.colW + 8;
        // 8 px margin, then the 26 px header with icon and title, then a 4 px gap, giving
        // contentTop = panelY + 38.
        this.contentTop = this.panelY + 8 + HEADER_H + 4;

        // Going up from contentBottom(): the second admin row is 20 px high, then a 4 px gap and
        // the first row, 12 px for the label, 4 px to the separator and 24 px to the action
        // buttons. That puts buttonsY at contentBottom()-84, against contentBottom()-20 without
        // the admin rows.
        if (this.data.isAdmin()) {
            // Bandeau d'actions normal, puis deux rangées d'admin sous un séparateur tout en bas.
            this.adminRow2Y = contentBottom() - 20;
            this.adminRow1Y = this.adminRow2Y - 4 - 20;
            this.adminLabelY = this.adminRow1Y - 2 - 10;
            this.adminSepY = this.adminLabelY - 4;
            this.buttonsY = this.adminSepY - 4 - 20;
        } else {
            this.adminRow1Y = this.adminRow2Y = this.adminLabelY = this.adminSepY = 0;
            this.buttonsY = contentBottom() - 20;
        }
        // La liste commence sous son en-tête et s'arrête juste au-dessus du bandeau d'actions.
        this.listTop = this.contentTop + 10 + 2;
        this.listBottom = this.buttonsY - 4;

        // Clamped to zero so a very short panel gives an empty list area instead of a negative
        // height.
        int listH = Math.max(0, this.listBottom - this.listTop);
        this.members.setBounds(this.rightX, this.listTop, this.colW, listH);
        this.members.setContentHeight(memberList().size() * MEMBER_ROW_H);
        // Both panels share the same rectangle, which is why only one of them is drawn and fed
        // input at a time.
        this.visitPanel.setBounds(this.rightX, this.listTop, this.colW, listH);
        this.visitPanel.setContentHeight(others().size() * VISIT_ROW_H);
    }

    @Override
    public void method_25419() {
        // Only the member list offset is saved; the visit list is reset every time it is toggled.
        lastScroll = this.members.offset();
        super.method_25419();
    }

    // Actions ──────────────────────────────────────────────────────────────────

    private boolean send(String action, String arg1, String arg2) {
        // Both strings are cut to the payload limit first; the three trailing numbers are always 0
        // here.
        if (!FactionClient.send(new FactionInfoActionPayload(action, bounded(arg1), bounded(arg2), 0, 0, 0))) {
            showNotice("Connexion indisponible : action non envoyée.", true);
            return false;
        }
        return true;
    }

    /**
     * A null becomes an empty string, and anything longer than MAX_STRING keeps only its first
     * MAX_STRING characters.
     */
    private static String bounded(String value) {
        String s = value == null ? "" : value;
        return s.length() > FactionInfoActionPayload.MAX_STRING ? s.substring(0, FactionInfoActionPayload.MAX_STRING) : s;
    }

    private void capital() {
        if (!this.data.capitalDefined()) {
            showNotice("La capitale des " + this.data.displayName() + " n'est pas définie.", true);
            return;
        }
        // The screen only calls method_25419 once the action has been sent, so after a failed send
        // it stays open and shows the notice.
        if (send("capital", "", "")) this.method_25419();
    }

    private void toggleVisit() {
        // Opening needs at least one other faction, but closing is always allowed, so an empty
        // list can never trap the user in the visit view.
        if (!this.visitOpen && others().isEmpty()) {
            showNotice("Aucune autre faction sur ce serveur.", true);
            return;
        }
        this.visitOpen = !this.visitOpen;
        // The visit list starts at the top each time it opens or closes.
        this.visitPanel.reset();
        applyData();
    }

    private void visit(FactionInfoPayload.OtherFaction faction) {
        if (!faction.capitalDefined()) {
            showNotice("La capitale des " + faction.displayName() + " n'est pas définie.", true);
            return;
        }
        // Same order as capital: a faction without a capital is refused on the client, and the
        // screen closes only after a successful send.
        if (send("visit", faction.id(), "")) this.method_25419();
    }

    private void change() {
        if (!this.data.canChangeFaction()) {
            showNotice("Seul un administrateur peut vous autoriser à changer de faction.", true);
            return;
        }
        // Unlike capital and visit, this action leaves the screen open.
        send("choose", "", "");
    }

    private void cycleFaction() {
        List<FactionInfoPayload.OtherFaction> list = targets();
        // Wraps round: with your faction and two others, index 2 goes back to 0.
        this.factionIndex = list.isEmpty() ? 0 : (this.factionIndex + 1) % list.size();
        applyData();
    }

    // Admin ────────────────────────────────────────────────────────────────────

    private void createPlot() {
        // An empty price is allowed and sent as an empty string.
        String p = this.priceText == null ? "" : this.priceText.trim();
        if (!p.isEmpty()) {
            try {
                // Anything parseLong rejects, and any negative result, gives the same notice and
                // sends nothing.
                if (Long.parseLong(p) < 0L) {
                    showNotice("Prix invalide : entrez un nombre entier positif.", true);
                    return;
                }
            } catch (NumberFormatException ignored) {
                showNotice("Prix invalide : entrez un nombre entier positif.", true);
                return;
            }
        }
        send("admin_plot_create", selectedFaction().id(), p);
    }

    /** Pseudo saisi (trim), après avoir signalé qu'il manque si vide. */
    private String playerName() {
        String n = this.nameText == null ? "" : this.nameText.trim();
        if (n.isEmpty()) {
            showNotice("Entrez le pseudo du joueur.", true);
            // Besides the notice, focus moves to the name field through method_25395; the caller
            // still gets the empty string and has to check it.
            this.method_25395(this.nameField);
        }
        return n;
    }

    private void setPlayerFaction() {
        String n = playerName();
        if (!n.isEmpty()) send("admin_set_faction", n, selectedFaction().id());
    }

    private void allowChange() {
        String n = playerName();
        // This action only needs the name; the selected faction is not sent.
        if (!n.isEmpty()) send("admin_allow_change", n, "");
    }

    private void teleportPlayer() {
        String n = playerName();
        if (!n.isEmpty()) send("admin_tp_player", n, selectedFaction().id());
    }

    /** Ne conserve que les chiffres, pour un champ de prix numérique. */
    private static boolean digitsOnly(String s) {
        // Character.isDigit also accepts digits from scripts other than ASCII; an empty string
        // passes, so the field can be cleared.
        for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
        return true;
    }

    /** Ne conserve que les caractères valides d'un pseudo Minecraft (lettres, chiffres, underscore). */
    private static boolean nameChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters, digits and underscore pass; an empty string passes as well.
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            if (!ok) return false;
        }
        return true;
    }

    // Rendu ────────────────────────────────────────────────────────────────────

    @Override
    protected void renderTitle(class_332 context) {
        int x = this.panelX + 8;
        int y = this.panelY + 8;
        panel(context, x, y, ICON_BOX, ICON_BOX, 0xFF0A0A0A, 0xFF5A5A5A);
        // Falls back to a fixed item when the payload has no icon or method_7960 returns true for
        // it.
        class_1799 icon = this.data.icon() == null || this.data.icon().method_7960() ? new class_1799(class_1802.field_8407) : this.data.icon();
        drawItemIcon(context, icon, x + 4, y + 4);
        int tx = x + ICON_BOX + 8;
        // The text width runs from after the icon box to 8 px short of the panel's right edge.
        int tw = this.panelX + this.panelW - 8 - tx;
        label(context, this.data.displayName(), tx, y + 2, tw, ETColors.ofName(this.data.colorName()));
        // The second line sits 12 px under the name: 10 px for the text line plus a 2 px gap.
        label(context, this.data.onlineCount() + " membre(s) en ligne · " + this.data.memberCount()
                + " au total · " + this.data.plotCount() + " plot(s)", tx, y + 2 + 10 + 2, tw, 0xAAAAAA);
    }

    @Override
    protected void renderBehindWidgets(class_332 context, int mouseX, int mouseY) {
        // A 2 px strip in the faction's colour across the top of the panel.
        context.method_25294(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + 2,
                ETColors.opaque(ETColors.ofName(this.data.colorName())));
        // A single frame drawn from the member list bounds; the visit list has the same bounds, so
        // it sits behind both.
        panel(context, this.members.x(), this.members.y(), this.members.width(), this.members.height(), 0xFF0A0A0A, 0xFF5A5A5A);
        if (this.data.isAdmin()) {
            context.method_25294(contentX(), adminSepY, contentX() + contentW(), adminSepY + 1, 0xFF5A5A5A);
        }
    }

    @Override
    protected void renderAboveWidgets(class_332 context, int mouseX, int mouseY) {
        renderLeftColumn(context);
        // Only one list is drawn, as chosen by visitOpen, so the two never overlap.
        if (this.visitOpen) renderVisitList(context, mouseX, mouseY);
        else renderMembers(context, mouseX, mouseY);
        if (this.data.isAdmin()) label(context, "Administration", contentX(), adminLabelY, contentW(), ADMIN_LABEL);
        // Notification dans le bandeau d'actions, dans la largeur laissée libre par les boutons.
        int availW = Math.max(20, this.panelW - 16 - CAPITAL_W - VISIT_W - CHANGE_W - CLOSE_W - 16);
        renderNotice(context, contentX() + availW / 2, buttonsY + 6, availW);
    }

    private void renderLeftColumn(class_332 context) {
        // method_44379 with the column rectangle is paired with method_44380 at the end of the
        // method. The column is limited to the height of the list, so long text cannot run into
        // the buttons.
        context.method_44379(this.leftX, this.contentTop, this.leftX + this.colW, this.listBottom);

        int y = this.contentTop;
        for (String line : this.data.description() == null ? List.<String>of() : this.data.description()) {
            // Null and blank description lines are skipped, and each line that is kept can wrap
            // into several rows 10 px apart.
            if (line == null || line.isBlank()) continue;
            for (class_5481 wrapped : wrap(line, this.colW)) {
                label(context, wrapped, this.leftX, y, 0xDDDDDD);
                y += 10;
            }
        }
        y += 4;

        label(context, "Pouvoirs", this.leftX, y, this.colW, 0xFFFF55);
        y += 12;
        List<String> traits = this.data.traits() == null ? List.<String>of() : this.data.traits();
        if (traits.isEmpty()) {
            label(context, "Aucun pouvoir particulier.", this.leftX, y, this.colW, 0xAAAAAA);
            y += 10;
        }
        // Chaque ligne porte un statut dérivé de son texte : « - … » ou « − … » = malus (rouge, puce « − ») ;
        // « aucun(e) … » = neutre (gris, puce « • ») ; sinon bonus (vert, puce « + »). Le signe d'origine est retiré
        // du texte. Les libellés longs passent à la ligne dans la largeur de la colonne.
        for (String raw : traits) {
            // Examples: "- Lent" becomes a red "−" with "Lent". "Aucun bonus" is grey with "•". "-
            // aucun malus" loses its sign and is then caught by the "aucun" test, so the grey
            // neutral style wins over the malus.
            if (raw == null || raw.isBlank()) continue;
            String t = raw.trim();
            boolean malus = t.startsWith("-") || t.startsWith("−");
            if (malus) t = t.substring(1).trim();
            boolean none = t.toLowerCase(Locale.ROOT).startsWith("aucun");
            int color = none ? 0xAAAAAA : malus ? 0xFF5555 : 0x55FF55;
            label(context, none ? "•" : (malus ? "−" : "+"), this.leftX, y, color);
            // The wrap width leaves 10 px for the bullet, and each wrapped row moves y down 10 px.
            for (class_5481 wrapped : wrap(t, this.colW - 10)) {
                label(context, wrapped, this.leftX + 10, y, color);
                y += 10;
            }
        }
        y += 4;

        label(context, "Statistiques", this.leftX, y, this.colW, 0xFFFF55);
        y += 12;
        label(context, "Membres : " + this.data.onlineCount() + " en ligne / " + this.data.memberCount(), this.leftX, y, this.colW, 0xDDDDDD);
        y += 10;
        label(context, "Plots de la faction : " + this.data.plotCount(), this.leftX, y, this.colW, 0xDDDDDD);
        y += 10;
        // A blank mayor name or election label counts as missing; the line then reads "aucun", is
        // grey, and has no election part.
        boolean hasMayor = this.data.mayorName() != null && !this.data.mayorName().isBlank();
        boolean election = this.data.electionLabel() != null && !this.data.electionLabel().isBlank();
        label(context, "Maire : " + (hasMayor ? this.data.mayorName() : "aucun")
                        + (election ? " · élection : " + this.data.electionLabel() : ""),
                this.leftX, y, this.colW, hasMayor ? 0xDDDDDD : 0xAAAAAA);
        y += 10;
        if (this.data.capitalDefined()) {
            label(context, "Capitale : " + this.data.capitalX() + ", " + this.data.capitalY() + ", " + this.data.capitalZ(),
                    this.leftX, y, this.colW, 0xDDDDDD);
            y += 10;
            label(context, "Monde : " + this.data.capitalWorld(), this.leftX, y, this.colW, 0xAAAAAA);
        } else {
            label(context, "Capitale : non définie", this.leftX, y, this.colW, 0xAAAAAA);
        }
        context.method_44380();
    }

    private void renderMembers(class_332 context, int mouseX, int mouseY) {
        List<FactionInfoPayload.Member> list = memberList();
        // « Membres (N) » quand tout le monde est listé, sinon « Membres (listés sur total) ».
        String header = list.size() < this.data.memberCount()
                ? "Membres (" + list.size() + " sur " + this.data.memberCount() + ")"
                : "Membres (" + this.data.memberCount() + ")";
        label(context, header, this.rightX, this.contentTop, this.colW, 0xFFFF55);
        // Returns before begin, so begin and end are only called as a pair.
        if (list.isEmpty()) {
            label(context, "Aucun membre.", this.members.x() + 4, this.members.y() + 4, this.colW - 8, 0xAAAAAA);
            return;
        }
        int labelX = this.members.x() + 4;
        int labelW = Math.max(10, this.members.innerWidth() - 8);
        // The hovered row is worked out once before drawing and compared with each index i.
        int hover = this.members.rowAt(mouseX, mouseY, MEMBER_ROW_H, list.size());
        this.members.begin(context);
        for (int i = 0; i < list.size(); i++) {
            int ry = this.members.rowY(i, MEMBER_ROW_H);
            // Rows that are fully above or below the visible area are skipped; a row that is only
            // partly visible is still drawn.
            if (ry + MEMBER_ROW_H < this.members.y() || ry > this.members.bottom()) continue;
            if (i == hover) {
                context.method_25294(this.members.x() + 1, ry, this.members.right() - 1, ry + MEMBER_ROW_H, 0x30FFFFFF);
            }
            FactionInfoPayload.Member member = list.get(i);
            // Online members are green and offline members grey.
            label(context, member.name(), labelX, ry + 2, labelW, member.online() ? 0x55FF55 : 0xAAAAAA);
        }
        this.members.end(context);
    }

    private void renderVisitList(class_332 context, int mouseX, int mouseY) {
        List<FactionInfoPayload.OtherFaction> list = others();
        label(context, "Visiter (" + list.size() + ")", this.rightX, this.contentTop, this.colW, 0xFFFF55);
        if (list.isEmpty()) {
            label(context, "Aucune autre faction.", this.visitPanel.x() + 4, this.visitPanel.y() + 4, this.colW - 8, 0xAAAAAA);
            return;
        }
        int labelX = this.visitPanel.x() + 4;
        int labelW = Math.max(10, this.visitPanel.innerWidth() - 8);
        int hover = this.visitPanel.rowAt(mouseX, mouseY, VISIT_ROW_H, list.size());
        this.visitPanel.begin(context);
        for (int i = 0; i < list.size(); i++) {
            int ry = this.visitPanel.rowY(i, VISIT_ROW_H);
            if (ry + VISIT_ROW_H < this.visitPanel.y() || ry > this.visitPanel.bottom()) continue;
            if (i == hover) {
                context.method_25294(this.visitPanel.x() + 1, ry, this.visitPanel.right() - 1, ry + VISIT_ROW_H, 0x30FFFFFF);
            }
            FactionInfoPayload.OtherFaction faction = list.get(i);
            // Text is set 3 px below the top of the 14 px row.
            int ty = ry + 3;
            label(context, faction.displayName(), labelX, ty, labelW, ETColors.ofName(faction.colorName()));
            String status = faction.capitalDefined() ? "capitale ✔" : "sans capitale";
            // The capital status is right-aligned 4 px inside the inner width, and it is red when
            // the faction has no capital.
            labelRight(context, status, this.visitPanel.x() + this.visitPanel.innerWidth() - 4, ty,
                    faction.capitalDefined() ? 0xAAAAAA : 0xFF5555);
        }
        this.visitPanel.end(context);
    }

    // Saisie ───────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The visible panel gets the click first; when it consumes it, no row is visited.
        ScrollPanel panel = this.visitOpen ? this.visitPanel : this.members;
        if (panel.mouseClicked(mouseX, mouseY, button)) return true;
        // Only button 0 on a visit row sends a visit; the member rows react to no click.
        if (this.visitOpen && button == 0) {
            int index = this.visitPanel.rowAt(mouseX, mouseY, VISIT_ROW_H, others().size());
            if (index >= 0) {
                visit(others().get(index));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        ScrollPanel panel = this.visitOpen ? this.visitPanel : this.members;
        // Drags and scrolls, like clicks, go only to the panel being shown.
        if (panel.mouseDragged(mouseX, mouseY, button)) return true;
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Both panels are released, so a drag started before a toggle does not stay stuck on the
        // panel that was hidden.
        this.members.mouseReleased();
        this.visitPanel.mouseReleased();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        ScrollPanel panel = this.visitOpen ? this.visitPanel : this.members;
        if (panel.mouseScrolled(mouseX, mouseY, verticalAmount)) return true;
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The two key codes in enter are handled the same way for both admin fields below.
        boolean enter = keyCode == 257 || keyCode == 335;
        // With the visit list open, key 256 switches back to the member list and stops there,
        // instead of going on to the base class.
        if (keyCode == 256 && this.visitOpen) {
            toggleVisit();
            return true;
        }
        // Pressing enter in the price field does the same as the "Créer un plot ici" button.
        if (enter && this.priceField != null && this.method_25399() == this.priceField) {
            createPlot();
            return true;
        }
        // Pressing enter in the name field only runs "Définir la faction"; "Autoriser" and
        // "Téléporter" still need their buttons.
        if (enter && this.nameField != null && this.method_25399() == this.nameField) {
            setPlayerFaction();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
