package net.seltefen.tales.core.data;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_6903;
import net.minecraft.class_7225;

/**
 * Sérialisation des piles (ItemStack) en JSON via le codec d'ItemStack
 * et des RegistryOps : nom personnalisé, lore, enchantements et autres composants
 * de données sont conservés.
 */
public final class ItemStackJson {

	private ItemStackJson() {}

	/**
	 * Encode une pile en JSON via le codec d'ItemStack (RegistryOps).
	 * Une pile vide, ou un encodage en échec → vide.
	 */
	public static Optional<JsonElement> encode(class_7225.class_7874 registries, class_1799 stack) {
		// Both this early return and a failed encode give an empty Optional, so callers cannot
		// tell an empty stack from an encoding error.
		if (stack.method_7960()) {
			return Optional.empty();
		}
		class_6903<JsonElement> ops = registries.method_57093(JsonOps.INSTANCE);
		return class_1799.field_24671.encodeStart(ops, stack).result();
	}

	/** Décode un JSON en pile. {@code null} ou invalide → pile vide. */
	public static class_1799 decode(class_7225.class_7874 registries, JsonElement json) {
		// A JSON null gives the empty stack without attempting a parse, the same result an invalid
		// document gets.
		if (json == null || json.isJsonNull()) {
			return class_1799.field_8037;
		}
		class_6903<JsonElement> ops = registries.method_57093(JsonOps.INSTANCE);
		// Parse errors are dropped without logging, so an invalid entry silently becomes the empty
		// stack.
		return class_1799.field_24671.parse(ops, json).result().orElse(class_1799.field_8037);
	}
}
