/** Stand-in for Minecraft 1.21.1 ServerPlayerEntity (class_3222): a connected player on the server. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** The client of this player when it joined with the mod's client side, else null. */
    public class_310 client;
    public final ServerPlayNetworkHandler field_13987;
    private final MinecraftServer server;
    private boolean disconnected;
    private class_2561 menuTitle;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new ServerPlayNetworkHandler(server, this);
    }

    @Override
    public MinecraftServer method_5682() { return server; }

    public class_3218 method_51469() { return (class_3218) world; }

    @Override
    public int getPermissionLevel() { return server.method_3760().getOpLevel(method_7334()); }

    public boolean method_14239() { return disconnected; }

    public void markDisconnected() { disconnected = true; }

    /** teleport: moves the player to the world (switching worlds when needed), position and angles. */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != world) {
            world.removeEntity(this);
            world = target;
            target.addPlayer(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
        String prefix = actionBar ? "[" + getNameString() + " bar] " : "[" + getNameString() + "] ";
        for (String line : message.getString().split("\n", -1)) server.out(prefix + line);
    }

    @Override
    public void method_43496(class_2561 message) { method_7353(message, false); }

    @Override
    public boolean method_9200() { return true; }

    @Override
    public boolean method_9202() { return true; }

    @Override
    public boolean method_9201() { return true; }

    @Override
    protected void onMenuOpened(ScreenHandler handler, class_2561 title) {
        menuTitle = title;
    }

    /** Title of the open chest menu (null when none is open). */
    public class_2561 getMenuTitle() {
        return currentScreenHandler == field_7498 ? null : menuTitle;
    }
}
