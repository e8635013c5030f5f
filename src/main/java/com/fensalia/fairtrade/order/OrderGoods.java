/*
 * Turns a profession and a rolled quality into the finished goods of an order. `make` draws from a
 * RandomSource seeded with the order's seed, so the same seed and level repeat the same picks. It
 * picks a kind, then branches by profession to `book`, `maps`, `stone`, `arrows` or `equipment`,
 * and lastly passes every stack through `describe`. Equipment and books draw from the level's
 * enchantment registry through `choose`, which keeps only mutually compatible picks. Maps search
 * the world for structures under a per-destination tag built by `Destination`.
 */
package com.fensalia.fairtrade.order;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** The goods side of orders: their kinds, the enchanting of their items, their quality, and their flaws. */
public final class OrderGoods {
    /**
     * The same seven professions that key ITEMS, kept as an ordered list.
     */
    public static final List<String> PROFESSIONS =
            List.of("weaponsmith", "armorer", "toolsmith", "librarian", "cartographer", "fletcher", "mason");

    /**
     * The kinds each profession makes: `make` draws one at random, while `roundItem` cycles
     * through them by index. The diamond axe appears under both weaponsmith and toolsmith, and the
     * fletcher's tipped arrow kind is routed to `arrows` rather than `equipment`.
     */
    private static final Map<String, List<Item>> ITEMS = Map.of(
            "weaponsmith", List.of(Items.DIAMOND_SWORD, Items.DIAMOND_AXE),
            "armorer", List.of(Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS,
                    Items.DIAMOND_BOOTS),
            "toolsmith", List.of(Items.DIAMOND_PICKAXE, Items.DIAMOND_SHOVEL, Items.DIAMOND_AXE, Items.DIAMOND_HOE),
            "librarian", List.of(Items.ENCHANTED_BOOK),
            "cartographer", List.of(Items.FILLED_MAP),
            "fletcher", List.of(Items.BOW, Items.CROSSBOW, Items.TIPPED_ARROW),
            "mason", List.of(Items.QUARTZ_BRICKS, Items.CHISELED_QUARTZ_BLOCK, Items.DEEPSLATE_TILES,
                    Items.POLISHED_BLACKSTONE_BRICKS, Items.TUFF_BRICKS, Items.CHISELED_TUFF_BRICKS,
                    Items.MUD_BRICKS, Items.PRISMARINE_BRICKS, Items.DARK_PRISMARINE, Items.PURPUR_BLOCK,
                    Items.RESIN_BRICKS, Items.CHISELED_RESIN_BRICKS));

    // Potions for Good tipped arrows; better qualities draw from the strong ones.
    private static final List<Holder<Potion>> ARROWS = List.of(
            Potions.LONG_SLOWNESS, Potions.LONG_WEAKNESS, Potions.LONG_POISON, Potions.HARMING);
    /**
     * Excellent and Masterwork arrows draw from this list.
     */
    private static final List<Holder<Potion>> STRONG_ARROWS = List.of(
            Potions.STRONG_SLOWNESS, Potions.STRONG_POISON, Potions.STRONG_HARMING);

    /**
     * Only Masterwork maps include the mansion, added first. It is kept out of DESTINATIONS so the
     * random draw cannot pick it a second time.
     */
    private static final Destination MANSION = new Destination("mansion", MapDecorationTypes.WOODLAND_MANSION);
    private static final List<Destination> DESTINATIONS = List.of(
            new Destination("monument", MapDecorationTypes.OCEAN_MONUMENT),
            new Destination("trial_chambers", MapDecorationTypes.TRIAL_CHAMBERS),
            new Destination("jungle_temple", MapDecorationTypes.JUNGLE_TEMPLE),
            new Destination("swamp_hut", MapDecorationTypes.SWAMP_HUT));
    /**
     * Search radius handed to findNearestMapStructure for every map target.
     */
    private static final int MAP_SEARCH = 100;

    private OrderGoods() {}

    public static boolean takesOrders(String profession) {
        // True exactly for the seven keys of ITEMS.
        return ITEMS.containsKey(profession);
    }

    public static boolean searchesTheWorld(String profession) {
        return "cartographer".equals(profession);
    }

    public static List<Item> kinds(String profession) {
        // An unknown profession gives an empty list rather than null.
        return ITEMS.getOrDefault(profession, List.of());
    }

    /** The profession's item for the given round, cycling through its kinds. */
    public static Item roundItem(String profession, int round) {
        // An unknown profession falls back to a single AIR entry, so the modulus never divides by
        // zero. floorMod keeps negative rounds in range: round -1 over the four armorer kinds
        // gives index 3, the boots.
        List<Item> items = ITEMS.getOrDefault(profession, List.of(Items.AIR));
        return items.get(Math.floorMod(round, items.size()));
    }

    /**
     * Builds the goods of a finished order, each described with its quality, flaws and maker.
     */
    public static List<ItemStack> make(ServerLevel level, BlockPos orderer, String profession, Quality quality,
                                       List<String> flaws, long seed, Component master) {
        RandomSource random = RandomSource.create(seed);
        List<Item> kinds = ITEMS.getOrDefault(profession, List.of());
        // Professions without orders yield no goods and skip the lore step.
        if (kinds.isEmpty()) {
            return List.of();
        }
        // The kind is drawn for every profession, including librarian and cartographer whose
        // branches ignore it. It therefore consumes one random value, and every later draw depends
        // on that.
        Item item = kinds.get(random.nextInt(kinds.size()));
        List<ItemStack> goods = switch (profession) {
            case "librarian" -> List.of(book(level, quality, random));
            case "cartographer" -> maps(level, orderer, quality, random);
            case "mason" -> stone(item, quality);
            default -> item == Items.TIPPED_ARROW
                    ? List.of(arrows(quality, random))
                    : List.of(equipment(level, item, quality, random));
        };
        for (ItemStack stack : goods) {
            describe(stack, quality, flaws, master);
        }
        return goods;
    }

    private static ItemStack equipment(ServerLevel level, Item item, Quality quality, RandomSource random) {
        ItemStack stack = new ItemStack(item);
        List<Holder<Enchantment>> applicable = new ArrayList<>(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .filter(enchantment -> !enchantment.is(EnchantmentTags.CURSE)
                        && enchantment.value().isSupportedItem(stack)
                        && (quality == Quality.MASTERWORK || !enchantment.is(EnchantmentTags.TREASURE)))
                .map(holder -> (Holder<Enchantment>) holder)
                .toList());
        // Up to 3, 4 or 5 enchantments for Good, Excellent and Masterwork; fewer when compatible
        // candidates run out.
        List<Holder<Enchantment>> chosen = choose(applicable, quality.enchantments(), random);
        for (int i = 0; i < chosen.size(); i++) {
            Enchantment enchantment = chosen.get(i).value();
            boolean best = quality == Quality.MASTERWORK || (quality == Quality.EXCELLENT && i == 0);
            // Masterwork puts every enchantment at its maximum level. Excellent does so only for
            // the first one chosen, and the rest roll in the upper half through `strongHalf`.
            stack.enchant(chosen.get(i), best ? enchantment.getMaxLevel() : strongHalf(enchantment, random));
        }
        // Durability rises by half, or doubles at Masterwork. A diamond pickaxe's 1561 becomes
        // 2342 (2341.5 rounded) or 3122.
        if (stack.isDamageableItem()) {
            stack.set(DataComponents.MAX_DAMAGE, (int) Math.round(
                    stack.getMaxDamage() * (quality == Quality.MASTERWORK ? 2.0 : 1.5)));
        }
        return stack;
    }

    private static ItemStack book(ServerLevel level, Quality quality, RandomSource random) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Unlike `equipment`, there is no supported-item filter, so any non-curse enchantment
        // qualifies; treasure enchantments qualify only at Masterwork.
        List<Holder<Enchantment>> applicable = new ArrayList<>(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .filter(enchantment -> !enchantment.is(EnchantmentTags.CURSE)
                        && (quality == Quality.MASTERWORK || !enchantment.is(EnchantmentTags.TREASURE)))
                .map(holder -> (Holder<Enchantment>) holder)
                .toList());
        // One, two or three enchantments by quality, each at its maximum level.
        for (Holder<Enchantment> enchantment : choose(applicable, quality.ordinal() + 1, random)) {
            book.enchant(enchantment, enchantment.value().getMaxLevel());
        }
        return book;
    }

    /** Up to {@code count} pairwise compatible enchantments out of the applicable pool. */
    private static List<Holder<Enchantment>> choose(List<Holder<Enchantment>> pool, int count, RandomSource random) {
        // Works on a copy so the caller's pool stays intact. Every candidate is removed once
        // tried, so the loop ends after at most pool-size draws, and an incompatible candidate is
        // dropped rather than retried.
        List<Holder<Enchantment>> left = new ArrayList<>(pool);
        List<Holder<Enchantment>> chosen = new ArrayList<>();
        while (chosen.size() < count && !left.isEmpty()) {
            Holder<Enchantment> next = left.remove(random.nextInt(left.size()));
            // allMatch over an empty list is true, so the first draw is always kept; earlier picks
            // decide which later ones fit.
            if (chosen.stream().allMatch(picked -> Enchantment.areCompatible(next, picked))) {
                chosen.add(next);
            }
        }
        return chosen;
    }

    private static int strongHalf(Enchantment enchantment, RandomSource random) {
        int max = enchantment.getMaxLevel();
        // The lower bound is the upper half of the level range, raised to the enchantment's
        // minimum if that is higher.
        int low = Math.max(enchantment.getMinLevel(), (max + 1) / 2);
        // Uniform from low to max inclusive. Max 5 gives low 3 and a result of 3 to 5; max 4 gives
        // 2 to 4; max 1 gives 1.
        return low + random.nextInt(max - low + 1);
    }

    private static List<ItemStack> maps(ServerLevel level, BlockPos orderer, Quality quality, RandomSource random) {
        List<Destination> available = new ArrayList<>(DESTINATIONS);
        List<Destination> wanted = new ArrayList<>();
        if (quality == Quality.MASTERWORK) {
            wanted.add(MANSION);
        }
        // At Masterwork the mansion counts toward the three, so two more come from DESTINATIONS.
        // Good takes one map and Excellent two.
        int targets = quality == Quality.MASTERWORK ? 3 : quality.ordinal() + 1;
        while (wanted.size() < targets && !available.isEmpty()) {
            wanted.add(available.remove(random.nextInt(available.size())));
        }
        List<ItemStack> maps = new ArrayList<>();
        for (Destination destination : wanted) {
            BlockPos found = level.findNearestMapStructure(destination.tag(), orderer, MAP_SEARCH, true);
            // A structure not found within MAP_SEARCH is skipped, so fewer maps result, possibly
            // none.
            if (found == null) {
                continue;
            }
            // Scale-2 map centred on the structure, with both tracking flags set.
            ItemStack map = MapItem.create(level, found.getX(), found.getZ(), (byte) 2, true, true);
            MapItem.renderBiomePreviewMap(level, map);
            // Marks the structure with the destination's own decoration type.
            MapItemSavedData.addTargetDecoration(map, found, "+", destination.mark());
            map.set(DataComponents.ITEM_NAME,
                    ServerText.tr("fairtrade.order.map." + destination.name()));
            maps.add(map);
        }
        return maps;
    }

    private static ItemStack arrows(Quality quality, RandomSource random) {
        // Good draws long-duration or plain harming potions, while Excellent and Masterwork draw
        // the strong variants.
        List<Holder<Potion>> potions = quality == Quality.GOOD ? ARROWS : STRONG_ARROWS;
        // 32 arrows at Good, 48 at Excellent, 64 at Masterwork.
        ItemStack arrows = new ItemStack(Items.TIPPED_ARROW, 32 + 16 * quality.ordinal());
        arrows.set(DataComponents.POTION_CONTENTS, new PotionContents(potions.get(random.nextInt(potions.size()))));
        return arrows;
    }

    /** Full stacks: one at Good, two at Excellent, four at Masterwork. */
    private static List<ItemStack> stone(Item item, Quality quality) {
        // One stack at Good and two at Excellent from the ordinal; Masterwork jumps to four rather
        // than three.
        int stacks = quality == Quality.MASTERWORK ? 4 : quality.ordinal() + 1;
        List<ItemStack> load = new ArrayList<>();
        for (int i = 0; i < stacks; i++) {
            load.add(new ItemStack(item, 64));
        }
        return load;
    }

    private static void describe(ItemStack stack, Quality quality, List<String> flaws, Component master) {
        // Lines are appended after any lore already on the stack, in this order: quality in its
        // colour, each flaw in red, then the maker in gray.
        ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                .withLineAdded(ServerText.tr("fairtrade.order.quality." + quality.getName())
                        .withStyle(quality.color()));
        for (String flaw : flaws) {
            lore = lore.withLineAdded(ServerText.tr("fairtrade.crafting.flaw." + flaw)
                    .withStyle(ChatFormatting.RED));
        }
        // The maker component is copied so that styling it leaves the caller's component
        // untouched.
        lore = lore.withLineAdded(master.copy().withStyle(ChatFormatting.GRAY));
        stack.set(DataComponents.LORE, lore);
        if (quality == Quality.MASTERWORK) {
            stack.set(DataComponents.RARITY, Rarity.EPIC);
        }
    }

    /**
     * `name` keys both the structure tag, as order_map/<name> in this mod's namespace, and the
     * map's translated title. `mark` is the decoration drawn at the target.
     */
    private record Destination(String name, Holder<MapDecorationType> mark) {
        TagKey<Structure> tag() {
            return TagKey.create(Registries.STRUCTURE, FairTrade.id("order_map/" + name));
        }
    }
}
