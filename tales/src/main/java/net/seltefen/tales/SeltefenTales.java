/*
 * Fabric entry point for the mod: it loads the configuration first, then starts the shared
 * services, the common commands, each feature module and the NeoForge event bridge, and registers
 * command aliases last. The current configuration lives in one static field: config() reads it and
 * reloadConfig() replaces it. Config must be loaded before the other init calls, since code such
 * as NeoForgeEventBridge.init reads config() as soon as it runs.
 */
package net.seltefen.tales;

import net.seltefen.tales.compat.NeoForgeEventBridge;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.hologram.HologramService;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.PlayerIndex;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.credits.CreditsModule;
import net.seltefen.tales.economy.EconomyModule;
import net.seltefen.tales.faction.FactionModule;
import net.seltefen.tales.plot.PlotModule;
import net.seltefen.tales.schematic.SchematicModule;
import net.seltefen.tales.shop.ShopModule;
import net.seltefen.tales.wand.WandModule;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Point d'entrée du mod Tailes. */
public final class SeltefenTales implements ModInitializer {

    public static final String MOD_ID = "tailes";
    public static final Logger LOGGER = LoggerFactory.getLogger("Tailes");

    /**
     * Starts as a default ETConfig so config() never returns null, even if it is called before
     * onInitialize.
     */
    private static ETConfig config = new ETConfig();

    /**
     * Builds a namespaced identifier with MOD_ID as the namespace, so id("x") gives "tailes:x".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    public static ETConfig config() {
        return config;
    }

    /**
     * Replaces the shared reference, so any caller that kept the previous ETConfig object still
     * sees its old values.
     */
    public static ETConfig reloadConfig() {
        config = ETConfig.load();
        return config;
    }

    @Override
    public void onInitialize() {
        config = ETConfig.load();

        // Services techniques partagés.
        ServerData.init();
        PlayerIndex.init();
        TickScheduler.init();
        HologramService.init();
        ETNetworking.init();

        // Commandes communes.
        ETCommands.init();

        // Modules fonctionnels.
        EconomyModule.init();
        FactionModule.init();
        WandModule.init();
        PlotModule.init();
        SchematicModule.init();
        ShopModule.init();
        CreditsModule.init();

        // Pont NeoForge : inactif si le bus d'événements NeoForge est absent.
        NeoForgeEventBridge.init();

        // Runs after every module init call, once commands are registered.
        ETCommands.registerAliases();
        LOGGER.info("Tailes initialisé (Fabric, Minecraft 1.21.1).");
    }
}
