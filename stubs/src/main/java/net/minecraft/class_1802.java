/** Stand-in for Minecraft 1.21.1 Items (class_1802): the vanilla items this mod, its default configs and the console name. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1802 {
    /** Vanilla items by id, in order; class_7923 registers them. */
    static final Map<class_2960, class_1792> VANILLA = new LinkedHashMap<>();

    private class_1802() {
    }

    /**
     * Air is a block item of the air block here, whereas Minecraft's air item is an AirItem, which
     * is not a block item.
     */
    public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 STONE = register("stone", new class_1747(class_2246.field_10340, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8270 = register("grass_block", new class_1747(class_2246.GRASS_BLOCK, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 DIRT = register("dirt", new class_1747(class_2246.DIRT, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 COBBLESTONE = register("cobblestone", new class_1747(class_2246.COBBLESTONE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_PLANKS = register("oak_planks", new class_1747(class_2246.OAK_PLANKS, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_SAPLING = register("oak_sapling", new class_1747(class_2246.OAK_SAPLING, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 SAND = register("sand", new class_1747(class_2246.SAND, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_LOG = register("oak_log", new class_1747(class_2246.OAK_LOG, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 CHERRY_LEAVES = register("cherry_leaves", new class_1747(class_2246.CHERRY_LEAVES, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 GLASS = register("glass", new class_1747(class_2246.GLASS, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 WHITE_WOOL = register("white_wool", new class_1747(class_2246.WHITE_WOOL, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 BRICKS = register("bricks", new class_1747(class_2246.BRICKS, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 STONE_BRICKS = register("stone_bricks", new class_1747(class_2246.STONE_BRICKS, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 STONE_SLAB = register("stone_slab", new class_1747(class_2246.STONE_SLAB, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 QUARTZ_SLAB = register("quartz_slab", new class_1747(class_2246.QUARTZ_SLAB, new class_1792.class_1793().method_7889(64)));
    /**
     * A plain block item of the torch block here, whereas Minecraft's torch item is a
     * VerticallyAttachableBlockItem that places the wall torch when the side of a block is
     * clicked.
     */
    public static final class_1792 TORCH = register("torch", new class_1747(class_2246.TORCH, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8106 = register("chest", new class_1747(class_2246.CHEST, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8077 = register("barrier", new class_1747(class_2246.BARRIER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", new class_1747(class_2246.GRAY_STAINED_GLASS_PANE, new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft's player head is a PlayerHeadItem that can also place the wall head; here it only
     * places the standing head block.
     */
    public static final class_1792 field_8575 = register("player_head", new class_1747(class_2246.PLAYER_HEAD, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 SHORT_GRASS = register("short_grass", new class_1747(class_2246.SHORT_GRASS, new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft's oak sign is a SignItem that picks the standing or wall sign by the clicked face;
     * here it always places the one sign block.
     */
    public static final class_1792 OAK_SIGN = register("oak_sign", new class_1747(class_2246.field_10121, new class_1792.class_1793().method_7889(16)));
    /**
     * Minecraft's door is a TallBlockItem that places both halves; here only the one block state
     * is placed.
     */
    public static final class_1792 OAK_DOOR = register("oak_door", new class_1747(class_2246.OAK_DOOR, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_TRAPDOOR = register("oak_trapdoor", new class_1747(class_2246.OAK_TRAPDOOR, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_FENCE_GATE = register("oak_fence_gate", new class_1747(class_2246.OAK_FENCE_GATE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 OAK_BUTTON = register("oak_button", new class_1747(class_2246.OAK_BUTTON, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 LEVER = register("lever", new class_1747(class_2246.LEVER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 NOTE_BLOCK = register("note_block", new class_1747(class_2246.NOTE_BLOCK, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 ANVIL = register("anvil", new class_1747(class_2246.ANVIL, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 CRAFTING_TABLE = register("crafting_table", new class_1747(class_2246.CRAFTING_TABLE, new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft's bed is a BedItem that places both bed parts; here it is a plain block item.
     */
    public static final class_1792 RED_BED = register("red_bed", new class_1747(class_2246.RED_BED, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CAKE = register("cake", new class_1747(class_2246.CAKE, new class_1792.class_1793().method_7889(1)));
    /**
     * Minecraft has no item for the candle cake block; only this stub registers one.
     */
    public static final class_1792 CANDLE_CAKE = register("candle_cake", new class_1747(class_2246.CANDLE_CAKE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 CANDLE = register("candle", new class_1747(class_2246.CANDLE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 COMPARATOR = register("comparator", new class_1747(class_2246.COMPARATOR, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 REPEATER = register("repeater", new class_1747(class_2246.REPEATER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 DAYLIGHT_DETECTOR = register("daylight_detector", new class_1747(class_2246.DAYLIGHT_DETECTOR, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 FLOWER_POT = register("flower_pot", new class_1747(class_2246.FLOWER_POT, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 CAULDRON = register("cauldron", new class_1747(class_2246.CAULDRON, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 COMPOSTER = register("composter", new class_1747(class_2246.COMPOSTER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 GRINDSTONE = register("grindstone", new class_1747(class_2246.GRINDSTONE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 STONECUTTER = register("stonecutter", new class_1747(class_2246.STONECUTTER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 CARTOGRAPHY_TABLE = register("cartography_table", new class_1747(class_2246.CARTOGRAPHY_TABLE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 LOOM = register("loom", new class_1747(class_2246.LOOM, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 SMITHING_TABLE = register("smithing_table", new class_1747(class_2246.SMITHING_TABLE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 RESPAWN_ANCHOR = register("respawn_anchor", new class_1747(class_2246.RESPAWN_ANCHOR, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 TNT = register("tnt", new class_1747(class_2246.TNT, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 DRAGON_EGG = register("dragon_egg", new class_1747(class_2246.DRAGON_EGG, new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft has no sweet_berry_bush item, since the bush's item form is sweet_berries.
     */
    public static final class_1792 SWEET_BERRY_BUSH = register("sweet_berry_bush", new class_1747(class_2246.SWEET_BERRY_BUSH, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 REDSTONE_ORE = register("redstone_ore", new class_1747(class_2246.REDSTONE_ORE, new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft's arrow is an ArrowItem, not a plain item.
     */
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8131 = register("lime_dye", new class_1769(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8264 = register("red_dye", new class_1769(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8675 = register("orange_dye", new class_1769(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8397 = register("green_dye", new class_1769(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8251 = register("compass", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8674 = register("writable_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 APPLE = register("apple", new class_1792(new class_1792.class_1793().method_7889(64).food(4, 2.4f)));
    public static final class_1792 BREAD = register("bread", new class_1792(new class_1792.class_1793().method_7889(64).food(5, 6.0f)));
    public static final class_1792 CARROT = register("carrot", new class_1792(new class_1792.class_1793().method_7889(64).food(3, 3.6f)));
    public static final class_1792 COOKED_BEEF = register("cooked_beef", new class_1792(new class_1792.class_1793().method_7889(64).food(8, 12.8f)));
    public static final class_1792 COOKED_CHICKEN = register("cooked_chicken", new class_1792(new class_1792.class_1793().method_7889(64).food(6, 7.2f)));
    public static final class_1792 FEATHER = register("feather", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 GOLDEN_CARROT = register("golden_carrot", new class_1792(new class_1792.class_1793().method_7889(64).food(6, 14.4f)));
    public static final class_1792 IRON_INGOT = register("iron_ingot", new class_1792(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 DIAMOND = register("diamond", new class_1792(new class_1792.class_1793().method_7889(64)));
    /**
     * The pickaxe and sword are plain items without durability here, whereas Minecraft's are a
     * PickaxeItem and a SwordItem with a max damage.
     */
    public static final class_1792 IRON_PICKAXE = register("iron_pickaxe", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 IRON_SWORD = register("iron_sword", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 IRON_AXE = register("iron_axe", new class_1743(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 IRON_SHOVEL = register("iron_shovel", new class_1821(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 IRON_HOE = register("iron_hoe", new class_1794(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SHEARS = register("shears", new class_1820(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BUCKET = register("bucket", new class_1755(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 WATER_BUCKET = register("water_bucket", new class_1755(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 LAVA_BUCKET = register("lava_bucket", new class_1755(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 OAK_BOAT = register("oak_boat", new class_1749(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BONE_MEAL = register("bone_meal", new class_1752(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 END_CRYSTAL = register("end_crystal", new class_1774(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 ENDER_EYE = register("ender_eye", new class_1777(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 FIRE_CHARGE = register("fire_charge", new class_1778(new class_1792.class_1793().method_7889(64)));
    /**
     * Minecraft's flint and steel also has a max damage, which this stub does not give it.
     */
    public static final class_1792 FLINT_AND_STEEL = register("flint_and_steel", new class_1786(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 PAINTING = register("painting", new class_1790(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 ARMOR_STAND = register("armor_stand", new class_1742(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 LEAD = register("lead", new class_1804(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 MINECART = register("minecart", new class_1808(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 PIG_SPAWN_EGG = register("pig_spawn_egg", new class_1826(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 HONEYCOMB = register("honeycomb", new class_5953(new class_1792.class_1793().method_7889(64)));

    private static class_1792 register(String path, class_1792 item) {
        VANILLA.put(class_2960.method_60655("minecraft", path), item);
        return item;
    }
}
