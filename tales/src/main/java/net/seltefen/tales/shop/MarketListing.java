/*
 * Holds one player market listing as an immutable record and converts it to and from the JSON
 * object stored for the market. toJson writes the fields under fixed keys and fromJson reads them
 * back. fromJson returns empty instead of throwing when a listing cannot be rebuilt, so a bad
 * entry drops only itself. Item stacks go through ItemStackJson with the registry lookup passed
 * in.
 */
package net.seltefen.tales.shop;

import com.google.gson.JsonObject;

import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.ItemStackJson;
import net.minecraft.class_1799;
import net.minecraft.class_5250;
import net.minecraft.class_7225;

/**
 * Une annonce du marché des joueurs.
 * Sérialisation : id, vendeur, objet via {@link ItemStackJson}, prix, devise,
 * horodatage de publication.
 */
public record MarketListing(long id, UUID seller, class_1799 stack, long price,
                            String currency, long createdAt) {

  /** Libellé de l'annonce pour les messages de chat. */
  public class_5250 label() {
    return ShopTexts.label(stack);
  }

  public JsonObject toJson(class_7225.class_7874 registries) {
    JsonObject o = new JsonObject();
    o.addProperty("id", id);
    o.addProperty("seller", seller.toString());
    // The item key is omitted when encoding yields nothing.
    ItemStackJson.encode(registries, stack).ifPresent(json -> o.add("item", json));
    o.addProperty("price", price);
    o.addProperty("currency", currency);
    o.addProperty("createdAt", createdAt);
    return o;
  }

  public static Optional<MarketListing> fromJson(class_7225.class_7874 registries, JsonObject o) {
    try {
      // id, seller and price are required: a missing key makes get return null, and the resulting
      // exception is caught below.
      long id = o.get("id").getAsLong();
      UUID seller = UUID.fromString(o.get("seller").getAsString());
      class_1799 stack = ItemStackJson.decode(registries, o.get("item"));
      if (stack.method_7960()) {
        // Objet illisible ou inconnu : annonce ignorée.
        SeltefenTales.LOGGER.warn(
            "shop.json : annonce n°{} ignorée (objet illisible ou inconnu).", id);
        return Optional.empty();
      }
      long price = o.get("price").getAsLong();
      // A missing currency becomes "", which the check below rejects, so currency is in effect
      // required; a missing createdAt becomes 0.
      String currency = o.has("currency") ? o.get("currency").getAsString() : "";
      long createdAt = o.has("createdAt") ? o.get("createdAt").getAsLong() : 0L;
      // A listing needs a positive price; zero or negative prices are dropped with a warning.
      if (price <= 0 || currency == null || currency.isBlank()) {
        SeltefenTales.LOGGER.warn("shop.json : annonce n°{} ignorée (prix ou devise invalide).", id);
        return Optional.empty();
      }
      return Optional.of(new MarketListing(id, seller, stack, price, currency, createdAt));
    } catch (RuntimeException e) {
      // Covers missing keys, wrong value types and malformed UUIDs; the id is not logged because
      // it may not have been read.
      SeltefenTales.LOGGER.warn("shop.json : annonce illisible ignorée : {}", e.toString());
      return Optional.empty();
    }
  }
}
