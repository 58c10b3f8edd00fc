/*
 * Builds the admin shop chest menus: a root grid of categories taken from ShopModule.adminShop(),
 * and a paged view of one category whose item buttons turn clicks into ShopService buy or sell
 * calls. Navigation buttons never reopen a menu directly; they schedule the next menu through
 * ShopModule.nextTick. Each menu checks again that the admin shop is enabled before it is built.
 * The category index, the page and the fromRoot flag travel through the click lambdas, and
 * openCategory clamps them, falling back to the category list when the index no longer exists.
 */
package net.seltefen.tales.shop;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

/**
 * Magasin administrateur : catégories navigables, clic gauche acheter / clic droit vendre,
 * Maj = ×8. Les transactions passent par {@link ShopService}.
 */
public final class AdminShopGui {

  /** 5 lignes de contenu (45 cases) × 9 : emplacements de contenu par page. */
  public static final int PAGE_SIZE = 45;

  /** Multiplicateur associé à Maj + clic. */
  public static final int SHIFT_MULTIPLIER = 8;

  private AdminShopGui() {
  }

  /** Racine : liste des catégories. */
  public static void openCategories(class_3222 player, boolean fromRoot) {
    if (!ShopModule.adminShopEnabled()) {
      ETText.send(player, ETText.err("L'admin shop est désactivé."));
      return;
    }
    List<AdminShopConfig.Category> cats = ShopModule.adminShop().categories;
    // Une ligne est réservée à la navigation : 6 lignes au maximum, donc 45 catégories.
    int rows = Math.max(2, Math.min(6, (cats.size() + 8) / 9 + 1));
    // Every row but the last holds categories. With 6 rows this is 45 slots, so categories from
    // index 45 on are not shown.
    int max = (rows - 1) * 9;

    ChestGui gui = new ChestGui(class_2561.method_43470("Admin shop"), rows);
    for (int i = 0; i < cats.size() && i < max; i++) {
      // The click reopens the category by its position, not by object, so openCategory validates
      // the index again against the list current at that time.
      final int index = i;
      AdminShopConfig.Category cat = cats.get(i);
      class_1799 icon = ItemStacks.stackOf(cat.icon, 1);
      // AdminShopConfig.sanitize only logs an unknown icon and keeps it, so the empty stack is
      // caught here and replaced.
      if (icon.method_7960()) icon = new class_1799(class_1802.field_8106);
      gui.setSlot(i, ChestGui.button(icon, cat.name,
              List.of(cat.entries.size() + " objet(s)", "Clic : ouvrir")),
          (p, click) -> ShopModule.nextTick(p, () -> openCategory(p, index, 0, fromRoot)));
    }
    if (cats.isEmpty()) {
      // Slot 4 is the middle of the first row.
      gui.setSlot(4, ChestGui.button(class_1802.field_8077, "Aucune catégorie",
          List.of("Éditez config/tailes/admin_shop.json", "puis /tailes shop reload")));
    }

    // last is the bottom-right slot and last - 8 the bottom-left one; with 3 rows they are 26 and
    // 18.
    int last = rows * 9 - 1;
    if (fromRoot) {
      gui.setSlot(last - 8, ChestGui.back(),
          (p, click) -> ShopModule.nextTick(p, () -> ShopCommands.openRoot(p)));
    }
    gui.setSlot(last, ChestGui.closeButton(),
        (p, click) -> ShopModule.nextTick(p, () -> gui.close(p)));
    gui.fillEmpty(ChestGui.filler());
    gui.open(player);
  }

  /** Une catégorie, paginée. */
  public static void openCategory(class_3222 player, int categoryIndex, int page, boolean fromRoot) {
    if (!ShopModule.adminShopEnabled()) {
      ETText.send(player, ETText.err("L'admin shop est désactivé."));
      return;
    }
    List<AdminShopConfig.Category> cats = ShopModule.adminShop().categories;
    if (categoryIndex < 0 || categoryIndex >= cats.size()) {
      openCategories(player, fromRoot);
      return;
    }
    AdminShopConfig.Category cat = cats.get(categoryIndex);
    // Ceiling division with a floor of 1, so an empty category still shows page 1 / 1. For
    // example, 46 entries give (46+44)/45 = 2 pages, and a requested page 5 is clamped to index 1.
    int pages = Math.max(1, (cat.entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    int current = Math.max(0, Math.min(pages - 1, page));

    ChestGui gui = new ChestGui(class_2561.method_43470("Admin shop — " + cat.name), 6);
    int start = current * PAGE_SIZE;
    // slot is both the menu slot and the offset from start; on page index 1, slot 0 shows entry
    // 45.
    for (int slot = 0; slot < PAGE_SIZE && start + slot < cat.entries.size(); slot++) {
      AdminShopConfig.Entry entry = cat.entries.get(start + slot);
      // The stack is built once from the player's registry access, cached on the entry and
      // returned as a copy.
      class_1799 reference = entry.stack(player.method_56673());
      // A skipped entry leaves its slot for the filler, so later entries keep their positions
      // instead of shifting up.
      if (reference.method_7960()) {
        // Objet inconnu : masqué du menu.
        continue;
      }
      Currency currency = ShopModule.resolveCurrency(entry.currency).orElse(null);
      gui.setSlot(slot, entryButton(reference, entry, currency),
          (p, click) -> onEntryClick(p, entry, click));
    }
    if (cat.entries.isEmpty()) {
      // Slot 22 is the centre of the five content rows.
      gui.setSlot(22, ChestGui.button(class_1802.field_8077, "Catégorie vide", null));
    }

    // Navigation starts at slot 45, the first slot of the sixth row: back at 45, page controls at
    // 48 to 50, close at 53.
    int nav = PAGE_SIZE;
    gui.setSlot(nav, ChestGui.back(),
        (p, click) -> ShopModule.nextTick(p, () -> openCategories(p, fromRoot)));
    if (current > 0) {
      gui.setSlot(nav + 3, ChestGui.button(class_1802.field_8107, "Page précédente", null),
          (p, click) -> ShopModule.nextTick(p, () -> openCategory(p, categoryIndex, current - 1, fromRoot)));
    }
    gui.setSlot(nav + 4, ChestGui.button(class_1802.field_8407, "Page " + (current + 1) + " / " + pages,
        List.of(cat.entries.size() + " objet(s)")));
    if (current < pages - 1) {
      gui.setSlot(nav + 5, ChestGui.button(class_1802.field_8107, "Page suivante", null),
          (p, click) -> ShopModule.nextTick(p, () -> openCategory(p, categoryIndex, current + 1, fromRoot)));
    }
    gui.setSlot(nav + 8, ChestGui.closeButton(),
        (p, click) -> ShopModule.nextTick(p, () -> gui.close(p)));
    gui.fillEmpty(ChestGui.filler());
    gui.open(player);
  }

  private static class_1799 entryButton(class_1799 reference, AdminShopConfig.Entry entry, Currency currency) {
    // The shown stack size is clamped between 1 and the item's max stack size; an entry with count
    // 64 on an item that stacks to 16 shows 16, while the name still states 64.
    class_1799 display = reference.method_46651(Math.max(1, Math.min(entry.count, reference.method_7914())));
    class_2561 itemName = display.method_7964();
    // Devise introuvable : libellé « ? ».
    String cur = currency != null ? currency.displayName() : "?";
    List<String> lore = new ArrayList<>();
    if (currency == null) {
      lore.add("Devise indisponible ("
          + (entry.currency.isBlank() ? "aucune devise" : entry.currency) + ")");
    }
    lore.add(entry.canBuy() ? "Achat : " + ETText.money(entry.buy, cur) : "Achat : indisponible");
    lore.add(entry.canSell() ? "Vente : " + ETText.money(entry.sell, cur) : "Vente : indisponible");
    lore.add("Clic gauche : acheter — Clic droit : vendre");
    // Example: with count 16 the line reads x8 (128 objets).
    lore.add("Maj + clic : x" + SHIFT_MULTIPLIER + " (" + (entry.count * SHIFT_MULTIPLIER) + " objets)");
    class_1799 button = ChestGui.button(display, null, lore);
    // The custom name is "<count>x " followed by the item name, so it shows the configured count
    // even when the displayed stack size was clamped.
    button.method_57379(class_9334.field_49631,
        ETText.plain(entry.count + "x ", class_124.field_1068).method_10852(itemName.method_27661()));
    return button;
  }

  private static void onEntryClick(class_3222 player, AdminShopConfig.Entry entry, ChestGui.ClickType click) {
    // Mapping: LEFT buys 1 lot, SHIFT_LEFT buys 8, RIGHT sells 1, SHIFT_RIGHT sells 8; any other
    // click type is neither shift nor buying, so it sells 1 lot.
    boolean shift = click == ChestGui.ClickType.SHIFT_LEFT || click == ChestGui.ClickType.SHIFT_RIGHT;
    boolean buying = click == ChestGui.ClickType.LEFT || click == ChestGui.ClickType.SHIFT_LEFT;
    int quantity = shift ? SHIFT_MULTIPLIER : 1;
    ShopResult result = buying
        ? ShopService.buy(player, entry, quantity)
        : ShopService.sell(player, entry, quantity);
    // The menu is not rebuilt after the transaction; only the result message is sent.
    ETText.send(player, result.chat());
  }
}
