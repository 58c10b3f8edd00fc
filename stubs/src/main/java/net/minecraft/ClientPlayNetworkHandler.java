/** Stand-in for Minecraft 1.21.1 ClientPlayNetworkHandler: the client's connection; a chat command runs on the server as its player. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class ClientPlayNetworkHandler {
    private final class_310 client;
    private final class_3222 player;

    public ClientPlayNetworkHandler(class_310 client, class_3222 player) {
        this.client = client;
        this.player = player;
    }

    public class_310 client() { return client; }

    /** Sends "/command" (without its slash) to the server, which runs it as this player. */
    public void method_45730(String command) {
        MinecraftServer server = MinecraftServer.current();
        server.method_3734().method_44252(player.method_5671(), command);
    }
}
