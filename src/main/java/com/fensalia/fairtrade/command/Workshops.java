/*
 * Writes a furnished shop building into a server level, one block at a time, from a fixed local
 * layout. A caller picks a Workshop, usually from ALL, and builds a Frame from a world origin and
 * a Rotation. It then calls build, which writes the shared shell, counter and workstation first.
 * Next it runs that workshop's stations consumer with the same frame, then places the chest, bed,
 * lights and sign. Every write goes through Frame.set, so a later write to the same cell replaces
 * an earlier one and the order of steps decides what survives. The public constants are local
 * cells that code elsewhere can pass through Frame.pos to get world positions.
 */
package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.content.FairTradeContent;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Workshop builds.
 *
 * <p>Every workshop is the same shell, described in one orientation and then rotated into
 * place by a {@link Frame} at the moment each block is written.</p>
 */
public final class Workshops {

    /**
     * Only static members, so the class is never instantiated.
     */
    private Workshops() {
    }

    /** Bounds of the shell in local coordinates. */
    public static final BlockPos MIN = new BlockPos(-5, -1, -2);

    /**
     * With MIN this spans x -5..5, y -1..4 and z -2..6: the floor sits at y -1, and the roof with
     * its eaves sits at y 4, one cell past the walls on every side.
     */
    public static final BlockPos MAX = new BlockPos(5, 4, 6);

    /**
     * One cell behind the workstation, which build puts at local (0, 0, 0) in the counter row at z
     * 0.
     */
    public static final BlockPos COUNTER = new BlockPos(0, 0, 1);

    /** Where the shop sign goes. */
    public static final BlockPos SIGN = new BlockPos(2, 2, -1);

    /**
     * Lies on the eave line at z -2, one cell in front of the floor, which starts at z -1.
     */
    public static final BlockPos INFO = new BlockPos(-3, 0, -2);

    /** The materials one workshop is built from. */
    public record Materials(Block floor, Block wall, Block pillar, Block roof, Block counter, Block door) {
    }

    /** One workshop: who runs it, what it takes, on what, and how it looks. */
    public record Workshop(
            String id,
            ResourceKey<VillagerProfession> profession,
            ResourceKey<PoiType> poi,
            Block workstation,
            Item goods,
            Materials materials,
            BiConsumer<ServerLevel, Frame> stations
    ) {
    }

    /**
     * A coordinate frame: workshop-local cells in, world cells out.
     *
     * <p>Local {@code -z} is the open front; local {@code +z} is the back wall.</p>
     */
    public record Frame(BlockPos origin, Rotation rotation) {

        /**
         * The local cell is rotated about the local origin, then offset, so y is never changed.
         * For example, CLOCKWISE_90 turns (x, y, z) into (-z, y, x), so SIGN (2, 2, -1) lands at
         * origin + (1, 2, 2).
         */
        public BlockPos pos(int x, int y, int z) {
            return origin.offset(new BlockPos(x, y, z).rotate(rotation));
        }

        /**
         * Same mapping as the int overload, for local cells already held as a BlockPos, such as
         * the public constants.
         */
        public BlockPos pos(BlockPos local) {
            return origin.offset(local.rotate(rotation));
        }

        /**
         * The state is rotated by the same rotation as the position. States can therefore be
         * written in local terms, with NORTH meaning local -z (the open front), and still face the
         * right way in the world. setBlockAndUpdate also notifies neighbours.
         */
        void set(ServerLevel level, int x, int y, int z, BlockState state) {
            level.setBlockAndUpdate(pos(x, y, z), state.rotate(rotation));
        }

        /**
         * Uses the block's default state, which is still rotated with the frame.
         */
        void set(ServerLevel level, int x, int y, int z, Block block) {
            set(level, x, y, z, block.defaultBlockState());
        }
    }

    /**
     * Each stations lambda runs after the shell, counter and workstation are in place, so it can
     * replace those blocks. It runs before the chest and bed, which win any cell they share with
     * it. Most of them fill the back row at z 4 and the left-side cells (-3, y, 1..2).
     */
    public static final List<Workshop> ALL = List.of(
            new Workshop(
                    "weaponsmith", VillagerProfession.WEAPONSMITH, PoiTypes.WEAPONSMITH,
                    Blocks.GRINDSTONE, Items.IRON_SWORD,
                    new Materials(Blocks.POLISHED_ANDESITE, Blocks.STONE_BRICKS, Blocks.DARK_OAK_LOG,
                            Blocks.DARK_OAK_PLANKS, Blocks.STONE_BRICK_SLAB, Blocks.DARK_OAK_DOOR),
                    (level, f) -> {
                        // forge takes the left-side cells and the centre of the back row, so this
                        // furnace goes beside the anvil at x 2.
                        forge(level, f);
                        f.set(level, 2, 0, 4, facing(Blocks.FURNACE, Direction.NORTH));
                    }),
            new Workshop(
                    "armorer", VillagerProfession.ARMORER, PoiTypes.ARMORER,
                    Blocks.BLAST_FURNACE, Items.IRON_CHESTPLATE,
                    new Materials(Blocks.SMOOTH_STONE, Blocks.BRICKS, Blocks.SPRUCE_LOG,
                            Blocks.SPRUCE_PLANKS, Blocks.SMOOTH_STONE_SLAB, Blocks.SPRUCE_DOOR),
                    (level, f) -> {
                        forge(level, f);
                        // A floor-mounted grindstone that keeps its default horizontal facing,
                        // which Frame.set then rotates.
                        f.set(level, 2, 0, 4, floorGrindstone());
                    }),
            new Workshop(
                    "toolsmith", VillagerProfession.TOOLSMITH, PoiTypes.TOOLSMITH,
                    Blocks.SMITHING_TABLE, Items.IRON_PICKAXE,
                    new Materials(Blocks.POLISHED_DEEPSLATE, Blocks.DEEPSLATE_BRICKS, Blocks.OAK_LOG,
                            Blocks.OAK_PLANKS, Blocks.POLISHED_DEEPSLATE_SLAB, Blocks.OAK_DOOR),
                    (level, f) -> {
                        forge(level, f);
                        f.set(level, 2, 0, 4, floorGrindstone());
                        f.set(level, -2, 0, 4, facing(Blocks.FURNACE, Direction.NORTH));
                    }),
            new Workshop(
                    "librarian", VillagerProfession.LIBRARIAN, PoiTypes.LIBRARIAN,
                    Blocks.LECTERN, Items.BOOKSHELF,
                    new Materials(Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_LOG,
                            Blocks.DARK_OAK_PLANKS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_DOOR),
                    (level, f) -> {
                        // Fills x -3..3, y 0..2 of the back wall at z 5, replacing wall blocks.
                        // Row y 3 stays wall, and the corner pillars at x ±4 are untouched.
                        for (int x = -3; x <= 3; x++) {
                            for (int y = 0; y <= 2; y++) {
                                f.set(level, x, y, 5, Blocks.BOOKSHELF);
                            }
                        }
                        f.set(level, 2, 0, 4, facing(Blocks.CHISELED_BOOKSHELF, Direction.NORTH));
                        // Two-high bookshelf columns in the left-side cells, the same cells the
                        // smiths use for their cauldrons.
                        for (int z = 1; z <= 2; z++) {
                            f.set(level, -3, 0, z, Blocks.BOOKSHELF);
                            f.set(level, -3, 1, z, Blocks.BOOKSHELF);
                        }
                        // Sits on top of the bookshelf column at (-3, 1, 1). CANDLES set to 3
                        // gives three candles in one block.
                        f.set(level, -3, 2, 1, Blocks.CANDLE.defaultBlockState()
                                .setValue(BlockStateProperties.CANDLES, 3));
                    }),
            new Workshop(
                    "cartographer", VillagerProfession.CARTOGRAPHER, PoiTypes.CARTOGRAPHER,
                    Blocks.CARTOGRAPHY_TABLE, Items.MAP,
                    new Materials(Blocks.BIRCH_PLANKS, Blocks.TERRACOTTA, Blocks.BIRCH_LOG,
                            Blocks.BIRCH_PLANKS, Blocks.BIRCH_SLAB, Blocks.BIRCH_DOOR),
                    (level, f) -> {
                        // A wall banner facing north is attached to the cell to its south, which
                        // here is the back wall at z 5, two cells above the floor.
                        f.set(level, -1, 2, 4, facing(Blocks.WALL_BANNER.pick(DyeColor.BLUE), Direction.NORTH));
                        f.set(level, 1, 2, 4, facing(Blocks.WALL_BANNER.pick(DyeColor.YELLOW), Direction.NORTH));
                        f.set(level, 0, 0, 4, facing(Blocks.OAK_SHELF, Direction.NORTH));
                        // UP is not horizontal, so facing skips the horizontal branch and sets the
                        // barrel's six-way FACING to UP. Rotation leaves UP unchanged.
                        f.set(level, -3, 0, 1, facing(Blocks.BARREL, Direction.UP));
                    }),
            new Workshop(
                    "cleric", VillagerProfession.CLERIC, PoiTypes.CLERIC,
                    Blocks.BREWING_STAND, Items.REDSTONE,
                    new Materials(Blocks.POLISHED_DIORITE, Blocks.SMOOTH_QUARTZ, Blocks.BIRCH_LOG,
                            Blocks.CHERRY_PLANKS, Blocks.QUARTZ_SLAB, Blocks.CHERRY_DOOR),
                    (level, f) -> {
                        // Full water cauldron at the left-side cell where the smiths keep lava.
                        f.set(level, -3, 0, 1, fullCauldron());
                        f.set(level, 1, 0, 4, Blocks.CANDLE.defaultBlockState()
                                .setValue(BlockStateProperties.CANDLES, 3));
                        f.set(level, 2, 0, 4, Blocks.DYED_CANDLE.pick(DyeColor.PURPLE).defaultBlockState()
                                .setValue(BlockStateProperties.CANDLES, 2));
                    }),
            new Workshop(
                    "fisherman", VillagerProfession.FISHERMAN, PoiTypes.FISHERMAN,
                    Blocks.BARREL, Items.COOKED_COD,
                    new Materials(Blocks.SPRUCE_PLANKS, Blocks.OAK_PLANKS, Blocks.STRIPPED_SPRUCE_LOG,
                            Blocks.SPRUCE_PLANKS, Blocks.OAK_SLAB, Blocks.OAK_DOOR),
                    (level, f) -> {
                        // Placed at y -1, these two cells replace floor blocks, making a small
                        // pool level with the floor.
                        f.set(level, -3, -1, 1, Blocks.WATER);
                        f.set(level, -3, -1, 2, Blocks.WATER);
                        // Campfires default to lit, so LIT is cleared here.
                        f.set(level, 0, 0, 4, Blocks.CAMPFIRE.defaultBlockState()
                                .setValue(BlockStateProperties.LIT, false));
                        f.set(level, 2, 0, 4, facing(Blocks.BARREL, Direction.UP));
                    }),
            new Workshop(
                    "butcher", VillagerProfession.BUTCHER, PoiTypes.BUTCHER,
                    Blocks.SMOKER, Items.COOKED_PORKCHOP,
                    new Materials(Blocks.POLISHED_GRANITE, Blocks.MUD_BRICKS, Blocks.DARK_OAK_LOG,
                            Blocks.DARK_OAK_PLANKS, Blocks.MUD_BRICK_SLAB, Blocks.DARK_OAK_DOOR),
                    (level, f) -> {
                        f.set(level, -3, 0, 1, Blocks.PACKED_ICE);
                        f.set(level, -2, 0, 4, Blocks.BLUE_ICE);
                        // Chain from y 1 to y 3 at (0, ?, 4), reaching up to the roof at y 4.
                        for (int y = 1; y <= 3; y++) {
                            f.set(level, 0, y, 4, Blocks.IRON_CHAIN);
                        }
                    }),
            new Workshop(
                    "farmer", VillagerProfession.FARMER, PoiTypes.FARMER,
                    Blocks.COMPOSTER, Items.BREAD,
                    new Materials(Blocks.ACACIA_PLANKS, Blocks.STRIPPED_OAK_LOG, Blocks.OAK_LOG,
                            Blocks.ACACIA_PLANKS, Blocks.ACACIA_SLAB, Blocks.ACACIA_DOOR),
                    (level, f) -> {
                        // In each pass the farmland at y -1 replaces a floor cell before the crop
                        // is written above it. MOISTURE 7 is the wettest value and AGE_7 7 is
                        // fully grown.
                        for (int z = 1; z <= 2; z++) {
                            f.set(level, -3, -1, z, Blocks.FARMLAND.defaultBlockState()
                                    .setValue(BlockStateProperties.MOISTURE, 7));
                            f.set(level, -3, 0, z, Blocks.WHEAT.defaultBlockState()
                                    .setValue(BlockStateProperties.AGE_7, 7));
                        }
                        // Covers x -2 and -1 on the back row, next to the bed head at (-3, 0, 4).
                        for (int x = -2; x <= -1; x++) {
                            f.set(level, x, -1, 4, Blocks.FARMLAND.defaultBlockState()
                                    .setValue(BlockStateProperties.MOISTURE, 7));
                            f.set(level, x, 0, 4, Blocks.CARROTS.defaultBlockState()
                                    .setValue(BlockStateProperties.AGE_7, 7));
                        }
                        f.set(level, 1, 0, 4, facing(Blocks.FURNACE, Direction.NORTH));
                        // Two hay blocks stacked at (2, 0..1, 4).
                        f.set(level, 2, 0, 4, Blocks.HAY_BLOCK);
                        f.set(level, 2, 1, 4, Blocks.HAY_BLOCK);
                    }),
            new Workshop(
                    "fletcher", VillagerProfession.FLETCHER, PoiTypes.FLETCHER,
                    Blocks.FLETCHING_TABLE, Items.ARROW,
                    new Materials(Blocks.BIRCH_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.STRIPPED_BIRCH_LOG,
                            Blocks.SPRUCE_PLANKS, Blocks.BIRCH_SLAB, Blocks.BIRCH_DOOR),
                    (level, f) -> {
                        // Logs keep their default state, so the two stand upright as a post.
                        f.set(level, -3, 0, 1, Blocks.OAK_LOG);
                        f.set(level, -3, 1, 1, Blocks.OAK_LOG);
                        f.set(level, 0, 0, 4, Blocks.TARGET);
                        f.set(level, 2, 0, 4, Blocks.HAY_BLOCK);
                    }),
            new Workshop(
                    "leatherworker", VillagerProfession.LEATHERWORKER, PoiTypes.LEATHERWORKER,
                    Blocks.CAULDRON, Items.LEATHER_CHESTPLATE,
                    new Materials(Blocks.SPRUCE_PLANKS, Blocks.PACKED_MUD, Blocks.SPRUCE_LOG,
                            Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_DOOR),
                    (level, f) -> {
                        // The plain cauldron block, which is empty.
                        f.set(level, -3, 0, 1, Blocks.CAULDRON);
                        f.set(level, -1, 0, 4, Blocks.CARPET.pick(DyeColor.BROWN));
                        f.set(level, 0, 0, 4, Blocks.CARPET.pick(DyeColor.ORANGE));
                        f.set(level, 1, 0, 4, Blocks.CARPET.pick(DyeColor.BROWN));
                    }),
            new Workshop(
                    "mason", VillagerProfession.MASON, PoiTypes.MASON,
                    Blocks.STONECUTTER, Items.BRICK,
                    new Materials(Blocks.POLISHED_ANDESITE, Blocks.STONE_BRICKS, Blocks.SPRUCE_LOG,
                            Blocks.DARK_OAK_PLANKS, Blocks.STONE_BRICK_SLAB, Blocks.SPRUCE_DOOR),
                    (level, f) -> {
                        // Stone samples in the left-side cells, and wall pieces and full blocks
                        // along the back row.
                        f.set(level, -3, 0, 1, Blocks.COBBLESTONE);
                        f.set(level, -3, 0, 2, Blocks.MOSSY_COBBLESTONE);
                        f.set(level, 1, 0, 4, Blocks.BRICKS);
                        f.set(level, 2, 0, 4, Blocks.CHISELED_STONE_BRICKS);
                        f.set(level, -1, 0, 4, Blocks.STONE_BRICK_WALL);
                        f.set(level, -2, 0, 4, Blocks.COBBLESTONE_WALL);
                    }),
            new Workshop(
                    "shepherd", VillagerProfession.SHEPHERD, PoiTypes.SHEPHERD,
                    Blocks.LOOM, Items.PAINTING,
                    new Materials(Blocks.OAK_PLANKS, Blocks.BIRCH_PLANKS, Blocks.SPRUCE_LOG,
                            Blocks.SPRUCE_PLANKS, Blocks.OAK_SLAB, Blocks.OAK_DOOR),
                    (level, f) -> {
                        // A two-by-two wool stack in the left-side cells, in four colours.
                        f.set(level, -3, 0, 1, Blocks.WOOL.pick(DyeColor.WHITE));
                        f.set(level, -3, 1, 1, Blocks.WOOL.pick(DyeColor.LIGHT_GRAY));
                        f.set(level, -3, 0, 2, Blocks.WOOL.pick(DyeColor.RED));
                        f.set(level, -3, 1, 2, Blocks.WOOL.pick(DyeColor.YELLOW));
                        f.set(level, 1, 0, 4, Blocks.WOOL.pick(DyeColor.BLUE));
                        f.set(level, 0, 0, 4, Blocks.CARPET.pick(DyeColor.LIME));
                    })
    );

    /** The forge the smiths share: a lava cauldron, a full water cauldron and an anvil. */
    private static void forge(ServerLevel level, Frame f) {
        // Lava at (-3, 0, 1) and water at (-3, 0, 2). The anvil faces EAST at the centre of the
        // back row, and Frame.set turns it with the rest of the building.
        f.set(level, -3, 0, 1, Blocks.LAVA_CAULDRON);
        f.set(level, -3, 0, 2, fullCauldron());
        f.set(level, 0, 0, 4, facing(Blocks.ANVIL, Direction.EAST));
    }

    private static BlockState fullCauldron() {
        // LEVEL 3 is the highest fill value of a layered cauldron.
        return Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
    }

    private static BlockState floorGrindstone() {
        // FACE is set to FLOOR so the grindstone stands on the ground instead of using its default
        // attachment. Its horizontal facing is left at the default.
        return Blocks.GRINDSTONE.defaultBlockState().setValue(GrindstoneBlock.FACE, AttachFace.FLOOR);
    }

    /** Sets whichever facing property the block actually has, left untouched if neither fits. */
    private static BlockState facing(Block block, Direction direction) {
        // Starts from the default state, so only the facing property changes.
        BlockState state = block.defaultBlockState();
        // The four-way property takes only a horizontal direction. Checking the axis keeps UP or
        // DOWN away from it, since setValue rejects a value the property does not allow.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && direction.getAxis().isHorizontal()) {
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, direction);
        }
        // The six-way property takes any direction. For example, a barrel given UP ends up here.
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.setValue(BlockStateProperties.FACING, direction);
        }
        // Blocks with neither property, such as a cartography table, come back as their default
        // state.
        return state;
    }

    /** Builds one workshop into the given frame. */
    public static void build(ServerLevel level, Frame f, Workshop workshop) {
        // Every block below goes through f, so all coordinates here are local. Later writes
        // replace earlier ones, so windows, the door and stations can overwrite shell cells.
        Materials m = workshop.materials();
        // Floor.
        for (int x = -4; x <= 4; x++) {
            // The floor covers x -4..4 and z -1..5 at y -1, 9 by 7 = 63 cells, under the walls as
            // well as the room.
            for (int z = -1; z <= 5; z++) {
                f.set(level, x, -1, z, m.floor());
            }
        }
        // Side and back walls, with pillars at the corners.
        for (int y = 0; y <= 3; y++) {
            for (int z = -1; z <= 5; z++) {
                // z -1 and z 5 are the front and back ends of each side wall, so pillars stand at
                // the four corners (x ±4) and cells z 0..4 are wall, for heights 0 to 3.
                boolean post = z == -1 || z == 5;
                f.set(level, -4, y, z, post ? m.pillar() : m.wall());
                f.set(level, 4, y, z, post ? m.pillar() : m.wall());
            }
            // The back wall spans only x -3..3 because the side loops already filled x ±4 at z 5
            // with pillars.
            for (int x = -3; x <= 3; x++) {
                f.set(level, x, y, 5, m.wall());
            }
        }
        // A beam across the front.
        for (int x = -3; x <= 3; x++) {
            // trySetValue leaves a block without AXIS unchanged. For a log, axis X lays it along
            // the front. Rotating the state swaps X and Z on quarter turns, so the beam stays
            // along the front.
            f.set(level, x, 3, -1, m.pillar().defaultBlockState().trySetValue(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS, Direction.Axis.X));
        }
        // The roof, edged with slab eaves.
        BlockState eaves = m.counter().defaultBlockState().trySetValue(SlabBlock.TYPE, SlabType.BOTTOM);
        // The roof covers x -5..5 and z -2..6 at y 4, 11 by 9 = 99 cells.
        for (int x = -5; x <= 5; x++) {
            for (int z = -2; z <= 6; z++) {
                // For example, (5, 4, 0) is an edge cell and gets a bottom slab, while (4, 4, 0)
                // gets a roof block. The eaves reuse the counter material through trySetValue, so
                // a non-slab counter block is placed as is.
                boolean edge = x == -5 || x == 5 || z == -2 || z == 6;
                f.set(level, x, 4, z, edge ? eaves : m.roof().defaultBlockState());
            }
        }
        // Windows along the sides.
        f.set(level, -4, 1, 2, Blocks.GLASS_PANE);
        // Glass panes replace wall cells written above, so they must come after the walls.
        f.set(level, -4, 1, 3, Blocks.GLASS_PANE);
        f.set(level, 4, 1, 1, Blocks.GLASS_PANE);
        // Side door.
        BlockState door = m.door().defaultBlockState().setValue(DoorBlock.FACING, Direction.WEST);
        // The door sits in the east side wall at x 4, replacing two wall cells. The upper half is
        // copied from the lower state, so both halves share the same facing, hinge and open state.
        f.set(level, 4, 0, 3, door);
        f.set(level, 4, 1, 3, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        // The counter: a row of top slabs across the front, with the workstation in the middle.
        for (int x = -3; x <= 3; x++) {
            // x 0 is skipped because the workstation takes it, leaving six top-half slabs at x
            // -3..-1 and 1..3 that form a counter one block high.
            if (x == 0) {
                continue;
            }
            f.set(level, x, 0, 0, m.counter().defaultBlockState()
                    .trySetValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // NORTH points the workstation at the open front. Blocks without a facing property keep
        // their default.
        f.set(level, 0, 0, 0, facing(workshop.workstation(), Direction.NORTH));
        // facing alone would set only the grindstone's horizontal facing and keep its default
        // attachment. This rewrite makes it floor-mounted and facing the front. Among ALL, only
        // the weaponsmith uses a grindstone workstation.
        if (workshop.workstation() == Blocks.GRINDSTONE) {
            f.set(level, 0, 0, 0, floorGrindstone().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        }
        // Profession-specific stations.
        workshop.stations().accept(level, f);
        // A chest and a bed.
        f.set(level, 3, 0, 1, facing(Blocks.CHEST, Direction.WEST));
        // A bed's head is one step from its foot in the FACING direction. With SOUTH, that is +z,
        // so the foot goes at z 3 and the head at z 4, and both halves share the facing.
        BlockState bed = Blocks.BED.pick(DyeColor.GREEN).defaultBlockState()
                .setValue(BedBlock.FACING, Direction.SOUTH);
        f.set(level, -3, 0, 3, bed.setValue(BedBlock.PART, BedPart.FOOT));
        f.set(level, -3, 0, 4, bed.setValue(BedBlock.PART, BedPart.HEAD));
        // And light: a lantern, and a lamp over the sign.
        f.set(level, 0, 3, 2, Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
        // shopSign can be null, so the lamp is placed either way and the sign only when a block is
        // returned.
        Block shopSign = FairTradeContent.shopSign();
        // The lamp goes at (2, 3, -1), directly above the sign, and replaces one cell of the front
        // beam.
        f.set(level, SIGN.getX(), SIGN.getY() + 1, SIGN.getZ(), Blocks.REDSTONE_LAMP);
        if (shopSign != null) {
            // setValue needs the sign block to carry the horizontal FACING property. NORTH faces
            // the sign out through the open front.
            f.set(level, SIGN.getX(), SIGN.getY(), SIGN.getZ(),
                    shopSign.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        }
    }
}
