/*
 * Describes, for each villager profession and item being made, the ordered steps of staged
 * crafting work. Each step names a station, an item held, an effect, a share of the work, whether
 * it yields the result, and what it stands for. Stations are predicates over block states, and
 * effects play sounds, particles and an arm swing on a tick schedule. `of` turns the made item
 * into its registry path and routes on the profession string to one builder per profession. Every
 * list it returns is immutable, built with `List.of` or `List.copyOf`.
 */
package com.fensalia.fairtrade.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * What "making" an item looks like: an ordered list of {@link Step}s, each a job at a station.
 * Per-profession routines cover the workstations; the default covers the rest.
 */
public final class WorkSteps {

    /**
     * Static holder only; nothing is instantiated.
     */
    private WorkSteps() {}

    /** A place, found by what the block is rather than which block; above and below default to 0 and 1. */
    public record Station(String name, Predicate<BlockState> blocks, int above, int below)
            implements Predicate<BlockState> {
        Station(String name, Predicate<BlockState> blocks) {
            this(name, blocks, 0, 1);
        }

        /**
         * Delegating to the wrapped predicate lets a Station be passed anywhere a plain
         * `Predicate<BlockState>` is expected.
         */
        @Override public boolean test(BlockState state) {
            return blocks.test(state);
        }

        /**
         * Printing or logging a station shows only its short name, not the record's full field
         * dump.
         */
        @Override public String toString() {
            return name;
        }
    }

    /** What a step stands for: nothing, the result's quality, or a key part of the work. */
    public enum Need {
        NONE,
        QUALITY,
        KEY
    }

    /**
     * One job: where, what it holds, which effect dresses it, its share of the work, whether it
     * makes the result, what it needs, and the flaw it leaves when it falters.
     */
    public record Step(
            @Nullable Station station,
            @Nullable Item holds,
            Effect effect,
            int share,
            boolean makesResult,
            Need need,
            @Nullable String flaw) {

        /** The common case: no flaw, nothing needed. */
        static Step at(@Nullable Station station, @Nullable Item holds, Effect effect, int share) {
            // Records are immutable, so `making`, `key` and `quality` below each build a fresh
            // Step rather than changing this one.
            return new Step(station, holds, effect, share, false, Need.NONE, null);
        }

        static Step at(@Nullable Station station, Effect effect, int share) {
            return at(station, null, effect, share);
        }

        /**
         * Flips only `makesResult` and keeps `need` and `flaw`, so it can be chained before or
         * after `key` or `quality` with the same outcome.
         */
        Step making() {
            return new Step(station, holds, effect, share, true, need, flaw);
        }

        /**
         * Sets `KEY` and clears any flaw, so `quality` and `key` override each other and whichever
         * is called last wins.
         */
        Step key() {
            return new Step(station, holds, effect, share, makesResult, Need.KEY, null);
        }

        Step quality(String flaw) {
            return new Step(station, holds, effect, share, makesResult, Need.QUALITY, flaw);
        }
    }

    /** How one beat reads to a bystander: a steady sound, an optional burst pattern, dust, an arm. */
    public record Effect(
            int interval,
            int burst,
            @Nullable SoundEvent sound,
            float volume,
            float pitch,
            @Nullable ParticleOptions particle,
            int count,
            boolean swing,
            @Nullable SoundEvent arrival) {

        /** Plays a beat every interval ticks; with a burst, runs of burst beats are followed by two quiet ones. */
        void play(ServerLevel level, Villager villager, BlockPos station, int tick) {
            // Centre of the station's top face: half a block in on x and z, one block up on y,
            // where the particles appear.
            double cx = station.getX() + 0.5;
            double cy = station.getY() + 1.0;
            double cz = station.getZ() + 0.5;
            // The arrival sound plays only on tick 0, before the interval filter, at a fixed
            // volume of 0.6 and pitch of 1.0 rather than this effect's own volume and pitch.
            if (tick == 0 && arrival != null) {
                level.playSound(null, station, arrival, SoundSource.NEUTRAL, 0.6F, 1.0F);
            }
            // `interval` must be positive, since `%` and `/` by zero throw. Example with HAMMER
            // (interval 10, burst 4): ticks 0, 10, 20 and 30 give beat indices 0 to 3, all below 4
            // mod 6, so they play. Ticks 40 and 50 give indices 4 and 5 and stay quiet, and tick
            // 60 starts the next run. Ticks that are not multiples of the interval always return
            // here.
            if (tick % interval != 0 || (burst > 0 && (tick / interval) % (burst + 2) >= burst)) return;
            if (sound != null) {
                // `nextFloat` is in [0, 1), so the jitter is within ±0.075 of the configured
                // pitch, keeping repeated beats from sounding identical.
                float pitch = this.pitch + (level.getRandom().nextFloat() - 0.5F) * 0.15F;
                level.playSound(null, station, sound, SoundSource.NEUTRAL, volume, pitch);
            }
            if (particle != null) {
                // Spreads `count` particles 0.2 wide on x and z and 0.1 on y, at speed 0.02.
                level.sendParticles(particle, cx, cy, cz, count, 0.2, 0.1, 0.2, 0.02);
            }
            // The arm swing is delegated to `WorkAnimation` and happens only on beats that passed
            // the filter above.
            if (swing) WorkAnimation.swing(level, villager);
        }
    }

    /* ---- workstation predicates ---- */

    private static final TagKey<Block> CHESTS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "chests"));
    /**
     * These `c`-namespace tags let tagged chest and barrel blocks count as storage, while
     * `STORAGE` also tests vanilla chest and barrel directly, so those match even if the tags list
     * nothing.
     */
    private static final TagKey<Block> BARRELS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "barrels"));

    /**
     * Matches any lava fluid state, source or flowing, or a lava cauldron, with 1 for both `above`
     * and `below` instead of the default 0 and 1.
     */
    static final Station LAVA = new Station("lava", state ->
            state.getFluidState().is(FluidTags.LAVA) || state.is(Blocks.LAVA_CAULDRON), 1, 1);
    static final Station WATER = new Station("water", state ->
            state.getFluidState().is(FluidTags.WATER) || state.is(Blocks.WATER_CAULDRON), 1, 1);
    /**
     * Two-argument stations like this one take the defaults: 0 above, 1 below.
     */
    static final Station ANVIL = new Station("anvil", state -> state.is(BlockTags.ANVIL));
    static final Station GRINDSTONE = new Station("grindstone", state -> state.is(Blocks.GRINDSTONE));
    /**
     * Wooden shelves satisfy both BOOKSHELF and MAP_STAND, so a single shelf block can serve
     * librarian and cartographer steps.
     */
    static final Station BOOKSHELF = new Station("bookshelf", state ->
            state.is(Blocks.BOOKSHELF) || state.is(Blocks.CHISELED_BOOKSHELF) || state.is(BlockTags.WOODEN_SHELVES));
    static final Station MAP_STAND = new Station("map_stand", state ->
            state.is(Blocks.LECTERN) || state.is(BlockTags.WOODEN_SHELVES));
    /**
     * Any cauldron block matches, empty or filled, so a lava cauldron satisfies both LAVA and
     * CAULDRON, and a water cauldron both WATER and CAULDRON.
     */
    static final Station CAULDRON = new Station("cauldron", state -> state.getBlock() instanceof AbstractCauldronBlock);
    static final Station STORAGE = new Station("storage", state ->
            state.is(CHESTS) || state.is(BARRELS) || state.is(Blocks.CHEST) || state.is(Blocks.BARREL));
    /**
     * A smoker satisfies both SMOKEHOUSE and OVEN.
     */
    static final Station SMOKEHOUSE = new Station("smokehouse", state -> state.is(BlockTags.CAMPFIRES) || state.is(Blocks.SMOKER));
    static final Station OVEN = new Station("oven", state -> state.is(Blocks.FURNACE) || state.is(Blocks.SMOKER));
    /**
     * Candles and chains set their own margins: CANDLES uses 0 and 2, CHAINS 0 and 3.
     */
    static final Station CANDLES = new Station("candles", state -> state.is(BlockTags.CANDLES), 0, 2);
    static final Station ICE = new Station("ice", state -> state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE));
    static final Station CHAINS = new Station("chains", state -> state.is(BlockTags.CHAINS), 0, 3);
    static final Station FIELD = new Station("field", state -> state.is(BlockTags.CROPS) || state.is(Blocks.FARMLAND), 1, 1);
    static final Station HAY = new Station("hay", state -> state.is(Blocks.HAY_BLOCK));
    static final Station LOG = new Station("log", state -> state.is(BlockTags.LOGS));
    static final Station TARGET = new Station("target", state -> state.is(Blocks.TARGET));
    static final Station CARPET = new Station("carpet", state -> state.is(BlockTags.WOOL_CARPETS));
    static final Station RAW_STONE = new Station("raw_stone", state ->
            state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.COBBLED_DEEPSLATE));
    static final Station WOOL = new Station("wool", state -> state.is(BlockTags.WOOL));

    /** Whether this block is something a villager works at. */
    public static boolean workBlock(BlockState state) {
        // LAVA, WATER, CANDLES, CHAINS, FIELD, LOG, CARPET, RAW_STONE and WOOL are not tested
        // here, so those stations do not make a block a work block unless it passes another check.
        // The final test accepts any block whose point-of-interest type is an acquirable job site.
        return ANVIL.test(state)
                || GRINDSTONE.test(state)
                || BOOKSHELF.test(state)
                || MAP_STAND.test(state)
                || CAULDRON.test(state)
                || SMOKEHOUSE.test(state)
                || OVEN.test(state)
                || STORAGE.test(state)
                || ICE.test(state)
                || HAY.test(state)
                || TARGET.test(state)
                || state.is(Blocks.BREWING_STAND)
                || state.is(Blocks.BELL)
                || PoiTypes.forState(state).filter(VillagerProfession.ALL_ACQUIRABLE_JOBS).isPresent();
    }

    /* ---- beats ---- */

    static final Effect HEAT = new Effect(30, 0, SoundEvents.LAVA_POP, 0.6F, 1.0F, ParticleTypes.FLAME, 4, false,
            SoundEvents.LAVA_AMBIENT);
    /**
     * Fields in order: interval, burst, sound, volume, pitch, particle, count, swing, arrival.
     * QUENCH has no burst and a one-off extinguish sound on arrival.
     */
    static final Effect QUENCH = new Effect(12, 0, SoundEvents.FIRE_EXTINGUISH, 0.4F, 1.3F, ParticleTypes.CLOUD, 8, false,
            SoundEvents.LAVA_EXTINGUISH);
    /**
     * A burst of 4 gives runs of four beats followed by two quiet intervals; see the trace in
     * `play`.
     */
    static final Effect HAMMER = new Effect(10, 4, SoundEvents.ANVIL_USE, 0.3F, 1.2F, ParticleTypes.CRIT, 5, true, null);
    static final Effect GRIND = new Effect(30, 0, SoundEvents.GRINDSTONE_USE, 0.5F, 1.0F, ParticleTypes.CRIT, 3, true, null);
    static final Effect SMITH = new Effect(20, 3, SoundEvents.SMITHING_TABLE_USE, 0.5F, 1.0F, ParticleTypes.CRIT, 3, true, null);
    static final Effect TEMPER = new Effect(40, 0, SoundEvents.BLASTFURNACE_FIRE_CRACKLE, 0.7F, 1.0F, ParticleTypes.SMOKE, 4, false, null);
    static final Effect BROWSE = new Effect(40, 0, SoundEvents.BOOK_PAGE_TURN, 0.8F, 1.0F, ParticleTypes.ENCHANT, 6, false,
            SoundEvents.CHISELED_BOOKSHELF_PICKUP);
    static final Effect WRITE = new Effect(25, 3, SoundEvents.BOOK_PAGE_TURN, 0.5F, 1.2F, ParticleTypes.ENCHANT, 3, true, null);
    static final Effect DRAW = new Effect(30, 3, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 0.4F, 1.0F, null, 0, true, null);
    static final Effect FILL = new Effect(40, 0, SoundEvents.BOTTLE_FILL, 0.6F, 1.0F, ParticleTypes.SPLASH, 6, false, null);
    static final Effect BREW = new Effect(40, 0, SoundEvents.BREWING_STAND_BREW, 0.6F, 1.0F, ParticleTypes.BUBBLE_POP, 5, false, null);
    static final Effect BLESS = new Effect(40, 0, SoundEvents.AMETHYST_BLOCK_CHIME, 0.5F, 1.0F, ParticleTypes.ENCHANT, 8, false, null);
    static final Effect FISH = new Effect(60, 0, SoundEvents.FISHING_BOBBER_SPLASH, 0.6F, 1.0F, ParticleTypes.SPLASH, 10, true,
            SoundEvents.FISHING_BOBBER_THROW);
    static final Effect CLEAN = new Effect(15, 3, SoundEvents.COD_FLOP, 0.5F, 1.0F, null, 0, true, null);
    static final Effect SMOKE = new Effect(40, 0, SoundEvents.SMOKER_SMOKE, 0.7F, 1.0F, ParticleTypes.CAMPFIRE_COSY_SMOKE, 1, false, null);
    /**
     * With a null sound and no particle, PACK's beats are only arm swings every 60 ticks; its one
     * sound is the barrel opening on tick 0.
     */
    static final Effect PACK = new Effect(60, 0, null, 0f, 1.0F, null, 0, true, SoundEvents.BARREL_OPEN);
    static final Effect COLD = new Effect(40, 0, SoundEvents.GLASS_HIT, 0.4F, 1.4F, ParticleTypes.SNOWFLAKE, 4, false, SoundEvents.BARREL_OPEN);
    static final Effect CUT = new Effect(12, 3, SoundEvents.CHAIN_HIT, 0.5F, 1.0F, null, 0, true, null);
    static final Effect HARVEST = new Effect(30, 0, SoundEvents.CROP_BREAK, 0.7F, 1.0F, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.WHEAT.defaultBlockState()), 8, true, null);
    static final Effect BIND = new Effect(30, 0, SoundEvents.GRASS_BREAK, 0.5F, 1.0F, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState()), 6, true, null);
    static final Effect COMPOST = new Effect(30, 0, SoundEvents.COMPOSTER_FILL, 0.7F, 1.0F, ParticleTypes.COMPOSTER, 6, true, null);
    static final Effect BAKE = new Effect(40, 0, SoundEvents.FURNACE_FIRE_CRACKLE, 0.7F, 1.0F, ParticleTypes.SMOKE, 3, false, null);
    static final Effect CHOP = new Effect(12, 4, SoundEvents.WOOD_HIT, 0.8F, 1.0F, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LOG.defaultBlockState()), 6, true, null);
    static final Effect FLETCH = new Effect(20, 3, SoundEvents.BUNDLE_INSERT, 0.4F, 1.2F, null, 0, true, null);
    static final Effect TRY = new Effect(40, 0, SoundEvents.ARROW_HIT, 0.6F, 1.0F, ParticleTypes.CRIT, 6, true,
            SoundEvents.ARROW_SHOOT);
    static final Effect SOAK = new Effect(40, 0, SoundEvents.GENERIC_SPLASH, 0.5F, 1.0F, ParticleTypes.SPLASH, 8, true, null);
    static final Effect SEW = new Effect(15, 4, SoundEvents.WOOL_HIT, 0.5F, 1.2F, null, 0, true, null);
    static final Effect CHIP = new Effect(12, 4, SoundEvents.STONE_HIT, 0.7F, 1.0F, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), 6, true, null);
    /** Dressing blocks: the stonecutter's thump, a slow beat. */
    static final Effect SAW = new Effect(40, 0, SoundEvents.UI_STONECUTTER_TAKE_RESULT, 0.5F, 1.0F, null, 0, true, null);
    /** Clipping fleece: the shear's own snip, wool parting in a soft puff. */
    static final Effect SHEAR = new Effect(30, 0, SoundEvents.SHEEP_SHEAR, 0.6F, 1.0F,
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.WOOL.white().defaultBlockState()), 6, true, null);
    /** The loom's cloth hand-off. */
    static final Effect WEAVE = new Effect(40, 0, SoundEvents.UI_LOOM_TAKE_RESULT, 0.5F, 1.0F, null, 0, true, null);
    /** Generic assembly: no sound or particles, just the arm. */
    static final Effect WORK = new Effect(20, 3, null, 0f, 1.0F, null, 0, true, null);
    /** Faceting: electric sparks on the harder work. */
    static final Effect FACET = new Effect(25, 0, SoundEvents.GRINDSTONE_USE, 0.4F, 1.5F, ParticleTypes.ELECTRIC_SPARK, 4, true, null);
    /** Fitting: tiny precise taps and little sparks — adjusting, not forging. */
    static final Effect FIT = new Effect(15, 3, SoundEvents.ANVIL_USE, 0.15F, 1.8F, ParticleTypes.CRIT, 2, true, null);
    /** Tinkering: light, high-pitched metal taps. */
    static final Effect TINKER = new Effect(20, 3, SoundEvents.CHAIN_HIT, 0.3F, 1.6F, null, 0, true, null);
    /** Sifting: gravel sloughs off the mesh. */
    static final Effect SIFT = new Effect(20, 0, SoundEvents.GRAVEL_HIT, 0.6F, 1.0F,
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GRAVEL.defaultBlockState()), 6, true, null);

    /**
     * The fallback routine: a single stationless step holding the whole share of 100 that makes
     * the result.
     */
    private static final List<Step> DEFAULT = List.of(Step.at(null, WORK, 100).making());

    /**
     * Professions are matched as exact lowercase strings, and any unlisted one gets DEFAULT.
     * Shares are not normalised here; for example a weaponsmith's chainmail totals 25 + 45 + 21 =
     * 91.
     */
    public static List<Step> of(String profession, Item made) {
        // Only the registry path is kept, dropping the namespace, so `minecraft:iron_sword`
        // becomes `iron_sword`, and items from other namespaces with the same path get the same
        // routine.
        String item = BuiltInRegistries.ITEM.getKey(made).getPath();
        return switch (profession) {
            case "weaponsmith", "armorer", "toolsmith" -> smith(profession, item);
            case "librarian" -> librarian(item);
            case "cartographer" -> cartographer(item);
            case "cleric" -> cleric(item);
            case "fisherman" -> fisherman(item);
            case "butcher" -> butcher(item);
            case "farmer" -> farmer(item);
            case "fletcher" -> fletcher(item);
            // Leather from storage, soaked, then sewn at a carpet.
            case "leatherworker" -> List.of(
                    Step.at(STORAGE, Items.LEATHER, PACK, 10),
                    Step.at(null, SOAK, 40),
                    Step.at(CARPET, SEW, 50).making().quality("sewn_in_a_hurry"));
            // Leatherworker shares total 10 + 40 + 50 = 100, and only the sewing step makes the
            // result and can leave a flaw.
            case "mason" -> mason(item);
            case "shepherd" -> shepherd(item);
            default -> DEFAULT;
        };
    }

    private static List<Step> smith(String profession, String item) {
        // The finishing step: weaponsmiths grind, armorers temper, toolsmiths smith.
        Step finish = switch (profession) {
            case "weaponsmith" -> Step.at(null, GRIND, 21);
            case "armorer" -> Step.at(null, TEMPER, 21);
            default -> Step.at(null, SMITH, 25);
        };

        // Checked before every other prefix. For example, a weaponsmith's `diamond_sword` becomes
        // FACET 35 (flaw `roughly_cut`), then FIT 35 that makes the result and is key, then GRIND
        // 21, totalling 91.
        if (item.startsWith("diamond") || item.startsWith("netherite")) {
            // Gems are faceted and fitted; armorers stop after fitting.
            return profession.equals("armorer")
                    ? List.of(Step.at(GRINDSTONE, Items.DIAMOND, FACET, 40).quality("roughly_cut"),
                            Step.at(ANVIL, FIT, 60).making().key())
                    : List.of(Step.at(GRINDSTONE, Items.DIAMOND, FACET, 35).quality("roughly_cut"),
                            Step.at(ANVIL, FIT, 35).making().key(),
                            finish);
        }
        // Stone tools are chipped at the grindstone, not forged.
        if (item.startsWith("stone_")) {
            // Stone tools get no `finish` step and use SMITH regardless of profession: 40 + 60 =
            // 100.
            return List.of(
                    Step.at(GRINDSTONE, Items.COBBLESTONE, CHIP, 40).quality("roughly_cut"),
                    Step.at(null, SMITH, 60).making());
        }
        // Chainmail heats iron nuggets rather than an ingot, and both the heating and the
        // hammering are key.
        if (item.startsWith("chainmail_")) {
            return List.of(
                    Step.at(LAVA, Items.IRON_NUGGET, HEAT, 25).key(),
                    Step.at(ANVIL, HAMMER, 45).making().key(),
                    finish);
        }
        // Starts with plank work at no station; the shares total 101 with GRIND or TEMPER and 105
        // with SMITH.
        if (item.equals("shield")) {
            return List.of(
                    Step.at(null, Items.OAK_PLANKS, WORK, 25),
                    Step.at(LAVA, Items.IRON_INGOT, HEAT, 20).key(),
                    Step.at(ANVIL, HAMMER, 35).making().key(),
                    finish);
        }

        // Bells count as gold alongside `golden_` items, and gold routines skip the water quench.
        boolean gold = item.startsWith("golden_") || item.equals("bell");
        Item ingot = gold ? Items.GOLD_INGOT : Items.IRON_INGOT;
        List<Step> steps = new ArrayList<>();
        // Toolsmiths forge once and then sharpen; the others heat and hammer twice.
        if (profession.equals("toolsmith")) {
            // Example `iron_pickaxe`: HEAT 22, HAMMER 28 that makes the result, QUENCH 5
            // (`not_hardened`), GRIND 20 (`not_sharpened`), then SMITH 25, totalling 100. A golden
            // item drops the quench and totals 95.
            steps.addAll(List.of(Step.at(LAVA, ingot, HEAT, 22).key(), Step.at(ANVIL, HAMMER, 28).making().key()));
            if (!gold) steps.add(Step.at(WATER, QUENCH, 5).quality("not_hardened"));
            steps.add(Step.at(GRINDSTONE, GRIND, 20).quality("not_sharpened"));
            steps.add(finish);
        } else {
            // Example weaponsmith `iron_sword`: 20 + 22 + 12 + 20 + QUENCH 5 + GRIND 21 = 100.
            // Only the second hammering makes the result, and the reheat holds nothing.
            steps.addAll(List.of(
                    Step.at(LAVA, ingot, HEAT, 20).key(),
                    Step.at(ANVIL, HAMMER, 22).key(),
                    Step.at(LAVA, HEAT, 12).key(),
                    Step.at(ANVIL, HAMMER, 20).making().key()));
            if (!gold) steps.add(Step.at(WATER, QUENCH, 5).quality("not_hardened"));
            steps.add(finish);
        }
        // Copying makes the list immutable like every other branch; callers must not try to modify
        // it.
        return List.copyOf(steps);
    }

    private static List<Step> librarian(String item) {
        // Lanterns, glass and candles: fetch the raw material, then tinker.
        Item glassed = switch (item) {
            case "lantern" -> Items.IRON_NUGGET;
            case "glass" -> Items.SAND;
            default -> item.endsWith("candle") ? Items.HONEYCOMB : null;
        };
        // Instruments take metal too.
        if (item.equals("clock")) glassed = Items.GOLD_INGOT;
        if (item.equals("compass")) glassed = Items.IRON_INGOT;
        // Any non-null material gives the same two-step routine: fetch 15, tinker 85.
        if (glassed != null) {
            return List.of(Step.at(STORAGE, glassed, PACK, 15), Step.at(null, TINKER, 85).making());
        }
        // Everything else is study at the shelves, then writing.
        return List.of(
                Step.at(BOOKSHELF, Items.BOOK, BROWSE, 10),
                Step.at(null, WRITE, 45),
                Step.at(BOOKSHELF, BROWSE, 10),
                Step.at(null, WRITE, 35).making());
    }

    private static List<Step> cartographer(String item) {
        // Suffix match, so any `…_banner` path fetches white wool, looks at the map stand, then
        // draws.
        if (item.endsWith("_banner")) {
            return List.of(
                    Step.at(STORAGE, Items.WOOL.white(), PACK, 15),
                    Step.at(MAP_STAND, BROWSE, 15),
                    Step.at(null, DRAW, 70).making());
        }
        if (item.equals("item_frame")) {
            return List.of(Step.at(STORAGE, Items.LEATHER, PACK, 15), Step.at(null, TINKER, 85).making());
        }
        // Every other cartographer item fetches paper: 10 + 20 + 70 = 100.
        return List.of(
                Step.at(STORAGE, Items.PAPER, PACK, 10),
                Step.at(MAP_STAND, BROWSE, 20),
                Step.at(null, DRAW, 70).making());
    }

    private static List<Step> cleric(String item) {
        // Potions and experience bottles start by filling a bottle at water.
        if (item.equals("experience_bottle") || item.contains("potion")) {
            return List.of(
                    Step.at(WATER, Items.GLASS_BOTTLE, FILL, 12).key(),
                    Step.at(null, BREW, 60).making(),
                    Step.at(CANDLES, BLESS, 28));
        }
        // Other cleric items skip the bottle fill: 60 + 40 = 100.
        return List.of(
                Step.at(null, BREW, 60).making(),
                Step.at(CANDLES, BLESS, 40));
    }

    private static List<Step> fisherman(String item) {
        return switch (item) {
            // The rod is made first, and the trial at water afterwards only affects quality, with
            // the flaw `not_tried`.
            case "fishing_rod" -> List.of(
                    Step.at(null, Items.STICK, WORK, 60).making(),
                    Step.at(WATER, FISH, 40).quality("not_tried"));
            // Campfires are sticks and hauling, not the line.
            case "campfire" -> List.of(Step.at(null, Items.STICK, WORK, 100).making());
            // Filled buckets are made directly at the water step, which is also key, then packed:
            // 70 + 30.
            case "cod_bucket", "salmon_bucket", "tropical_fish_bucket", "pufferfish_bucket" -> List.of(
                    Step.at(WATER, Items.BUCKET, FISH, 70).making().key(),
                    Step.at(null, PACK, 30));
            // Everything else: catch, clean, smoke, pack.
            default -> List.of(
                    Step.at(WATER, Items.FISHING_ROD, FISH, 40).key(),
                    Step.at(null, item.contains("salmon") ? Items.SALMON : Items.COD, CLEAN, 15),
                    Step.at(SMOKEHOUSE, SMOKE, 30).making().key(),
                    Step.at(null, PACK, 15));
        };
    }

    private static List<Step> butcher(String item) {
        // Unlisted items such as `cooked_porkchop` fall back to porkchop; `rabbit_stew` and
        // `cooked_rabbit` both use rabbit.
        Item meat = switch (item) {
            case "cooked_chicken" -> Items.CHICKEN;
            case "cooked_beef" -> Items.BEEF;
            case "cooked_mutton" -> Items.MUTTON;
            case "rabbit_stew", "cooked_rabbit" -> Items.RABBIT;
            default -> Items.PORKCHOP;
        };
        // Keep the meat cold, cut it, then smoke it.
        return List.of(
                Step.at(ICE, meat, COLD, 12).quality("not_kept_cold"),
                Step.at(CHAINS, CUT, 20).quality("badly_cut"),
                Step.at(null, SMOKE, 68).making());
    }

    private static List<Step> farmer(String item) {
        // Pumpkin pie, suspicious stew and every unlisted item end up on the bound-and-baked path
        // below; only the three fresh crops take the short path.
        Item crop = switch (item) {
            case "pumpkin_pie" -> Items.PUMPKIN;
            case "apple" -> Items.APPLE;
            case "golden_carrot" -> Items.CARROT;
            case "glistering_melon_slice" -> Items.MELON_SLICE;
            case "suspicious_stew" -> Items.BROWN_MUSHROOM;
            default -> Items.WHEAT;
        };
        // Fresh produce is harvested and composted; the rest is bound and baked.
        if (crop == Items.APPLE || crop == Items.CARROT || crop == Items.MELON_SLICE) {
            // Apple, golden carrot and glistering melon slice: harvest 50 (key), compost 50 (makes
            // the result).
            return List.of(
                    Step.at(FIELD, crop, HARVEST, 50).key(),
                    Step.at(null, COMPOST, 50).making());
        }
        // Shares are 25 + 10 + 15 + 50 = 100, and the oven step is both key and the one that makes
        // the result.
        return List.of(
                Step.at(FIELD, crop, HARVEST, 25).key(),
                Step.at(HAY, BIND, 10),
                Step.at(null, COMPOST, 15),
                Step.at(OVEN, BAKE, 50).making().key());
    }

    private static List<Step> fletcher(String item) {
        // Flint is sifted out of gravel.
        if (item.equals("flint")) return List.of(Step.at(null, Items.GRAVEL, SIFT, 100).making());
        // Tipped arrows start from a held arrow, skip the chopping, and end with a trial that only
        // affects quality: 70 + 30.
        if (item.equals("tipped_arrow")) return List.of(
                Step.at(null, Items.ARROW, FLETCH, 70).making(),
                Step.at(TARGET, TRY, 30).quality("not_tried"));
        // Default fletching: chop 25 (`poor_wood`), fletch 50 (makes the result), try 25
        // (`not_tried`).
        return List.of(
                Step.at(LOG, Items.STICK, CHOP, 25).quality("poor_wood"),
                Step.at(null, FLETCH, 50).making(),
                Step.at(TARGET, TRY, 25).quality("not_tried"));
    }

    private static List<Step> mason(String item) {
        // The `quartz` prefix is tested before `terracotta`, so `quartz_pillar` takes quartz and
        // `white_terracotta` takes clay. Anything else is chipped from stone.
        Item stone = switch (item) {
            case "polished_andesite" -> Items.ANDESITE;
            case "polished_diorite" -> Items.DIORITE;
            case "polished_granite" -> Items.GRANITE;
            case "brick" -> Items.CLAY_BALL;
            case "dripstone_block" -> Items.POINTED_DRIPSTONE;
            default -> item.startsWith("quartz") ? Items.QUARTZ
                    : item.contains("terracotta") ? Items.CLAY_BALL : Items.STONE;
        };
        // Every mason item takes this pair, chip 40 and saw 60, with only the chip able to leave a
        // flaw.
        return List.of(
                Step.at(RAW_STONE, stone, CHIP, 40).quality("short_of_stone"),
                Step.at(null, SAW, 60).making());
    }

    private static List<Step> shepherd(String item) {
        // Shears are made in one tinkering step holding an iron ingot.
        if (item.equals("shears")) return List.of(Step.at(null, Items.IRON_INGOT, TINKER, 100).making());
        // Paintings: shear wool, then draw.
        if (item.equals("painting")) return List.of(
                Step.at(WOOL, Items.WOOL.white(), SHEAR, 30).quality("short_of_wool"),
                Step.at(null, DRAW, 70).making());
        // Everything else a shepherd makes is shorn then woven: 35 + 65 = 100.
        return List.of(
                Step.at(WOOL, Items.WOOL.white(), SHEAR, 35).quality("short_of_wool"),
                Step.at(null, WEAVE, 65).making());
    }
}
