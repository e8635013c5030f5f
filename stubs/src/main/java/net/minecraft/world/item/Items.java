// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The vanilla items the mod names, registered in BuiltInRegistries.ITEM under their minecraft: ids.
 * An id that is also a registered block gets a BlockItem (not wheat, whose block is the crop); after
 * these, every other registered block gets a BlockItem under its own id.
 */
public final class Items {
    private static final Block BLOCKS_FIRST = Blocks.AIR;
    public static final Item AIR = item("air", new Item.Properties());
    public static final Item ANDESITE = item("andesite", new Item.Properties());
    public static final Item APPLE = item("apple", new Item.Properties());
    public static final Item ARROW = item("arrow", new Item.Properties());
    public static final Item BEEF = item("beef", new Item.Properties());
    public static final Item BELL = item("bell", new Item.Properties());
    public static final Item BOOK = item("book", new Item.Properties());
    public static final Item BOOKSHELF = item("bookshelf", new Item.Properties());
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    public static final Item BREAD = item("bread", new Item.Properties());
    public static final Item BRICK = item("brick", new Item.Properties());
    public static final Item BROWN_MUSHROOM = item("brown_mushroom", new Item.Properties());
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item CARROT = item("carrot", new Item.Properties());
    public static final Item CAULDRON = item("cauldron", new Item.Properties());
    public static final Item CHICKEN = item("chicken", new Item.Properties());
    public static final Item CHISELED_QUARTZ_BLOCK = item("chiseled_quartz_block", new Item.Properties());
    public static final Item CHISELED_RESIN_BRICKS = item("chiseled_resin_bricks", new Item.Properties());
    public static final Item CHISELED_TUFF_BRICKS = item("chiseled_tuff_bricks", new Item.Properties());
    public static final Item CLAY_BALL = item("clay_ball", new Item.Properties());
    public static final Item COBBLESTONE = item("cobblestone", new Item.Properties());
    public static final Item COD = item("cod", new Item.Properties());
    public static final Item COOKED_COD = item("cooked_cod", new Item.Properties());
    public static final Item COOKED_PORKCHOP = item("cooked_porkchop", new Item.Properties());
    public static final Item CROSSBOW = item("crossbow", new Item.Properties().durability(465));
    public static final Item DARK_PRISMARINE = item("dark_prismarine", new Item.Properties());
    public static final Item DEEPSLATE_TILES = item("deepslate_tiles", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item DIAMOND_AXE = item("diamond_axe", new Item.Properties().durability(1561));
    public static final Item DIAMOND_BOOTS = item("diamond_boots", new Item.Properties().durability(429));
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", new Item.Properties().durability(528));
    public static final Item DIAMOND_HELMET = item("diamond_helmet", new Item.Properties().durability(363));
    public static final Item DIAMOND_HOE = item("diamond_hoe", new Item.Properties().durability(1561));
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings", new Item.Properties().durability(495));
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", new Item.Properties().durability(1561));
    public static final Item DIAMOND_SHOVEL = item("diamond_shovel", new Item.Properties().durability(1561));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561));
    public static final Item DIORITE = item("diorite", new Item.Properties());
    public static final Item DIRT = item("dirt", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    /**
     * Capped at one per stack but given no durability, so it is not damageable here, unlike
     * Minecraft's flint and steel, which has 64 durability.
     */
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().stacksTo(1));
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item FILLED_MAP = item("filled_map", new Item.Properties());
    public static final Item FISHING_ROD = item("fishing_rod", new Item.Properties().durability(64));
    public static final Item FLOWER_POT = item("flower_pot", new Item.Properties());
    public static final Item GLASS_BOTTLE = item("glass_bottle", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item GRANITE = item("granite", new Item.Properties());
    public static final Item GRAVEL = item("gravel", new Item.Properties());
    public static final Item HONEYCOMB = item("honeycomb", new Item.Properties());
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().durability(240));
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = item("iron_nugget", new Item.Properties());
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
    public static final Item LANTERN = item("lantern", new Item.Properties());
    public static final Item LAVA_BUCKET = item("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item LEATHER = item("leather", new Item.Properties());
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate", new Item.Properties().durability(80));
    public static final Item LECTERN = item("lectern", new Item.Properties());
    public static final Item MAP = item("map", new Item.Properties());
    public static final Item MELON_SLICE = item("melon_slice", new Item.Properties());
    public static final Item MUD_BRICKS = item("mud_bricks", new Item.Properties());
    public static final Item MUTTON = item("mutton", new Item.Properties());
    public static final Item OAK_PLANKS = item("oak_planks", new Item.Properties());
    public static final Item OAK_SIGN = item("oak_sign", new Item.Properties().stacksTo(16));
    public static final Item PAINTING = item("painting", new Item.Properties());
    public static final Item PAPER = item("paper", new Item.Properties());
    public static final Item POINTED_DRIPSTONE = item("pointed_dripstone", new Item.Properties());
    public static final Item POLISHED_BLACKSTONE_BRICKS = item("polished_blackstone_bricks", new Item.Properties());
    public static final Item POPPY = item("poppy", new Item.Properties());
    public static final Item PORKCHOP = item("porkchop", new Item.Properties());
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket", new Item.Properties().stacksTo(1));
    public static final Item PRISMARINE_BRICKS = item("prismarine_bricks", new Item.Properties());
    public static final Item PUMPKIN = item("pumpkin", new Item.Properties());
    public static final Item PURPUR_BLOCK = item("purpur_block", new Item.Properties());
    public static final Item QUARTZ = item("quartz", new Item.Properties());
    public static final Item QUARTZ_BRICKS = item("quartz_bricks", new Item.Properties());
    public static final Item RABBIT = item("rabbit", new Item.Properties());
    /**
     * Unless a block with the id redstone is registered, this is a plain item, whereas Minecraft's
     * redstone is the item of the redstone wire block; Item.byBlock on the wire then gives
     * whatever item the static block below registers for it, not redstone.
     */
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item RESIN_BRICKS = item("resin_bricks", new Item.Properties());
    public static final Item SALMON = item("salmon", new Item.Properties());
    public static final Item SAND = item("sand", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item STONE = item("stone", new Item.Properties());
    public static final Item TIPPED_ARROW = item("tipped_arrow", new Item.Properties());
    public static final Item TUFF_BRICKS = item("tuff_bricks", new Item.Properties());
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item WHEAT = register(Identifier.withDefaultNamespace("wheat"), new Item(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("wheat")))));
    public static final ColorSet<Item> WOOL = new ColorSet<>(color -> item(color.getName() + "_wool", new Item.Properties()));
    public static final ColorSet<Item> DYED_BUNDLE = new ColorSet<>(color -> item(color.getName() + "_bundle", new Item.Properties().stacksTo(1)));

    static {
        BuiltInRegistries.BLOCK.listElements().forEach(block -> {
            Identifier id = block.key().identifier();
            // Any registered block still without an item gets one here, even a block that has no
            // item in Minecraft, such as a wall torch.
            if (!BuiltInRegistries.ITEM.containsKey(id) && !Item.BY_BLOCK.containsKey(block.value())) {
                register(id, new BlockItem(block.value(), new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
            }
        });
    }

    private Items() {}

    private static Item item(String path, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(path);
        properties.setId(ResourceKey.create(Registries.ITEM, id));
        Item item = BuiltInRegistries.BLOCK.containsKey(id)
                ? new BlockItem(BuiltInRegistries.BLOCK.getValue(id), properties.useBlockDescriptionPrefix())
                : new Item(properties);
        return register(id, item);
    }

    private static Item register(Identifier id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceKey.create(Registries.ITEM, id), item);
    }
}
