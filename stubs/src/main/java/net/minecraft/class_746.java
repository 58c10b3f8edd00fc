/** Stand-in for Minecraft 1.21.1 ClientPlayerEntity (class_746): the client's view of its player, backed by the server player (same process). */
package net.minecraft;

/**
 * Not an entity subclass, unlike Minecraft's client player, so only the methods forwarded below
 * exist.
 */
public class class_746 {
    private final class_310 client;
    private final class_3222 player;
    public final ClientPlayNetworkHandler field_3944;

    public class_746(class_310 client, class_3222 player) {
        this.client = client;
        this.player = player;
        this.field_3944 = new ClientPlayNetworkHandler(client, player);
    }

    public class_3222 serverPlayer() { return player; }

    public double method_23318() { return player.method_23318(); }

    public boolean method_5687(int level) { return player.method_5687(level); }

    public void method_7353(class_2561 message, boolean overlay) { player.method_7353(message, overlay); }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        return player.method_5745(maxDistance, tickDelta, includeFluids);
    }

    public class_1799 method_6047() { return player.method_6047(); }

    public class_1661 method_31548() { return player.method_31548(); }
}
