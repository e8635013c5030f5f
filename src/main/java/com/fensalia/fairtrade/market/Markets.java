/*
 * Keeps one immutable VillageMarket record per bell, stored as an attachment on the bell block
 * entity, and replaces the whole record on every change through save(). at() rolls a stale record
 * into the current day: it consumes stock by daily use, counts villagers whose meeting point is
 * this bell, seeds new goods, trims to MAX_GOODS and draws today's needs from a seed built from
 * position and day. open() prepares a trader's MarketTrade by blocking offers for full goods and
 * pricing the rest. sold() later adds the paid items to stock and reprices or blocks that trader's
 * other offers for the same good, matching them by the offer indexes open() recorded. viewAt()
 * builds the sorted board view, while deliver() and setDays() edit stock directly.
 */
package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.MarketMath;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trader.TradeSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the shared village books at bells. Morning rolls the day, consumes stock, and draws
 * today's needs; each purchase fills stock, and full stock blocks that item for the village's traders.
 */
public final class Markets {
    /**
     * MARKET holds the only market state; every read goes through at() and every write through
     * save(), and VillageMarket.CODEC serializes it.
     */
    public static final Attachment<VillageMarket> MARKET = Platform.INSTANCE.attachment(FairTrade.id("village_market"), VillageMarket.CODEC);
    /**
     * AABB(bell) is one block, so inflating by 128 on each side gives a 257-block cube centred on
     * the bell.
     */
    private static final double CENSUS_RADIUS = 128;

    private Markets() {}

    public static void init() {
        // Loading this class registers MARKET.
    }

    /**
     * view() and viewAt() repeat this check against the config they are given instead of calling
     * this method.
     */
    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.market.enabled;
    }

    /** A purchase sells a non-emerald item to the villager for emeralds, with no second cost. */
    public static boolean isPurchase(MerchantOffer offer) {
        ItemStack cost = offer.getBaseCostA();
        // Only single-cost item-for-emerald offers count, so 20 wheat for 1 emerald is a purchase,
        // while emerald-for-item offers and two-cost offers are not.
        return offer.getResult().is(Items.EMERALD) && !cost.isEmpty() && !cost.is(Items.EMERALD) && offer.getItemCostB().isEmpty();
    }

    public static Identifier good(MerchantOffer offer) {
        // Only the item is used, not the count, so offers asking 20 wheat and 15 wheat share one
        // good in the book.
        return BuiltInRegistries.ITEM.getKey(offer.getBaseCostA().getItem());
    }

    /** Ensures and returns the book for a bell, rolling over into a new morning if necessary. */
    public static @Nullable VillageMarket at(ServerLevel level, BlockPos bell) {
        // Returns null when the position no longer holds a bell, and every caller treats that as
        // "no market".
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity bellBlock)) return null;
        long today = LeisureMath.day(level.getOverworldClockTime());
        VillageMarket market = MARKET.get(bellBlock);
        // Rollover is lazy: the first access on a new day, or the first access ever, rebuilds and
        // saves the record. A day earlier than the stored one also triggers a rebuild, and newDay
        // clamps its elapsed days to zero.
        if (market == null || market.day() != today) {
            market = newDay(market, today, census(level, bell), seed(bell, today), ConfigManager.get().market);
            save(bellBlock, market);
        }
        return market;
    }

    public static @Nullable BlockPos nearestBell(ServerLevel level, BlockPos pos, int radius) {
        // Only the single closest meeting POI is tested for a bell block entity; if it fails, the
        // result is null rather than the next closest.
        return level.getPoiManager()
            .findClosest(poi -> poi.is(PoiTypes.MEETING), pos, radius, PoiManager.Occupancy.ANY)
            .filter(bell -> level.getBlockEntity(bell) instanceof BellBlockEntity)
            .orElse(null);
    }

    public static double days(VillageMarket.@Nullable Good good, int villagers, MarketMath math) {
        // A good missing from the book counts as zero days of stock.
        return good == null ? 0 : MarketMath.days(good.stock(), math.dailyUse(good.unit(), villagers));
    }

    /** Builds a trader's village constraints, or null when markets are off or the trader has no bell. */
    public static @Nullable MarketTrade open(Villager villager, ServerLevel level) {
        if (!enabled()) return null;
        BlockPos bell = Laws.bellOf(villager, level);
        VillageMarket market = bell != null ? at(level, bell) : null;
        if (market == null) return null;
        MarketMath math = ConfigManager.get().market.math();
        MerchantOffers offers = villager.getOffers();
        // Goods the morning census missed are added to the book now.
        VillageMarket known = withGoodsOf(offers, market, math);
        // withGoodsOf returns the same instance when it adds nothing, so the identity test skips a
        // needless save.
        if (known != market) save(level, bell, market = known);

        MarketTrade trade = new MarketTrade(bell);
        // Blocks and prices are keyed by offer index, and sold() later looks offers up by those
        // same indexes in the villager's offer list.
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Offers already out of stock are neither blocked nor priced, so they never appear in
            // the blocked list.
            if (!isPurchase(offer) || offer.isOutOfStock()) continue;
            Identifier good = good(offer);
            double days = days(market.goods().get(good), market.villagers(), math);
            if (math.level(days) == MarketMath.Level.FULL) {
                // Record the original uses before blocking the offer.
                trade.block(i, offer.getUses());
                offer.setToOutOfStock();
            } else {
                // Price depends on days of stock and on whether the good is among today's needs.
                trade.setPrice(i, math.price(days, market.needs(good)));
            }
        }
        // Demand pricing runs after the market pass, on the same trade.
        Demand.price(villager, level, trade);
        return trade;
    }

    public static @Nullable Component fullMessage(Villager villager, ServerLevel level, MarketTrade trade) {
        List<TradeSession.Confusion> blocked = trade.blocked();
        VillageMarket market = at(level, trade.bell());
        // The index check guards against the villager's offers having shrunk since the trade was
        // opened; only the first blocked offer is reported.
        if (blocked.isEmpty() || market == null || blocked.getFirst().index() >= villager.getOffers().size()) return null;
        MerchantOffer offer = villager.getOffers().get(blocked.getFirst().index());
        return fullMessage(villager, offer, market);
    }

    private static Component fullMessage(Villager villager, MerchantOffer offer, VillageMarket market) {
        MarketMath math = ConfigManager.get().market.math();
        VillageMarket.Good good = market.goods().get(good(offer));
        // Whole days of stock shown in the message, or 0 when the good is not in the book.
        int days = good != null ? MarketMath.wholeDays(good.stock(), math.dailyUse(good.unit(), market.villagers())) : 0;
        return ServerText.tr("fairtrade.market.full", offer.getBaseCostA().getHoverName(), days, villager.getDisplayName());
    }

    /**
     * Applies a completed sale to the village stock, then reprices or blocks the trader's other
     * offers for the same good.
     */
    public static void sold(Villager villager, ServerLevel level, @Nullable ServerPlayer player,
            TradeSession session, MarketTrade trade, MerchantOffer sold) {
        if (!isPurchase(sold)) return;
        MerchantOffers offers = villager.getOffers();
        VillageMarket market = at(level, trade.bell());
        // contains() makes sure the sold offer still belongs to this villager before stock is
        // touched.
        if (!offers.contains(sold) || market == null) return;

        FairTradeConfig config = ConfigManager.get();
        MarketMath math = config.market.math();
        Identifier id = good(sold);
        VillageMarket.Good good = market.goods().get(id);
        int stock = good != null ? good.stock() : 0;
        // getCostA() is the adjusted cost, while the unit is taken from the base cost; with base
        // 20 wheat and a special price diff of -4, stock rises by 16 and the unit becomes 20.
        int paid = sold.getCostA().getCount();
        Map<Identifier, VillageMarket.Good> goods = new HashMap<>(market.goods());
        // The long sum is clamped, so stock near Integer.MAX_VALUE stops there instead of wrapping
        // negative.
        goods.put(id, new VillageMarket.Good((int) Math.min((long) stock + paid, Integer.MAX_VALUE),
            sold.getBaseCostA().getCount()));
        market = new VillageMarket(market.day(), market.villagers(), goods, market.needs(),
            market.emeraldsPaid() + sold.getResult().getCount());
        save(level, trade.bell(), market);

        // Days are recomputed from the new stock, so one sale can push the good into FULL.
        double days = days(market.goods().get(id), market.villagers(), math);
        boolean full = math.level(days) == MarketMath.Level.FULL;
        List<TradeSession.Confusion> newlyBlocked = new ArrayList<>();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Only offers for the same good that open() did not already block are revisited.
            if (!isPurchase(offer) || !good(offer).equals(id) || trade.isBlocked(i)) continue;
            if (full) {
                // Offers already out of stock are left alone and are not reported as newly
                // blocked.
                if (offer.isOutOfStock()) continue;
                // Only offers blocked by this sale are reported.
                newlyBlocked.add(new TradeSession.Confusion(i, offer.getUses()));
                trade.block(i, offer.getUses());
                offer.setToOutOfStock();
            } else {
                int base = offer.getBaseCostA().getCount();
                // The price change is applied as a difference: the offer's delta is measured
                // before and after setPrice, and only the change goes into the special price diff,
                // leaving other adjustments in place. If the delta was -2 before and -5 after, -3
                // is added.
                int before = PriceMath.delta(base, TradeController.offerMultiplier(session, i, config.pricing));
                trade.setPrice(i, math.price(days, market.needs(id)));
                offer.addToSpecialPriceDiff(PriceMath.delta(base, TradeController.offerMultiplier(session, i, config.pricing)) - before);
            }
        }
        if (!newlyBlocked.isEmpty()) {
            // Newly blocked offers are appended to any already stored on the villager, and the
            // result is saved as an unmodifiable copy.
            List<TradeSession.Confusion> saved = new ArrayList<>(
                Optional.ofNullable(Laws.CONFUSED_OFFERS.get(villager)).orElse(List.of()));
            saved.addAll(newlyBlocked);
            Laws.CONFUSED_OFFERS.set(villager, List.copyOf(saved));
            // The message needs a player and the trade feedback setting on.
            if (player != null && config.messages.tradeFeedback) {
                player.sendOverlayMessage(fullMessage(villager, sold, market).copy().withStyle(ChatFormatting.GOLD));
            }
        }

        // Resend the offers so an open trading menu shows the updated prices and blocks.
        if (player != null && player.containerMenu instanceof MerchantMenu menu) {
            // Sends the villager's level, XP, progress bar and restock flag along with the offers
            // to the open menu.
            player.sendMerchantOffers(menu.containerId, offers, villager.getVillagerData().level(),
                villager.getVillagerXp(), villager.showProgressBar(), villager.canRestock());
        }
    }

    /** The view of the village nearest a market board; see {@link #viewAt}. */
    public static @Nullable MarketView view(ServerLevel level, BlockPos board, FairTradeConfig config) {
        if (!config.enabled || !config.market.enabled) return null;
        // The board finds its village through the closest bell within the configured radius.
        BlockPos bell = nearestBell(level, board, config.marketBoard.bellRadius);
        return bell != null ? viewAt(level, bell, config) : null;
    }

    /** Lists needed goods first, then by fewest days of stock, then by item id. */
    public static @Nullable MarketView viewAt(ServerLevel level, BlockPos bell, FairTradeConfig config) {
        if (!config.enabled || !config.market.enabled) return null;
        VillageMarket market = at(level, bell);
        if (market == null) return null;
        MarketMath math = config.market.math();
        List<Identifier> order = new ArrayList<>(market.goods().keySet());
        // Sorting the Boolean !needs puts false first, so needed goods lead; ties fall back to
        // ascending days, then to the identifier.
        order.sort(Comparator.<Identifier, Boolean>comparing(id -> !market.needs(id))
            .thenComparingDouble(id -> days(market.goods().get(id), market.villagers(), math))
            .thenComparing(id -> id));
        List<MarketView.Good> goods = new ArrayList<>();
        for (Identifier id : order) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            // Ids that no longer resolve to an item are left out of the view but stay in the book.
            if (item.isEmpty()) continue;
            VillageMarket.Good good = market.goods().get(id);
            double days = days(good, market.villagers(), math);
            boolean needed = market.needs(id);
            goods.add(new MarketView.Good(new ItemStack(item.get()),
                MarketMath.wholeDays(good.stock(), math.dailyUse(good.unit(), market.villagers())),
                math.level(days).ordinal(), needed, PriceMath.percent(math.price(days, needed))));
        }
        return new MarketView(market.villagers(), goods, Demand.view(level, bell));
    }

    /** Adds goods brought to the village, such as gifts and penances, to the bell's stock. */
    public static void deliver(ServerLevel level, BlockPos bell, Identifier item, int count) {
        // Markets off, zero or negative counts, and a missing bell all make this a no-op.
        VillageMarket market = enabled() && count > 0 ? at(level, bell) : null;
        if (market == null) return;
        VillageMarket.Good good = market.goods().get(item);
        // A good not yet in the book is only added while the book has room, as on open.
        if (good == null && market.goods().size() >= VillageMarket.MAX_GOODS) return;
        Map<Identifier, VillageMarket.Good> goods = new HashMap<>(market.goods());
        // Saturating add, as in sold(). A good not yet in the book gets unit 1.
        goods.put(item, new VillageMarket.Good(
            (int) Math.min((long) (good != null ? good.stock() : 0) + count, Integer.MAX_VALUE),
            good != null ? good.unit() : 1));
        save(level, bell, new VillageMarket(market.day(), market.villagers(), goods, market.needs(), market.emeraldsPaid()));
    }

    /** Sets stock to a chosen number of days at the village's current size. */
    public static void setDays(ServerLevel level, BlockPos bell, Identifier good, double days) {
        VillageMarket market = at(level, bell);
        if (market == null) return;
        MarketMath math = ConfigManager.get().market.math();
        VillageMarket.Good old = market.goods().get(good);
        int unit = old != null ? old.unit() : 1;
        Map<Identifier, VillageMarket.Good> goods = new HashMap<>(market.goods());
        // Stock is rounded up, so 2.5 days at a daily use of 3.0 gives ceil(7.5) = 8. A good not
        // yet in the book gets unit 1.
        goods.put(good, new VillageMarket.Good((int) Math.ceil(days * math.dailyUse(unit, market.villagers())), unit));
        save(level, bell, new VillageMarket(market.day(), market.villagers(), goods, market.needs(), market.emeraldsPaid()));
    }

    /**
     * Builds the new day's record only from its arguments: the old record, today, a census, a seed
     * and the market config. It reads no world state itself.
     */
    static VillageMarket newDay(
        @Nullable VillageMarket market,
        long today,
        Census census,
        long seed,
        FairTradeConfig.Market config
    ) {
        MarketMath math = config.math();
        Map<Identifier, VillageMarket.Good> goods = new HashMap<>();
        long emeralds = 0;
        if (market != null) {
            // Elapsed days are clamped at zero, and stock is consumed at the old record's villager
            // count for each elapsed day.
            long days = Math.max(0, today - market.day());
            for (var entry : market.goods().entrySet()) {
                VillageMarket.Good good = entry.getValue();
                int stock = MarketMath.consume(good.stock(), math.dailyUse(good.unit(), market.villagers()), days);
                // Forget gone goods immediately once their stock is spent; stocked gaps wait for trim.
                if (stock > 0 || census.units().containsKey(entry.getKey())) {
                    goods.put(entry.getKey(), new VillageMarket.Good(stock, good.unit()));
                }
            }
            emeralds = market.emeraldsPaid();
        }
        // Keep stock across population changes and start only genuinely new goods from the target.
        for (var entry : census.units().entrySet()) {
            VillageMarket.Good good = goods.get(entry.getKey());
            int unit = entry.getValue();
            goods.put(entry.getKey(), new VillageMarket.Good(
                good != null ? good.stock() : math.startingStock(math.dailyUse(unit, census.villagers())),
                unit));
        }
        // Trimming runs after carried-over and census goods are merged, so the cap covers both.
        trim(goods, census);

        // Needs are drawn from the census goods in a stable, sorted order.
        List<Identifier> bought = census.units().keySet().stream().sorted().toList();
        // Needs come only from census goods, with days measured at the census population, up to
        // needsPerDay ids from this seed.
        List<Identifier> needs = math.needs(bought, id -> days(goods.get(id), census.villagers(), math), seed, config.needsPerDay);
        return new VillageMarket(today, census.villagers(), goods, needs, emeralds);
    }

    /**
     * villagers counts every matching villager, but units comes only from traders' offers and maps
     * each good to its smallest base count.
     */
    record Census(int villagers, Map<Identifier, Integer> units) {}

    private static Census census(ServerLevel level, BlockPos bell) {
        GlobalPos meetingPoint = GlobalPos.of(level.dimension(), bell);
        // A villager counts only if it is alive, inside the box, and its MEETING_POINT memory
        // names this bell in this dimension.
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class,
            new AABB(bell).inflate(CENSUS_RADIUS),
            villager -> villager.isAlive()
                && villager.getBrain().getMemory(MemoryModuleType.MEETING_POINT)
                    .filter(meetingPoint::equals)
                    .isPresent());
        Map<Identifier, Integer> units = new HashMap<>();
        for (Villager villager : villagers) {
            if (MarketBoard.isTrader(villager)) addGoods(villager.getOffers(), units);
        }
        return new Census(villagers.size(), units);
    }

    private static void addGoods(MerchantOffers offers, Map<Identifier, Integer> goods) {
        for (MerchantOffer offer : offers) {
            // merge with min keeps the smallest ask, so offers of 20 and 15 wheat record a unit of
            // 15.
            if (isPurchase(offer)) goods.merge(good(offer), offer.getBaseCostA().getCount(), Math::min);
        }
    }

    private static VillageMarket withGoodsOf(MerchantOffers offers, VillageMarket market, MarketMath math) {
        Map<Identifier, Integer> units = new HashMap<>();
        addGoods(offers, units);
        // Goods the book already has are dropped here, so they keep their village stock and unit.
        units.keySet().removeAll(market.goods().keySet());
        if (units.isEmpty() || market.goods().size() >= VillageMarket.MAX_GOODS) return market;

        // New goods get a starting stock; known goods keep their village stock.
        Map<Identifier, VillageMarket.Good> goods = new HashMap<>(market.goods());
        units.forEach((id, unit) -> {
            // New goods stop being added once the book reaches MAX_GOODS; HashMap iteration order
            // decides which ones make it.
            if (goods.size() < VillageMarket.MAX_GOODS) goods.put(id, new VillageMarket.Good(
                math.startingStock(math.dailyUse(unit, market.villagers())), unit));
        });
        return new VillageMarket(market.day(), market.villagers(), goods, market.needs(), market.emeraldsPaid());
    }

    /** Keeps traded goods first, then retains the largest extra surpluses. */
    private static void trim(Map<Identifier, VillageMarket.Good> goods, Census census) {
        if (goods.size() <= VillageMarket.MAX_GOODS) return;
        List<Identifier> order = new ArrayList<>(goods.keySet());
        // Census goods sort before others, then by stock from largest to smallest; everything past
        // MAX_GOODS in that order is removed.
        order.sort(Comparator.<Identifier, Boolean>comparing(id -> !census.units().containsKey(id))
            .thenComparing(id -> -goods.get(id).stock()));
        for (Identifier id : order.subList(VillageMarket.MAX_GOODS, order.size())) goods.remove(id);
    }

    private static long seed(BlockPos bell, long day) {
        // Position-derived, not global, so each village gets its own stream of rolls.
        return bell.asLong() * 0x9E3779B97F4A7C15L + day;
    }

    private static void save(ServerLevel level, BlockPos bell, VillageMarket market) {
        // Writes nothing if the bell has been removed since the record was read.
        if (level.getBlockEntity(bell) instanceof BellBlockEntity bellBlock) save(bellBlock, market);
    }

    private static void save(BellBlockEntity bellBlock, VillageMarket market) {
        MARKET.set(bellBlock, market);
        // setChanged marks the block entity dirty so the new attachment is saved with its chunk.
        bellBlock.setChanged();
    }
}
