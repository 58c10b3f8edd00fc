/** The console's host logic (not a Minecraft class): boots the mod through the Fabric stand-in, runs the server and the verbs. */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.DamageSource;
import net.minecraft.Direction;
import net.minecraft.DynamicRegistryManager;
import net.minecraft.EntityHitResult;
import net.minecraft.LivingEntity;
import net.minecraft.ScreenHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2287;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_8113;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.client.ClientConsole;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.Consumer;

public class Host {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Host");
    private static boolean modsInitialized;

    private final Path runDir;
    private final Consumer<String> out;
    private MinecraftServer server;
    private class_3222 current;

    public Host(Path runDir, Consumer<String> out) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.out = out;
    }

    /** Runs the mods' main then client entrypoints (once per JVM, as Fabric does), then creates and starts the server. */
    public MinecraftServer start() {
        FabricLoader.setGameDir(runDir);
        synchronized (Host.class) {
            if (!modsInitialized) {
                modsInitialized = true;
                FabricLoader.getInstance().invokeEntrypoints("main");
                FabricLoader.getInstance().invokeEntrypoints("client");
            }
        }
        server = new MinecraftServer(runDir, out);
        server.start();
        return server;
    }

    public MinecraftServer server() { return server; }

    public class_3222 currentPlayer() { return current; }

    public boolean isStopped() { return server == null || !server.isRunning(); }

    private void say(String text) { out.accept("[console] " + text); }

    /** Runs one console line, then one server tick ("tick N" runs N ticks instead). Blank lines and # comments are skipped. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#") || isStopped()) return;
        String verb;
        String rest;
        if (trimmed.startsWith("/")) {
            verb = "/";
            rest = trimmed;
        } else {
            int sp = trimmed.indexOf(' ');
            verb = sp < 0 ? trimmed : trimmed.substring(0, sp);
            rest = sp < 0 ? "" : trimmed.substring(sp + 1).trim();
        }
        int ticks = 1;
        try {
            switch (verb) {
                case "/" -> command(rest);
                case "console" -> server.method_3734().method_44252(server.method_3739(), rest);
                case "join" -> join(rest);
                case "as" -> as(rest);
                case "op" -> op(rest);
                case "leave" -> leave(rest);
                case "give" -> give(rest);
                case "hand" -> hand(rest);
                case "inv" -> inv();
                case "tp" -> tp(rest);
                case "look" -> look(rest);
                case "sneak" -> player().setSneaking(rest.equalsIgnoreCase("on"));
                case "setblock" -> setblock(rest);
                case "blocks" -> blocks(rest);
                case "break" -> breakBlock(rest);
                case "use" -> use(rest);
                case "attack" -> attack(rest);
                case "summon" -> summon(rest);
                case "grief" -> grief(rest);
                case "entities" -> entities();
                case "click" -> click(rest);
                case "close" -> close();
                case "menu" -> menu();
                case "sidebar" -> sidebar();
                case "group" -> group(rest);
                case "tick" -> ticks = Math.max(0, Integer.parseInt(rest));
                case "wait" -> pause(Long.parseLong(rest));
                case "save" -> server.save();
                case "stop" -> {
                    server.stop();
                    return;
                }
                default -> {
                    class_3222 p = current;
                    String name = p == null ? "?" : p.method_7334().getName();
                    if (!ClientConsole.handle(p == null ? null : p.client, verb, rest, s -> out.accept("[" + name + " client] " + s))) {
                        say("Unknown verb: " + verb);
                    }
                }
            }
        } catch (HostException e) {
            say(e.getMessage());
        } catch (NumberFormatException e) {
            say("Not a number: " + e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Error running: {}", trimmed, e);
            say("Error: " + e);
        }
        for (int i = 0; i < ticks && !isStopped(); i++) server.tick();
    }

    /** Lets MS milliseconds of wall-clock time pass (the mod's anti-burst guards count real time, not ticks). */
    private static void pause(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The game's names for the action results. */
    static String result(class_1269 r) {
        return switch (r) {
            case field_5812 -> "SUCCESS";
            case field_21466 -> "CONSUME";
            case field_5811 -> "PASS";
            case field_5814 -> "FAIL";
        };
    }

    private static final class HostException extends RuntimeException {
        HostException(String message) { super(message); }
    }

    private class_3222 player() {
        if (current == null || current.method_14239()) throw new HostException("No current player (use: join NAME)");
        return current;
    }

    private class_3222 named(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new HostException("No player named " + name);
        return p;
    }

    private static String[] args(String rest, int min, String usage) {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        if (a.length < min) throw new HostException("Usage: " + usage);
        return a;
    }

    // --- players ---

    private void command(String cmd) {
        class_3222 p = player();
        server.method_3734().method_44252(p.method_5671(), cmd);
    }

    private void join(String rest) {
        String[] a = args(rest, 1, "join NAME [client|vanilla] [LANG]");
        boolean client = a.length > 1 && a[1].equalsIgnoreCase("client");
        current = server.join(a[0], client);
        // The client's language, as its options would give it (default en_us).
        if (client && a.length > 2) current.client.method_1526().setLanguage(a[2].toLowerCase(Locale.ROOT));
    }

    private void as(String rest) {
        current = named(args(rest, 1, "as NAME")[0]);
    }

    private void op(String rest) {
        String[] a = args(rest, 2, "op NAME LEVEL");
        class_3222 p = server.method_3760().method_14566(a[0]);
        GameProfile profile = p != null ? p.method_7334() : new GameProfile(MinecraftServer.offlineUuid(a[0]), a[0]);
        server.setOp(profile, Integer.parseInt(a[1]));
        say(profile.getName() + " now has permission level " + Integer.parseInt(a[1]));
    }

    private void leave(String rest) {
        class_3222 p = named(args(rest, 1, "leave NAME")[0]);
        server.leave(p);
        if (p == current) current = null;
    }

    // --- inventory ---

    private void give(String rest) {
        class_3222 p = player();
        String text = rest.trim();
        int count = 1;
        int sp = text.lastIndexOf(' ');
        if (sp > 0 && text.substring(sp + 1).matches("\\d+")) {
            count = Integer.parseInt(text.substring(sp + 1));
            text = text.substring(0, sp).trim();
        }
        if (text.isEmpty()) throw new HostException("Usage: give ITEM [COUNT]");
        class_1799 stack;
        try {
            stack = class_2287.method_9776(new class_7157(DynamicRegistryManager.INSTANCE))
                    .method_9778(new StringReader(text)).method_9781(count, false);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            throw new HostException(e.getMessage());
        }
        String desc = describe(stack);
        class_1799 left = stack.method_7972();
        if (!p.method_31548().method_7394(left) && !left.method_7960()) p.method_7328(left, false);
        say("Gave " + desc + " to " + p.method_7334().getName());
    }

    private void hand(String rest) {
        int slot = Integer.parseInt(args(rest, 1, "hand SLOT")[0]);
        if (slot < 0 || slot > 8) throw new HostException("The hand slot is 0 to 8");
        player().method_31548().field_7545 = slot;
    }

    private void inv() {
        class_3222 p = player();
        class_1661 inv = p.method_31548();
        say(p.method_7334().getName() + " inventory (hand slot " + inv.field_7545 + "):");
        for (int i = 0; i < inv.field_7547.size(); i++) {
            class_1799 s = inv.field_7547.get(i);
            if (!s.method_7960()) say("  " + i + ": " + describe(s));
        }
        if (!inv.field_7544.get(0).method_7960()) say("  offhand: " + describe(inv.field_7544.get(0)));
    }

    static String itemId(class_1799 s) {
        return String.valueOf(class_7923.field_41178.method_10221(s.method_7909()));
    }

    /** "COUNT id" plus the custom name in quotes when it differs from the item's own name. */
    static String describe(class_1799 s) {
        String id = String.valueOf(class_7923.field_41178.method_10221(s.method_7909()));
        String name = s.method_7964().getString();
        String own = s.method_7909().method_7848().getString();
        return s.method_7947() + " " + id + (name.equals(own) ? "" : " \"" + name + "\"");
    }

    // --- position ---

    private static double coord(String s, double base) {
        if (s.startsWith("~")) return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }

    private class_2338 blockPos(String[] a, int from) {
        class_2338 here = current == null ? class_2338.field_10980 : current.method_24515();
        return class_2338.ofFloored(coord(a[from], here.method_10263()), coord(a[from + 1], here.method_10264()),
                coord(a[from + 2], here.method_10260()));
    }

    private class_3218 worldNamed(String name) {
        class_2960 id = class_2960.method_12829(name.contains(":") ? name : "minecraft:" + name);
        for (class_3218 w : server.method_3738()) if (w.method_27983().method_29177().equals(id)) return w;
        throw new HostException("No world " + name);
    }

    private void tp(String rest) {
        class_3222 p = player();
        String[] a = args(rest, 3, "tp X Y Z [WORLD]");
        class_3218 world = a.length > 3 ? worldNamed(a[3]) : p.method_51469();
        double x = coord(a[0], p.getX()), y = coord(a[1], p.method_23318()), z = coord(a[2], p.getZ());
        p.method_14251(world, x, y, z, p.method_36454(), p.method_36455());
        say(p.method_7334().getName() + " is at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " in " + world.method_27983().method_29177());
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    private void look(String rest) {
        class_3222 p = player();
        class_2338 pos = blockPos(args(rest, 3, "look X Y Z"), 0);
        class_243 eye = p.getEyePos();
        double dx = pos.method_10263() + 0.5 - eye.field_1352;
        double dy = pos.method_10264() + 0.5 - eye.field_1351;
        double dz = pos.method_10260() + 0.5 - eye.field_1350;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        p.setRotation(yaw, pitch);
        class_239 hit = p.method_5745(64, 0f, false);
        if (hit instanceof class_3965 bh && hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 b = bh.method_17777();
            say(p.method_7334().getName() + " aims at " + b.method_10263() + " " + b.method_10264() + " " + b.method_10260() + " "
                    + stateString(p.method_37908().method_8320(b)) + " (face " + bh.method_17780().getName() + ")");
        } else {
            say(p.method_7334().getName() + " aims at nothing");
        }
    }

    // --- blocks ---

    /** id[prop=value,...] of a state, from its NBT form. */
    static String stateString(class_2680 state) {
        class_2487 nbt = class_2512.method_10686(state);
        String s = nbt.method_10558("Name");
        class_2487 props = nbt.method_10562("Properties");
        if (!props.method_33133()) {
            List<String> parts = new ArrayList<>();
            for (String k : new java.util.TreeSet<>(props.method_10541())) parts.add(k + "=" + props.method_10558(k));
            s += "[" + String.join(",", parts) + "]";
        }
        return s;
    }

    private static class_2680 parseState(String text) {
        String id = text;
        class_2487 props = new class_2487();
        int br = text.indexOf('[');
        if (br >= 0) {
            id = text.substring(0, br);
            String inner = text.substring(br + 1, text.endsWith("]") ? text.length() - 1 : text.length());
            for (String kv : inner.split(",")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) props.method_10582(p[0].trim(), p[1].trim());
            }
        }
        class_2960 ident = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        if (ident == null || !class_7923.field_41175.method_10250(ident)) throw new HostException("Unknown block " + id);
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", ident.toString());
        nbt.method_10566("Properties", props);
        return class_2512.method_10681(class_7923.field_41175.method_46771(), nbt);
    }

    private class_3218 world() {
        return current != null ? current.method_51469() : server.overworld();
    }

    private void setblock(String rest) {
        String[] a = args(rest, 4, "setblock X Y Z BLOCK");
        class_2338 pos = blockPos(a, 0);
        class_2680 state = parseState(a[3]);
        if (world().method_8652(pos, state, 3)) {
            say("Set " + pos.method_23854() + " to " + stateString(state));
        } else {
            say("Could not set the block at " + pos.method_23854());
        }
    }

    private void blocks(String rest) {
        String[] a = args(rest, 6, "blocks X1 Y1 Z1 X2 Y2 Z2");
        class_2338 p1 = blockPos(a, 0), p2 = blockPos(a, 3);
        class_3218 world = world();
        int count = 0;
        for (int x = Math.min(p1.method_10263(), p2.method_10263()); x <= Math.max(p1.method_10263(), p2.method_10263()); x++) {
            for (int z = Math.min(p1.method_10260(), p2.method_10260()); z <= Math.max(p1.method_10260(), p2.method_10260()); z++) {
                NavigableMap<Integer, class_2680> col = world.columnBlocks(x, z,
                        Math.min(p1.method_10264(), p2.method_10264()), Math.max(p1.method_10264(), p2.method_10264()));
                for (Map.Entry<Integer, class_2680> e : col.entrySet()) {
                    class_2338 pos = new class_2338(x, e.getKey(), z);
                    String line = pos.method_23854() + " " + stateString(e.getValue());
                    class_2586 be = world.method_8321(pos);
                    if (be instanceof class_2625 sign) {
                        List<String> lines = new ArrayList<>();
                        for (int i = 0; i < 4; i++) lines.add(sign.method_49853().getMessage(i).getString());
                        line += " sign \"" + String.join(" | ", lines) + "\"" + (sign.isWaxed() ? " waxed" : "");
                    }
                    say(line);
                    count++;
                }
            }
        }
        say(count + " block(s)");
    }

    // --- interactions (the Fabric events the game fires, then the game's own result) ---

    private void breakBlock(String rest) {
        class_3222 p = player();
        class_2338 pos = blockPos(args(rest, 3, "break X Y Z"), 0);
        class_3218 world = p.method_51469();
        String name = p.method_7334().getName();
        // The face passed to AttackBlockCallback is always UP, whereas in the game it is the side
        // of the block the player actually struck.
        class_1269 r = AttackBlockCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, pos, Direction.UP);
        if (r != class_1269.field_5811) {
            p.field_13987.method_14364(new net.minecraft.class_2626(world, pos));
            say(name + " cannot break " + pos.method_23854() + " (" + result(r) + ")");
            return;
        }
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            say("Nothing to break at " + pos.method_23854());
            return;
        }
        if (!p.method_6047().method_7909().method_7885(state, world, pos, p)) {
            say(name + "'s held item cannot break " + pos.method_23854());
            return;
        }
        if (HostEvents.INSTANCE.breakCancelled(world, pos, state, p)) {
            p.field_13987.method_14364(new net.minecraft.class_2626(world, pos));
            say(name + " did not break " + pos.method_23854() + " (BreakEvent cancelled)");
            return;
        }
        class_2586 be = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, p, pos, state, be)) {
            p.field_13987.method_14364(new net.minecraft.class_2626(world, pos));
            say(name + " did not break " + pos.method_23854() + " (cancelled)");
            return;
        }
        // The block is replaced with air directly, so none of the game's usual break steps for a
        // player run here: no block break hook, no drops and no tool wear.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, p, pos, state, be);
        say(name + " broke " + stateString(state) + " at " + pos.method_23854());
    }

    private void use(String rest) {
        class_3222 p = player();
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        if (a.length == 0) {
            useItem(p);
        } else if (a.length >= 3) {
            useOnBlock(p, blockPos(a, 0), a.length > 3 ? face(a[3]) : Direction.UP);
        } else {
            useOnEntity(p, entityNamed(p, a[0]));
        }
    }

    private static Direction face(String s) {
        Direction d = Direction.byName(s);
        if (d == null) throw new HostException("Face is one of down, up, north, south, west, east");
        return d;
    }

    private void useOnBlock(class_3222 p, class_2338 pos, Direction side) {
        class_3218 world = p.method_51469();
        String name = p.method_7334().getName();
        // The hit point is always the centre of the chosen face, whereas the game passes the exact
        // point where the player's aim ray met the block.
        class_243 hitPos = new class_243(pos.method_10263() + 0.5 + side.getOffsetX() * 0.5,
                pos.method_10264() + 0.5 + side.getOffsetY() * 0.5, pos.method_10260() + 0.5 + side.getOffsetZ() * 0.5);
        class_3965 hit = new class_3965(hitPos, side, pos, false);
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, hit);
        if (r != class_1269.field_5811) {
            if (r == class_1269.field_5814) p.field_13987.method_14364(new net.minecraft.class_2626(world, pos));
            say(name + " used " + pos.method_23854() + ": " + result(r));
            return;
        }
        // After the callback passes, the game first lets the targeted block react to the click
        // (unless a sneaking player holds items), and only then the held item; this skips the
        // block's reaction and goes straight to the item.
        class_1799 stack = p.method_6047();
        if (!stack.method_7960()) {
            r = stack.method_7909().method_7884(new class_1838(p, class_1268.field_5808, hit));
            if (r != class_1269.field_5811) {
                say(name + " used " + itemId(stack) + " on " + pos.method_23854() + ": " + result(r));
                return;
            }
        }
        // Nothing happened on the block: the client then uses the item in the air.
        useItem(p);
    }

    private void useItem(class_3222 p) {
        class_3218 world = p.method_51469();
        String name = p.method_7334().getName();
        class_1799 stack = p.method_6047();
        class_1271<class_1799> r = UseItemCallback.EVENT.invoker().interact(p, world, class_1268.field_5808);
        if (r.getResult() == class_1269.field_5811) {
            if (stack.method_7960()) {
                say(name + " used an empty hand: PASS");
                return;
            }
            r = stack.method_7909().method_7836(world, p, class_1268.field_5808);
        }
        if (r.getValue() != null && r.getValue() != p.method_6047() && r.getResult().isAccepted()) {
            p.method_6122(class_1268.field_5808, r.getValue());
        }
        say(name + " used " + (stack.method_7960() ? "an empty hand" : itemId(stack)) + ": " + result(r.getResult()));
    }

    private void attack(String rest) {
        class_3222 p = player();
        String[] a = args(rest, 1, "attack X Y Z | attack NAME");
        String name = p.method_7334().getName();
        // The game's client fires ClientPreAttackCallback before a left click when no screen is open.
        if (p.client != null && p.client.field_1755 == null) {
            class_310 previous = class_310.method_1551();
            class_310.switchTo(p.client);
            try {
                // The click count passed here is always 1, whereas the game passes how many attack
                // presses are being handled in that frame.
                if (ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(p.client, p.client.field_1724, 1)) {
                    say(name + "'s client cancelled the attack");
                    return;
                }
            } finally {
                class_310.switchTo(previous);
            }
        }
        if (a.length >= 3) {
            class_2338 pos = blockPos(a, 0);
            // As with break, the face is always UP here rather than the side the player hit.
            class_1269 r = AttackBlockCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808, pos, Direction.UP);
            say(name + " hit " + pos.method_23854() + ": " + result(r));
            return;
        }
        class_1297 target = entityNamed(p, a[0]);
        class_1269 r = AttackEntityCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808, target, null);
        if (r != class_1269.field_5811) {
            say(name + " attacked " + target.getNameString() + ": " + result(r));
            return;
        }
        if (target instanceof LivingEntity living) {
            // The damage is always 1.0, whereas a player's melee hit in the game takes its amount
            // from the attack damage attribute and the held item.
            boolean hurt = living.damage(new DamageSource("player", p), 1.0f);
            say(name + " attacked " + target.getNameString() + ": " + (hurt ? "health " + fmt(living.getHealth()) : "no damage"));
        } else {
            say(name + " attacked " + target.getNameString() + ": nothing happened");
        }
    }

    private void useOnEntity(class_3222 p, class_1297 target) {
        class_1269 r = UseEntityCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808, target, new EntityHitResult(target));
        say(p.method_7334().getName() + " used " + target.getNameString() + ": " + result(r));
    }

    /** A player by name, or else the nearest entity of that type id in the player's world. */
    private class_1297 entityNamed(class_3222 p, String name) {
        class_3222 other = server.method_3760().method_14566(name);
        if (other != null) return other;
        class_1299<?> type = class_1299.byId(name);
        class_1297 best = null;
        if (type != null) {
            for (class_1297 e : p.method_51469().getEntities()) {
                if (e.getType() == type && !e.method_31481()
                        && (best == null || e.method_5649(p.getX(), p.method_23318(), p.getZ()) < best.method_5649(p.getX(), p.method_23318(), p.getZ()))) {
                    best = e;
                }
            }
        }
        if (best == null) throw new HostException("No player or entity " + name);
        return best;
    }

    private void summon(String rest) {
        String[] a = args(rest, 4, "summon TYPE X Y Z");
        class_1299<?> type = class_1299.byId(a[0]);
        class_1297 e = type == null ? null : type.method_5883(world());
        if (e == null) throw new HostException("Cannot summon " + a[0]);
        e.setPosition(coord(a[1], 0), coord(a[2], 0), coord(a[3], 0));
        world().method_8649(e);
        say("Summoned " + type.getId() + " at " + fmt(e.getX()) + " " + fmt(e.method_23318()) + " " + fmt(e.getZ()));
    }

    /** A mob of TYPE appears at X Y Z and, if mob griefing is allowed there, breaks the block it stands in (or places BLOCK there). */
    private void grief(String rest) {
        String[] a = args(rest, 4, "grief TYPE X Y Z [BLOCK]");
        class_1299<?> type = class_1299.byId(a[0]);
        class_1297 e = type == null ? null : type.method_5883(world());
        if (e == null) throw new HostException("Cannot summon " + a[0]);
        class_2338 pos = blockPos(a, 1);
        e.setPosition(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world().method_8649(e);
        if (!HostEvents.INSTANCE.canGrief(e)) {
            say(type.getId() + " may not grief at " + pos.method_23854());
            return;
        }
        if (a.length > 4) {
            class_2680 placed = parseState(a[4]);
            if (HostEvents.INSTANCE.placeCancelled(world(), pos, placed, e)) {
                say(type.getId() + " did not place " + stateString(placed) + " at " + pos.method_23854() + " (EntityPlaceEvent cancelled)");
            } else if (world().method_8652(pos, placed, 3)) {
                say(type.getId() + " placed " + stateString(placed) + " at " + pos.method_23854());
            }
            return;
        }
        class_2680 state = world().method_8320(pos);
        world().method_8652(pos, class_2246.field_10124.method_9564(), 3);
        say(type.getId() + " griefed " + stateString(state) + " at " + pos.method_23854());
    }

    /** Lists the non-player entities of the current world (text displays with their text). */
    private void entities() {
        int n = 0;
        for (class_1297 e : world().getEntities()) {
            if (e instanceof class_3222 || e.method_31481()) continue;
            String line = e.getType().getId() + " at " + fmt(e.getX()) + " " + fmt(e.method_23318()) + " " + fmt(e.getZ());
            if (e instanceof class_8113.class_8123 t) line += " text \"" + t.getPlainText().replace("\n", " | ") + "\"";
            say(line);
            n++;
        }
        say(n + " entit" + (n == 1 ? "y" : "ies"));
    }

    // --- chest menus ---

    private class_1707 openMenu(class_3222 p) {
        ScreenHandler h = p.currentScreenHandler;
        if (h == p.field_7498 || !(h instanceof class_1707 menu)) throw new HostException(p.method_7334().getName() + " has no menu open");
        return menu;
    }

    private void click(String rest) {
        class_3222 p = player();
        String[] a = args(rest, 1, "click SLOT [right|shift|shift-right]");
        class_1707 menu = openMenu(p);
        int slot = Integer.parseInt(a[0]);
        String how = a.length > 1 ? a[1].toLowerCase(Locale.ROOT) : "left";
        switch (how) {
            case "right" -> menu.method_7593(slot, 1, class_1713.field_7790, p);
            case "shift" -> menu.method_7593(slot, 0, class_1713.field_7794, p);
            case "shift-right" -> menu.method_7593(slot, 1, class_1713.field_7794, p);
            default -> menu.method_7593(slot, 0, class_1713.field_7790, p);
        }
    }

    private void close() {
        class_3222 p = player();
        openMenu(p);
        p.method_7346();
    }

    private void menu() {
        class_3222 p = player();
        class_1707 menu = openMenu(p);
        class_2561 title = p.getMenuTitle();
        say("Menu \"" + (title == null ? "" : title.getString()) + "\" (" + menu.getRows() + " rows)");
        for (int i = 0; i < menu.getRows() * 9; i++) {
            class_1799 s = menu.getSlot(i).getStack();
            if (s.method_7960()) continue;
            StringBuilder line = new StringBuilder("  " + i + ": " + describe(s));
            class_9290 lore = s.method_57825(class_9334.field_49632, class_9290.field_49340);
            for (class_2561 l : lore.comp_2400()) line.append(" | ").append(l.getString());
            say(line.toString());
        }
    }

    /** A creative tab's entries, collected as the game does when it builds the tab: fires its ItemGroupEvents. */
    private void group(String rest) {
        String tab = args(rest, 1, "group TAB")[0];
        class_2960 id = class_2960.method_12829(tab.contains(":") ? tab : "minecraft:" + tab);
        net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries entries = new net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries();
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(
                net.minecraft.class_5321.method_29179(net.minecraft.class_7924.ITEM_GROUP, id)).invoker().modifyEntries(entries);
        say("Group " + id + ": " + entries.items().size() + " added item(s)");
        for (net.minecraft.class_1792 item : entries.items()) {
            say("  " + class_7923.field_41178.method_10221(item) + " (max stack " + item.method_7882() + ")");
        }
    }

    private void sidebar() {
        class_3222 p = player();
        List<String> lines = p.field_13987.sidebar();
        if (lines.isEmpty()) say(p.method_7334().getName() + " sees no sidebar");
        for (String l : lines) out.accept("[" + p.method_7334().getName() + " sidebar] " + l);
    }
}
