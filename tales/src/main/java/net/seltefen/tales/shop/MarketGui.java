/*
 * Shows player market listings in a paged chest menu, either every listing or only the opener's,
 * with each button sending clicks to PlayerMarket buy or withdraw. Ownership and admin status are
 * worked out when the menu is built and captured in the click lambda with the listing id. After
 * every listing click the same view and page are rebuilt on the next tick. The page is clamped on
 * each open, so a page that has emptied falls back to the last existing one.
 */
package net.seltefen.tales.shop;

import java.util.List;
import java.util.UUID;

import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Marché des joueurs : toutes les annonces, ou celles de l'ouvreur, et pour un administrateur
 * le retrait d'une annonce d'autrui par clic droit. Pour vendre, on prend l'objet en main
 * puis {@code /shop sell <prix> [devise]}.
 */
public final class MarketGui {

  /** 5 lignes de contenu (45 cases) × 9 : annonces par page. */
  public static final int PAGE_SIZE = 45;

  public enum View { ALL, MINE }

  private MarketGui() {
  }

  /** Vue paginée : {@code MINE} montre les seules annonces de l'ouvreur. */
  public static void open(class_3222 player, View view, int page, boolean fromRoot) {
    if (!ShopModule.playerShopEnabled()) {
      ETText.send(player, ETText.err("Le marché des joueurs est désactivé."));
      return;
    }
    PlayerMarket market = ShopModule.market();
    UUID uuid = player.method_5667();
    List<MarketListing> list = view == View.MINE ? market.listingsOf(uuid) : market.listings();
    // Ceiling division with a floor of 1: 0 listings give 1 page, 90 give 2, 91 give 3.
    int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    int current = Math.max(0, Math.min(pages - 1, page));
    // Admin status is read once per open and reused by every button of this menu.
    boolean admin = ETCommands.isAdmin(player);
    // The server may be null; listingButton then shows "?" as the seller of other players'
    // listings.
    MinecraftServer server = player.method_5682();

    String title = view == View.MINE ? "Mes annonces" : "Marché des joueurs";
    ChestGui gui = new ChestGui(class_2561.method_43470(title), 6);
    int start = current * PAGE_SIZE;
    for (int slot = 0; slot < PAGE_SIZE && start + slot < list.size(); slot++) {
      MarketListing listing = list.get(start + slot);
      boolean own = listing.seller().equals(uuid);
      // Only the id is captured for the click, so the action is carried out against the market as
      // it stands when the player clicks.
      long id = listing.id();
      gui.setSlot(slot, listingButton(server, listing, own, admin),
          (p, click) -> onClick(p, id, own, admin, view, current, fromRoot, click));
    }
    if (list.isEmpty()) {
      gui.setSlot(22, ChestGui.button(class_1802.field_8077, "Aucune annonce",
          List.of(view == View.MINE
              ? "Vendez l'objet en main : /shop sell <prix> [devise]"
              : "Revenez plus tard !")));
    }

    int nav = PAGE_SIZE;
    if (fromRoot) {
      // The back button exists only when the market was entered from the root menu; slot 45
      // otherwise gets the filler.
      gui.setSlot(nav, ChestGui.back(),
          (p, click) -> ShopModule.nextTick(p, () -> ShopCommands.openRoot(p)));
    }
    // Slot 46 switches between the two views and always restarts at page 0.
    if (view == View.ALL) {
      gui.setSlot(nav + 1, ChestGui.button(class_1802.field_8674, "Mes annonces",
              List.of("Voir et retirer vos annonces", "Vendre : /shop sell <prix> [devise]")),
          (p, click) -> ShopModule.nextTick(p, () -> open(p, View.MINE, 0, fromRoot)));
    } else {
      gui.setSlot(nav + 1, ChestGui.button(class_1802.field_8106, "Marché des joueurs",
              List.of("Toutes les annonces")),
          (p, click) -> ShopModule.nextTick(p, () -> open(p, View.ALL, 0, fromRoot)));
    }
    if (current > 0) {
      gui.setSlot(nav + 3, ChestGui.button(class_1802.field_8107, "Page précédente", null),
          (p, click) -> ShopModule.nextTick(p, () -> open(p, view, current - 1, fromRoot)));
    }
    gui.setSlot(nav + 4, ChestGui.button(class_1802.field_8407, "Page " + (current + 1) + " / " + pages,
        List.of(list.size() + " annonce(s)")));
    if (current < pages - 1) {
      gui.setSlot(nav + 5, ChestGui.button(class_1802.field_8107, "Page suivante", null),
          (p, click) -> ShopModule.nextTick(p, () -> open(p, view, current + 1, fromRoot)));
    }
    gui.setSlot(nav + 8, ChestGui.closeButton(),
        (p, click) -> ShopModule.nextTick(p, () -> gui.close(p)));
    gui.fillEmpty(ChestGui.filler());
    gui.open(player);
  }

  private static class_1799 listingButton(MinecraftServer server, MarketListing listing,
                                          boolean own, boolean admin) {
    // The button is a copy so that the lore added below does not change the stack held by the
    // listing.
    class_1799 stack = listing.stack().method_7972();
    String sellerName = own ? "vous" : server == null ? "?"
        : Players.nameOf(server, listing.seller());
    String price = ETText.money(listing.price(),
        ShopModule.currencyLabel(listing.currency()));
    // Reads the item's own lore, or the empty default; a blank separator line is added only when
    // the item already has lore.
    class_9290 lore = stack.method_57825(class_9334.field_49632, class_9290.field_49340);
    if (!lore.comp_2400().isEmpty()) {
      lore = lore.method_57499(ETText.plain(" ", ETText.MUTED));
    }
    lore = lore.method_57499(ETText.plain("Annonce n°" + listing.id(), ETText.MUTED));
    lore = lore.method_57499(ETText.plain("Vendeur : " + sellerName, ETText.MUTED));
    lore = lore.method_57499(ETText.plain("Prix : " + price, ETText.PRIMARY));
    lore = lore.method_57499(ETText.plain(own ? "Clic : retirer" : "Clic : acheter", ETText.INFO));
    if (admin && !own) {
      lore = lore.method_57499(ETText.plain("Clic droit : retirer (admin)", ETText.ERR));
    }
    stack.method_57379(class_9334.field_49632, lore);
    return stack;
  }

  private static void onClick(class_3222 player, long id, boolean own, boolean admin,
                              View view, int page, boolean fromRoot, ChestGui.ClickType click) {
    PlayerMarket market = ShopModule.market();
    // Shift + right click counts as a right click here.
    boolean rightClick = click == ChestGui.ClickType.RIGHT || click == ChestGui.ClickType.SHIFT_RIGHT;
    // Decision table: on one's own listing any click withdraws; on another player's listing an
    // admin's right click withdraws; every other case buys, including a non-admin's right click.
    ShopResult result = (own || (admin && rightClick))
        ? market.withdraw(player, id)
        : market.buy(player, id);
    // The message is sent first; the refresh then reuses the captured view and page, which open
    // clamps if that page no longer exists.
    ETText.send(player, result.chat());
    // Les annonces ont changé : rafraîchissement au tick suivant.
    ShopModule.nextTick(player, () -> open(player, view, page, fromRoot));
  }
}
