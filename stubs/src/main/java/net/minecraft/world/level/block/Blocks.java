// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ColorSet;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod names, registered in {@link BuiltInRegistries#BLOCK} with their tags. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block STONE = stone("stone", MapColor.STONE);
    public static final Block COBBLESTONE = stone("cobblestone", MapColor.STONE);
    public static final Block MOSSY_COBBLESTONE = stone("mossy_cobblestone", MapColor.STONE);
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate", MapColor.DEEPSLATE);
    public static final Block POLISHED_ANDESITE = stone("polished_andesite", MapColor.STONE);
    public static final Block POLISHED_DIORITE = stone("polished_diorite", MapColor.QUARTZ);
    public static final Block POLISHED_GRANITE = stone("polished_granite", MapColor.DIRT);
    public static final Block POLISHED_DEEPSLATE = stone("polished_deepslate", MapColor.DEEPSLATE);
    public static final Block SMOOTH_STONE = stone("smooth_stone", MapColor.STONE);
    public static final Block STONE_BRICKS = stone("stone_bricks", MapColor.STONE);
    public static final Block CHISELED_STONE_BRICKS = stone("chiseled_stone_bricks", MapColor.STONE);
    public static final Block DEEPSLATE_BRICKS = stone("deepslate_bricks", MapColor.DEEPSLATE);
    public static final Block BRICKS = stone("bricks", MapColor.COLOR_ORANGE);
    public static final Block MUD_BRICKS = stone("mud_bricks", MapColor.DIRT);
    public static final Block PACKED_MUD = stone("packed_mud", MapColor.DIRT);
    public static final Block TERRACOTTA = stone("terracotta", MapColor.COLOR_ORANGE);
    public static final Block SMOOTH_QUARTZ = stone("smooth_quartz", MapColor.QUARTZ);
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS));
    public static final Block GRAVEL = register("gravel", Block::new, Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", FarmBlock::new, Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block OAK_PLANKS = wood("oak_planks", Block::new, "planks");
    public static final Block SPRUCE_PLANKS = wood("spruce_planks", Block::new, "planks");
    public static final Block BIRCH_PLANKS = wood("birch_planks", Block::new, "planks");
    public static final Block ACACIA_PLANKS = wood("acacia_planks", Block::new, "planks");
    public static final Block DARK_OAK_PLANKS = wood("dark_oak_planks", Block::new, "planks");
    public static final Block CHERRY_PLANKS = register("cherry_planks", Block::new, Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.CHERRY_WOOD), "planks");
    public static final Block OAK_LOG = wood("oak_log", RotatedPillarBlock::new, "logs");
    public static final Block SPRUCE_LOG = wood("spruce_log", RotatedPillarBlock::new, "logs");
    public static final Block BIRCH_LOG = wood("birch_log", RotatedPillarBlock::new, "logs");
    public static final Block DARK_OAK_LOG = wood("dark_oak_log", RotatedPillarBlock::new, "logs");
    public static final Block STRIPPED_OAK_LOG = wood("stripped_oak_log", RotatedPillarBlock::new, "logs");
    public static final Block STRIPPED_SPRUCE_LOG = wood("stripped_spruce_log", RotatedPillarBlock::new, "logs");
    public static final Block STRIPPED_BIRCH_LOG = wood("stripped_birch_log", RotatedPillarBlock::new, "logs");
    public static final Block OAK_SLAB = wood("oak_slab", SlabBlock::new);
    public static final Block SPRUCE_SLAB = wood("spruce_slab", SlabBlock::new);
    public static final Block BIRCH_SLAB = wood("birch_slab", SlabBlock::new);
    public static final Block ACACIA_SLAB = wood("acacia_slab", SlabBlock::new);
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", SlabBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", SlabBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F));
    public static final Block POLISHED_DEEPSLATE_SLAB = register("polished_deepslate_slab", SlabBlock::new, Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F));
    public static final Block MUD_BRICK_SLAB = register("mud_brick_slab", SlabBlock::new, Properties.of().mapColor(MapColor.DIRT).strength(1.5F));
    public static final Block QUARTZ_SLAB = register("quartz_slab", SlabBlock::new, Properties.of().mapColor(MapColor.QUARTZ).strength(2.0F));
    public static final Block OAK_DOOR = door("oak_door", SoundType.WOOD);
    public static final Block SPRUCE_DOOR = door("spruce_door", SoundType.WOOD);
    public static final Block BIRCH_DOOR = door("birch_door", SoundType.WOOD);
    public static final Block ACACIA_DOOR = door("acacia_door", SoundType.WOOD);
    public static final Block DARK_OAK_DOOR = door("dark_oak_door", SoundType.WOOD);
    public static final Block CHERRY_DOOR = door("cherry_door", SoundType.CHERRY_WOOD);
    public static final Block OAK_FENCE_GATE = wood("oak_fence_gate", FenceGateBlock::new, "fence_gates");
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", WallBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", WallBlock::new, Properties.of().mapColor(MapColor.STONE).strength(1.5F));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion(), "impermeable");
    public static final Block GLASS_PANE = register("glass_pane", CrossCollisionBlock::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, Properties.of().mapColor(MapColor.METAL).strength(5.0F).sound(SoundType.CHAIN).noOcclusion(), "chains");
    public static final Block LANTERN = register("lantern", LanternBlock::new, Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN).noOcclusion());
    public static final Block REDSTONE_LAMP = register("redstone_lamp", RedstoneLampBlock::new, Properties.of().strength(0.3F).sound(SoundType.GLASS));
    public static final Block HAY_BLOCK = register("hay_block", RotatedPillarBlock::new, Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.GRASS));
    public static final Block BOOKSHELF = wood("bookshelf", Block::new);
    /**
     * A plain facing block here; Minecraft's chiseled bookshelf has six slot properties and a
     * block entity.
     */
    public static final Block CHISELED_BOOKSHELF = wood("chiseled_bookshelf", HorizontalDirectionalBlock::new);
    public static final Block OAK_SHELF = wood("oak_shelf", HorizontalDirectionalBlock::new, "wooden_shelves");
    public static final Block BLUE_ICE = register("blue_ice", Block::new, Properties.of().mapColor(MapColor.ICE).strength(2.8F).sound(SoundType.GLASS));
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS));
    public static final Block ICE = register("ice", Block::new, Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS));
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().strength(0.2F));
    public static final Block TNT = register("tnt", TntBlock::new, Properties.of().mapColor(MapColor.FIRE));
    /**
     * A plain block here, while Minecraft's enchanting table has its own class with a block
     * entity.
     */
    public static final Block ENCHANTING_TABLE = register("enchanting_table", Block::new, Properties.of().strength(5.0F));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.SNOW));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).noCollision());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER).strength(100.0F).noCollision().replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().mapColor(MapColor.FIRE).strength(100.0F).noCollision().replaceable().lightLevel(s -> 15));
    public static final Block STRUCTURE_VOID = register("structure_void", Block::new, Properties.of().noCollision().replaceable());
    public static final Block WHEAT = register("wheat", CropBlock::new, Properties.of().mapColor(MapColor.PLANT).noCollision().sound(SoundType.CROP), "crops");
    public static final Block CARROTS = register("carrots", CropBlock::new, Properties.of().mapColor(MapColor.PLANT).noCollision().sound(SoundType.CROP), "crops");
    /**
     * Has no AGE property here, unlike Minecraft's berry bush, which grows through four ages.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new, Properties.of().mapColor(MapColor.PLANT).noCollision().sound(SoundType.CROP));
    /**
     * A plain block here; Minecraft's target has a POWER property for its redstone output.
     */
    public static final Block TARGET = register("target", Block::new, Properties.of().mapColor(MapColor.QUARTZ).strength(0.5F).sound(SoundType.GRASS));
    public static final Block BELL = register("bell", BellBlock::new, Properties.of().mapColor(MapColor.METAL).strength(5.0F).sound(SoundType.ANVIL));
    public static final Block CHEST = wood("chest", ChestBlock::new, "c:chests");
    public static final Block BARREL = wood("barrel", BarrelBlock::new, "c:barrels");
    public static final Block FURNACE = register("furnace", AbstractFurnaceBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F));
    public static final Block SMOKER = register("smoker", AbstractFurnaceBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F));
    public static final Block BLAST_FURNACE = register("blast_furnace", AbstractFurnaceBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD).noOcclusion(), "campfires");
    public static final Block CAULDRON = register("cauldron", AbstractCauldronBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    public static final Block LAVA_CAULDRON = register("lava_cauldron", AbstractCauldronBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion().lightLevel(s -> 15));
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron", LayeredCauldronBlock::new, Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    public static final Block ANVIL = register("anvil", HorizontalDirectionalBlock::new, Properties.of().mapColor(MapColor.METAL).strength(5.0F).sound(SoundType.ANVIL), "anvil");
    /**
     * A plain block here; Minecraft's brewing stand has a block entity and bottle properties.
     */
    public static final Block BREWING_STAND = register("brewing_stand", Block::new, Properties.of().mapColor(MapColor.METAL).strength(0.5F).noOcclusion());
    /**
     * Has no LEVEL property here, unlike Minecraft's composter, which fills through levels 0 to 8.
     */
    public static final Block COMPOSTER = wood("composter", Block::new);
    public static final Block LECTERN = wood("lectern", HorizontalDirectionalBlock::new);
    public static final Block LOOM = wood("loom", HorizontalDirectionalBlock::new);
    public static final Block CARTOGRAPHY_TABLE = wood("cartography_table", Block::new);
    public static final Block FLETCHING_TABLE = wood("fletching_table", Block::new);
    public static final Block SMITHING_TABLE = wood("smithing_table", Block::new);
    public static final Block STONECUTTER = register("stonecutter", HorizontalDirectionalBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F));
    public static final Block GRINDSTONE = register("grindstone", GrindstoneBlock::new, Properties.of().mapColor(MapColor.METAL).strength(2.0F));
    public static final Block OAK_SIGN = register("oak_sign", StandingSignBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(1.0F).sound(SoundType.WOOD).noCollision());
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().strength(0.1F).sound(SoundType.CANDLE).noOcclusion(), "candles");
    public static final ColorSet<Block> WOOL = new ColorSet<>(color -> register(color.getName() + "_wool", Block::new,
            Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL), "wool"));
    public static final ColorSet<Block> CARPET = new ColorSet<>(color -> register(color.getName() + "_carpet", CarpetBlock::new,
            Properties.of().mapColor(MapColor.WOOL).strength(0.1F).sound(SoundType.WOOL), "wool_carpets"));
    public static final ColorSet<Block> BED = new ColorSet<>(color -> register(color.getName() + "_bed", BedBlock::new,
            Properties.of().mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOD).noOcclusion(), "beds"));
    public static final ColorSet<Block> WALL_BANNER = new ColorSet<>(color -> register(color.getName() + "_wall_banner",
            HorizontalDirectionalBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(1.0F).sound(SoundType.WOOD).noCollision()));
    public static final ColorSet<Block> DYED_CANDLE = new ColorSet<>(color -> register(color.getName() + "_candle", CandleBlock::new,
            Properties.of().strength(0.1F).sound(SoundType.CANDLE).noOcclusion(), "candles"));

    private Blocks() {}

    private static Block stone(String name, MapColor color) {
        // Hardness and blast resistance are both 1.5 here and no tool is required, while vanilla
        // stone has blast resistance 6 and needs a pickaxe to drop.
        return register(name, Block::new, Properties.of().mapColor(color).strength(1.5F));
    }

    private static Block wood(String name, Function<Properties, Block> factory, String... tags) {
        return register(name, factory, Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava(), tags);
    }

    private static Block door(String name, SoundType sound) {
        return register(name, DoorBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(3.0F).sound(sound).noOcclusion(), "wooden_doors");
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties, String... tags) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        // Tags are fixed here at registration, so a block starts with only the tags listed in this
        // file; in Minecraft they come from data-pack tag files.
        for (String tag : tags) block.addTag(tag.contains(":") ? Identifier.parse(tag) : Identifier.withDefaultNamespace(tag));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }
}
