package net.seltefen.tales.client.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.client.ui.ETColors;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.faction.net.FactionChoosePayload;
import net.seltefen.tales.faction.net.FactionScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

/**
 * Écran client de choix de faction : une carte par faction avec son bouton
 * « Rejoindre ». Si le choix est forcé ({@link FactionScreenPayload#forceChoice}),
 * Échap ne ferme pas l'écran. Rejoindre envoie {@link FactionChoosePayload} puis
 * verrouille l'UI jusqu'à la réponse du serveur ou l'expiration du délai.
 */
@Environment(EnvType.CLIENT)
public final class FactionChoiceScreen extends ETScreen {

    /** Titre de l'écran. */
    private static final class_2561 TITLE = class_2561.method_43470("Choisissez votre faction");

    private static final String SUBTITLE = "Ce choix est définitif sans l'accord d'un administrateur";

    private static final String FORCE_HINT = "Choix obligatoire : Échap ne ferme pas cet écran.";

    /** Tooltip du bouton « Rejoindre » quand le serveur a verrouillé le choix. */
    private static final String LOCKED_TIP = "Seul un administrateur peut vous autoriser à changer de faction.";

    private static final int PANEL_MAX_W = 600;
    private static final int PANEL_MAX_H = 420;

    private static final int CARD_MIN_W = 110;
    private static final int CARD_MAX_W = 175;
    private static final int CARD_GAP = 8;

    /** Bande de couleur d'accent en haut de la carte. */
    private static final int BAR_H = 3;

    /** Échelle de l'icône (rendu 16 px → ×2). */
    private static final int ICON_SCALE = 2;
    private static final int ICON_BIG = 16 * ICON_SCALE;

    /** Largeur du bouton « Fermer » quand il est seul, sinon de chaque bouton d'une paire. */
    private static final int CLOSE_W = 70;

    /** Verrou anti-spam : durée pendant laquelle l'écran reste figé après un envoi. */
    private static final long PENDING_TIMEOUT_MS = 5000L;

    /** Horodatage du dernier envoi sans réponse (0 = aucun envoi en attente). */
    private static long pendingSince;

    private FactionScreenPayload data;

    /** Une carte de faction et ses lignes pré-découpées. */
    @Environment(EnvType.CLIENT)
    private static final class Card {
        final FactionScreenPayload.Entry entry;
        final int color;

        int x;
        int y;
        int w;
        int h;

        List<class_5481> description = List.of();
        List<class_5481> traits = List.of();
        /** Parallèle à {@code traits} : ligne « Aucun … » ⇒ neutre (•), jamais verte ni rouge. */
        List<Boolean> traitsNeutral = List.of();
        /** Parallèle à {@code traits} : ligne de malus ⇒ rouge avec un « − » (préfixe retiré). */
        List<Boolean> traitsMalus = List.of();
        List<class_5481> capital = List.of();

        class_4185 button;

        Card(FactionScreenPayload.Entry entry) {
            this.entry = entry;
            this.color = ETColors.ofName(entry.colorName());
        }
    }

    private final List<Card> cards = new ArrayList<>();

    public FactionChoiceScreen(FactionScreenPayload data) {
        super(TITLE, PANEL_MAX_W, PANEL_MAX_H);
        this.data = data;
        // Pas de panneau de fond : seules les cartes sont dessinées.
        panelVisible = false;
    }

    /** Levée du verrou anti-spam — appelée à la déconnexion (état statique du client). */
    public static void resetState() {
        // pendingSince is static so the lock survives a screen being replaced. Clearing it here
        // stops a new connection from starting locked for up to PENDING_TIMEOUT_MS.
        pendingSince = 0L;
    }

    /** Demande en attente et pas encore expirée ⇒ l'UI reste figée. */
    private static boolean isPending() {
        // 0 means nothing is pending. A send older than 5000 ms counts as not pending even before
        // method_25393 clears the field.
        return pendingSince != 0L
                && System.currentTimeMillis() - pendingSince < PENDING_TIMEOUT_MS;
    }

    /** Le serveur a renvoyé un état frais : on reconstruit les cartes. */
    public void setData(FactionScreenPayload data) {
        this.data = data;
        // Re-running method_25426 rebuilds every card, its wrapped lines and its buttons from the
        // new payload.
        method_37067();
        method_25426();
    }

    /**
     * Résultat d'un choix. Succès ⇒ on ferme. Échec ⇒ bandeau rouge,
     * écran toujours ouvert.
     */
    public void onResult(boolean ok, String message) {
        // Cleared before both branches, so on failure updateButtons below re-enables the buttons.
        pendingSince = 0L;
        if (ok) {
            method_25419();
            return;
        }
        showNotice(message == null || message.isBlank() ? "Demande refusée." : message, true);
        updateButtons();
    }

    /** Le joueur appartient déjà à cette faction (identifiant non vide + égalité). */
    private boolean isCurrent(FactionScreenPayload.Entry entry) {
        return data.currentId() != null
                && !data.currentId().isEmpty()
                && data.currentId().equals(entry.id());
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        cards.clear();

        // Null entries give no cards, and renderAboveWidgets then shows the empty-server message.
        List<FactionScreenPayload.Entry> entries = data.entries() == null ? List.of() : data.entries();
        for (FactionScreenPayload.Entry entry : entries) {
            cards.add(new Card(entry));
        }

        final int n = cards.size();
        final int headerH = 30;
        // 14 px for the notice line, plus 24 when footerButtons() shows any button. This must
        // match the footerY offset in renderAboveWidgets.
        final int footerH = 14 + (footerButtons() ? (20 + 4) : 0);
        final int cardsTop = panelY + 8 + headerH;
        final int cardsBottom = panelY + panelH - 8 - footerH;

        if (n > 0) {
            // Largeur de carte bornée ; hauteur = mesure max, bornée par l'espace disponible.
            int gapTotal = (n - 1) * CARD_GAP;
            // If panelW is 600 and there are 3 factions, (600 - 16) / 3 = 194, which is clamped to
            // 175.
            int cardW = class_3532.method_15340(
                    (panelW - gapTotal) / n, CARD_MIN_W, CARD_MAX_W);
            // 8 px padding on each side. With cardW 175, text wraps at 159 px and traits and
            // capital at 149.
            int textW = cardW - 8 * 2;

            // Every card gets the tallest content height so the buttons line up.
            int needed = 0;
            for (Card c : cards) {
                c.w = cardW;
                c.description = wrapAll(c.entry.description(), textW);
                wrapTraits(c, textW - 10); // textW moins le retrait "• " / "+ " / "− "
                c.capital = c.entry.capitalLabel() == null || c.entry.capitalLabel().isBlank()
                        ? List.of() : wrap(c.entry.capitalLabel(), textW - 10);
                needed = Math.max(needed, cardContentHeight(c));
            }
            // Capped by the space between header and footer. Content past the cap is cut by the
            // bound in renderCard instead of pushing the button down.
            int cardH = Math.min(cardsBottom - cardsTop, needed);

            // The CARD_MIN_W floor can make the row wider than panelW. For example, 6 cards give 6
            // × 110 + 40 = 700. The row is still centred on field_22789.
            int totalW = n * cardW + (n - 1) * CARD_GAP;
            int x = (field_22789 - totalW) / 2;
            int y = cardsTop + Math.max(0, (cardsBottom - cardsTop - cardH) / 2);

            for (Card c : cards) {
                c.x = x;
                c.y = y;
                c.h = cardH;
                FactionScreenPayload.Entry entry = c.entry;
                // The button is 20 px tall and sits 8 px above the card bottom. renderCard stops
                // text 4 px above it.
                c.button = button("Rejoindre", c.x + 8, c.y + c.h - 8 - 20, cardW - 8 * 2,
                    () -> join(entry));
                x += cardW + CARD_GAP;
            }
        }

        int footerBtnY = panelY + panelH - 8 - 20;
        // Three layouts. A forced choice without allowNone gets no footer button, which matches
        // footerButtons() returning false.
        if (!data.forceChoice() && data.allowNone()) {
            // Paire ancrée au centre.
            int leftX = (field_22789 - CLOSE_W * 2 - 4) / 2;
            button("Sans faction", leftX, footerBtnY, CLOSE_W, this::none);
            button("Fermer", leftX + CLOSE_W + 4, footerBtnY, CLOSE_W, this::method_25419);
        } else if (data.allowNone()) {
            // Choix forcé mais « sans faction » autorisé : bouton seul, centré.
            button("Sans faction", (field_22789 - CLOSE_W) / 2, footerBtnY, CLOSE_W, this::none);
        } else if (!data.forceChoice()) {
            // Seul « Fermer », centré (le choix forcé sans « sans faction » n'en a pas).
            button("Fermer", (field_22789 - CLOSE_W) / 2, footerBtnY, CLOSE_W, this::method_25419);
        }

        // Applies the current, canChoose and pending state to the newly created buttons.
        updateButtons();
    }

    /** Pré-wrap des listes à puces ; préfixe « − » ⇒ ligne rouge (malus), « Aucun … » ⇒ ligne grise. */
    private void wrapTraits(Card c, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        List<Boolean> neutral = new ArrayList<>();
        List<Boolean> malus = new ArrayList<>();
        if (c.entry.traits() != null) {
            for (String t : c.entry.traits()) {
                if (t == null || t.isBlank()) {
                    continue;
                }
                String trimmed = t.trim();
                // Malus : préfixe « - » ou « − », retiré du texte affiché.
                boolean isMalus = trimmed.startsWith("-") || trimmed.startsWith("\u2212");
                String display = isMalus ? trimmed.substring(1).trim() : trimmed;
                // Tested after the sign is stripped. Locale.ROOT makes the lower-casing
                // independent of the user's locale.
                boolean isNone = display.toLowerCase(Locale.ROOT).startsWith("aucun");
                // One flag is added per wrapped line, so traitsNeutral and traitsMalus stay the
                // same length as traits.
                for (class_5481 line : wrap(display, maxWidth)) {
                    lines.add(line);
                    neutral.add(isNone);
                    malus.add(isMalus);
                }
            }
        }
        c.traits = lines;
        c.traitsNeutral = neutral;
        c.traitsMalus = malus;
    }

    private List<class_5481> wrapAll(List<String> lines, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        if (lines == null) {
            return out;
        }
        for (String l : lines) {
            if (l == null || l.isBlank()) {
                continue;
            }
            out.addAll(wrap(l, maxWidth));
        }
        return out;
    }

    /** Hauteur de contenu d'une carte (avant bornage écran) : bande + icône + titre + blocs. */
    private int cardContentHeight(Card c) {
        // The fixed part is 3 + 8 + 32 + 4 + 11 + 3 = 61 px. With 2 description lines, 3 traits
        // and 1 capital line the total is 61 + 24 + 44 + 28 = 157.
        int h = BAR_H + 8               // bande + gap
                + ICON_BIG + 4           // icône + gap
                + 11 + 3;                // titre + gap
        h += c.description.size() * 10 + 4;
        h += (c.traits.size() + c.capital.size()) * 10 + 4; // blocs sans label
        h += 20 + 8;                     // gap + bouton
        return h;
    }

    private void updateButtons() {
        boolean pending = isPending();
        for (Card c : cards) {
            if (c.button == null) {
                continue;
            }
            boolean current = isCurrent(c.entry);
            // Déjà membre ⇒ bouton éteint.
            c.button.method_25355(ETClientLang.text(current ? "Votre faction ✔" : "Rejoindre"));
            // field_22763 is only assigned here, so every change to pending, data or the result
            // must go through updateButtons.
            c.button.field_22763 = !current && data.canChoose() && !pending;
            c.button.method_47400(current
                    ? class_7919.method_47407(ETClientLang.text("Vous faites déjà partie des " + c.entry.displayName() + "."))
                    : (data.canChoose()
                        ? class_7919.method_47407(ETClientLang.text("Rejoindre les " + c.entry.displayName() + "."))
                        : class_7919.method_47407(ETClientLang.text(LOCKED_TIP))));
        }
    }

    /** « Rejoindre » : envoie la demande puis verrouille l'écran jusqu'à la réponse (ou l'expiration). */
    private void join(FactionScreenPayload.Entry entry) {
        if (isPending()) {
            return; // anti-spam : ignoré tant que la demande précédente n'a pas répondu
        }
        // Le bouton est déjà éteint dans ce cas ; garde-fou côté client.
        if (!data.canChoose()) {
            showNotice(LOCKED_TIP, true);
            return;
        }
        if (entry.id() == null || entry.id().isBlank() || entry.id().length() > FactionChoosePayload.MAX_ID) {
            showNotice("Faction invalide.", true);
            return; // id invalide : pas de verrou sur une requête non envoyée
        }
        if (!FactionClient.send(new FactionChoosePayload(entry.id()))) {
            // Canal inconnu du serveur : on ne lock pas l'UI sur une requête jamais émise.
            showNotice("Connexion incompatible : utilisez /faction join " + entry.id() + ".", true);
            return;
        }
        // Set only after a successful send. join, none and the buttons all read it through
        // isPending.
        pendingSince = System.currentTimeMillis();
        showNotice("Demande envoyée…", false);
        updateButtons();
    }

    /** Pied : paire « Sans faction | Fermer », « Sans faction » seul (choix forcé), ou « Fermer » seul centré. */
    private boolean footerButtons() {
        // False only for a forced choice without allowNone, which is the one layout with no footer
        // button.
        return !data.forceChoice() || data.allowNone();
    }

    /** « Sans faction » : mêmes règles anti-spam que « Rejoindre ». */
    private void none() {
        if (isPending()) {
            return;
        }
        // "none" is sent in the same id field that join uses.
        if (!FactionClient.send(new FactionChoosePayload("none"))) {
            showNotice("Connexion incompatible : utilisez /faction none.", true);
            return; // canal inconnu du serveur : pas de verrou sur une requête jamais émise
        }
        pendingSince = System.currentTimeMillis();
        showNotice("Demande envoyée…", false);
        updateButtons();
    }

    /** Échap ne ferme que si le joueur peut refuser le choix (« Fermer » affiché). */
    @Override
    public boolean method_25422() {
        return !data.forceChoice();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // isPending alone does not restore the buttons. Once the 5000 ms have passed,
        // updateButtons has to run to re-enable them.
        if (pendingSince != 0L && !isPending()) {
            pendingSince = 0L; // expiré : l'UI se déverrouille d'elle-même
            updateButtons();
        }
    }

    @Override
    protected void renderBehindWidgets(class_332 g, int mouseX, int mouseY) {
        for (Card c : cards) {
            boolean current = isCurrent(c.entry);
            // Carte sombre (liseré blanc = faction actuelle), bande opaque de la couleur d'accent.
            panel(g, c.x, c.y, c.w, c.h, 0xF0141414, current ? 0xFFFFFFFF : 0xFF3C3C3C);
            g.method_25294(c.x, c.y, c.x + c.w, c.y + BAR_H, ETColors.opaque(c.color));
        }
    }

    @Override
    protected void renderAboveWidgets(class_332 g, int mouseX, int mouseY) {
        int cx = field_22789 / 2;

        // Sous-titre.
        labelCentered(g, SUBTITLE, cx, panelY + 8 + 16 - 2, panelW, 0xAAAAAA);

        if (cards.isEmpty()) {
            labelCentered(g, "Aucune faction n'est configurée sur ce serveur.",
                    cx, field_22790 / 2 - 4, panelW, 0xAAAAAA);
        }

        for (Card c : cards) {
            renderCard(g, c);
        }

        // Pied : bandeau s'il y en a un, sinon rappel du choix forcé ou message générique.
        int footerY = panelY + panelH - 8 - 10 - (footerButtons() ? 20 + 4 : 0);
        if (hasNotice()) {
            renderNotice(g, cx, footerY, panelW);
        } else if (data.forceChoice()) {
            labelCentered(g, FORCE_HINT, cx, footerY, panelW, 0xFFFF55);
        } else {
            labelCentered(g, "Seltefen — " + cards.size() + " nation" + (cards.size() > 1 ? "s" : "")
                    + ", un seul monde", cx, footerY, panelW, 0xAAAAAA);
        }
    }

    private void renderCard(class_332 g, Card c) {
        int cx = c.x + c.w / 2;
        int textW = c.w - 8 * 2;
        int y = c.y + BAR_H + 8;

        // Contenu borné au-dessus du bouton.
        int clipBottom = c.y + c.h - 8 - 20 - 4;
        // The bound ends 4 px above the button top (c.y + c.h - 28), so a capped cardH cuts text
        // instead of drawing it over the button.
        g.method_44379(c.x, c.y, c.x + c.w, clipBottom);

        // Icône centrée de l'entrée.
        drawItemIcon(g, c.entry.icon(), cx - ICON_BIG / 2, y, ICON_SCALE);
        y += ICON_BIG + 4;

        // Titre en couleur d'accent.
        labelCentered(g, c.entry.displayName(), cx, y, textW, c.color);
        y += 11 + 3;

        // Description (blanc cassé, centré).
        for (class_5481 line : c.description) {
            labelCentered(g, line, cx, y, 0xDDDDDD);
            y += 10;
        }
        y += 4;

        // Points forts : vert si bonus, rouge si malus (préfixe « − »), gris si « Aucun ».
        int bx = c.x + 8;
        for (int i = 0; i < c.traits.size(); i++) {
            // The bounds checks treat a missing flag as false, so such a line is drawn as a green
            // bonus.
            boolean none = i < c.traitsNeutral.size() && c.traitsNeutral.get(i);
            boolean malus = i < c.traitsMalus.size() && c.traitsMalus.get(i);
            int col = none ? 0xAAAAAA : malus ? 0xFF5555 : 0x55FF55;
            label(g, none ? "•" : (malus ? "−" : "+"), bx, y, col);
            label(g, c.traits.get(i), bx + 10, y, col);
            y += 10;
        }

        // Capitale (gris, « • » — elle accompagne la liste de bonus).
        for (class_5481 line : c.capital) {
            label(g, "•", bx, y, 0xAAAAAA);
            label(g, line, bx + 10, y, 0xAAAAAA);
            y += 10;
        }

        g.method_44380();
    }
}
