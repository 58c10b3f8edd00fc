/*
 * Blocks building and player-versus-player damage inside faction capitals by registering Fabric
 * event listeners that each ask the faction service which capital zone covers a position. The
 * build listeners (block break, block use, item use, entity use) obey the no-build toggle, let
 * admins through and treat any player plot as unprotected via protectedZoneAt. On a refusal they
 * show the owning faction's name, and for block and item use they also resync the affected
 * positions. The PvP listeners (direct attack and the damage allow check) obey the no-PvP toggle
 * and refuse a hit when either the victim or the attacker stands in a capital. Both toggles are
 * read from the config on every event, so a config change takes effect without registering again.
 */
package net.seltefen.tales.faction;

import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1742;
import net.minecraft.class_1743;
import net.minecraft.class_1747;
import net.minecraft.class_1749;
import net.minecraft.class_1752;
import net.minecraft.class_1755;
import net.minecraft.class_1769;
import net.minecraft.class_1774;
import net.minecraft.class_1777;
import net.minecraft.class_1778;
import net.minecraft.class_1786;
import net.minecraft.class_1790;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1799;
import net.minecraft.class_1804;
import net.minecraft.class_1808;
import net.minecraft.class_1820;
import net.minecraft.class_1821;
import net.minecraft.class_1826;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2626;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5953;

/**
 * No-build and non-aggression (PVP) zones around each faction capital.
 *
 * <p>Gated by the config toggles ({@code factions.capitalNoBuild}, {@code factions.capitalNoPvp});
 * admins bypass the build guard. A player plot is exempt from the build guard.</p>
 */
public final class CapitalProtection {
    /** How far ahead a bucket/fire-starter can place its block from the player. */
    private static final double REACH = 5.0D;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private CapitalProtection() {
    }

    /**
     * The service is captured by every listener and queried when each event fires, not at
     * registration time.
     */
    public static void register(FactionService service) {
        // ---- No-build : interdire la pose/bris de blocs dans la capitale protégée. ----
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // An event whose world or player is not the expected subtype is let through unchecked;
            // returning true allows the break.
            if (!noBuild() || !(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return true;
            }
            if (ETCommands.isAdmin(sp)) {
                return true;
            }
            // Admins have already returned, so from here only a plot or the absence of a capital
            // lets the break proceed.
            Optional<FactionInfo> zoneOwner = protectedZoneAt(service, sw, pos);
            if (zoneOwner.isPresent()) {
                denyBuild(sp, zoneOwner.get());
                // Returning false cancels the break.
                return false;
            }
            return true;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!noBuild() || !(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            if (ETCommands.isAdmin(sp)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            // Non-build items return early, so an empty hand or an ordinary item used on a block
            // is never blocked.
            if (!isBuildItem(stack)) {
                return class_1269.field_5811;
            }
            class_2338 clicked = hitResult.method_17777();
            // This is the neighbour on the clicked face, where a placed block or fluid would land.
            class_2338 placed = clicked.method_10093(hitResult.method_17780());
            boolean places = stack.method_7909() instanceof class_1747 || isFluidOrFireItem(stack);
            // Placing items check that neighbour unless the clicked block's state passes
            // method_45474; in that case, and for tools that act in place, the clicked block
            // itself is checked.
            class_2338 target = (places && !sw.method_8320(clicked).method_45474()) ? placed : clicked;
            Optional<FactionInfo> zoneOwner = protectedZoneAt(service, sw, target);
            if (zoneOwner.isPresent()) {
                denyBuild(sp, zoneOwner.get());
                // Both positions are resent, because the client may already show a change at
                // either one.
                resync(sp, sw, clicked, placed);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // ---- Pose de fluide / feu à distance (le seau vide ne touche aucun bloc). ----
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (!noBuild() || !(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return class_1271.method_22430(stack);
            }
            if (ETCommands.isAdmin(sp) || !isFluidOrFireItem(stack)) {
                return class_1271.method_22430(stack);
            }
            // The player's own position is the fallback target when the ray hits no block.
            class_2338[] targets = new class_2338[]{player.method_24515()};
            // The item-use event carries no hit result, so a ray of REACH blocks is cast here.
            // Without it, a bucket or fire item aimed past a block would escape the check.
            class_239 hr = player.method_5745(REACH, 0.0F, true);
            if (hr != null && hr.method_17783() == class_239.class_240.field_1332 && hr instanceof class_3965 bhr) {
                // On a block hit, the hit block and its face neighbour are checked before the
                // player's position.
                targets = new class_2338[]{bhr.method_17777(), bhr.method_17777().method_10093(bhr.method_17780()), player.method_24515()};
            }
            // The first protected target denies the whole use, and every target in the array is
            // resynced, not only the one that matched.
            for (class_2338 target : targets) {
                Optional<FactionInfo> zoneOwner = protectedZoneAt(service, sw, target);
                if (zoneOwner.isPresent()) {
                    denyBuild(sp, zoneOwner.get());
                    resync(sp, sw, targets);
                    return class_1271.method_22431(stack);
                }
            }
            return class_1271.method_22430(stack);
        });

        // ---- Non-build : armor stands, itemframes, etc. ----
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!noBuild() || !(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // Targets of type class_1657 are skipped here and left to the PvP listeners; admins
            // bypass as they do for blocks.
            if (entity instanceof class_1657 || ETCommands.isAdmin(sp)) {
                return class_1269.field_5811;
            }
            Optional<FactionInfo> zoneOwner = protectedZoneAt(service, sw, entity.method_24515());
            if (zoneOwner.isPresent()) {
                denyBuild(sp, zoneOwner.get());
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // ---- Non-aggression : attaque de joueur annulée si zone protégée. ----
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!noPvp() || !(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return class_1269.field_5811;
            }
            // Self-hits and targets that are not class_1657 pass untouched.
            if (!(entity instanceof class_1657) || entity == player) {
                return class_1269.field_5811;
            }
            // This calls capitalZoneAt directly rather than protectedZoneAt, so plots inside a
            // capital give no PvP exemption and admins are not exempt either.
            Optional<FactionInfo> zoneOwner = service.capitalZoneAt(sw, entity.method_24515());
            if (zoneOwner.isEmpty()) {
                // The attacker's position is the fallback, so a hit from inside a capital onto
                // someone outside it is refused too.
                zoneOwner = service.capitalZoneAt(sw, player.method_24515());
            }
            if (zoneOwner.isPresent()) {
                denyPvp(sp, zoneOwner.get());
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // ---- Non-aggression : AoE/projectile/potions (tir d'arc, traînée, etc.). ----
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((victim, source, amount) -> {
            if (!noPvp()) {
                return true;
            }
            if (!(victim instanceof class_3222)) {
                return true;
            }
            // The attacker is taken from the damage source rather than the direct hitter, which is
            // how ranged and lingering hits are traced back to a class_1657.
            class_1297 attacker = source.method_5529();
            if (!(attacker instanceof class_1657) || attacker == victim) {
                return true;
            }
            class_3218 sw = ((class_3222) victim).method_51469();
            Optional<FactionInfo> zoneOwner = service.capitalZoneAt(sw, victim.method_24515());
            // The attacker's position is only looked up when the attacker shares the victim's
            // world, since sw is the victim's world and a position from elsewhere would be checked
            // in the wrong one.
            if (zoneOwner.isEmpty() && attacker.method_37908() == sw) {
                zoneOwner = service.capitalZoneAt(sw, attacker.method_24515());
            }
            if (zoneOwner.isPresent()) {
                // Only a class_3222 attacker receives the message; the damage is refused either
                // way.
                if (attacker instanceof class_3222 atkPlayer) {
                    denyPvp(atkPlayer, zoneOwner.get());
                }
                return false;
            }
            return true;
        });
    }

    private static boolean noBuild() {
        return SeltefenTales.config().factions.capitalNoBuild;
    }

    /**
     * The plot lookup runs only when the plot service is available. A plot at the position
     * overrides the capital, so building on one's own plot inside a capital is allowed.
     */
    private static Optional<FactionInfo> protectedZoneAt(FactionService service, class_3218 world, class_2338 pos) {
        if (ETServices.hasPlots() && ETServices.plots().plotAt(world, pos).isPresent()) {
            return Optional.empty();
        }
        return service.capitalZoneAt(world, pos);
    }

    /**
     * Sends each position's current server state to the player, then calls method_34252 on the
     * player's field_7498, so a cancelled use leaves no client-side change behind.
     */
    private static void resync(class_3222 player, class_3218 world, class_2338... positions) {
        for (class_2338 pos : positions) {
            player.field_13987.method_14364(new class_2626(world, pos));
        }
        player.field_7498.method_34252();
    }

    private static boolean noPvp() {
        return SeltefenTales.config().factions.capitalNoPvp;
    }

    private static boolean isBuildItem(class_1799 stack) {
        // A null or empty stack never counts as a build item.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1747 || isFluidOrFireItem(stack) || isWorldEditingItem(item);
    }

    /**
     * Returns true for any of the fifteen listed types, matched with instanceof, so subclasses
     * count as well.
     */
    private static boolean isWorldEditingItem(class_1792 item) {
        return item instanceof class_1794
                || item instanceof class_1743
                || item instanceof class_1821
                || item instanceof class_1752
                || item instanceof class_1790 || item instanceof class_1742
                || item instanceof class_1749
                || item instanceof class_1808
                || item instanceof class_1826
                || item instanceof class_1774
                || item instanceof class_5953
                || item instanceof class_1769
                || item instanceof class_1820
                || item instanceof class_1777
                || item instanceof class_1804;
    }

    /**
     * These three types are the only items the item-use listener checks, and the block-use
     * listener also treats them as placing a block on the neighbour.
     */
    private static boolean isFluidOrFireItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        return item instanceof class_1755 || item instanceof class_1786 || item instanceof class_1778;
    }

    /**
     * The message names the faction whose capital was hit, taken from the zone lookup result.
     */
    private static void denyBuild(class_3222 player, FactionInfo faction) {
        ETText.actionBar(player, ETText.err("Construction interdite dans la capitale des " + faction.displayName() + "."));
    }

    /**
     * The PvP counterpart of denyBuild; the damage listener calls it only when the attacker is a
     * class_3222.
     */
    private static void denyPvp(class_3222 player, FactionInfo faction) {
        ETText.actionBar(player, ETText.err("Zone de non-agression : capitale des " + faction.displayName() + "."));
    }
}
