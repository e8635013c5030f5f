package com.fensalia.fairtrade.market;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.DemandMath;
import com.fensalia.fairtrade.core.PriceMath;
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

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Local demand: buying an item from a village's traders raises its price there. The demand is
 * stored on the village bell's block entity, keyed by item id.
 *
 * Only plain sales count — emeralds paid for a non-emerald item.
 */
public final class Demand {

    /**
     * Per bell, keyed by item id. Codec-backed; cleared when the map becomes empty.
     */
    private static final Attachment<Map<Identifier, DemandMath.Demand>> DEMAND = Platform.INSTANCE
            .attachment(FairTrade.id("village_demand"), Codec.unboundedMap(
                    Identifier.CODEC, DemandMath.Demand.CODEC));

    private Demand() {}

    /** Force class init (registers the attachment). */
    public static void init() {}

    /** On when the mod and the demand module are both enabled. */
    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.demand.enabled;
    }

    /**
     * The first cost must be emeralds and the result non-empty and not emeralds. Buying emeralds
     * or bartering item for item never counts. The second cost is not looked at.
     */
    public static boolean isSale(MerchantOffer offer) {
        return offer.getBaseCostA().is(Items.EMERALD) && !offer.getResult().isEmpty()
                && !offer.getResult().is(Items.EMERALD);
    }

    /** The registry id of the item an offer sells. */
    public static Identifier item(MerchantOffer offer) {
        return BuiltInRegistries.ITEM.getKey(offer.getResult().getItem());
    }

    /** The multiplier for this item at this bell today, 1.0 without recorded demand. */
    public static double multiplier(ServerLevel level, BlockPos bell, Identifier item) {
        if (!enabled() || !(level.getBlockEntity(bell)
                instanceof BellBlockEntity entity)) return 1.0;
        // With no map on the bell or no entry for the item, the multiplier is 1.0.
        DemandMath.Demand demand = DEMAND.getOrElse(entity, Map.of()).get(item);
        return demand == null ? 1.0 : DemandMath.multiplier(
                demand, today(level), ConfigManager.get().demand.settings());
    }

    /**
     * Apply the village's current demand to every sale line. The buy path carries its own
     * version, because it adjusts the offer directly.
     */
    static void price(Villager villager, ServerLevel level, MarketTrade trade) {
        MerchantOffers offers = villager.getOffers();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            if (!isSale(offer)) continue;
            double multiplier = multiplier(level, trade.bell(), item(offer));
            // A multiplier of exactly 1.0 leaves the line untouched.
            if (multiplier != 1.0) trade.setPrice(i, multiplier);
        }
    }

    /**
     * Record a completed sale against its bell. Prices of the sold item are only rewritten when
     * the surge actually changed; the player then gets the refreshed offers.
     */
    public static void bought(Villager villager, ServerLevel level, @Nullable ServerPlayer player,
            TradeSession session, MarketTrade trade, MerchantOffer sold) {
        if (!enabled() || !isSale(sold)
                || !(level.getBlockEntity(trade.bell()) instanceof BellBlockEntity entity)) return;
        FairTradeConfig config = ConfigManager.get();
        DemandMath.Settings settings = config.demand.settings();
        long today = today(level);
        Identifier id = item(sold);
        // Copied because the default Map.of() cannot be modified.
        Map<Identifier, DemandMath.Demand> all =
                new HashMap<>(DEMAND.getOrElse(entity, Map.of()));
        DemandMath.Demand before = all.getOrDefault(id, DemandMath.Demand.NONE);
        DemandMath.Demand after = DemandMath.bought(before, today, settings);
        all.put(id, after);
        // Every purchase sweeps out entries that have gone stale, so a bell does not keep them forever.
        all.entrySet().removeIf(entry -> DemandMath.stale(entry.getValue(), today, settings));
        // An empty map stores null, which drops the attachment instead of saving an empty map.
        DEMAND.set(entity, all.isEmpty() ? null : all);
        // Marks the bell so the changed attachment is saved.
        entity.setChanged();

        // Compared against the previous demand cooled to today, so time passing alone is not a
        // change. A purchase that leaves the surge where cooling put it skips repricing and the
        // resend.
        if (after.surge() == DemandMath.cooled(before, today, settings).surge()) return;
        double multiplier = DemandMath.multiplier(after, today, settings);
        MerchantOffers offers = villager.getOffers();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Blocked lines are left alone even when they sell the same item.
            if (!isSale(offer) || !item(offer).equals(id) || trade.isBlocked(i)) continue;
            // Shift the special price by the difference between the old and new price deltas.
            int base = offer.getBaseCostA().getCount();
            // The old delta is read before setPrice, so the two deltas bracket the change. For
            // example, base 10, an old delta of 2 and a new one of 4 add 2 to the special price.
            int old = PriceMath.delta(base, TradeController.offerMultiplier(session, i, config.pricing));
            trade.setPrice(i, multiplier);
            offer.addToSpecialPriceDiff(PriceMath.delta(
                    base, TradeController.offerMultiplier(session, i, config.pricing)) - old);
        }
        // A maxPercent of 0 never awards, even though any surge would reach it.
        if (player != null && after.surge() >= settings.maxPercent() && settings.maxPercent() > 0) {
            FairTradeAdvancements.award(player, FairTradeAdvancements.IN_DEMAND);
        }
        if (player != null) {
            // Equality fires only on the purchase that first passes the free allowance. With
            // freePerDay 3, that is the fourth.
            if (after.bought() == settings.freePerDay() + 1 && config.messages.tradeFeedback) {
                player.sendOverlayMessage(ServerText.tr("fairtrade.demand.rising", sold.getResult().getHoverName())
                        .withStyle(ChatFormatting.GOLD));
            }
            // Refreshed offers go out only while the player still has a merchant menu open.
            if (player.containerMenu instanceof MerchantMenu menu) {
                player.sendMerchantOffers(menu.containerId, offers,
                        villager.getVillagerData().level(), villager.getVillagerXp(),
                        villager.showProgressBar(), villager.canRestock());
            }
        }
    }

    /** The bell's current surges, cooled to today, strongest first, at most 16. */
    public static List<MarketView.Hot> view(ServerLevel level, BlockPos bell) {
        if (!enabled() || !(level.getBlockEntity(bell)
                instanceof BellBlockEntity entity)) return List.of();
        DemandMath.Settings settings = ConfigManager.get().demand.settings();
        long today = today(level);
        List<MarketView.Hot> hot = new ArrayList<>();
        for (Map.Entry<Identifier, DemandMath.Demand> entry :
                DEMAND.getOrElse(entity, Map.of()).entrySet()) {
            double surge = DemandMath.cooled(entry.getValue(), today, settings).surge();
            // Rounded, so a surge of 0.4 shows as 0 and is hidden. An id no longer registered
            // reads as air and is skipped.
            int percent = (int) Math.round(surge);
            Item item = BuiltInRegistries.ITEM.getValue(entry.getKey());
            if (percent <= 0 || item == Items.AIR) continue;
            // Days until cooled, rounded up: a surge of 25 at 10 per day shows 3.
            int days = (int) Math.ceil(surge / settings.coolPerDay());
            hot.add(new MarketView.Hot(new ItemStack(item), percent, days));
        }
        hot.sort(Comparator.comparingInt(MarketView.Hot::percent).reversed());
        // Always a copy, so callers never hold the live list.
        return hot.size() > 16 ? List.copyOf(hot.subList(0, 16)) : List.copyOf(hot);
    }

    /**
     * Overwrite the demand for one item at a bell. Persistence only — the offers are not
     * touched here.
     */
    public static void set(ServerLevel level, BlockPos bell, Identifier item,
            DemandMath.Demand demand) {
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity entity)) return;
        Map<Identifier, DemandMath.Demand> all =
                new HashMap<>(DEMAND.getOrElse(entity, Map.of()));
        all.put(item, demand);
        // Unlike bought(), this does no stale sweep and never stores null, even for an empty
        // demand.
        DEMAND.set(entity, all);
        entity.setChanged();
    }

    /** The day the village reads its demand against. */
    public static long today(ServerLevel level) {
        return Days.today(level);
    }
}
