package net.seltefen.tales.core.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Charge utile vide servant à détecter la présence du client d'Seltefen Tales : le serveur vérifie
 * si le joueur accepte ce canal.
 */
public record ClientPresentPayload() implements class_8710 {

   /**
    * The client must register this same id for hasClientMod to return true.
    */
   public static final class_8710.class_9154<ClientPresentPayload> ID = new class_8710.class_9154(SeltefenTales.id("client_present"));

   /**
    * The codec is built from one fixed instance, so the payload carries no data.
    */
   public static final class_9139<class_9129, ClientPresentPayload> CODEC = class_9139.method_56431(new ClientPresentPayload());

   @Override
   public class_8710.class_9154<? extends class_8710> method_56479() {
      return ID;
   }
}
