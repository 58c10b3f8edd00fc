/** Stand-in for Minecraft 1.21.1 Blocks (class_2246): the vanilla blocks this mod, its default configs and the console name. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2246 {
    /** Vanilla blocks by id, in order; class_7923 registers them. */
    static final Map<class_2960, class_2248> VANILLA = new LinkedHashMap<>();

    private class_2246() {
    }

    /**
     * This stub has only these 51 vanilla blocks, and most of them are plain class_2248 instances
     * with no state properties. In the game, oak_log has an axis property and stone_slab has a
     * slab type and a waterlogged property.
     */
    public static final class_2248 field_10124 = register("air", new class_2248(class_2248.Settings.create().air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_2248.Settings.create()));
    public static final class_2248 GRASS_BLOCK = register("grass_block", new class_2248(class_2248.Settings.create()));
    public static final class_2248 DIRT = register("dirt", new class_2248(class_2248.Settings.create()));
    public static final class_2248 COBBLESTONE = register("cobblestone", new class_2248(class_2248.Settings.create()));
    public static final class_2248 OAK_PLANKS = register("oak_planks", new class_2248(class_2248.Settings.create()));
    public static final class_2248 OAK_SAPLING = register("oak_sapling", new class_2248(class_2248.Settings.create()));
    public static final class_2248 SAND = register("sand", new class_2248(class_2248.Settings.create()));
    public static final class_2248 OAK_LOG = register("oak_log", new class_2248(class_2248.Settings.create()));
    public static final class_2248 CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock(class_2248.Settings.create()));
    public static final class_2248 GLASS = register("glass", new class_2248(class_2248.Settings.create()));
    public static final class_2248 WHITE_WOOL = register("white_wool", new class_2248(class_2248.Settings.create()));
    public static final class_2248 BRICKS = register("bricks", new class_2248(class_2248.Settings.create()));
    public static final class_2248 STONE_BRICKS = register("stone_bricks", new class_2248(class_2248.Settings.create()));
    public static final class_2248 STONE_SLAB = register("stone_slab", new class_2248(class_2248.Settings.create()));
    public static final class_2248 QUARTZ_SLAB = register("quartz_slab", new class_2248(class_2248.Settings.create()));
    public static final class_2248 TORCH = register("torch", new class_2248(class_2248.Settings.create()));
    public static final class_2248 CHEST = register("chest", new class_2248(class_2248.Settings.create().blockEntity(true)));
    public static final class_2248 BARRIER = register("barrier", new class_2248(class_2248.Settings.create()));
    public static final class_2248 GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new class_2248(class_2248.Settings.create()));
    public static final class_2248 PLAYER_HEAD = register("player_head", new class_2248(class_2248.Settings.create().blockEntity(false)));
    public static final class_2248 SHORT_GRASS = register("short_grass", new class_2248(class_2248.Settings.create().replaceable()));
    public static final class_2248 field_10121 = register("oak_sign", new class_2508(class_2248.Settings.create()));
    public static final class_2248 OAK_DOOR = register("oak_door", new class_2323(class_2248.Settings.create()));
    public static final class_2248 OAK_TRAPDOOR = register("oak_trapdoor", new class_2533(class_2248.Settings.create()));
    public static final class_2248 OAK_FENCE_GATE = register("oak_fence_gate", new class_2349(class_2248.Settings.create()));
    public static final class_2248 OAK_BUTTON = register("oak_button", new class_2269(class_2248.Settings.create()));
    public static final class_2248 LEVER = register("lever", new class_2401(class_2248.Settings.create()));
    public static final class_2248 NOTE_BLOCK = register("note_block", new class_2428(class_2248.Settings.create().blockEntity(false)));
    public static final class_2248 ANVIL = register("anvil", new class_2199(class_2248.Settings.create()));
    public static final class_2248 CRAFTING_TABLE = register("crafting_table", new class_2304(class_2248.Settings.create()));
    public static final class_2248 RED_BED = register("red_bed", new class_2244(class_2248.Settings.create().blockEntity(true)));
    public static final class_2248 CAKE = register("cake", new class_2272(class_2248.Settings.create()));
    public static final class_2248 CANDLE_CAKE = register("candle_cake", new class_5545(class_2248.Settings.create()));
    public static final class_2248 CANDLE = register("candle", new class_5544(class_2248.Settings.create()));
    public static final class_2248 COMPARATOR = register("comparator", new class_2286(class_2248.Settings.create().blockEntity(false)));
    public static final class_2248 REPEATER = register("repeater", new class_2462(class_2248.Settings.create()));
    public static final class_2248 DAYLIGHT_DETECTOR = register("daylight_detector", new class_2309(class_2248.Settings.create().blockEntity(false)));
    public static final class_2248 FLOWER_POT = register("flower_pot", new class_2362(class_2248.Settings.create()));
    public static final class_2248 CAULDRON = register("cauldron", new class_2275(class_2248.Settings.create()));
    public static final class_2248 COMPOSTER = register("composter", new class_3962(class_2248.Settings.create()));
    public static final class_2248 GRINDSTONE = register("grindstone", new class_3713(class_2248.Settings.create()));
    public static final class_2248 STONECUTTER = register("stonecutter", new class_3718(class_2248.Settings.create()));
    public static final class_2248 CARTOGRAPHY_TABLE = register("cartography_table", new class_3711(class_2248.Settings.create()));
    public static final class_2248 LOOM = register("loom", new class_2406(class_2248.Settings.create()));
    public static final class_2248 SMITHING_TABLE = register("smithing_table", new class_3717(class_2248.Settings.create()));
    public static final class_2248 RESPAWN_ANCHOR = register("respawn_anchor", new class_4969(class_2248.Settings.create()));
    public static final class_2248 TNT = register("tnt", new class_2530(class_2248.Settings.create()));
    public static final class_2248 DRAGON_EGG = register("dragon_egg", new class_2328(class_2248.Settings.create()));
    public static final class_2248 SWEET_BERRY_BUSH = register("sweet_berry_bush", new class_3830(class_2248.Settings.create()));
    public static final class_2248 REDSTONE_ORE = register("redstone_ore", new class_2449(class_2248.Settings.create()));

    private static class_2248 register(String path, class_2248 block) {
        VANILLA.put(class_2960.method_60655("minecraft", path), block);
        return block;
    }
}
