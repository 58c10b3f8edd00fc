/** Stand-in for Minecraft 1.21.1 MinecraftClient (class_310): one per client-mod player; holds the player, screen, font, options and render helpers. */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 current;

    public class_746 field_1724;
    public class_1937 field_1687;
    public final GameOptions field_1690 = new GameOptions();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_312 mouse = new class_312(this);
    private final Window window = new Window(427, 240);
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final TextureManager textureManager = new TextureManager();
    private final class_776 blockRenderManager = new class_776();
    private final BufferBuilderStorage bufferBuilders = new BufferBuilderStorage();
    private final DebugHud debugHud = new DebugHud();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Creates the client of a player who joined with the client mod. */
    public static class_310 create(class_3222 player) {
        class_310 client = new class_310();
        client.field_1724 = new class_746(client, player);
        client.field_1687 = player.method_37908();
        return client;
    }

    /** Makes this client the one method_1551 returns. */
    public static void switchTo(class_310 client) {
        current = client;
    }

    public static class_310 method_1551() {
        return current;
    }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.removed();
        field_1755 = screen;
        if (screen != null) {
            class_310 previous = current;
            current = this;
            try {
                screen.init(this, window.getScaledWidth(), window.getScaledHeight());
            } finally {
                current = previous;
            }
        }
    }

    /** One client tick, with this client current: ticks the open screen, then fires END_CLIENT_TICK. */
    public void tick() {
        class_310 previous = current;
        current = this;
        try {
            Runnable task;
            while ((task = tasks.poll()) != null) task.run();
            if (field_1755 != null) field_1755.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        } finally {
            current = previous;
        }
    }

    /** Runs the task now when called on the client's thread, else on its next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) {
            class_310 previous = current;
            current = this;
            try {
                task.run();
            } finally {
                current = previous;
            }
        } else {
            tasks.add(task);
        }
    }

    public LanguageManager method_1526() { return languageManager; }

    public TextureManager method_1531() { return textureManager; }

    public class_776 method_1541() { return blockRenderManager; }

    public Window method_22683() { return window; }

    public BufferBuilderStorage method_22940() { return bufferBuilders; }

    public DebugHud method_53526() { return debugHud; }
}
