package net.seltefen.tales.core.gui;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Squelette de GUI « coffre » générique.
 *
 * <p>Permet de composer des menus simples. Les items sont purement visuels (impossibles
 * à déplacer) et les actions passent obligatoirement par le {@link ClickHandler} du
 * bouton.</p>
 */
public class ChestGui {

	private final class_2561 title;
	private final int rows;
	private final class_1277 inventory;
	private final ClickHandler[] handlers;
	private Runnable onClose;
	/** Vrai quand on ferme exprès (navigation) : le {@link #onClose} ne s'exécute pas. */
	private boolean closedByCode;

	/** Geste du joueur sur un bouton. */
	public enum ClickType { LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, OTHER }

	@FunctionalInterface
	public interface ClickHandler {
		void onClick(class_3222 player, ClickType type);
	}

	public ChestGui(class_2561 title, int rows) {
		// The range 1..6 matches the cases in typeFor. Inventory and handlers hold rows × 9 slots,
		// e.g. 3 rows gives 27.
		if (rows < 1 || rows > 6) {
			throw new IllegalArgumentException("rows doit être entre 1 et 6");
		}
		this.title = title;
		this.rows = rows;
		this.inventory = new class_1277(rows * 9);
		this.handlers = new ClickHandler[rows * 9];
	}

	public int rows() {
		return rows;
	}

	public int size() {
		return rows * 9;
	}

	/** Pose un item visuel (et son action au clic, nullable) dans un emplacement. */
	public ChestGui setSlot(int slot, class_1799 stack, ClickHandler handler) {
		// The slot must be in 0 .. size()-1, otherwise the handler array store throws.
		inventory.method_5447(slot, stack);
		handlers[slot] = handler;
		return this;
	}

	public ChestGui setSlot(int slot, class_1799 stack) {
		return setSlot(slot, stack, null);
	}

	public ChestGui clearSlot(int slot) {
		inventory.method_5447(slot, class_1799.field_8037);
		handlers[slot] = null;
		return this;
	}

	/** Vide tout (avant un re-rendu). */
	public ChestGui clear() {
		for (int i = 0; i < size(); i++) {
			clearSlot(i);
		}
		return this;
	}

	/** Remplit les emplacements vides avec une « bordure » visuelle. */
	public ChestGui fillEmpty(class_1799 filler) {
		for (int i = 0; i < size(); i++) {
			if (inventory.method_5438(i).method_7960()) {
				// A slot set with an empty stack keeps its handler, so the filler shown there
				// still triggers it.
				inventory.method_5447(i, filler.method_7972());
			}
		}
		return this;
	}

	/** Action déclenchée à la fermeture « naturelle » (Échap) — pas lors d'une navigation par code. */
	public ChestGui onClose(Runnable action) {
		this.onClose = action;
		return this;
	}

	/** Ouvre le menu pour le joueur. */
	public void open(class_3222 player) {
		// Each open builds a new Handler over the same inventory, so reopening shows the current
		// slot contents.
		player.method_17355(new class_747(
				(syncId, playerInventory, p) -> new Handler(syncId, playerInventory), title));
	}

	/** Ferme le menu depuis le code (navigation) : {@link #onClose} n'est pas relancé. */
	public void close(class_3222 player) {
		// Set before closing. Handler's close method reads it to skip onClose and then resets it.
		closedByCode = true;
		player.method_7346();
	}

	// --- Fabriques d'items ---

	public static class_1799 button(class_1792 item, String name, List<String> lore) {
		return button(new class_1799(item), name, lore);
	}

	public static class_1799 button(class_1799 base, String name, List<String> lore) {
		class_1799 stack = base.method_7972();
		// A null name leaves the base stack's name as is. Lore is set only when the list is
		// non-empty, so an empty list keeps any existing lore.
		if (name != null) {
			stack.method_57379(class_9334.field_49631, ETText.plain(name, class_124.field_1068));
		}
		if (lore != null && !lore.isEmpty()) {
			List<class_2561> lines = new ArrayList<>();
			for (String l : lore) {
				lines.add(ETText.plain(l, class_124.field_1080));
			}
			stack.method_57379(class_9334.field_49632, new class_9290(lines));
		}
		return stack;
	}

	/** Vitre de bordure (déco). */
	public static class_1799 filler(){
		return button(class_1802.field_8871, " ", null);
	}

	/** Bouton « Retour » standard. */
	public static class_1799 back() {
		return button(class_1802.field_8107, "Retour", List.of("Revenir au menu précédent"));
	}

	/** Bouton « Fermer ». */
	public static class_1799 closeButton() {
		return button(class_1802.field_8077, "Fermer", null);
	}

	// --- Handler générique ---

	private static class_3917<class_1707> typeFor(int rows){
		return switch (rows) {
			case 1 -> class_3917.field_18664;
			case 2 -> class_3917.field_18665;
			case 3 -> class_3917.field_17326;
			case 4 -> class_3917.field_18666;
			case 5 -> class_3917.field_18667;
			// default covers 6, since the constructor limits rows to 1..6.
			default -> class_3917.field_17327;
		};
	}

	/** Traduit une action de clic serveur en {@link ClickType}. */
	private static ClickType classify(int button, class_1713 action){
		// Only these two action kinds produce a usable type. Any button other than 0 counts as the
		// right variant.
		if (action == class_1713.field_7790) {
			return button == 0 ? ClickType.LEFT : ClickType.RIGHT;
		}
		if (action == class_1713.field_7794) {
			return button == 0 ? ClickType.SHIFT_LEFT : ClickType.SHIFT_RIGHT;
		}
		return ClickType.OTHER;
	}

	private final class Handler extends class_1707 {
		Handler(int syncId, class_1661 playerInventory) {
			super(typeFor(ChestGui.this.rows), syncId, playerInventory, ChestGui.this.inventory,
					ChestGui.this.rows);
		}

		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			// Indexes outside this menu's own slots, negative ones included, run no handler but
			// still get the cursor reset below.
			if (slotIndex >= 0 && slotIndex < size() && player instanceof class_3222 sp) {
				ClickHandler h = handlers[slotIndex];
				if (h != null) {
					ClickType type = classify(button, actionType);
					// Actions classified OTHER never reach the handler.
					if (type != ClickType.OTHER) {
						try {
							// Handler exceptions are caught and logged, so the cursor reset below
							// always runs.
							h.onClick(sp, type);
						} catch (RuntimeException e) {
							SeltefenTales.LOGGER.error("Erreur dans un bouton de GUI", e);
						}
					}
				}
			}
			// Aucun item ne peut changer de main, jamais.
			method_34254(class_1799.field_8037);
			method_34252();
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			return class_1799.field_8037;
		}

		@Override
		public boolean method_7613(class_1799 stack, class_1735 slot) {
			return false;
		}

		@Override
		public boolean method_7597(class_1657 player) {
			return true;
		}

		@Override
		public void method_7595(class_1657 player) {
			// Vide le curseur avant la fermeture.
			method_34254(class_1799.field_8037);
			super.method_7595(player);
			// onClose runs only after super's close logic has finished.
			if (!closedByCode && onClose != null) {
				// Consommé avant exécution : l'action peut remplacer le prochain menu
				// (retour) sans être relancée par la fermeture qu'elle provoque elle-même.
				Runnable r = onClose;
				onClose = null;
				r.run();
			}
			// Reset on every close, so a GUI reopened after a close from code treats its next
			// close as natural.
			closedByCode = false;
		}
	}
}
