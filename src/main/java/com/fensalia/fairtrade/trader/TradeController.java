/*
 * Admits or refuses a trade with a villager or the wandering trader, and for an admitted trade
 * builds a TradeSession that it stores on the merchant through FairTradeMerchant. The later hooks
 * read that session back. applySession writes markups and floors into each offer's special-price
 * diff and keeps the breakdowns in the PRICES attachment. afterTradeOpened sends the breakdowns,
 * quote and status to the player. onTradeCompleted passes the offer that was used on to orders,
 * crafting, affinity and markets. onTradeEnd clears the session, restores hidden offers and resets
 * the diffs. The session, PRICES and Laws.CONFUSED_OFFERS are the state shared between these
 * calls, so a start handler has to run before the others find anything to act on.
 */
package com.fensalia.fairtrade.trader;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.ExperienceMath;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.PriceFloor;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.core.TraderFacts;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.crafting.Crafting;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.market.Demand;
import com.fensalia.fairtrade.market.MarketTrade;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.network.PriceBreakdownPayload;
import com.fensalia.fairtrade.network.TraderStatusPayload;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.tips.Tips;
import com.fensalia.fairtrade.trust.Outcasts;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionTablet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Admits or refuses trades, and turns an assessment into offer prices and feedback.
 */
public final class TradeController {

    /** the price breakdowns for one villager's live offers, in offer order. */
    private static final Attachment<List<PriceFloor.Breakdown>> PRICES =
            Platform.INSTANCE.attachment(FairTrade.id("prices"), null);

    private TradeController() {
    }

    public static void init() {
    }

    /**
     * @return true to refuse the trade
     */
    public static boolean onVillagerTradeStart(Villager villager, ServerPlayer trader) {
        // The timer covers the whole gate chain, and the finally block records the section even
        // when a gate returns early or throws.
        long started = ModProfiler.start();
        try {
            return startVillagerTrade(villager, trader);
        } finally {
            ModProfiler.stop(ModProfiler.Section.TRADE_START, started);
        }
    }

    /**
     * Gates run in a fixed order: collapse, a busy order, union refusal, outcast refusal, then the
     * assessment's own refusal. Any of them returning true refuses the trade. A session is stored
     * only when every gate passes.
     */
    private static boolean startVillagerTrade(Villager villager, ServerPlayer trader) {
        FairTradeMerchant merchant = (FairTradeMerchant) villager;

        // Clear before the gates below can return, so no earlier session lingers.
        merchant.fairtrade$setSession(null);

        FairTradeConfig config = ConfigManager.get();
        // When the mod is disabled or the level is not a server level, the trade goes ahead with
        // no session, so the later hooks do nothing and vanilla prices stand.
        if (!config.enabled || !(villager.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // too tired to face anyone
        if (Laws.level(villager) == FatigueMath.Level.COLLAPSED) {
            // A collapsed villager turns the player away with the unhappy counter, the refusal
            // sound and a red overlay naming him. This happens before any inspection is done.
            villager.setUnhappyCounter(40);
            villager.makeSound(SoundEvents.VILLAGER_NO);
            trader.sendOverlayMessage(ServerText.tr("fairtrade.laws.too_tired", villager.getDisplayName())
                    .withStyle(ChatFormatting.RED));
            return true;
        }

        // These refusals return before the tablet offer and the inspection, so a refused player
        // never reaches the union tablet.
        if (Orders.busy(villager, trader)) {
            return true;
        }
        if (Union.refuses(villager, serverLevel, trader)) {
            return true;
        }
        if (Outcasts.refuses(villager, serverLevel, trader)) {
            return true;
        }
        // Reached only once neither the union nor the village has refused this trader.
        UnionTablet.offer(villager);

        // The facts from the inspection are resolved with the config's pricing settings into the
        // assessment that every later step reads.
        TraderInspector.Inspection inspection =
                TraderInspector.inspect(villager, serverLevel, config, false);

        TraderAssessment assessment = StateResolver.resolve(inspection.facts(), config.pricingSettings());

        FairTrade.debug("{} trades with {}: {} -> {}", trader.getScoreboardName(), villager, inspection.facts(), assessment);

        // Union and feedback get the assessment before the refused check, so they also see
        // assessments that end in a refusal.
        Union.onTradeStart(villager, serverLevel, trader, assessment);
        TradeFeedback.onTradeStart(villager, trader, assessment);

        // The exploiter award is granted before the refusal check, so a ridden villager awards it
        // even when he then refuses.
        if (assessment.primary() == TraderState.IN_VEHICLE) {
            FairTradeAdvancements.award(trader, FairTradeAdvancements.EXPLOITER);
        }
        // A refusal here returns after the session was already cleared above, so the merchant is
        // left with no session.
        if (assessment.refused()) {
            return true;
        }

        // The session is stored before the quote, and the quote uses the same multiplier and
        // floor. Shop tier 0 is passed when the assessment is not at a shop.
        TradeSession session = wellbeingSession(villager, serverLevel, trader, assessment, config);
        merchant.fairtrade$setSession(session);

        Orders.quote(villager, serverLevel, trader, assessment.atShop() ? assessment.shopTier() : 0,
                session.multiplier(), floor(villager, serverLevel, session, config));

        return false;
    }

    /** Called after a trade is completed with the offer that was used. */
    public static void onTradeCompleted(AbstractVillager entity, MerchantOffer offer) {
        // The trader is null when the trading player is not a server player. Union needs a player,
        // but Orders and Crafting are still handed the possibly null value.
        ServerPlayer trader = entity.getTradingPlayer() instanceof ServerPlayer player ? player : null;
        if (entity instanceof Villager villager && villager.level() instanceof ServerLevel serverLevel
                && trader != null) {
            Union.onTradeCompleted(villager, serverLevel, trader);
        }
        // an order trade is handled entirely by Orders
        if (entity instanceof Villager villager && Orders.onTrade(villager, trader, offer)) {
            // An order trade stops here, so crafting, advancements, affinity and market
            // bookkeeping are all skipped for it.
            return;
        }
        if (entity instanceof Villager villager && villager.level() instanceof ServerLevel serverLevel) {
            Crafting.onTrade(villager, serverLevel, trader, offer);
        }

        // Without a session (mod disabled, or a gate returned before one was set) only the union,
        // order and crafting steps above have run.
        TradeSession session = ((FairTradeMerchant) entity).fairtrade$getSession();
        if (session == null) {
            return;
        }
        if (trader != null && session.assessment().atShop()) {
            FairTradeAdvancements.shopTier(trader, session.assessment().shopTier());
        }
        if (trader != null && entity instanceof Villager villager
                && villager.level() instanceof ServerLevel serverLevel) {
            Affinity.onTrade(villager, serverLevel, trader, session.assessment());
        }
        // Sales and demand are recorded only when the session opened a market, and both receive
        // the same session and market.
        if (session.market() != null && entity instanceof Villager villager
                && villager.level() instanceof ServerLevel serverLevel) {
            Markets.sold(villager, serverLevel, trader, session, session.market(), offer);
            Demand.bought(villager, serverLevel, trader, session, session.market(), offer);
        }
    }

    /** Called once the trading menu is open; sends prices, quote and status to the player. */
    public static void afterTradeOpened(AbstractVillager entity, ServerPlayer player) {
        // Crafting, the price breakdown and the order quote are sent only for villagers. A
        // wandering trader can get at most the status badge below.
        if (entity instanceof Villager villager) {
            Crafting.onTradeOpened(villager, player);

            if (player.containerMenu instanceof MerchantMenu menu) {
                // sendPrices reads PRICES, so it sends something only if applySession has already
                // stored breakdowns for this villager.
                sendPrices(villager, player, menu.containerId);
                Orders.sendQuote(villager, player, menu.containerId);
            }
        }

        TradeSession session = ((FairTradeMerchant) entity).fairtrade$getSession();
        // The badge needs both a session and the statusBadge feature, and canSend skips clients
        // that cannot receive the payload.
        if (session == null || !ConfigManager.get().features.statusBadge) {
            return;
        }

        if (player.containerMenu instanceof MerchantMenu menu
                && Platform.INSTANCE.canSend(player, TraderStatusPayload.TYPE)) {
            Platform.INSTANCE.send(player, TraderStatusPayload.of(menu.containerId, session));
        }
    }

    /**
     * Applies the session's markup and price floor to every offer and records the breakdowns.
     */
    public static void applySession(Villager villager, Player receiver) {
        // With no session, or on a client level, the offers keep whatever diffs they already have.
        TradeSession session = ((FairTradeMerchant) villager).fairtrade$getSession();
        if (session == null || !(villager.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        FairTradeConfig config = ConfigManager.get();
        // The floor and vanilla discounts are worked out once for the receiver and shared by every
        // offer in the loop.
        double floor = floor(villager, serverLevel, session, config);
        VanillaDiscounts discounts = VanillaDiscounts.of(villager, receiver);

        MerchantOffers offers = villager.getOffers();
        List<PriceFloor.Breakdown> breakdowns = new ArrayList<>(offers.size());

        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            int base = offer.getBaseCostA().getCount();

            // order offers take neither the markup nor the floor
            boolean order = Orders.isOrderOffer(offer);
            // The markup is the count change PriceMath.delta derives from the base count and this
            // offer's multiplier. Order offers keep 0.
            int markup = order ? 0 : PriceMath.delta(base, offerMultiplier(session, i, config.pricing));

            // The breakdown folds the existing special diff, the cure and hero discounts and the
            // vanilla price multiplier in with the markup, and an order offer gets a floor of 0.0.
            PriceFloor.Breakdown price = PriceFloor.breakdown(
                    base,
                    offer.getSpecialPriceDiff(),
                    discounts.cured(),
                    offer.getPriceMultiplier(),
                    discounts.heroAmplifier(),
                    markup,
                    order ? 0.0 : floor);
            // Only the markup and the amount the floor raised are added, on top of the diff the
            // offer already carries.
            int discount = price.markup() + price.raised();
            if (discount != 0) {
                offer.addToSpecialPriceDiff(discount);
            }

            breakdowns.add(price);
        }

        // An immutable list holding one entry per offer in offer order, so an entry's index
        // matches its offer's index.
        PRICES.set(villager, List.copyOf(breakdowns));

        // Prices are pushed only to a server player who has a merchant menu open and is this
        // villager's current trading player.
        if (receiver instanceof ServerPlayer trader
                && trader.containerMenu instanceof MerchantMenu menu
                && villager.getTradingPlayer() == receiver) {
            sendPrices(villager, trader, menu.containerId);
        }
    }

    /** The price floor for this session; the mistreated floor applies when he is confined, ridden, tired or overworked. */
    public static double floor(Villager villager, ServerLevel level, TradeSession session, FairTradeConfig config) {
        // The mistreated floor is chosen from the assessment's penalties rather than its primary
        // state, from fatigue, or from union overwork.
        boolean mistreated = session.assessment().penalties().contains(TraderState.CONFINED)
                || session.assessment().penalties().contains(TraderState.IN_VEHICLE)
                || session.fatigue() == FatigueMath.Level.TIRED
                || session.fatigue() == FatigueMath.Level.EXHAUSTED
                || Union.overworked(villager, level, config);
        return PriceFloor.floor(mistreated, config.pricing.priceFloor, config.pricing.priceFloorMistreated);
    }

    private static void sendPrices(Villager villager, ServerPlayer trader, int containerId) {
        // This is null before applySession runs and again after onTradeEnd removes it.
        List<PriceFloor.Breakdown> breakdowns = PRICES.get(villager);
        if (breakdowns == null || !ConfigManager.get().features.statusBadge) {
            return;
        }
        if (Platform.INSTANCE.canSend(trader, PriceBreakdownPayload.TYPE)) {
            Platform.INSTANCE.send(trader, PriceBreakdownPayload.of(containerId, breakdowns));
        }
    }

    /**
     * The final multiplier for one offer: the session's multiplier, combined with the market's
     * price for that offer when a market is open.
     */
    public static double offerMultiplier(TradeSession session, int index, FairTradeConfig.Pricing pricing) {
        // With no market the session multiplier is returned as it stands. With a market it is
        // clamped again: 1.2 × 0.9 = 1.08 inside a 0.5 to 2.0 range stays 1.08.
        if (session.market() == null) {
            return session.multiplier();
        }
        return totalMultiplier(session.multiplier(), session.market().price(index), pricing);
    }

    /** whether this session hid any offers, through confusion or a blocked market. */
    public static boolean hasMixedUpOffers(Villager villager) {
        TradeSession session = ((FairTradeMerchant) villager).fairtrade$getSession();
        // && binds tighter than ||, so the result is true for any confusion, or for a market that
        // has blocked offers.
        return session != null && (!session.confused().isEmpty()
                || session.market() != null && !session.market().blocked().isEmpty());
    }

    /**
     * Scales the trade experience by the session's experience multiplier.
     *
     * @see ExperienceMath#scale
     */
    public static int scaleTradeXp(Villager villager, int reward) {
        TradeSession session = ((FairTradeMerchant) villager).fairtrade$getSession();
        // No session, or a multiplier of exactly 1.0, returns the reward as is and draws no random
        // number.
        if (session == null || session.xpMultiplier() == 1.0) {
            return reward;
        }
        // A fresh random double is handed to ExperienceMath.scale along with the reward and the
        // multiplier.
        return ExperienceMath.scale(reward, session.xpMultiplier(), villager.getRandom().nextDouble());
    }

    /**
     * For the wandering trader, price is the only lever.
     *
     * @return true to refuse the trade
     */
    public static boolean onWandererTradeStart(WanderingTrader trader, ServerPlayer player) {
        FairTradeMerchant merchant = (FairTradeMerchant) trader;

        // Clear before the gates below can return.
        merchant.fairtrade$setSession(null);
        // Also drops any price change left behind.
        PriceApplier.reset(trader.getOffers());

        FairTradeConfig config = ConfigManager.get();
        if (!config.enabled || !config.pricing.affectWanderingTrader) {
            return false;
        }

        TraderFacts facts = TraderInspector.inspectWanderer(trader, config);
        TraderAssessment assessment = StateResolver.resolve(facts, config.pricingSettings());

        FairTrade.debug("{} trades with {}: {} -> {}", player.getScoreboardName(), trader, facts, assessment);

        TradeFeedback.onTradeStart(trader, player, assessment);

        if (assessment.refused()) {
            return true;
        }

        // Wellbeing is fixed at 1.0, so the target is the assessment multiplier clamped to the
        // configured range.
        double target = totalMultiplier(assessment.multiplier(), 1.0, config.pricing);

        // The stored multiplier is target divided by the state multiplier, as for villagers. With
        // a state of 2.5 and a maximum of 2.0 it is 0.8, while experience stays 1.0, the levels
        // are neutral, nothing is hidden and there is no market.
        merchant.fairtrade$setSession(new TradeSession(
                assessment,
                1.0,
                target / assessment.multiplier(),
                FatigueMath.Level.RESTED,
                LeisureMath.Mood.FINE,
                List.of(),
                null));

        // Every offer gets the same target through PriceApplier, with no floor and no breakdown
        // recorded.
        PriceApplier.apply(trader.getOffers(), i -> target);
        return false;
    }

    /** Ends the session and undoes what it changed on the offers. */
    public static void onTradeEnd(AbstractVillager entity) {
        FairTradeMerchant merchant = (FairTradeMerchant) entity;
        // With no session there is nothing to undo, so the offers are left as they are.
        TradeSession session = merchant.fairtrade$getSession();
        if (session == null) {
            return;
        }
        merchant.fairtrade$setSession(null);

        // On the client only the session is cleared. Restoring offers and resetting diffs happen
        // on the server only.
        if (!entity.level().isClientSide()) {
            if (entity instanceof Villager villager) {
                // the GUI is closed, so hidden offers come back
                Laws.restoreConfused(villager);
                // Once PRICES is removed, a later sendPrices sends nothing until applySession runs
                // again.
                PRICES.remove(villager);
            }

            // a diff left behind would reappear on the next trade
            PriceApplier.reset(entity.getOffers());
        }
    }

    /** The combined multiplier, clamped to the configured range. */
    public static double totalMultiplier(double state, double wellbeing, FairTradeConfig.Pricing pricing) {
        // The product is clamped, not each factor: a state of 1.5 and a wellbeing of 1.6 give 2.4,
        // which a maximum of 2.0 cuts to 2.0.
        return Math.clamp(state * wellbeing, pricing.minMultiplier, pricing.maxMultiplier);
    }

    /** The price factor from his fatigue and leisure. */
    public static double wellbeingMultiplier(Villager villager, ServerLevel level, FairTradeConfig.Laws laws) {
        // The fatigue factor is multiplied by the leisure factor from Leisure.
        return fatigueMultiplier(villager, level, laws) * Leisure.priceMultiplier(villager);
    }

    /** what his tiredness costs; part of {@link #wellbeingMultiplier}. */
    public static double fatigueMultiplier(Villager villager, ServerLevel level, FairTradeConfig.Laws laws) {
        // Every level other than TIRED and EXHAUSTED, COLLAPSED included, falls through to
        // default.
        return switch (Laws.level(villager)) {
            case TIRED -> laws.tiredPrice;
            case EXHAUSTED -> laws.exhaustedPrice;
            // well-treated labour is worth more
            default -> Laws.isContent(villager, level) ? laws.contentPrice : 1.0;
        };
    }

    /**
     * Builds the session before the GUI opens: the price, mood and hidden offers that
     * {@link #afterTradeOpened} and {@link #applySession} read, plus the feedback message.
     */
    private static TradeSession wellbeingSession(Villager villager, ServerLevel level, ServerPlayer trader,
                                                 TraderAssessment assessment, FairTradeConfig config) {
        // The experience multiplier depends only on whether he is at a shop and on its tier.
        double experience = experienceMultiplier(assessment, config);

        FatigueMath.Level fatigue = Laws.level(villager);
        LeisureMath.Mood mood = Leisure.mood(villager);
        FairTradeConfig.Laws laws = config.laws;
        // This customer's own factors (the bond, a tip, an outcast's scar) and the rival keepers.
        double customer = Affinity.priceMultiplier(villager, level, trader, assessment)
                * Tips.priceMultiplier(villager, trader, level, config)
                * Outcasts.priceMultiplier(villager, level, trader)
                * Competition.multiplier(Competition.rivals(villager, level, config), config);
        // The multiplier is kept relative to the state multiplier, so state × multiplier gives
        // back the clamped total. A state of 1.5 with wellbeing × customer of 1.6 and a maximum of
        // 2.0 gives 2.0 / 1.5 ≈ 1.333.
        double multiplier = totalMultiplier(assessment.multiplier(),
                wellbeingMultiplier(villager, level, laws) * customer, config.pricing) / assessment.multiplier();

        // bring back anything a previous session hid
        Laws.restoreConfused(villager);
        List<TradeSession.Confusion> confused = new ArrayList<>();

        // offers from this index on are not for sale right now
        int onSale = Orders.offersOnSale(villager);

        MerchantOffers confuseOffers = villager.getOffers();
        for (int i = 0; i < confuseOffers.size(); i++) {
            MerchantOffer offer = confuseOffers.get(i);
            // offers already out of stock are left alone
            if (offer.isOutOfStock()) {
                continue;
            }

            // Because of precedence, the random draw happens only when he is exhausted and the
            // offer is still below onSale. Offers at or past onSale are hidden every time.
            boolean fenced = i >= onSale
                    || fatigue == FatigueMath.Level.EXHAUSTED
                    && villager.getRandom().nextDouble() < laws.confusedOfferChance;
            if (fenced) {
                // The uses are saved before setToOutOfStock overwrites them, so that
                // restoreConfused can put the offer back as it was.
                confused.add(new TradeSession.Confusion(i, confuseOffers.get(i).getUses()));
                confuseOffers.get(i).setToOutOfStock();
            }
        }

        // The market opens after confusion is decided, so its blocked offers stay a separate list
        // from the confused ones.
        MarketTrade market = Markets.open(villager, level);
        if (config.messages.tradeFeedback) {
            Component message = null;
            Component full = market != null ? Markets.fullMessage(villager, level, market) : null;

            // Only one message is shown, by priority: on break, then tired or exhausted, then a
            // full market, then a mood other than FINE. The on-break line goes through Speech
            // instead of message.
            if (onSale < confuseOffers.size()) {
                Speech.sayTo(trader, Speech.line(villager,
                        Speech.pick(SpeechLines.ON_BREAK, villager.getRandom()))
                        .overlay().tone(ChatFormatting.GOLD));
            } else if (fatigue == FatigueMath.Level.TIRED || fatigue == FatigueMath.Level.EXHAUSTED) {
                // The key comes from the fatigue level, and the text gets his name and the
                // multiplier as a percentage.
                message = ServerText.tr("fairtrade.laws.trade_" + fatigue.key(),
                        villager.getDisplayName(), PriceMath.percentText(multiplier));
            } else if (full != null) {
                message = full;
            } else if (mood != LeisureMath.Mood.FINE) {
                message = ServerText.tr("fairtrade.leisure.trade_" + mood.key(),
                        villager.getDisplayName(), Leisure.days(villager), PriceMath.percentText(multiplier));
            }

            if (message != null) {
                // Styling a copy leaves the component from Markets.fullMessage unchanged.
                trader.sendOverlayMessage(message.copy().withStyle(ChatFormatting.GOLD));
            }
        }

        // everything hidden: the confused offers and those the market blocks
        List<TradeSession.Confusion> blocked = new ArrayList<>(confused);
        if (market != null) {
            // Blocked market offers are added so restoreConfused brings them back together with
            // the confused ones.
            blocked.addAll(market.blocked());
        }

        // remembered so Laws.restoreConfused can undo them
        if (!blocked.isEmpty()) {
            // CONFUSED_OFFERS is written only when something was hidden this time.
            Laws.CONFUSED_OFFERS.set(villager, java.util.List.copyOf(blocked));
        }

        // The session keeps only the confused offers. The market's blocked offers stay reachable
        // through the market itself.
        return new TradeSession(assessment, experience, multiplier, fatigue, mood, List.copyOf(confused),
                market);
    }

    /** the configured multiplier for his shop tier, 1.0 away from a shop. */
    public static double experienceMultiplier(TraderAssessment assessment, FairTradeConfig config) {
        // Away from a shop the tier is never looked up and 1.0 is returned.
        return assessment.atShop() ? config.experience.forTier(assessment.shopTier()) : 1.0;
    }
}
