/** The client half of the console: verbs acting on one player's client (screens, keys, mouse, rendering, language). */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.ClickableWidget;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

public final class ClientConsole {
    private ClientConsole() {
    }

    /** Runs a client verb on the given client; false if the verb is not a client verb. */
    public static boolean handle(class_310 client, String verb, String rest, Consumer<String> out) {
        rest = rest == null ? "" : rest.trim();
        switch (verb) {
            case "screen", "press", "mouse", "type", "focus", "key", "scroll", "render", "lang" -> {
            }
            default -> {
                return false;
            }
        }
        if (client == null) {
            out.accept("This player has no client mod: no client screens.");
            return true;
        }
        class_310 previous = class_310.method_1551();
        class_310.switchTo(client);
        try {
            switch (verb) {
                case "screen" -> screen(client, out);
                case "press" -> press(client, rest, out);
                case "mouse" -> mouse(client, rest, out);
                case "type" -> type(client, rest, out);
                case "focus" -> focus(client, rest, out);
                case "key" -> key(client, rest, out);
                case "scroll" -> scroll(client, rest, out);
                case "render" -> render(client, out);
                case "lang" -> lang(client, rest, out);
                default -> {
                }
            }
        } finally {
            class_310.switchTo(previous);
        }
        return true;
    }

    private static class_437 openScreen(class_310 client, Consumer<String> out) {
        if (client.field_1755 == null) out.accept("No screen is open.");
        return client.field_1755;
    }

    private static List<class_342> fields(class_437 screen) {
        List<class_342> fields = new ArrayList<>();
        for (class_364 child : screen.children()) {
            if (child instanceof class_342 f) fields.add(f);
        }
        return fields;
    }

    private static void screen(class_310 client, Consumer<String> out) {
        class_437 screen = openScreen(client, out);
        if (screen == null) return;
        out.accept("Screen " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString()
                + "\" " + screen.field_22789 + "x" + screen.field_22790);
        int fieldNo = 0;
        for (class_364 child : screen.children()) {
            if (!(child instanceof ClickableWidget w)) continue;
            if (w instanceof class_342) fieldNo++;
            if (!w.field_22764) continue;
            StringBuilder sb = new StringBuilder("  ");
            if (w instanceof class_342 f) {
                sb.append("field ").append(fieldNo).append(" \"").append(f.method_1882()).append('"');
                if (!f.isEditable()) sb.append(" read-only");
            } else {
                sb.append(w instanceof class_4185 ? "button" : "widget").append(" \"")
                        .append(w.method_25369().getString()).append('"');
            }
            sb.append(" at (").append(w.method_46426()).append(',').append(w.method_46427()).append(") ")
                    .append(w.method_25368()).append('x').append(w.method_25364());
            if (!w.field_22763) sb.append(" inactive");
            if (w.method_25370() && screen.method_25399() == w) sb.append(" focused");
            if (w.getTooltip() != null) sb.append(" tooltip \"").append(w.getTooltip().content().getString()).append('"');
            out.accept(sb.toString());
        }
        class_332 context = new class_332(client);
        screen.method_25394(context, (int) client.mouse.getX(), (int) client.mouse.getY(), 0f);
        for (class_332.Op op : context.ops()) {
            if (!op.kind().equals("fill") && !op.kind().equals("border")) out.accept("  " + op);
        }
    }

    private static void click(class_310 client, class_437 screen, double x, double y, int button) {
        client.mouse.moveTo(x, y);
        screen.method_25402(x, y, button);
        if (client.field_1755 == screen) screen.method_25406(x, y, button);
    }

    private static void press(class_310 client, String label, Consumer<String> out) {
        class_437 screen = openScreen(client, out);
        if (screen == null) return;
        List<class_4185> buttons = new ArrayList<>();
        for (class_364 child : screen.children()) {
            if (child instanceof class_4185 b && b.field_22764) buttons.add(b);
        }
        class_4185 found = null;
        for (class_4185 b : buttons) {
            if (b.method_25369().getString().equals(label)) { found = b; break; }
        }
        if (found == null) {
            for (class_4185 b : buttons) {
                if (b.method_25369().getString().equalsIgnoreCase(label)) { found = b; break; }
            }
        }
        if (found == null) {
            String lower = label.toLowerCase(Locale.ROOT);
            for (class_4185 b : buttons) {
                if (b.method_25369().getString().toLowerCase(Locale.ROOT).contains(lower)) { found = b; break; }
            }
        }
        if (found == null) {
            out.accept("No button \"" + label + "\" on this screen.");
            return;
        }
        if (!found.field_22763) {
            out.accept("Button \"" + found.method_25369().getString() + "\" is inactive.");
            return;
        }
        double x = found.method_46426() + found.method_25368() / 2.0;
        double y = found.method_46427() + found.method_25364() / 2.0;
        click(client, screen, (int) x, (int) y, 0);
    }

    private static void mouse(class_310 client, String rest, Consumer<String> out) {
        String[] parts = rest.split("\\s+");
        if (parts.length < 2) {
            out.accept("Usage: mouse X Y [right]");
            return;
        }
        double x, y;
        try {
            x = Double.parseDouble(parts[0]);
            y = Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            out.accept("Usage: mouse X Y [right]");
            return;
        }
        int button = parts.length > 2 && parts[2].equalsIgnoreCase("right") ? 1 : 0;
        class_437 screen = openScreen(client, out);
        if (screen == null) return;
        click(client, screen, x, y, button);
    }

    private static void type(class_310 client, String text, Consumer<String> out) {
        class_437 screen = openScreen(client, out);
        if (screen == null) return;
        if (screen.method_25399() == null) out.accept("Nothing is focused: the text goes to the screen.");
        text.codePoints().forEach(cp -> {
            for (char c : Character.toChars(cp)) {
                if (client.field_1755 == screen) screen.method_25400(c, 0);
            }
        });
    }

    private static void focus(class_310 client, String rest, Consumer<String> out) {
        class_437 screen = openScreen(client, out);
        if (screen == null) return;
        List<class_342> fields = fields(screen);
        int n;
        try {
            n = Integer.parseInt(rest);
        } catch (NumberFormatException e) {
            out.accept("Usage: focus N (1.." + fields.size() + ")");
            return;
        }
        if (n < 1 || n > fields.size()) {
            out.accept("No text field " + n + " (this screen has " + fields.size() + ").");
            return;
        }
        screen.method_25395(fields.get(n - 1));
    }

    private static void key(class_310 client, String name, Consumer<String> out) {
        int code = class_3675.keyCode(name);
        if (code < 0) {
            out.accept("Unknown key " + name);
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25404(code, 0, 0);
            return;
        }
        if (code == GLFW.GLFW_KEY_F1) {
            client.field_1690.field_1842 = !client.field_1690.field_1842;
            return;
        }
        if (code == GLFW.GLFW_KEY_F3) {
            client.method_53526().toggle();
            return;
        }
        if (class_304.press(code) == 0) out.accept("No key binding on " + class_3675.keyName(code) + ".");
    }

    private static void scroll(class_310 client, String rest, Consumer<String> out) {
        double amount;
        try {
            amount = Double.parseDouble(rest);
        } catch (NumberFormatException e) {
            out.accept("Usage: scroll AMOUNT");
            return;
        }
        client.mouse.method_1598(client.method_22683().method_4490(), 0, amount);
    }

    private static void render(class_310 client, Consumer<String> out) {
        class_332 context = new class_332(client);
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779(1f));
        out.accept("HUD:" + (context.ops().isEmpty() ? " nothing drawn" : ""));
        for (class_332.Op op : context.ops()) out.accept("  " + op);

        class_4597.class_4598 consumers = client.method_22940().method_23000();
        consumers.resetStats();
        class_4587 matrices = new class_4587();
        class_4184 camera = new class_4184(client.field_1724 == null ? new class_243(0, 0, 0)
                : client.field_1724.serverPlayer().getEyePos());
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(matrices, camera, consumers));
        consumers.method_22993();
        Map<String, Integer> drawn = consumers.drawnVertices();
        out.accept("World:" + (drawn.isEmpty() ? " nothing drawn" : ""));
        Map<String, java.util.Set<String>> colors = consumers.drawnColors();
        drawn.forEach((layer, count) -> out.accept("  " + layer + ": " + count + " vertices"
                + (colors.containsKey(layer) ? ", colours " + String.join(" ", colors.get(layer)) : "")));
    }

    private static void lang(class_310 client, String code, Consumer<String> out) {
        if (code.isEmpty()) {
            out.accept("Language: " + client.method_1526().method_4669());
            return;
        }
        client.method_1526().setLanguage(code.toLowerCase(Locale.ROOT));
        out.accept("Language set to " + client.method_1526().method_4669());
    }
}
