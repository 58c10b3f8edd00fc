/*
 * Enforces plot permissions on the server by hooking Fabric player, damage, lifecycle and
 * connection events and answering each with a pass or a denial based on PlotService. Each action
 * handler looks up the plot at the affected position with service.find, then asks canBuild,
 * canInteract, canEnter or isPvpAllowed; positions outside any plot are never restricted. A
 * repeating task started on SERVER_STARTED checks every online player's position. Players standing
 * in a plot they may not enter are pushed back to their last allowed spot or out past the region's
 * nearest edge. Two per-player maps keyed by UUID hold that last allowed position and the time of
 * the last warning; they are emptied on server stop, and per player on disconnect.
 */
package net.seltefen.tales.plot;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1569;
import net.minecraft.class_1747;
import net.minecraft.class_1749;
import net.minecraft.class_1755;
import net.minecraft.class_1799;
import net.minecraft.class_2199;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2272;
import net.minecraft.class_2275;
import net.minecraft.class_2286;
import net.minecraft.class_2304;
import net.minecraft.class_2309;
import net.minecraft.class_2323;
import net.minecraft.class_2328;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2362;
import net.minecraft.class_239;
import net.minecraft.class_2401;
import net.minecraft.class_2406;
import net.minecraft.class_2428;
import net.minecraft.class_243;
import net.minecraft.class_2449;
import net.minecraft.class_2462;
import net.minecraft.class_2530;
import net.minecraft.class_2533;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3711;
import net.minecraft.class_3713;
import net.minecraft.class_3717;
import net.minecraft.class_3718;
import net.minecraft.class_3830;
import net.minecraft.class_3962;
import net.minecraft.class_3965;
import net.minecraft.class_4969;
import net.minecraft.class_5544;
import net.minecraft.class_5545;
import net.minecraft.server.MinecraftServer;

public final class PlotProtection {

    /**
     * Minimum gap in milliseconds between two warnings to the same player; see warn for how the
     * window is measured.
     */
    private static final long WARN_COOLDOWN_MS = 1500L;

    /**
     * A position plus the Worlds.idOf string of its world, so pushBack can refuse to reuse a spot
     * recorded in another world.
     */
    private record LastPos(String world, class_243 pos) {}

    private final PlotService service;
    /**
     * Last position per player at which tickEntry found entry allowed; pushBack reads it and then
     * either replaces or drops it.
     */
    private final Map<UUID, LastPos> lastAllowed = new HashMap<>();
    /**
     * Time in ms of the last warning actually shown to each player; suppressed warnings leave it
     * unchanged.
     */
    private final Map<UUID, Long> lastWarn = new HashMap<>();

    private PlotProtection(PlotService service) {
        this.service = service;
    }

    /**
     * The only way to build an instance: it constructs the object and hooks every listener at
     * once, so all listeners share the same two maps. The tick task is scheduled only when
     * SERVER_STARTED fires after this call.
     */
    public static PlotProtection register(PlotService service) {
        PlotProtection protection = new PlotProtection(service);
        protection.registerEvents();
        return protection;
    }

    private void registerEvents() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Anything other than a class_3222 player in a class_3218 world, or a world with
            // field_9236 set, is let through untouched; the same guard opens each action handler
            // below.
            if (world.field_9236 || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
                return true;
            }
            Optional<Plot> plot = service.find(serverWorld, pos);
            // Breaking is refused only inside a plot where canBuild is false.
            if (plot.isEmpty() || service.canBuild(serverPlayer, plot.get())) {
                return true;
            }
            warn(serverPlayer, "Vous ne pouvez pas casser de blocs dans le plot " + plot.get().id() + ".");
            return false;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.field_9236 || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            class_2338 pos = hitResult.method_17777();
            Optional<Plot> plotAt = service.find(serverWorld, pos);
            class_2680 state = serverWorld.method_8320(pos);
            class_1799 stack = serverPlayer.method_5998(hand);
            // Interactive blocks are checked before the empty-hand test, so bare-handed clicks on
            // them are still guarded. When method_5715 holds and either hand holds an item, this
            // branch is skipped and the build checks below apply instead. A held block item gets
            // the build checks too once the interaction is allowed: it is placed whenever the
            // clicked block does not consume the click.
            if (plotAt.isPresent() && isInteractive(state) && (!serverPlayer.method_5715()
                    || (serverPlayer.method_6047().method_7960() && serverPlayer.method_6079().method_7960()))) {
                if (!service.canInteract(serverPlayer, plotAt.get())) {
                    warn(serverPlayer, "Vous ne pouvez pas interagir avec ce bloc (plot " + plotAt.get().id() + ").");
                    return class_1269.field_5814;
                }
                // Interaction has passed: unless the held item is a class_1747, the click is
                // allowed here and the build checks are skipped, so other items used on
                // interactive blocks need only interact permission.
                if (!(stack.method_7909() instanceof class_1747)) {
                    return class_1269.field_5811;
                }
            }
            // An empty hand outside the interactive branch is always allowed, since no build check
            // applies to it.
            if (stack.method_7960()) {
                return class_1269.field_5811;
            }
            if (plotAt.isPresent() && !service.canBuild(serverPlayer, plotAt.get())) {
                warn(serverPlayer, "Vous ne pouvez pas construire dans le plot " + plotAt.get().id() + ".");
                // Each build denial in this file calls method_34252 on field_7498 before returning
                // the denial result.
                serverPlayer.field_7498.method_34252();
                return class_1269.field_5814;
            }
            // The position next to the clicked block, on the side given by method_17780, is
            // checked too. An item used on a block outside any plot is therefore still refused
            // when that neighbour lies in a plot the player cannot build in.
            class_2338 adjacent = pos.method_10093(hitResult.method_17780());
            Optional<Plot> plotAdj = service.find(serverWorld, adjacent);
            if (plotAdj.isPresent() && !service.canBuild(serverPlayer, plotAdj.get())) {
                warn(serverPlayer, "Vous ne pouvez pas construire dans le plot " + plotAdj.get().id() + ".");
                serverPlayer.field_7498.method_34252();
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (world.field_9236 || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
                return class_1271.method_22430(stack);
            }
            // Only class_1755 and class_1749 items are checked here; every other item passes.
            if (!(stack.method_7909() instanceof class_1755) && !(stack.method_7909() instanceof class_1749)) {
                return class_1271.method_22430(stack);
            }
            // With a class_3965 hit of type field_1332, three positions are checked: the clicked
            // one, its neighbour on the hit side, and the player's own position. Otherwise only
            // the player's own position is checked. A denial at any of them refuses the use.
            class_239 hit = serverPlayer.method_5745(6.0D, 0.0F, true);
            class_2338[] targets;
            if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
                targets = new class_2338[] {
                    blockHit.method_17777(),
                    blockHit.method_17777().method_10093(blockHit.method_17780()),
                    serverPlayer.method_24515()
                };
            } else {
                targets = new class_2338[] { serverPlayer.method_24515() };
            }
            for (class_2338 target : targets) {
                Optional<Plot> plot = service.find(serverWorld, target);
                if (plot.isPresent() && !service.canBuild(serverPlayer, plot.get())) {
                    warn(serverPlayer, "Vous ne pouvez pas utiliser cet objet dans le plot " + plot.get().id() + ".");
                    // On denial a class_2626 is sent for every target, not only the one that
                    // failed. The same method_34252 call as in the block handler then runs.
                    for (class_2338 blockPos : targets) {
                        serverPlayer.field_13987.method_14364(new class_2626(serverWorld, blockPos));
                    }
                    serverPlayer.field_7498.method_34252();
                    return class_1271.method_22431(stack);
                }
            }
            return class_1271.method_22430(stack);
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.field_9236 || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            // Player targets are never restricted by this handler.
            if (entity instanceof class_3222) {
                return class_1269.field_5811;
            }
            Optional<Plot> plot = service.find(serverWorld, entity.method_24515());
            // Denied only when both checks fail, so either build or interact permission on the
            // entity's plot is enough. The plot comes from the entity's own position, not the
            // player's.
            if (plot.isPresent() && !service.canBuild(serverPlayer, plot.get()) && !service.canInteract(serverPlayer, plot.get())) {
                warn(serverPlayer, "Vous ne pouvez pas interagir avec les entités du plot " + plot.get().id() + ".");
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.field_9236 || !(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 attacker)) {
                return class_1269.field_5811;
            }
            // Hits on players are judged by the PvP rule alone and never reach the build check
            // below.
            if (entity instanceof class_3222 victim) {
                Optional<Plot> blocking = pvpBlockedBy(attacker, victim);
                if (blocking.isPresent()) {
                    warn(attacker, "Le PvP est désactivé dans le plot " + blocking.get().id() + ".");
                    return class_1269.field_5814;
                }
                return class_1269.field_5811;
            }
            // class_1569 entities may always be attacked, even in plots where the attacker lacks
            // build permission.
            if (entity instanceof class_1569) {
                return class_1269.field_5811;
            }
            Optional<Plot> plot = service.find(serverWorld, entity.method_24515());
            // Any other entity is protected like a block: attacking it needs canBuild in the plot
            // at its position.
            if (plot.isPresent() && !service.canBuild(attacker, plot.get())) {
                warn(attacker, "Vous ne pouvez pas attaquer les créatures du plot " + plot.get().id() + ".");
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // A second PvP check on the damage itself, applied to any damage whose method_5529 is
        // another player, whatever path caused it. Non-player victims and self-inflicted damage
        // are always allowed. When this check and the attack callback both deny within 1500 ms,
        // the warn cooldown shows the message only once.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 victim)) {
                return true;
            }
            class_1297 attackerEntity = source.method_5529();
            if (!(attackerEntity instanceof class_3222 attacker) || attacker == victim) {
                return true;
            }
            Optional<Plot> blocking = pvpBlockedBy(attacker, victim);
            if (blocking.isPresent()) {
                warn(attacker, "Le PvP est désactivé dans le plot " + blocking.get().id() + ".");
                return false;
            }
            return true;
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The configured interval is clamped to at least one tick, so a value of 0 or -5
            // becomes 1.
            int interval = Math.max(1, SeltefenTales.config().plots.protectionCheckIntervalTicks);
            TickScheduler.repeat(interval, this::tickEntry);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Clearing on stop keeps state from one server run out of the next.
            lastAllowed.clear();
            lastWarn.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Dropping both entries on disconnect limits the maps to players seen since they last
            // connected; a rejoining player starts with no last allowed spot.
            UUID uuid = handler.field_14140.method_5667();
            lastAllowed.remove(uuid);
            lastWarn.remove(uuid);
        });
    }

    /**
     * Checks the victim's plot first, then the attacker's, each in that player's own world, and
     * returns the first one whose isPvpAllowed is false. A fight across a border is therefore
     * blocked if either side forbids it; when both do, the warning names the victim's plot.
     */
    private Optional<Plot> pvpBlockedBy(class_3222 attacker, class_3222 victim) {
        Optional<Plot> atVictim = service.find(victim.method_51469(), victim.method_24515());
        if (atVictim.isPresent() && !service.isPvpAllowed(atVictim.get(), attacker.method_5667(), victim.method_5667())) {
            return atVictim;
        }
        Optional<Plot> atAttacker = service.find(attacker.method_51469(), attacker.method_24515());
        if (atAttacker.isPresent() && !service.isPvpAllowed(atAttacker.get(), attacker.method_5667(), victim.method_5667())) {
            return atAttacker;
        }
        return Optional.empty();
    }

    /**
     * For each player who is in no plot or whose plot allows entry, the exact position from
     * method_19538 is recorded as the fallback spot. Every other player is pushed back.
     */
    private boolean tickEntry(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            class_3218 world = player.method_51469();
            Optional<Plot> plot = service.find(world, player.method_24515());
            if (plot.isEmpty() || service.canEnter(player, plot.get())) {
                lastAllowed.put(player.method_5667(), new LastPos(Worlds.idOf(world), player.method_19538()));
                continue;
            }
            pushBack(player, world, plot.get());
        }
        return true;
    }

    private void pushBack(class_3222 player, class_3218 world, Plot plot) {
        String worldId = Worlds.idOf(world);
        LastPos last = lastAllowed.get(player.method_5667());
        // The saved spot is reused only if it is in the same world and entry is still allowed
        // there, since the plot under it may deny entry by now.
        if (last != null && last.world().equals(worldId) && isAllowedAt(player, world, last.pos())) {
            player.method_14251(world, last.pos().field_1352, last.pos().field_1351, last.pos().field_1350,
                    player.method_36454(), player.method_36455());
        } else {
            // Example with minX=0, maxX=10, minZ=0, maxZ=10 and the player at x=2, z=5: the
            // distances are 2, 8, 5 and 5. The minimum, 2, matches dxMin, so tx becomes -1.5 and
            // tz stays 5.5. Ties are broken in the order minX, maxX, minZ, maxZ.
            Region2D region = plot.region();
            int px = player.method_31477();
            int pz = player.method_31479();
            int dxMin = px - region.minX();
            int dxMax = region.maxX() - px;
            int dzMin = pz - region.minZ();
            int dzMax = region.maxZ() - pz;
            int min = Math.min(Math.min(dxMin, dxMax), Math.min(dzMin, dzMax));
            double tx = px + 0.5D;
            double tz = pz + 0.5D;
            // Push out through the nearest edge of the region
            if (min == dxMin) {
                // The offsets -1.5 and +2.5 both land in the centre of the block column two blocks
                // beyond the bound: with the example above, floor(0-1.5) is -2 and floor(10+2.5)
                // is 12.
                tx = region.minX() - 1.5D;
            } else if (min == dxMax) {
                tx = region.maxX() + 2.5D;
            } else if (min == dzMin) {
                tz = region.minZ() - 1.5D;
            } else {
                tz = region.maxZ() + 2.5D;
            }
            // The y comes from method_8624 with field_13197 at the target column and is used
            // directly as the teleport height.
            int y = world.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(tx), (int) Math.floor(tz));
            player.method_14251(world, tx, y, tz, player.method_36454(), player.method_36455());
            class_243 dest = new class_243(tx, y, tz);
            // The destination becomes the new fallback only if entry is allowed there. When it
            // lies in another forbidden plot the entry is dropped, so the next push recomputes
            // from the region bounds instead of returning there.
            if (isAllowedAt(player, world, dest)) {
                lastAllowed.put(player.method_5667(), new LastPos(worldId, dest));
            } else {
                lastAllowed.remove(player.method_5667());
            }
        }
        // The warning follows either kind of push and is subject to the cooldown.
        warn(player, "Vous n'êtes pas autorisé à entrer dans le plot " + plot.id() + ".");
    }

    private boolean isAllowedAt(class_3222 player, class_3218 world, class_243 pos) {
        // Only x and z matter: both are floored to block coordinates, so x=-0.5 maps to -1, and
        // the find overload taking two ints is used.
        Optional<Plot> at = service.find(world, (int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1350));
        return at.isEmpty() || service.canEnter(player, at.get());
    }

    private void warn(class_3222 player, String message) {
        long now = System.currentTimeMillis();
        Long last = lastWarn.get(player.method_5667());
        // Example: a warning shown at 1000 ms suppresses a call at 2000 ms (gap 1000), but a call
        // at 2500 ms is shown, since a gap of 1500 is not below the cooldown.
        if (last != null && now - last < WARN_COOLDOWN_MS) {
            return;
        }
        lastWarn.put(player.method_5667(), now);
        ETText.actionBar(player, ETText.err(message));
    }

    /**
     * True for any state with method_31709, otherwise only for blocks of the 28 listed classes.
     * The result depends on the state alone, not on the player or the plot.
     */
    static boolean isInteractive(class_2680 state) {
        if (state.method_31709()) {
            return true;
        }
        class_2248 block = state.method_26204();
        return block instanceof class_2323
            || block instanceof class_2533
            || block instanceof class_2349
            || block instanceof class_2269
            || block instanceof class_2401
            || block instanceof class_2428
            || block instanceof class_2199
            || block instanceof class_2304
            || block instanceof class_2244
            || block instanceof class_2272
            || block instanceof class_5545
            || block instanceof class_5544
            || block instanceof class_2286
            || block instanceof class_2462
            || block instanceof class_2309
            || block instanceof class_2362
            || block instanceof class_2275
            || block instanceof class_3962
            || block instanceof class_3713
            || block instanceof class_3718
            || block instanceof class_3711
            || block instanceof class_2406
            || block instanceof class_3717
            || block instanceof class_4969
            || block instanceof class_2530
            || block instanceof class_2328
            || block instanceof class_3830
            || block instanceof class_2449;
    }
}
