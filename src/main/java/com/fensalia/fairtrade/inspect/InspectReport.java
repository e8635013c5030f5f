/*
 * Collects the chat lines of a villager trader's inspect report in one ordered list that only
 * grows. Each section method appends its lines and returns the builder, so calls chain and the
 * report follows the order of the calls. Sections read the trader's assessment, work laws and
 * fatigue, leisure mood, village market, detection facts and shop evaluation. Sections whose
 * feature does not apply to the villager return without adding anything. The private helpers
 * format the shared parts: "[+]"/"[-]" checklist lines, tier names and colours.
 */
package com.fensalia.fairtrade.inspect;

import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.MarketMath;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.ShopScoring;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.core.TraderFacts;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.FatigueState;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.market.VillageMarket;
import com.fensalia.fairtrade.shop.ShopEvaluation;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trader.TraderInspector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Builder for the inspect report: collects the chat lines inspect prints.
 */
final class InspectReport {

    /**
     * Shared by every section method; entries are never removed or reordered, so the order of the
     * calls is the order of the report.
     */
    private final List<Component> lines = new ArrayList<>();

    /**
     * Hands out the live list itself, so lines added after this call still show up in it.
     */
    List<Component> lines() { return lines; }

    /** A section title, framed in ASCII ("== title =="). */
    InspectReport header(Component title) {
        // The gold style is set on the empty parent, so the frame and title take it where they set
        // no colour of their own.
        lines.add(Component.empty().append(Component.literal("== "))
                .append(title).append(Component.literal(" =="))
                .withStyle(ChatFormatting.GOLD));
        return this;
    }

    /** Adds a line as it is. */
    InspectReport line(Component text) {
        lines.add(text);
        return this;
    }

    /**
     * Prints the primary state, green at a shop and red elsewhere, plus a detail picked in order:
     * refused first, then the at-shop price with tier and XP rate, then the plain price. A second
     * grey line lists the other penalties, but only when there are at least two. For example,
     * penalties [A, B, C] with primary B gives "A, C".
     */
    InspectReport state(TraderAssessment state, double xpMultiplier) {
        MutableComponent summary = stateName(state.primary())
                .withStyle(state.atShop() ? ChatFormatting.GREEN : ChatFormatting.RED);
        Component detail;
        if (state.refused()) {
            detail = ServerText.tr("fairtrade.inspect.refused");
        } else if (state.atShop()) {
            detail = ServerText.tr("fairtrade.inspect.price_at_shop",
                    tierName(state.shopTier()),
                    PriceMath.percentText(state.multiplier()), PriceMath.percentText(xpMultiplier));
        } else {
            detail = ServerText.tr("fairtrade.inspect.price", PriceMath.percentText(state.multiplier()));
        }
        lines.add(ServerText.tr("fairtrade.inspect.state", summary, detail));
        if (state.penalties().size() > 1) {
            MutableComponent also = Component.empty();
            // Keeps a comma from appearing before the first name listed.
            boolean first = true;
            for (TraderState penalty : state.penalties()) {
                if (penalty == state.primary()) continue;
                if (!first) also.append(", ");
                also.append(stateName(penalty));
                first = false;
            }
            lines.add(ServerText.tr("fairtrade.inspect.also", also).withStyle(ChatFormatting.GRAY));
        }
        return this;
    }

    /**
     * Prints the governing schedule, then fatigue, with two early exits: nothing when laws don't
     * apply, and schedule only when fatigue doesn't apply.
     */
    InspectReport laws(Villager villager, ServerLevel level, FairTradeConfig config) {
        if (!Laws.appliesTo(villager)) return this;

        Laws.Governing governing = Laws.governing(villager, level);
        WorkSchedule schedule = governing.schedule();
        if (governing.source() == Laws.Source.DEFAULT) {
            // The default schedule is reported without hours.
            lines.add(ServerText.tr("fairtrade.inspect.schedule_default").withStyle(ChatFormatting.GRAY));
        } else {
            // The translation key comes from the schedule's source, and the three hours are shown
            // as clock text, such as 7 giving "07:00".
            lines.add(ServerText.tr("fairtrade.inspect.schedule." + governing.source().key(),
                    clock(schedule.workStart()), clock(schedule.workEnd()), clock(schedule.bedtime())));
        }

        if (!Laws.fatigueApplies(villager)) return this;
        FatigueState fatigue = Laws.fatigue(villager);
        FatigueMath.Level tier = Laws.level(villager);
        // A collapsed villager shows sick leave instead of pay, with a separate message when a
        // cleric is caring for it. The hours left are rounded up, so 2.1 shows as 3.
        if (tier == FatigueMath.Level.COLLAPSED) {
            boolean cared = Laws.hasCleric(villager, level, config.laws);
            lines.add(ServerText.tr(cared ? "fairtrade.laws.sick_leave_cleric" : "fairtrade.laws.sick_leave",
                            (int) Math.ceil(fatigue.sickHoursLeft()))
                    .withStyle(ChatFormatting.RED));
        } else {
            // Pay is the fatigue price multiplier. The line is grey only when rested and gold for
            // any other non-collapsed level.
            double pay = TradeController.fatigueMultiplier(villager, level, config.laws);
            lines.add(ServerText.tr("fairtrade.inspect.fatigue",
                            ServerText.tr("fairtrade.fatigue." + tier.key()),
                            (int) Math.round(fatigue.value()), PriceMath.percentText(pay))
                    .withStyle(tier == FatigueMath.Level.RESTED ? ChatFormatting.GRAY : ChatFormatting.GOLD));
        }
        return this;
    }

    /** The villager's leisure mood, with a hint about the bell radius and outing distance when it is
     *  not fine. Omitted when leisure does not apply to the villager. */
    InspectReport leisure(Villager villager, FairTradeConfig config) {
        if (!Leisure.appliesTo(villager)) return this;
        LeisureMath.Mood mood = Leisure.mood(villager);
        // A fine mood gets one grey line, split by whether the villager went out today, and no
        // hint.
        if (mood == LeisureMath.Mood.FINE) {
            boolean outToday = Leisure.wentOutToday(villager);
            String key = outToday ? "fairtrade.inspect.leisure.went_out" : "fairtrade.inspect.leisure.fine";
            lines.add(ServerText.tr(key).withStyle(ChatFormatting.GRAY));
            return this;
        }
        // The key comes from the mood, with the day count and the leisure price multiplier. It is
        // red when gloomy and gold otherwise.
        lines.add(ServerText.tr("fairtrade.inspect.leisure." + mood.key(),
                        Leisure.days(villager), PriceMath.percentText(Leisure.priceMultiplier(villager)))
                .withStyle(mood == LeisureMath.Mood.GLOOMY ? ChatFormatting.RED : ChatFormatting.GOLD));
        // Shows the configured bell radius and outing distance, so the reader knows what range
        // counts for leisure.
        lines.add(ServerText.tr("fairtrade.inspect.leisure.hint",
                        config.leisure.bellRadius, config.leisure.outingDistance)
                .withStyle(ChatFormatting.GRAY));
        return this;
    }

    /** What this trader buys and at what price: the names come off the offers, the price off the
     *  village market's stock. Omitted while markets are off. */
    InspectReport market(Villager villager, ServerLevel level, FairTradeConfig config) {
        if (!Markets.enabled()) return this;
        // Without a bell there is no market to look up. Markets.at can also give null, and both
        // cases end in the no-bell line.
        BlockPos bell = Laws.bellOf(villager, level);
        VillageMarket market = bell != null ? Markets.at(level, bell) : null;
        if (market == null) {
            lines.add(ServerText.tr("fairtrade.inspect.market.no_bell").withStyle(ChatFormatting.GRAY));
            return this;
        }
        MarketMath math = config.market.math();
        MutableComponent goods = Component.empty();
        // Each good is listed once, from its first purchase offer. Because of the short-circuit,
        // non-purchase offers never enter the set.
        Set<Identifier> seen = new HashSet<>();
        for (MerchantOffer offer : villager.getOffers()) {
            Identifier good = Markets.good(offer);
            if (!Markets.isPurchase(offer) || !seen.add(good)) continue;
            // The state is null when the market has no record of the good. Markets.days receives
            // it as is, and the empty-day count falls back to 0.
            VillageMarket.Good state = market.goods().get(good);
            double days = Markets.days(state, market.villagers(), math);
            // Whole days the current stock lasts at this village's daily use, given its villager
            // count.
            int empty = state != null
                    ? MarketMath.wholeDays(state.stock(), math.dailyUse(state.unit(), market.villagers())) : 0;
            MarketMath.Level stockLevel = math.level(days);
            Component name = offer.getBaseCostA().getHoverName();
            // A FULL good shows in red with no price. Any other level shows the days and price,
            // with "needed" wording when the market needs the good. The colour goes green for
            // deficit, gold for surplus and grey otherwise.
            Component entry = stockLevel == MarketMath.Level.FULL
                    ? ServerText.tr("fairtrade.inspect.market.full",
                            name).withStyle(ChatFormatting.RED)
                    : ServerText.tr(market.needs(good)
                                    ? "fairtrade.inspect.market.needed" : "fairtrade.inspect.market.good",
                                    name, empty, PriceMath.percentText(math.price(days, market.needs(good))))
                            .withStyle(stockLevel == MarketMath.Level.DEFICIT ? ChatFormatting.GREEN
                                    : stockLevel == MarketMath.Level.SURPLUS ? ChatFormatting.GOLD
                                    : ChatFormatting.GRAY);
            // A separator goes in only once an entry exists, so there is none before the first
            // entry or after the last.
            if (!goods.getSiblings().isEmpty()) goods.append(Component.literal("; ").withStyle(ChatFormatting.GRAY));
            goods.append(entry);
        }
        // If no purchase offers were found, a single "buys nothing" line replaces the empty list.
        lines.add(goods.getSiblings().isEmpty()
                ? ServerText.tr("fairtrade.inspect.market.buys_nothing").withStyle(ChatFormatting.GRAY)
                : ServerText.tr("fairtrade.inspect.market", goods).withStyle(ChatFormatting.GRAY));
        return this;
    }

    /**
     * Zero-pads the hour, so 7 gives "07:00". Locale.ROOT keeps the digits ASCII on any server
     * locale.
     */
    private static String clock(int hour) { return String.format(Locale.ROOT, "%02d:00", hour); }

    /**
     * Each fact is marked [+] when it favours trading: not in a vehicle, not confined, inside work
     * hours, and at the shop. Confinement shows the configured minimum free area. Work hours show
     * the scheduled activity's name.
     */
    InspectReport facts(TraderInspector.Inspection inspection, FairTradeConfig config) {
        TraderFacts facts = inspection.facts();
        fact(ServerText.tr("fairtrade.inspect.fact.vehicle", yesNo(facts.inVehicle())), !facts.inVehicle());
        fact(ServerText.tr("fairtrade.inspect.fact.confined",
                yesNo(facts.confined()), config.detection.minFreeArea), !facts.confined());
        fact(ServerText.tr("fairtrade.inspect.fact.work_hours",
                yesNo(facts.workHours()),
                activityName(inspection.scheduled().getName())), facts.workHours());
        // With no job-site anchor there is no distance to measure, so the line is always [-].
        if (inspection.anchor() == null) {
            fact(ServerText.tr("fairtrade.inspect.fact.no_job_site"), false);
        } else {
            // The distance is shown to one decimal against the at-shop radius, for example "3.2"
            // against "4".
            fact(ServerText.tr("fairtrade.inspect.fact.distance",
                    String.format(Locale.ROOT, "%.1f", inspection.distance()),
                    formatRadius(config.detection.atShopRadius)), facts.atShop());
        }
        return this;
    }

    /**
     * Shows only the vehicle and confinement facts, with the same wording and marks as the full
     * fact list.
     */
    InspectReport wandererFacts(TraderFacts facts, FairTradeConfig config) {
        fact(ServerText.tr("fairtrade.inspect.fact.vehicle", yesNo(facts.inVehicle())), !facts.inVehicle());
        fact(ServerText.tr("fairtrade.inspect.fact.confined",
                yesNo(facts.confined()), config.detection.minFreeArea), !facts.confined());
        return this;
    }

    /** The shop half of the report: block pos, tier, points, the fired rule, the required and scored
     *  checklists, and what stands between the shop and its next tier. */
    InspectReport shop(ShopEvaluation shop) {
        // Opens with the anchor as "x y z", the tier in its colour, points out of the maximum, and
        // the id of the rule that fired. Each checklist appears only when it has entries.
        ShopScoring.Score score = shop.score();
        BlockPos anchor = shop.anchor();
        lines.add(ServerText.tr("fairtrade.inspect.shop",
                anchor.getX() + " " + anchor.getY() + " " + anchor.getZ(),
                tierName(score.tier()).withStyle(tierColor(score.tier())),
                score.points(), score.maxPoints(), shop.ruleId().toString())
                .withStyle(ChatFormatting.YELLOW));
        if (!shop.required().isEmpty()) {
            lines.add(ServerText.tr("fairtrade.inspect.required"));
            shop.required().forEach(this::report);
        }
        if (!shop.scored().isEmpty()) {
            lines.add(ServerText.tr("fairtrade.inspect.scored"));
            shop.scored().forEach(this::report);
        }
        // Only one outcome branch runs: no shop, top tier (nextTier below 0), next tier
        // unreachable, or progress toward it.
        if (score.tier() == 0) {
            lines.add(ServerText.tr("fairtrade.inspect.not_a_shop").withStyle(ChatFormatting.RED));
        } else if (score.nextTier() < 0) {
            lines.add(ServerText.tr("fairtrade.inspect.max_tier").withStyle(ChatFormatting.GREEN));
        } else if (!score.nextTierReachable()) {
            // Name the unreachability instead of "N points to go".
            lines.add(ServerText.tr("fairtrade.inspect.next_tier_unreachable",
                            tierName(score.nextTier()), score.maxPoints())
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // In the progress branch, the points-to-go line is skipped at 0 points. The locked
            // line can still print, so a shop with enough points but a locked next tier shows only
            // the locked line.
            if (score.pointsToNextTier() > 0) {
                lines.add(ServerText.tr("fairtrade.inspect.next_tier",
                                tierName(score.nextTier()), score.pointsToNextTier())
                        .withStyle(ChatFormatting.AQUA));
            }
            if (score.nextTierLocked()) {
                lines.add(ServerText.tr("fairtrade.inspect.next_tier_locked", tierName(score.nextTier()))
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        return this;
    }

    /**
     * Builds one checklist line: a pass or fail mark, a "+N" prefix only when points are positive,
     * the condition, an optional detail, and at most one tier tag.
     */
    private void report(ShopEvaluation.Report r) {
        MutableComponent line = Component.literal(r.passed() ? "  [+] " : "  [-] ")
                .withStyle(r.passed() ? ChatFormatting.GREEN : ChatFormatting.RED);
        if (r.points() > 0) {
            line.append(Component.literal("+" + r.points() + " ").withStyle(ChatFormatting.AQUA));
        }
        // Copies are styled so that the condition's and detail's own components are left
        // unchanged.
        line.append(r.condition().describe().copy().withStyle(ChatFormatting.WHITE));
        if (r.detail() != null) {
            line.append(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY));
            line.append(r.detail().copy().withStyle(ChatFormatting.GRAY));
        }
        // At most one tag per line: required-for wins over points-for, which wins over grants.
        if (r.requiredFor() > 0) {
            line.append(ServerText.tr("fairtrade.inspect.must_for", tierName(r.requiredFor()))
                    .withStyle(ChatFormatting.GOLD));
        } else if (r.fromTier() > 2) {
            line.append(ServerText.tr("fairtrade.inspect.points_for", tierName(r.fromTier()))
                    .withStyle(ChatFormatting.DARK_AQUA));
        } else if (r.grantsTier() > 0) {
            line.append(ServerText.tr("fairtrade.inspect.grants", tierName(r.grantsTier()))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        lines.add(line);
    }

    /**
     * Clamps to the tiers 0 to 3 that have keys, so 5 shows as tier 3 and -1 as tier 0.
     */
    static MutableComponent tierName(int tier) {
        return ServerText.tr("fairtrade.tier." + Math.clamp(tier, 0, 3));
    }

    /**
     * Green "[+]" or red "[-]", followed by a white copy of the text so the caller's component is
     * left as it was.
     */
    private void fact(Component text, boolean good) {
        lines.add(Component.literal(good ? "  [+] " : "  [-] ")
                .withStyle(good ? ChatFormatting.GREEN : ChatFormatting.RED)
                .append(text.copy().withStyle(ChatFormatting.WHITE)));
    }

    static MutableComponent stateName(TraderState state) {
        return ServerText.tr("fairtrade.state." + state.key());
    }

    /** An activity's name is looked up under {@code fairtrade.activity.<name>}; unknown activities
     *  fall back to the name itself. */
    private static Component activityName(String activity) {
        // A fallback text that ServerText knows for the key wins. If it returns null, the raw
        // activity name is shown instead.
        String key = "fairtrade.activity." + activity;
        String fallback = ServerText.fallback(key);
        return Component.translatableWithFallback(key, fallback != null ? fallback : activity);
    }

    private static Component yesNo(boolean value) {
        return ServerText.tr(value ? "fairtrade.inspect.yes" : "fairtrade.inspect.no");
    }

    /** 1.0 -> "1", 4.5 -> "4.5". */
    private static String formatRadius(double radius) {
        // Whole values print as integers. Any other value is rounded to one decimal, so 4.46 gives
        // "4.5".
        return radius == Math.rint(radius)
                ? String.valueOf((int) radius)
                : String.format(Locale.ROOT, "%.1f", radius);
    }

    /**
     * Besides the listed cases, tier 3 and any other value, negatives included, fall to light
     * purple.
     */
    private static ChatFormatting tierColor(int tier) {
        return switch (tier) {
            case 0 -> ChatFormatting.RED;
            case 1 -> ChatFormatting.WHITE;
            case 2 -> ChatFormatting.AQUA;
            default -> ChatFormatting.LIGHT_PURPLE;
        };
    }
}
