/** Stand-in for Minecraft 1.21.1 Item (class_1792): an item type with its stack size and default behaviour. */
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

public class class_1792 implements ItemConvertible {
    /** Block to block-item, filled as block items are made. */
    static final Map<class_2248, class_1792> BLOCK_ITEMS = new IdentityHashMap<>();

    private final int maxCount;
    /** Components every stack of this item has unless a stack removes them (food on food items). */
    final Map<ComponentType<?>, Object> defaults;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.defaults = settings.defaults;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int method_7882() {
        return maxCount;
    }

    /** The English name, made from the registry id ("iron_pickaxe" gives "Iron Pickaxe"). */
    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        String path = id == null ? "" : id.method_12832();
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("[_/]")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return class_2561.method_43470(sb.toString());
    }

    public class_1799 getDefaultStack() {
        return new class_1799(this);
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
        return true;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return String.valueOf(id);
    }

    /** Stand-in for Item.Settings (class_1793). */
    public static class class_1793 {
        int maxCount = 64;
        final Map<ComponentType<?>, Object> defaults = new java.util.LinkedHashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** A food item: its default food component holds nutrition and saturation. */
        public class_1793 food(int nutrition, float saturation) {
            class_2487 food = new class_2487();
            food.method_10569("nutrition", nutrition);
            food.method_10566("saturation", class_2494.method_23244(saturation));
            defaults.put(class_9334.FOOD, food);
            return this;
        }
    }
}
