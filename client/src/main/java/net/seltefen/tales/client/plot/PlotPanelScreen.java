/*
 * Shows one plot's state from a PlotPanelPayload and turns clicks and key presses into
 * PlotActionPayload messages sent through PlotClient; the server's next payload is what updates
 * the view. layout() derives every coordinate from the panel size. method_25426 then rebuilds all
 * widgets from those coordinates and from text and confirmation state kept in fields, so a rebuild
 * keeps what the user typed. applyData() aligns the enabled, visible and tooltip state with the
 * current payload. setData either triggers a full rebuild when the admin flag changes the panel
 * height or only reapplies data. The per-member "Retirer" buttons are not registered children:
 * renderMembers positions and draws them, and method_25402 forwards clicks to them.
 */
package net.seltefen.tales.client.plot;

import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.client.ui.ETColors;
import net.seltefen.tales.client.ui.ETScreen;
import net.seltefen.tales.client.ui.ScrollPanel;
import net.seltefen.tales.client.ui.ToggleButton;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotService;
import net.seltefen.tales.plot.net.PlotActionPayload;
import net.seltefen.tales.plot.net.PlotPanelPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_7919;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

/**
 * Panneau de gestion d'un plot, ouvert depuis la liste et mis à jour par
 * {@link #setData(PlotPanelPayload)}. Le serveur revalide chaque action.
 */
@Environment(EnvType.CLIENT)
public final class PlotPanelScreen extends ETScreen {
	private static final class_2561 TITLE = class_2561.method_43470("Plot");
	/**
	 * Formats createdAt epoch milliseconds in infoLines using the machine's default time zone.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault());
	/**
	 * Index i of PERM_LABELS and PERM_TIPS must describe the same permission as Plot.PERM_KEYS
	 * entry i and currentPerms()[i]. sendPerm sends the key while applyData reads the value and
	 * tip by the same index.
	 */
	private static final String[] PERM_LABELS = {"Entrer", "Construire", "Interagir", "PvP"};
	private static final String[] PERM_TIPS = {
		"Les visiteurs peuvent entrer dans le plot.",
		"Les visiteurs peuvent poser et casser des blocs.",
		"Les visiteurs peuvent utiliser portes, coffres, boutons…",
		"Combats entre joueurs autorisés dans le plot."};
	private static final String SELL_TIP =
		"Remet le plot en vente au prix indiqué ; membres et permissions sont réinitialisés.";
	private static final int PANEL_MAX_W = 560;
	private static final int PANEL_MAX_H = 320;
	/**
	 * The constructor and setData pick this taller height only when the payload's isAdmin flag is
	 * set, leaving room for the administration block.
	 */
	private static final int PANEL_MAX_H_ADMIN = 392;
	private static final int HEADER_H = 26;
	private static final int ICON_BOX = 24;
	private static final int ROW_BTN_H = 18;
	private static final int TOGGLE_ROW_H = 16;
	private static final int TOGGLE_W = 84;
	private static final int TOGGLE_H = 14;
	private static final int MEMBER_ROW_H = 20;
	private static final int INFO_LINES = 4;
	private static final int KICK_W = 50;
	private static final int INVITE_W = 52;
	private static final int CONFIRM_W = 44;
	private static final int TP_W = 76;
	private static final int CLOSE_W = 60;
	/**
	 * Caps both price fields and both parsers. Because the filter admits only digits, a string of
	 * at most 15 digits always stays far below the 19-digit range of long, so Long.parseLong
	 * cannot overflow.
	 */
	private static final int PRICE_MAX_LENGTH = 15;
	private static final int RED = 0xFF7A2E2E;
	private static final int RED_HOVER = 0xFF9A3E3E;
	// Couleur du libellé du bloc administration.
	private static final int ADMIN_LABEL = 0xFF8844;
	// Hauteur réservée au bloc administration (libellé + deux rangées d'actions).
	private static final int ADMIN_H = 60;

	/**
	 * Replaced by setData; every render and action reads it live rather than caching values.
	 */
	private PlotPanelPayload data;
	private final PlotListScreen parent;
	/**
	 * Kept index-aligned with data.members(), one stack per member, so renderMembers can pick head
	 * i for member i.
	 */
	private final List<class_1799> heads = new ArrayList<>();
	/**
	 * One button per member, built only for managers. They are never passed to method_37063, so
	 * the screen neither draws nor clicks them by itself.
	 */
	private final List<ClippedButtonWidget> kickButtons = new ArrayList<>();
	/**
	 * Entries stay null until method_25426 first runs, which is why renderPermissions and sendPerm
	 * check for null.
	 */
	private final ToggleButton[] toggles = new ToggleButton[Plot.PERM_KEYS.size()];
	private final ScrollPanel members = new ScrollPanel();

	/**
	 * Mirrors of the text fields, updated by their listeners. When method_25426 rebuilds the
	 * widgets after a resize or an admin change, it writes these back so input survives.
	 */
	private String priceText;
	private String adminPriceText;
	private String nameText = "";
	/**
	 * Confirmation flags that outlive the widgets; method_25426 reapplies them at its end.
	 */
	private boolean confirm;
	private boolean confirmDelete;
	/**
	 * Set only after an invite was actually sent; the next showNotice consumes it.
	 */
	private boolean inviteSent;
	/**
	 * Captured in method_25394 because the kick buttons are drawn from renderMembers, which
	 * receives no frame delta.
	 */
	private float partialTicks;

	// Mise en page (colonne gauche = permissions/revente, droite = membres/infos).
	private int colW, leftX, rightX;
	private int permsTop, sellTop, sellRowY, warnY, sellBtnY;
	private int membersTop, inviteY, infoTop;
	private int closeY, tpX;
	private int adminTop, adminRow1Y, adminRow2Y, adminCellW;

	private class_342 priceField;
	private ClippedButtonWidget sellButton, yesButton;
	private class_4185 noButton;
	private class_342 nameField;
	private class_4185 inviteButton;

	// Bloc administration (admins uniquement) : deux rangées d'actions en bas du panneau.
	private class_342 adminPriceField;
	private class_4185 adminPriceButton, adminRelistButton, adminUnclaimButton, adminRebuildButton;
	private ClippedButtonWidget adminDeleteButton, adminYesButton;
	private class_4185 adminNoButton;

	/**
	 * The initial sale price is clamped to at least 1, so a payload price of 0 shows "1" in the
	 * field. The admin field starts from the same text.
	 */
	public PlotPanelScreen(PlotPanelPayload data, PlotListScreen parent) {
		super(TITLE, PANEL_MAX_W, data != null && data.isAdmin() ? PANEL_MAX_H_ADMIN : PANEL_MAX_H);
		this.data = data;
		this.parent = parent;
		this.priceText = Long.toString(Math.max(1L, data.price()));
		this.adminPriceText = priceText;
		rebuildHeads();
	}

	/** Identifiant du plot affiché. */
	public String plotId() {
		return data.id();
	}

	/** Écran précédent (la liste). */
	PlotListScreen parent() {
		return parent;
	}

	/** Reçoit un nouvel état : reconstruit les états dérivés sans perdre la saisie. */
	public void setData(PlotPanelPayload data) {
		// Only a change of the admin flag alters the panel height, and only that requires a
		// rebuild.
		boolean resized = this.data.isAdmin() != data.isAdmin();
		this.data = data;
		rebuildHeads();
		// When field_22787 is null no rebuild is attempted and control falls through to applyData,
		// which returns early if widgets were never built.
		if (resized && this.field_22787 != null) {
			setPanelSize(PANEL_MAX_W, data.isAdmin() ? PANEL_MAX_H_ADMIN : PANEL_MAX_H);
			this.method_41843(); // rebâtit à la nouvelle hauteur (la saisie est restaurée à l'init)
			// Returns here because the rebuild itself ends by calling applyData, so a second call
			// is not needed.
			return;
		}
		applyData();
	}

	/**
	 * Après l'envoi d'une invitation, un avis sans erreur vide le champ de pseudo ;
	 * en cas d'erreur la saisie est conservée.
	 */
	@Override
	public void showNotice(String message, boolean error) {
		super.showNotice(message, error);
		if (inviteSent && !error) {
			nameText = "";
			if (nameField != null) {
				nameField.method_1852("");
			}
		}
		// Cleared after every notice, error or not, so only the first reply after an invite can
		// empty the name field.
		inviteSent = false;
	}

	/**
	 * Builds one head stack per member in list order. A member whose uuid fails to parse still
	 * gets a stack without a profile, so indices stay aligned with data.members().
	 */
	private void rebuildHeads() {
		heads.clear();
		for (PlotPanelPayload.Member m : data.members()) {
			class_1799 stack = new class_1799(class_1802.field_8575);
			try {
				// UUID.fromString throws IllegalArgumentException on a malformed string, which the
				// RuntimeException catch below absorbs.
				UUID uuid = UUID.fromString(m.uuid());
				stack.method_57379(class_9334.field_49617, new class_9296(new GameProfile(uuid, m.name())));
			} catch (RuntimeException ignored) {
				// UUID illisible : on garde une tête sans profil.
			}
			heads.add(stack);
		}
	}

	private boolean[] currentPerms() {
		// The order enter, build, interact, pvp must match PERM_LABELS, PERM_TIPS and
		// Plot.PERM_KEYS.
		return new boolean[] {data.enter(), data.build(), data.interact(), data.pvp()};
	}

	/** Applique un état frais aux contrôles déjà construits (sans reconstruire l'écran). */
	private void applyData() {
		if (priceField == null) {
			return; // pas encore initialisé
		}
		boolean[] perms = currentPerms();
		for (int i = 0; i < toggles.length; i++) {
			toggles[i].setValue(perms[i]);
			// Toggles are disabled for non-managers, and their tooltip gains the owner-only
			// suffix.
			toggles[i].field_22763 = data.canManage();
			toggles[i].method_47400(class_7919.method_47407(ETClientLang.text(
				data.canManage() ? PERM_TIPS[i] : PERM_TIPS[i] + " (réservé au propriétaire)")));
		}
		// Selling requires being the owner of a plot that is not already listed. When that stops
		// holding, an open confirmation is closed so "Oui" cannot fire for a plot that is now
		// listed.
		boolean canSell = data.isOwner() && !data.forSale();
		priceField.method_1888(canSell);
		sellButton.field_22763 = canSell;
		yesButton.field_22763 = canSell;
		String sellTip = canSell ? SELL_TIP
			: data.forSale() ? "Ce plot est déjà à vendre." : "Réservé au propriétaire du plot.";
		sellButton.method_47400(class_7919.method_47407(ETClientLang.text(sellTip)));
		if (!canSell) {
			setConfirm(false);
		}
		// The whole invite row is hidden, not merely disabled, for users who cannot manage.
		nameField.field_22764 = data.canManage();
		inviteButton.field_22764 = data.canManage();
		// Content height is rows times 20, so 3 members give 60 pixels of scrollable content.
		members.setContentHeight(data.members().size() * MEMBER_ROW_H);
		// Kick buttons are rebuilt on every payload because the member list, and the uuid each
		// button captures, may have changed.
		rebuildKickButtons();
		applyAdminData();
	}

	/** États frais du bloc admin : actifs admin-only, tooltips et confirmations. */
	private void applyAdminData() {
		// adminPriceButton is null when this build ran for a non-admin, since initAdmin was
		// skipped.
		if (adminPriceButton == null) {
			return; // bloc admin non construit à cette init
		}
		boolean admin = data.isAdmin();
		adminPriceField.method_1888(admin);
		adminPriceButton.field_22763 = admin;
		adminRelistButton.field_22763 = admin;
		// Unclaiming is possible only when the plot has an owner, that is, a non-empty ownerName.
		adminUnclaimButton.field_22763 = admin && !data.ownerName().isEmpty();
		adminDeleteButton.field_22763 = admin;
		adminRebuildButton.field_22763 = admin;
		adminUnclaimButton.method_47400(class_7919.method_47407(ETClientLang.text(data.ownerName().isEmpty()
			? "Ce plot n'a pas de propriétaire."
			: "Retire " + data.ownerName() + " : le plot repasse à vendre en l'état (contenu conservé).")));
		// Losing admin rights closes any pending delete confirmation.
		if (!admin) {
			setConfirmDelete(false);
		}
	}

	/**
	 * Leaves the list empty for non-managers, or before layout has given the list a width.
	 * renderMembers then widens the names to the full row.
	 */
	private void rebuildKickButtons() {
		kickButtons.clear();
		if (!data.canManage() || members.width() <= 0) {
			return;
		}
		// Colonne « Retirer » alignée sur le bord droit de la liste ; la position
		// verticale de chaque bouton est fixée au rendu.
		int kx = members.right() - 4 - 2 - 4 - KICK_W;
		for (PlotPanelPayload.Member m : data.members()) {
			String uuid = m.uuid();
			kickButtons.add(new ClippedButtonWidget(kx, 0, KICK_W, ROW_BTN_H,
				class_2561.method_43470("Retirer"), b -> kick(uuid)).setAccent(RED, RED_HOVER));
		}
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// layout runs before any widget is created because every position below comes from the
		// fields it sets.
		layout();
		// Contrôles rebâtis à chaque redimensionnement : ramenés à la saisie courante.
		boolean[] perms = currentPerms();
		// Rows start below the 10-pixel section label, a 2-pixel gap and 1 extra pixel, then
		// advance by TOGGLE_ROW_H per permission.
		int toggleY = permsTop + 10 + 2 + 1;
		for (int i = 0; i < toggles.length; i++) {
			String key = Plot.PERM_KEYS.get(i);
			toggles[i] = method_37063(new ToggleButton(leftX, toggleY + i * TOGGLE_ROW_H,
				TOGGLE_W, TOGGLE_H, PERM_LABELS[i], perms[i], value -> sendPerm(key, value)));
		}

		// Prix de vente.
		int labelW = this.field_22793.method_1727("Prix de vente") + 4;
		int currencyW = this.field_22793.method_1727(data.currency()) + 4;
		// The field takes the column width left after the label, the currency and a 4-pixel gap,
		// clamped to 40..120. For example colW 268, label 70 and currency 20 give 174, which is
		// clamped to 120.
		int fieldW = class_3532.method_15340(colW - labelW - currencyW - 4, 40, 120);
		priceField = field(leftX + labelW, sellRowY, fieldW, "Prix",
			PRICE_MAX_LENGTH);
		priceField.method_1890(PlotPanelScreen::digitsOnly);
		priceField.method_1852(priceText);
		// The listener keeps priceText in step with the field; null is stored as an empty string.
		priceField.method_1863(text -> priceText = text == null ? "" : text);

		// "Mettre en vente", "Oui" and "Non" share one row; setConfirm shows either the first or
		// the last two.
		sellButton = method_37063(new ClippedButtonWidget(leftX, sellBtnY, colW, 20,
			class_2561.method_43470("Mettre en vente"), b -> startSell()).setAccent(RED, RED_HOVER));
		yesButton = method_37063(new ClippedButtonWidget(leftX + colW - CONFIRM_W, sellBtnY, CONFIRM_W, 20,
			class_2561.method_43470("Oui"), b -> confirmSell()).setAccent(RED, RED_HOVER));
		// "Non" sits just left of "Oui", one button width plus 4 pixels further in.
		noButton = button("Non", leftX + colW - 2 * CONFIRM_W - 4, sellBtnY, CONFIRM_W, () -> setConfirm(false));

		// Invitation de membre (droite).
		int inviteX = rightX + colW - INVITE_W;
		// The name field fills the space left of the invite button minus a 4-pixel gap, and is
		// never narrower than 40.
		nameField = field(rightX, inviteY, Math.max(40, inviteX - 4 - rightX), "Pseudo…",
			PlotService.MAX_NAME_LENGTH);
		nameField.method_1890(PlotPanelScreen::nameChars);
		nameField.method_1852(nameText);
		nameField.method_1863(text -> nameText = text == null ? "" : text);
		inviteButton = button("Inviter", inviteX, inviteY, INVITE_W, this::invite);
		inviteButton.method_47400(class_7919.method_47407(ETClientLang.text(
			"Ajoute le joueur (connecté ou déjà venu sur le serveur) aux membres du plot.")));

		// Bas du panneau : téléportation et fermeture.
		int closeX = panelX + panelW - 8 - CLOSE_W;
		button("Fermer", closeX, closeY, CLOSE_W, this::method_25419);
		// tpX is kept in a field because renderAboveWidgets sizes the notice banner to end before
		// the teleport button.
		tpX = closeX - 4 - TP_W;
		button("Téléporter", tpX, closeY, TP_W, this::teleport).method_47400(class_7919.method_47407(ETClientLang.text(
			"Se rendre à la surface du centre du plot.")));

		// Bloc administration (admins uniquement), au-dessus de la barre de fermeture.
		if (data.isAdmin()) {
			initAdmin();
		}

		// applyData first sets the enabled state from the payload. The confirmation setters then
		// restore visibility from the saved flags onto the fresh buttons.
		applyData();
		setConfirm(confirm);
		setConfirmDelete(confirmDelete);
	}

	/** Construit les cinq actions admin : prix, remise en vente, retrait, suppression & visuels. */
	private void initAdmin() {
		// Three equal cells separated by 4-pixel gaps. With panelW 560, adminCellW is (560-16-8)/3
		// = 178, so x1 = x0+182 and x2 = x0+364.
		int x0 = panelX + 8;
		int x1 = x0 + adminCellW + 4;
		int x2 = x1 + adminCellW + 4;

		// Rangée 1 : champ de prix + changement de prix + remise en vente (contenu restauré).
		adminPriceField = field(x0, adminRow1Y, adminCellW, "Prix",
			PRICE_MAX_LENGTH);
		adminPriceField.method_1890(PlotPanelScreen::digitsOnly);
		adminPriceField.method_1852(adminPriceText);
		adminPriceField.method_1863(text -> adminPriceText = text == null ? "" : text);
		adminPriceField.method_47400(class_7919.method_47407(ETClientLang.text(
			"Prix utilisé par « Changer le prix » et « Remettre en vente ».")));
		adminPriceButton = button("Changer le prix", x1, adminRow1Y, adminCellW, this::adminSetPrice);
		adminPriceButton.method_47400(class_7919.method_47407(ETClientLang.text(
			"Modifie le prix affiché (panneau et hologramme mis à jour).")));
		adminRelistButton = button("Remettre en vente", x2, adminRow1Y, adminCellW, this::adminRelist);
		adminRelistButton.method_47400(class_7919.method_47407(ETClientLang.text(
			"Remet le plot en vente au prix indiqué : contenu restauré, membres et permissions réinitialisés (même sans en être propriétaire).")));

		// Rangée 2 : retrait du propriétaire, suppression avec confirmation, reconstruction des visuels.
		adminUnclaimButton = button("Retirer le propriétaire", x0, adminRow2Y, adminCellW, this::adminUnclaim);
		adminDeleteButton = method_37063(new ClippedButtonWidget(x1, adminRow2Y, adminCellW, 20,
			class_2561.method_43470("Supprimer le plot"), b -> setConfirmDelete(true)).setAccent(RED, RED_HOVER));
		adminDeleteButton.method_47400(class_7919.method_47407(ETClientLang.text(
			"Supprime définitivement le plot, son snapshot et ses visuels.")));
		// "Oui" occupies the left part of the delete button's cell; setConfirmDelete shows either
		// the delete button or the Oui/Non pair.
		adminYesButton = method_37063(new ClippedButtonWidget(x1, adminRow2Y, CONFIRM_W, 20,
			class_2561.method_43470("Oui"), b -> adminDelete()).setAccent(RED, RED_HOVER));
		adminNoButton = button("Non", x1 + CONFIRM_W + 4, adminRow2Y, CONFIRM_W, () -> setConfirmDelete(false));
		adminRebuildButton = button("Reconstruire les visuels", x2, adminRow2Y, adminCellW, this::adminRebuild);
		adminRebuildButton.method_47400(class_7919.method_47407(ETClientLang.text(
			"Repose la bordure, le panneau d'achat et l'hologramme selon l'état actuel du plot.")));
	}

	private void layout() {
		// Two columns with 8-pixel outer margins and an 8-pixel gap. With panelW 560, colW is
		// (560-24)/2 = 268 and rightX = leftX+276.
		colW = (panelW - 2 * 8 - 8) / 2;
		leftX = panelX + 8;
		rightX = leftX + colW + 8;
		int contentTop = panelY + 8 + HEADER_H + 4;
		// The close row sits one 20-pixel button above contentBottom(), and the content above it
		// ends 8 pixels higher.
		closeY = contentBottom() - 20;
		int bottom = closeY - 8;

		// Bloc administration : deux rangées tout en bas, le reste de la colonne droite
		// (membres/infos) se rétrécit d'autant. Colonne gauche inchangée.
		adminCellW = (panelW - 2 * 8 - 2 * 4) / 3;
		// For admins the block takes ADMIN_H above the close row. Its rows start 16 pixels below
		// its top (separator, label) and are 24 apart, and the right column's bottom moves up by
		// ADMIN_H+4.
		if (data.isAdmin()) {
			adminTop = bottom - ADMIN_H;
			adminRow1Y = adminTop + 4 + 10 + 2;
			adminRow2Y = adminRow1Y + 20 + 4;
			bottom = adminTop - 4;
		}

		permsTop = contentTop;
		// The resale section follows the permissions label (12) and the toggle rows, then an
		// 8-pixel gap; with 4 toggles that is permsTop+84.
		sellTop = permsTop + 10 + 2 + toggles.length * TOGGLE_ROW_H + 8;
		sellRowY = sellTop + 10 + 2;
		warnY = sellRowY + 20 + 3;
		// The sell button row starts below the two 10-pixel warning lines drawn from warnY.
		sellBtnY = warnY + 2 * 10 + 2;

		membersTop = contentTop;
		// The info block is anchored to the bottom: 4 lines of 10, a 10-pixel title and 2 pixels.
		// The invite row sits 28 pixels above it, and the member list fills the space between its
		// label and the invite row, never with negative height.
		infoTop = bottom - INFO_LINES * 10 - 10 - 2;
		inviteY = infoTop - 8 - 20;
		int listTop = membersTop + 10 + 2;
		members.setBounds(rightX, listTop, colW, Math.max(0, inviteY - 4 - listTop));
		// Set here as well as in applyData, since applyData returns early before the first build.
		members.setContentHeight(data.members().size() * MEMBER_ROW_H);
	}

	@Override
	public void method_25419() {
		// Nothing happens without field_22787. With a parent, the list screen is reopened and
		// asked to refresh through parent.refreshAction(); the result of that send is not checked.
		if (this.field_22787 == null) {
			return;
		}
		if (parent != null) {
			this.field_22787.method_1507(parent);
			PlotClient.send(parent.refreshAction());
		} else {
			this.field_22787.method_1507(null);
		}
	}

	/** Envoie une action ; affiche un avis d'erreur si la connexion n'est pas active. */
	private boolean send(PlotActionPayload payload) {
		// The boolean lets callers act only on a real send: setting inviteSent, closing after
		// teleport, clearing the sale confirmation after delete.
		if (!PlotClient.send(payload)) {
			showNotice("Connexion indisponible : action non envoyée.", true);
			return false;
		}
		return true;
	}

	private void sendPerm(String key, boolean value) {
		// The argument is "key:value", for example "pvp:true". If the user cannot manage or the
		// send fails, the toggle is put back to the payload's value; on success it keeps the new
		// value until the next payload arrives.
		if (!data.canManage() || !send(new PlotActionPayload(data.id(), "perm", key + ":" + value))) {
			// Refusé ou non envoyé : on resynchronise le contrôle sur l'état réel.
			int index = Plot.PERM_KEYS.indexOf(key);
			if (index >= 0 && toggles[index] != null) {
				toggles[index].setValue(currentPerms()[index]);
			}
		}
	}

	/** Prix saisi en entier positif borné, sinon -1. */
	private long parsePrice() {
		// Trims before checking, so " 250 " parses to 250. Empty text, text over 15 characters,
		// "0" and any unparsable text all give -1.
		String text = priceText == null ? "" : priceText.trim();
		if (text.isEmpty() || text.length() > PRICE_MAX_LENGTH) {
			return -1L;
		}
		try {
			long value = Long.parseLong(text);
			return value >= 1L ? value : -1L;
		} catch (NumberFormatException ignored) {
			return -1L;
		}
	}

	/** Ouvre la confirmation de vente (propriétaire uniquement, prix valide requis). */
	private void startSell() {
		// The first step of a two-step sale: validation here, the actual send only from
		// confirmSell.
		if (!data.isOwner() || data.forSale()) {
			showNotice("Réservé au propriétaire du plot.", true);
			return;
		}
		if (parsePrice() < 1L) {
			showNotice("Prix invalide : entrez un nombre entier supérieur à 0.", true);
			this.method_25395(priceField);
			return;
		}
		setConfirm(true);
	}

	private void confirmSell() {
		// The price is parsed again because the field stays editable while the confirmation is
		// shown. The confirmation closes first in every case.
		long price = parsePrice();
		setConfirm(false);
		if (price < 1L) {
			showNotice("Prix invalide : entrez un nombre entier supérieur à 0.", true);
			return;
		}
		send(new PlotActionPayload(data.id(), "sell", Long.toString(price)));
	}

	private void setConfirm(boolean on) {
		// The flag is stored even before the widgets exist, so method_25426 can reapply it after
		// building them.
		confirm = on;
		if (sellButton == null) {
			return;
		}
		sellButton.field_22764 = !on;
		yesButton.field_22764 = on;
		noButton.field_22764 = on;
	}

	private void invite() {
		if (!data.canManage()) {
			return;
		}
		String name = nameText == null ? "" : nameText.trim();
		// An empty or all-space name sends nothing and moves focus to the name field.
		if (name.isEmpty()) {
			showNotice("Entrez le pseudo du joueur à inviter.", true);
			this.method_25395(nameField);
			return;
		}
		if (send(new PlotActionPayload(data.id(), "invite", name))) {
			this.inviteSent = true; // le champ est vidé au prochain avis sans erreur
		}
	}

	private void kick(String uuid) {
		if (!data.canManage()) {
			return;
		}
		// The kicked member is identified by the uuid string captured when the button was built.
		send(new PlotActionPayload(data.id(), "kick", uuid));
	}

	private void teleport() {
		// The screen is closed to nothing rather than to the parent, and only when the request was
		// actually sent.
		if (send(new PlotActionPayload(data.id(), "tp", "")) && this.field_22787 != null) {
			// Action envoyée : l'écran se ferme.
			this.field_22787.method_1507(null);
		}
	}

	// --- Bloc administration -------------------------------------------------------

	/** Prix admin saisi en entier positif borné, sinon -1. */
	private long parseAdminPrice() {
		String text = adminPriceText == null ? "" : adminPriceText.trim();
		if (text.isEmpty() || text.length() > PRICE_MAX_LENGTH) {
			return -1L;
		}
		try {
			long value = Long.parseLong(text);
			// Same rules as parsePrice, except the lower bound is PlotService.MIN_ADMIN_PRICE
			// instead of 1.
			return value >= PlotService.MIN_ADMIN_PRICE ? value : -1L;
		} catch (NumberFormatException ignored) {
			return -1L;
		}
	}

	/** Change le prix affiché (prix valide requis, contrôle de saisie explicite). */
	private void adminSetPrice() {
		if (!data.isAdmin()) {
			return;
		}
		long price = parseAdminPrice();
		// This check fails exactly when parseAdminPrice returned -1, because every success is at
		// least MIN_ADMIN_PRICE.
		if (price < PlotService.MIN_ADMIN_PRICE) {
			showNotice("Prix invalide : entrez un nombre entier supérieur à 0.", true);
			this.method_25395(adminPriceField);
			return;
		}
		send(new PlotActionPayload(data.id(), "admin_price", Long.toString(price)));
	}

	private void adminRelist() {
		if (!data.isAdmin()) {
			return;
		}
		// Unlike adminSetPrice, an invalid price shows no notice and does not refocus the field.
		long price = parseAdminPrice();
		// Prix invalide ou vide : l'argument est envoyé vide.
		send(new PlotActionPayload(data.id(), "admin_relist", price < PlotService.MIN_ADMIN_PRICE ? "" : Long.toString(price)));
	}

	private void adminUnclaim() {
		if (data.isAdmin()) {
			send(new PlotActionPayload(data.id(), "admin_unclaim", ""));
		}
	}

	private void adminRebuild() {
		if (data.isAdmin()) {
			send(new PlotActionPayload(data.id(), "admin_rebuild", ""));
		}
	}

	/** Exécutée après confirmation : demande la suppression du plot. */
	private void adminDelete() {
		// The confirmation closes before any check, so Oui always dismisses it.
		setConfirmDelete(false);
		if (!data.isAdmin()) {
			return;
		}
		if (send(new PlotActionPayload(data.id(), "admin_delete", ""))) {
			// Une confirmation parallèle du panneau normal n'a plus d'objet.
			setConfirm(false);
		}
	}

	/** Affiche/masque la confirmation de suppression. */
	private void setConfirmDelete(boolean on) {
		// Forced to false for non-admins, so the delete confirmation can never show without admin
		// rights. The buttons are null when initAdmin did not run.
		confirmDelete = on && data.isAdmin();
		if (adminDeleteButton == null) {
			return;
		}
		adminDeleteButton.field_22764 = !confirmDelete;
		adminYesButton.field_22764 = confirmDelete;
		adminNoButton.field_22764 = confirmDelete;
	}

	/** Filtre de saisie : chiffres uniquement. */
	private static boolean digitsOnly(String text) {
		// An empty string passes, which lets the field be cleared. Character.isDigit accepts any
		// Unicode decimal digit, not only ASCII.
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Filtre de saisie : caractères valides d'un pseudo Minecraft. */
	private static boolean nameChars(String text) {
		// Only ASCII letters, digits and underscore pass; an empty string passes.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Stored before super renders, so renderMembers uses this frame's delta for the kick
		// buttons.
		this.partialTicks = delta;
		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	protected void renderTitle(class_332 context) {
		int x = panelX + 8;
		int y = panelY + 8;
		panel(context, x, y, ICON_BOX, ICON_BOX, 0xFF0A0A0A, 0xFF5A5A5A);
		// Falls back to a fixed item when the payload icon is null or method_7960 reports true for
		// it.
		class_1799 icon = data.icon() != null && !data.icon().method_7960() ? data.icon() : new class_1799(class_1802.field_8270);
		drawItemIcon(context, icon, x + 4, y + 4);

		int textX = x + ICON_BOX + 8;
		int textW = panelX + panelW - 8 - textX;
		label(context, "Plot " + data.id(), textX, y + 2, textW, 0xFFD040);
		// An empty or null owner name is shown as the plot being for sale.
		String owner = data.ownerName() == null || data.ownerName().isEmpty()
			? "À vendre" : "Propriétaire : " + data.ownerName();
		String subtitle = data.factionName() + " · " + data.sizeX() + " x " + data.sizeZ()
			+ " · " + data.world() + " (" + data.centerX() + ", " + data.centerZ() + ") · " + owner;
		label(context, subtitle, textX, y + 2 + 10 + 2, textW, 0xAAAAAA);
	}

	@Override
	protected void renderBehindWidgets(class_332 context, int mouseX, int mouseY) {
		// Filet de la couleur de faction + cadre de la liste des membres.
		context.method_25294(panelX, panelY, panelX + panelW, panelY + 2, ETColors.opaque(ETColors.ofName(data.colorName())));
		panel(context, members.x(), members.y(), members.width(), members.height(), 0xFF0A0A0A, 0xFF5A5A5A);
	}

	@Override
	protected void renderAboveWidgets(class_332 context, int mouseX, int mouseY) {
		renderPermissions(context);
		renderSell(context);
		renderMembers(context, mouseX, mouseY);
		renderInfo(context);
		if (data.isAdmin()) {
			renderAdmin(context);
		}
		// Bandeau transitoire sur la rangée du bas, à gauche des boutons.
		int maxW = Math.max(20, tpX - 4 - (panelX + 8));
		renderNotice(context, panelX + 8 + maxW / 2, closeY + 6, maxW);
	}

	/** Séparateur, libellé du bloc administration et rappel ou question de confirmation. */
	private void renderAdmin(class_332 context) {
		int x = panelX + 8;
		int w = panelW - 2 * 8;
		// Trait de séparation au-dessus des deux rangées.
		context.method_25294(x, adminTop + 2, x + w, adminTop + 2 + 1, 0xFF5A5A5A);
		int labelY = adminTop + 4 + 1;
		label(context, "Administration", x, labelY, w, ADMIN_LABEL);
		// Texte d'accompagnement à droite du libellé.
		int noticeX = x + this.field_22793.method_1727("Administration") + 8;
		int noticeW = Math.max(20, x + w - noticeX);
		if (confirmDelete) {
			label(context, "Supprimer définitivement le plot " + data.id() + " ? (contenu conservé, visuels retirés)",
				noticeX, labelY, noticeW, 0xFF5555);
		} else {
			label(context, "Actions réservées aux administrateurs, revalidées par le serveur.",
				noticeX, labelY, noticeW, 0xAAAAAA);
		}
	}

	private void renderPermissions(class_332 context) {
		label(context, "Permissions des visiteurs", leftX, permsTop, colW, 0xFFFF55);
		int rowTop = permsTop + 10 + 2;
		int statusX = leftX + TOGGLE_W + 8;
		int statusW = Math.max(20, leftX + colW - statusX);
		for (int i = 0; i < toggles.length; i++) {
			int y = rowTop + i * TOGGLE_ROW_H + 4;
			// Status reads each toggle's own value, so it reflects a click immediately, before the
			// server answers. It is grey when the user cannot manage.
			boolean on = toggles[i] != null && toggles[i].value();
			int color = !data.canManage() ? 0xAAAAAA : on ? 0x55FF55 : 0xFF5555;
			label(context, on ? "autorisé" : "interdit", statusX, y, statusW, color);
		}
	}

	private void renderSell(class_332 context) {
		label(context, "Revente", leftX, sellTop, colW, 0xFFFF55);
		int textY = sellRowY + 6;
		label(context, "Prix de vente", leftX + 2, textY, 0xFFFFFF);
		if (priceField != null) {
			int curX = priceField.method_46426() + priceField.method_25368() + 4;
			label(context, data.currency(), curX, textY, Math.max(10, leftX + colW - curX), 0xAAAAAA);
		}
		String line1;
		String line2;
		// A non-owner sees the restriction. For owners the warning depends on whether a snapshot
		// exists (restore) or not (clear above ground).
		if (!data.isOwner()) {
			line1 = "Seul le propriétaire peut";
			line2 = "remettre le plot en vente.";
		} else if (data.hasSnapshot()) {
			line1 = "Le contenu du plot sera restauré";
			line2 = "à son état d'origine.";
		} else {
			line1 = "Le contenu du plot sera vidé";
			line2 = "au-dessus du sol d'origine.";
		}
		int warnColor = data.isOwner() ? 0xFF5555 : 0xAAAAAA;
		label(context, line1, leftX + 2, warnY, colW - 2, warnColor);
		label(context, line2, leftX + 2, warnY + 10, colW - 2, warnColor);
		// Drawn only while confirming and after widgets exist. An unparsable price shows "?", and
		// the text stops 4 pixels before the "Non" button.
		if (confirm && noButton != null) {
			long price = parsePrice();
			String question = "Confirmer la revente à "
				+ (price < 1L ? "?" : ETText.money(price, data.currency())) + " ?";
			label(context, question, leftX, sellBtnY + 6, Math.max(10, noButton.method_46426() - 4 - leftX), 0xFF5555);
		}
	}

	private void renderMembers(class_332 context, int mouseX, int mouseY) {
		List<PlotPanelPayload.Member> list = data.members();
		label(context, "Membres (" + list.size() + ")", rightX, membersTop, colW, 0xFFFF55);
		// An empty list draws only the hint inside the frame and skips the clipped drawing below.
		if (list.isEmpty()) {
			String msg = data.canManage() ? "Aucun membre. Invitez un joueur ci-dessous." : "Aucun membre.";
			label(context, msg, members.x() + 4, members.y() + 4, colW - 8, 0xAAAAAA);
			return;
		}
		// rowAt gives the index of the member row under the mouse, which gets a translucent
		// highlight.
		int hovered = members.rowAt(mouseX, mouseY, MEMBER_ROW_H, list.size());
		int iconX = members.x() + 4;
		int nameX = iconX + 16 + 4;
		// Avec « Retirer » visible à droite, le pseudo s'arrête avant la colonne d'action.
		int nameRight = kickButtons.isEmpty() ? members.x() + members.innerWidth() - 4
			: members.right() - 4 - 2 - 4 - KICK_W - 4;
		int nameW = Math.max(10, nameRight - nameX);

		// Les boutons « Retirer » ne sont pas des fils de l'écran : ils sont placés sur
		// leur rangée, rognés au cadre de la liste via setClip et dessinés ici.
		for (ClippedButtonWidget b : kickButtons) {
			// Clips are reset each frame before the loop, so a button whose row is skipped below
			// keeps the reset clip rather than last frame's bounds.
			b.setClip(0, 0);
		}
		members.begin(context);
		for (int i = 0; i < list.size(); i++) {
			int y = members.rowY(i, MEMBER_ROW_H);
			// Rows lying entirely above or below the visible frame are skipped.
			if (y + MEMBER_ROW_H < members.y() || y > members.bottom()) {
				continue;
			}
			if (i == hovered) {
				context.method_25294(members.x() + 1, y, members.right() - 1, y + MEMBER_ROW_H, 0x30FFFFFF);
			}
			// A guard for the case where heads or kickButtons have fewer entries than members.
			if (i < heads.size()) {
				drawItemIcon(context, heads.get(i), iconX, y + 2);
			}
			label(context, list.get(i).name(), nameX, y + 6, nameW, 0xFFFFFF);
			if (i < kickButtons.size()) {
				ClippedButtonWidget b = kickButtons.get(i);
				// Centres the 18-pixel button in the 20-pixel row, 1 pixel down.
				b.method_46419(y + (MEMBER_ROW_H - ROW_BTN_H) / 2);
				b.setClip(members.y(), members.bottom());
				b.method_25394(context, mouseX, mouseY, partialTicks);
			}
		}
		members.end(context);
	}

	/**
	 * Always returns exactly four lines, matching the INFO_LINES height that layout reserves.
	 */
	private List<String> infoLines() {
		List<String> lines = new ArrayList<>();
		// A non-positive createdAt is treated as unknown.
		lines.add(data.createdAt() > 0L
			? "Créé le " + DATE.format(Instant.ofEpochMilli(data.createdAt()))
			: "Date de création inconnue");
		lines.add((data.forSale() ? "À vendre : " : "Prix : ") + ETText.money(data.price(), data.currency()));
		lines.add(data.hasSnapshot() ? "Snapshot : oui (restauration possible)" : "Snapshot : non (vidage au-dessus du sol)");
		// An admin who is not the owner gets the admin line even when canManage is also true.
		// Otherwise managers see the member count against PlotService.MAX_MEMBERS.
		if (data.isAdmin() && !data.isOwner()) {
			lines.add("Accès administrateur (gestion complète)");
		} else if (data.canManage()) {
			lines.add("Membres : " + data.members().size() + " / " + PlotService.MAX_MEMBERS);
		} else {
			lines.add("Vous êtes membre de ce plot (lecture seule)");
		}
		return lines;
	}

	private void renderInfo(class_332 context) {
		label(context, "Informations", rightX, infoTop, colW, 0xFFFF55);
		int y = infoTop + 10 + 2;
		for (String line : infoLines()) {
			label(context, line, rightX + 2, y, colW - 2, 0xAAAAAA);
			y += 10;
		}
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// La liste consomme d'abord clic et poignée de barre (dans ses bornes).
		if (members.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		// Les boutons « Retirer » sont clippés dans la liste : ils ne sont pas
		// enregistrés comme fils de l'écran, donc on leur remet le clic explicitement.
		if (button == 0 && members.contains(mouseX, mouseY)) {
			for (ClippedButtonWidget b : kickButtons) {
				if (b.method_25402(mouseX, mouseY, button)) {
					method_25395(null);
					return true;
				}
			}
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Lets the list keep dragging its scrollbar before normal widgets see the drag.
		if (members.mouseDragged(mouseX, mouseY, button)) {
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Release is always forwarded to the list first, so a scrollbar drag ends even outside its
		// bounds.
		members.mouseReleased();
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The list consumes wheel scrolling when it handles it; otherwise the event goes to the
		// normal handling.
		if (members.mouseScrolled(mouseX, mouseY, verticalAmount)) {
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape closes the delete confirmation before the sale confirmation, one per press, and
		// goes to normal handling when neither is open. Enter acts on whichever field has focus:
		// admin price sets the price, name invites, and sale price starts the sale or, if the
		// confirmation is already open, confirms it, so two presses sell.
		boolean enter = keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER;
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && confirmDelete) {
			setConfirmDelete(false);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && confirm) {
			setConfirm(false);
			return true;
		}
		if (enter && adminPriceField != null && this.method_25399() == adminPriceField) {
			adminSetPrice();
			return true;
		}
		if (enter && nameField != null && this.method_25399() == nameField) {
			invite();
			return true;
		}
		if (enter && priceField != null && this.method_25399() == priceField) {
			if (confirm) {
				confirmSell();
			} else {
				startSell();
			}
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}
}
