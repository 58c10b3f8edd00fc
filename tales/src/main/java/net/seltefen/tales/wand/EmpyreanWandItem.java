/*
 * Implements a selection wand that changes selection state only for server-side admin players. A
 * block use forwards the clicked position to WandModule.selection().onRightClick. An air use calls
 * onRightClickAir, or toggleMode instead when the user is sneaking. method_7885 returns false for
 * every block, state and miner.
 */
package net.seltefen.tales.wand;

import net.seltefen.tales.core.command.ETCommands;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * The Empyrean Creation Wand. Selection only: right-click a block to select
 * it; use in air adds a point, sneak+use toggles the wand mode. It NEVER
 * destroys blocks (mining is cancelled outright and interactions return PASS
 * for non-admins).
 */
public class EmpyreanWandItem extends class_1792 {

    public EmpyreanWandItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
        return false;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Only class_1268.field_5808 acts; any other hand passes straight through.
        if (context.method_20287() != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        class_1937 world = context.method_8045();
        // The client answers field_5812 without touching selection, so the selection work runs
        // only on the server.
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        // Users that are not a class_3222, or that fail ETCommands.isAdmin, get field_5811 and the
        // selection stays unchanged.
        if (!(context.method_8036() instanceof class_3222 player) || !ETCommands.isAdmin(player)) {
            return class_1269.field_5811;
        }
        WandModule.selection().onRightClick(player, world, context.method_8037());
        return class_1269.field_21466;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (hand != class_1268.field_5808) {
            return class_1271.method_22430(stack);
        }
        if (world.field_9236) {
            // Client side: only sneak+use (the mode toggle) succeeds.
            return user.method_5715()
                    ? class_1271.method_22427(stack)
                    : class_1271.method_22430(stack);
        }
        if (!(user instanceof class_3222 player) || !ETCommands.isAdmin(player)) {
            return class_1271.method_22430(stack);
        }
        // Sneaking wins over adding a point, so a sneaking use never reaches onRightClickAir.
        if (user.method_5715()) {
            WandModule.selection().toggleMode(player);
            return class_1271.method_22428(stack);
        }
        WandModule.selection().onRightClickAir(player);
        return class_1271.method_22428(stack);
    }
}
