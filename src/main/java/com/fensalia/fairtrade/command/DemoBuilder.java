package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.version.VersionBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * Builds the demo site: a cleared square with a bell, a market board, a kit chest,
 * two facing rows of {@link Workshops} each staffed by a villager, a glass cell with
 * a cleric, a fletcher sitting in a boat, and informational signs.
 *
 * <p>{@link #removeOldDemo} only deletes entities carrying {@link #ENTITY_TAG}.
 */
public final class DemoBuilder {

    /** Half-extent of the demo site along x and z. */
    public static final int HALF_X = 40;
    public static final int HALF_Z = 13;

    /** Height of the cleared volume above the origin. */
    private static final int HEIGHT = 11;

    /** Every demo villager and boat carries this tag. */
    public static final String ENTITY_TAG = "fairtrade_demo";

    /** Two facing rows of seven slots; the empty entry leaves the middle south slot free. */
    private static final List<String> NORTH_ROW = List.of(
            "weaponsmith", "armorer", "toolsmith", "mason", "butcher", "leatherworker", "shepherd");
    /**
     * Entries are matched by index with NORTH_ROW through slot(i), so an entry cannot be removed
     * without shifting every later workshop.
     */
    private static final List<String> SOUTH_ROW = List.of(
            "fletcher", "farmer", "librarian", "", "cartographer", "cleric", "fisherman");

    private static final int SPACING = 11;
    private static final int ROW = 5;

    public record Placed(Workshops.Workshop workshop, Workshops.Frame frame) {
    }

    /** The villagers spawned for the demo. */
    public record Result(List<Villager> villagers) {
    }

    /**
     * The board stands on the street centre line at z = 5, between the origin and the south row;
     * KIT and CELL are offsets from the same origin.
     */
    public static final BlockPos BOARD = new BlockPos(0, 0, ROW);
    public static final BlockPos KIT = new BlockPos(-3, 0, ROW);
    public static final BlockPos CELL = new BlockPos(3, 0, ROW + 3);

    /** Where the fletcher sits in a boat, with his fletching table two blocks south. */
    public static final BlockPos BOAT = new BlockPos(-2, 0, ROW + 4);

    /** Position of the library, relative to the origin. */
    public static final BlockPos LIBRARY = new BlockPos(-11, 0, ROW);

    /** Position of the library's sign, relative to the origin. */
    public static final BlockPos LIBRARY_SIGN = LIBRARY.offset(Workshops.SIGN);

    private DemoBuilder() {
    }

    /** Every workshop together with the frame it is built in. */
    public static List<Placed> workshops(BlockPos origin) {
        List<Placed> placed = new ArrayList<>();
        // North frames are rotated 180 degrees so both rows face the street at z = 0.
        for (int i = 0; i < NORTH_ROW.size(); i++) {
            placed.add(new Placed(workshop(NORTH_ROW.get(i)),
                    new Workshops.Frame(origin.offset(slot(i), 0, -ROW), Rotation.CLOCKWISE_180)));
        }
        for (int i = 0; i < SOUTH_ROW.size(); i++) {
            // The empty slot at index 3 (x = 0) keeps the area south of the bell free for the
            // board, kit chest, cell and boat.
            if (SOUTH_ROW.get(i).isEmpty()) {
                continue;
            }
            placed.add(new Placed(workshop(SOUTH_ROW.get(i)),
                    new Workshops.Frame(origin.offset(slot(i), 0, ROW), Rotation.NONE)));
        }
        return placed;
    }

    private static int slot(int i) {
        // Centres the seven slots on the origin: slot 0 is at x = -33, slot 3 at x = 0 and slot 6
        // at x = 33, all inside HALF_X = 40.
        return (i - 3) * SPACING;
    }

    private static Workshops.Workshop workshop(String id) {
        // Throws NoSuchElementException when a row names an id that Workshops.ALL lacks, so a typo
        // fails the whole build rather than leaving a gap.
        return Workshops.ALL.stream()
                .filter(w -> w.id().equals(id))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Counts what would be overwritten inside the demo's box: block entities anywhere,
     * non-replaceable blocks at or above the origin, and hanging entities or armor stands.
     */
    public static int obstructions(ServerLevel level, BlockPos origin) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-HALF_X, -2, -HALF_Z),
                origin.offset(HALF_X, HEIGHT, HALF_Z))) {
            BlockState state = level.getBlockState(pos);
            // Only positions at or above the origin are checked for replaceability, because the
            // two layers below are always overwritten with dirt and ground; block entities count
            // at every height.
            boolean above = pos.getY() >= origin.getY();
            // Block entities count even when replaceable, since clear() would destroy their
            // contents.
            if (level.getBlockEntity(pos) != null || (above && !state.canBeReplaced())) {
                count++;
            }
        }
        // Hanging entities and armor stands are not blocks, so they are counted separately.
        return count + level.getEntitiesOfClass(Entity.class, area(origin),
                entity -> entity instanceof HangingEntity || entity instanceof ArmorStand).size();
    }

    /**
     * Only entities tagged with ENTITY_TAG are discarded, so players' entities inside the box are
     * left in place.
     */
    public static void removeOldDemo(ServerLevel level, BlockPos origin) {
        for (Entity entity : level.getEntitiesOfClass(Entity.class, area(origin),
                entity -> entity.entityTags().contains(ENTITY_TAG))) {
            entity.discard();
        }
    }

    /**
     * Covers the same box as obstructions() and clear(); encapsulatingFullBlocks includes the far
     * edge blocks, so entities standing on the outermost blocks are found.
     */
    public static AABB area(BlockPos origin) {
        return AABB.encapsulatingFullBlocks(
                origin.offset(-HALF_X, -2, -HALF_Z),
                origin.offset(HALF_X, HEIGHT, HALF_Z));
    }

    public static Result build(ServerLevel level, BlockPos origin) {
        // The site must be cleared before anything is placed, otherwise clear() would overwrite
        // the bell, board and workshops with air.
        clear(level, origin);
        place(level, origin, BlockPos.ZERO, Blocks.BELL.defaultBlockState());
        place(level, origin, BOARD, board(Direction.NORTH));
        kitChest(level, origin);

        List<Villager> villagers = new ArrayList<>();

        for (Placed horizontal : workshops(origin)) {
            Workshops.build(level, horizontal.frame(), horizontal.workshop());
            roundSign(level, horizontal.frame(), horizontal.workshop().id());
            Villager villager = villager(level, horizontal.frame().pos(Workshops.COUNTER),
                    horizontal.workshop().profession(), horizontal.frame().origin(),
                    horizontal.workshop().poi());

            // allMatch is true for an empty offer list too, so a villager with no offers also gets
            // the emerald sale.
            if (villager.getOffers().stream().allMatch(Markets::isPurchase)) {
                // Only buying offers: give the villager something to sell as well.
                villager.getOffers().add(new MerchantOffer(
                        new ItemCost(Items.EMERALD, 3), new ItemStack(horizontal.workshop().goods()),
                        4, 5, 0.05F));
            }
            villagers.add(villager);
        }

        // The first librarian also sells a mending book.
        villagers.stream()
                .filter(v -> v.getVillagerData().profession().is(VillagerProfession.LIBRARIAN))
                .findFirst()
                .ifPresent(librarian -> librarian.getOffers().add(mendingOffer(level)));

        // Glass cell around a brewing stand, with a cleric inside.
        place(level, origin, CELL, Blocks.BREWING_STAND.defaultBlockState());
        // Glass on the east, west and south sides for two blocks of height; the north side is
        // closed by the brewing stand plus the glass above it.
        for (int y = 0; y <= 1; y++) {
            place(level, origin, CELL.offset(-1, y, 1), Blocks.GLASS.defaultBlockState());
            place(level, origin, CELL.offset(1, y, 1), Blocks.GLASS.defaultBlockState());
            place(level, origin, CELL.offset(0, y, 2), Blocks.GLASS.defaultBlockState());
        }
        place(level, origin, CELL.offset(0, 1, 0), Blocks.GLASS.defaultBlockState());
        // Roof of the cell.
        place(level, origin, CELL.offset(0, 2, 1), Blocks.GLASS.defaultBlockState());

        // The cleric stands one block south of the brewing stand, inside the glass cell.
        villagers.add(villager(level, origin.offset(CELL.offset(0, 0, 1)),
                VillagerProfession.CLERIC, origin.offset(CELL), PoiTypes.CLERIC));

        // A fletcher sitting in a boat, with his fletching table nearby.
        place(level, origin, BOAT.offset(0, 0, 2), Blocks.FLETCHING_TABLE.defaultBlockState());
        // The job site is the fletching table two blocks south of the boat.
        Villager fletcher = villager(level, origin.offset(BOAT), VillagerProfession.FLETCHER,
                origin.offset(BOAT.offset(0, 0, 2)), PoiTypes.FLETCHER);
        // The boat is optional: if it cannot be created the fletcher still spawns, standing.
        Boat boat = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        if (boat != null) {
            boat.snapTo(fletcher.getX(), fletcher.getY(), fletcher.getZ());
            boat.addTag(ENTITY_TAG);
            level.addFreshEntity(boat);
            // Riding starts only after the boat is added to the level, so the mount exists when
            // the fletcher is attached.
            fletcher.startRiding(boat, true, true);
        }
        villagers.add(fletcher);

        // Informational signs next to the kit chest, the board, the cell and the boat.
        infoSign(level, origin.offset(KIT.offset(0, 0, -1)), 8, "kit");
        infoSign(level, origin.offset(BOARD.offset(1, 0, -1)), 8, "board");
        infoSign(level, origin.offset(CELL.offset(0, 0, -2)), 8, "cell");
        infoSign(level, origin.offset(BOAT.offset(0, 0, -2)), 8, "boat");
        return new Result(villagers);
    }

    /**
     * Lays fresh ground over the whole site and clears the volume above it to air:
     * dirt below, stone bricks on the streets and grass elsewhere.
     */
    private static void clear(ServerLevel level, BlockPos origin) {
        // Writes (2 * 40 + 1) * (2 * 13 + 1) = 2187 columns of 14 blocks each, from y = -2 to
        // HEIGHT.
        for (int x = -HALF_X; x <= HALF_X; x++) {
            for (int z = -HALF_Z; z <= HALF_Z; z++) {
                // The east-west street between the rows plus the stretch south of the bell.
                boolean street = Math.abs(z) <= 4 || (Math.abs(x) <= 4 && z > 0);
                BlockState ground = street ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState();
                // UPDATE_CLIENTS skips neighbour updates, so clearing a large area does not
                // trigger physics for every block.
                level.setBlock(origin.offset(x, -2, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(origin.offset(x, -1, z), ground, Block.UPDATE_CLIENTS);
                for (int y = 0; y <= HEIGHT; y++) {
                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Places a chest filled with the mod's items, emeralds and some building blocks. */
    private static void kitChest(ServerLevel level, BlockPos origin) {
        place(level, origin, KIT, Blocks.CHEST.defaultBlockState());
        // Returns without filling the chest if the block entity is not a Container.
        if (!(level.getBlockEntity(origin.offset(KIT)) instanceof Container chest)) {
            return;
        }
        List<ItemStack> kit = new ArrayList<>();
        for (String id : List.of("ledger", "labor_contract", "work_schedule", "shop_sign", "market_board")) {
            BuiltInRegistries.ITEM.getOptional(FairTrade.id(id))
                    .ifPresent(item -> kit.add(new ItemStack(item, item.getDefaultMaxStackSize() > 1 ? 4 : 1)));
        }
        kit.add(new ItemStack(Items.EMERALD, 64));
        kit.add(new ItemStack(Items.EMERALD, 64));
        kit.add(new ItemStack(Items.LECTERN, 2));
        kit.add(new ItemStack(Items.BOOKSHELF, 12));
        kit.add(new ItemStack(Items.LANTERN, 4));
        kit.add(new ItemStack(Items.BELL));
        // Slots are filled in list order starting at 0; the list has at most 11 entries, so it
        // fits in a single chest.
        for (int slot = 0; slot < kit.size(); slot++) {
            chest.setItem(slot, kit.get(slot));
        }
    }

    /** A waxed sign in front of a workshop naming its profession, followed by three lines of text. */
    private static void roundSign(ServerLevel level, Workshops.Frame frame, String profession) {
        BlockPos pos = frame.pos(Workshops.INFO);
        level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, 8)
                .rotate(frame.rotation()));
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        // The first line reuses the vanilla villager profession translation key, so the workshop
        // id must match a vanilla profession name.
        lines.add(Component.translatable("entity.minecraft.villager." + profession));
        for (int line = 1; line <= 3; line++) {
            lines.add(ServerText.tr("fairtrade.demo.round." + profession + "." + line));
        }
        VersionBridge.setFrontText(sign, lines, DyeColor.BLACK, true);
        sign.setWaxed(true);
    }

    /** A plain waxed informational sign with four translated lines. */
    private static void infoSign(ServerLevel level, BlockPos pos, int rotation, String name) {
        level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, rotation));
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        for (int line = 1; line <= 4; line++) {
            lines.add(ServerText.tr("fairtrade.demo." + name + "." + line));
        }
        VersionBridge.setFrontText(sign, lines, DyeColor.BLACK, true);
        sign.setWaxed(true);
    }

    private static BlockState board(Direction facing) {
        Block board = FairTradeContent.marketBoard();
        // Falls back to air when the mod's market board block is not available, so the build still
        // completes.
        return board != null
                ? board.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing)
                : Blocks.AIR.defaultBlockState();
    }

    /**
     * Spawns a level 2 villager with the given profession and claims the job site for it.
     * Throws if the villager cannot be created.
     */
    private static Villager villager(ServerLevel level, BlockPos pos,
            ResourceKey<VillagerProfession> profession, BlockPos jobSite,
            ResourceKey<PoiType> poi) {
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        if (villager == null) {
            throw new IllegalStateException("could not create a villager");
        }
        villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(level.registryAccess(), profession)
                .withLevel(2));
        // 10 XP together with level 2 matches the start of that level.
        villager.setVillagerXp(10);
        villager.addTag(ENTITY_TAG);
        level.addFreshEntity(villager);
        // The brain is refreshed after the entity is added and after the profession changes, so
        // its behaviour fits the new profession.
        villager.refreshBrain(level);

        // take claims at most one POI of the given type at exactly jobSite, searching within a
        // radius of 1; if no workstation stands there the villager keeps no job site and a warning
        // is logged.
        if (level.getPoiManager().take(holder -> holder.is(poi), (holder, p) -> p.equals(jobSite), jobSite, 1).isPresent()) {
            // Point the villager's job site memory at the claimed workstation.
            villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), jobSite));
        } else {
            FairTrade.LOGGER.warn("demo: {} could not claim {}", profession, jobSite);
        }
        // Called for its side effect; offers must exist before build() inspects them and adds
        // extra offers.
        villager.getOffers(); // generates the initial offers
        return villager;
    }

    /** A Mending book for 24 emeralds and a book. */
    private static MerchantOffer mendingOffer(ServerLevel level) {
        // getOrThrow fails if Mending is missing from the enchantment registry.
        Holder.Reference<Enchantment> mending = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.MENDING);
        return new MerchantOffer(
                new ItemCost(Items.EMERALD, 24),
                Optional.of(new ItemCost(Items.BOOK)),
                EnchantmentHelper.createBook(
                        new EnchantmentInstance(mending, 1)),
                12, 10, 0.2F);
    }

    private static void place(ServerLevel level, BlockPos origin, BlockPos offset, BlockState state) {
        level.setBlockAndUpdate(origin.offset(offset), state);
    }
}
