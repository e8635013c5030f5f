package com.fensalia.fairtrade.leisure;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

/**
 * Villager leisure: how many days a villager has gone without an outing. The resulting
 * {@link LeisureMath.Mood mood} drives prices, recovery and restocking.
 *
 * <h3>How a villager goes out</h3>
 * Poll every {@value #UPDATE_INTERVAL} ticks, rotating per entity:
 * <ol>
 *     <li>Accumulate <em>awake</em> game time, unless the schedule is {@link Activity#REST REST}
 *     or the villager is sleeping.</li>
 *     <li>If the schedule is {@link Activity#IDLE IDLE}/{@link Activity#MEET MEET} and
 *     {@link #isOut the villager is away from home/work, or at the bell}, the villager has gone
 *     out: the boredom streak resets.</li>
 * </ol>
 * When the in-game day moves forward, the previous day is closed out with
 * {@link LeisureMath#closeDay}; the awake time and the outing flag always clear at a day change.
 */
public final class Leisure {
    /** Per-villager leisure record. */
    public static final Attachment<LeisureState> STATE = Platform.INSTANCE.attachment(
            FairTrade.id("leisure"), LeisureState.CODEC);

    /** Game time of the previous {@link #update}; used to measure the real gap between updates. */
    private static final Attachment<Long> LAST_UPDATE = Platform.INSTANCE.attachment(
            FairTrade.id("leisure_clock"), null);

    /** Re-evaluates leisure this often; awake time accumulates the measured gap, not the stride. */
    private static final int UPDATE_INTERVAL = 20;

    /** Gaps longer than this are not counted, neither as awake time nor as an outing. */
    private static final long MAX_TICK_GAP = 60;

    /**
     * Home base for the out-of-range check: the workstation and the bed. Vanilla stores
     * the home as a bed position in {@link MemoryModuleType#HOME}.
     */
    private static final List<MemoryModuleType<GlobalPos>> ANCHORS = List.of(
            MemoryModuleType.JOB_SITE, MemoryModuleType.HOME);

    private Leisure() {
    }

    public static void init() {
    }

    /** Whether leisure applies to a villager at all - adult, with a real profession, not hired, and switched on. */
    public static boolean appliesTo(Villager villager) {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled
                && config.leisure.enabled
                && !villager.isBaby()
                && !villager.getVillagerData().profession().is(VillagerProfession.NONE)
                && !villager.getVillagerData().profession().is(VillagerProfession.NITWIT)
                && !Contracts.isHired(villager);
    }

    public static int days(Villager villager) {
        LeisureState state = STATE.get(villager);
        // A stored streak is ignored, and reads as 0, while leisure does not apply. So a hired
        // villager's mood is FINE.
        return state != null && appliesTo(villager) ? state.days() : 0;
    }

    public static boolean wentOutToday(Villager villager) {
        LeisureState state = STATE.get(villager);
        return state != null && state.wentOut();
    }

    public static LeisureMath.Mood mood(Villager villager) {
        return ConfigManager.get().leisure.math().mood(days(villager));
    }

    /** The shelf-price multiplier for this villager's mood ({@code 1.0} when fine). */
    public static double priceMultiplier(Villager villager) {
        FairTradeConfig.Leisure config = ConfigManager.get().leisure;
        return switch (mood(villager)) {
            case FINE -> 1.0;
            case BORED -> config.boredPrice;
            case GLOOMY -> config.gloomyPrice;
        };
    }

    /** The recovery multiplier: the configured gloomy value while gloomy, otherwise {@code 1.0}. */
    public static double recoveryFactor(Villager villager) {
        return mood(villager) == LeisureMath.Mood.GLOOMY ? ConfigManager.get().leisure.gloomyRecovery : 1.0;
    }

    /**
     * Whether the villager may restock right now: always, unless gloomy, and then only while
     * below the configured number of restocks per day.
     */
    public static boolean mayRestock(Villager villager, int restocksToday) {
        return mood(villager) != LeisureMath.Mood.GLOOMY
                || restocksToday < ConfigManager.get().leisure.gloomyRestocksPerDay;
    }

    /** Whether the villager catches up; never while gloomy. */
    public static boolean catchesUp(Villager villager) {
        return mood(villager) != LeisureMath.Mood.GLOOMY;
    }

    /** Sets a villager's boredom streak, starting today with no awake time and no outing. */
    public static void setDays(Villager villager, ServerLevel level, int days) {
        STATE.set(villager, new LeisureState(days, LeisureMath.day(level.getOverworldClockTime()), 0, false));
    }

    /**
     * Per-villager tick hook: rotate the poll through the interval so a village's worth of
     * villagers spreads across ticks, and keep the {@link ModProfiler} timing.
     */
    public static void tick(Villager villager, ServerLevel level) {
        // The sum of tick count and entity id spreads the polls of villagers across the 20-tick
        // interval. For example, ids 7 and 8 poll one tick apart, not on the same tick.
        if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0) {
            return;
        }
        long started = ModProfiler.start();
        try {
            update(villager, level);
        } finally {
            ModProfiler.stop(ModProfiler.Section.LAWS, started);
        }
    }

    private static void update(Villager villager, ServerLevel level) {
        // Villagers that no longer qualify (grown into a nitwit, hired, or the feature turned off)
        // lose both records. They start fresh if they qualify again.
        if (!appliesTo(villager)) {
            STATE.remove(villager);
            LAST_UPDATE.remove(villager);
            return;
        }
        long now = level.getGameTime();
        Long last = LAST_UPDATE.get(villager);
        LAST_UPDATE.set(villager, now);
        // On the first update there is no previous time, so the gap counts as 0 and nothing is
        // accumulated. The clock is stored before the checks so the next gap is always measured
        // from this poll.
        long real = last != null ? now - last : 0;
        // The day comes from the overworld clock, but the gap is measured with the level's game
        // time. Setting the time of day changes the day without inflating the awake gap.
        long today = LeisureMath.day(level.getOverworldClockTime());
        LeisureState state = STATE.get(villager);
        if (state == null) {
            state = LeisureState.fresh(today);
        }
        int days = state.days();
        int awake = state.awakeTicks();
        boolean wentOut = state.wentOut();
        if (today != state.day()) {
            if (today > state.day()) {
                // Only a forward day change closes out days; a clock set back just starts today afresh.
                days = LeisureMath.closeDay(days, awake, wentOut);
            }
            // Both the awake time and the outing flag reset on any day change, backward as well as
            // forward.
            awake = 0;
            wentOut = false;
        }
        // A gap over 60 ticks, or a non-positive gap after a time reset, is skipped entirely. This
        // stops a chunk that was unloaded for a long time from counting as awake time or an
        // outing.
        if (real > 0 && real <= MAX_TICK_GAP) {
            Activity scheduled = Laws.scheduledActivity(villager, level);
            if (scheduled != Activity.REST && !villager.isSleeping()) {
                // Capped at 24000, one full day. Accumulating in long before the cast keeps the
                // sum from overflowing the int.
                awake = (int) Math.min(awake + real, 24000);
            }
            if (isOut(villager, level, scheduled, ConfigManager.get().leisure)) {
                if (days > 0) {
                    FairTrade.debug("{} went out after {} days", villager, days);
                }
                wentOut = true;
                days = 0;
            }
        }
        LeisureState next = new LeisureState(days, today, awake, wentOut);
        // The record is rewritten only when it changed, or when the villager has none stored yet.
        // That covers a freshly created state, which equals nothing on file.
        if (!next.equals(state) || !STATE.has(villager)) {
            STATE.set(villager, next);
        }
        play(villager, level);
    }

    /**
     * The judgment of "gone out": during an idle or meet schedule, the villager is either far
     * enough from their anchors, or near a bell while at least the bell-away distance from the
     * anchors (or with no anchors at all).
     */
    public static boolean isOut(Villager villager, ServerLevel level, Activity scheduled, FairTradeConfig.Leisure config) {
        if (scheduled != Activity.IDLE && scheduled != Activity.MEET) {
            return false;
        }
        double away = awayFromAnchors(villager, level);
        BlockPos bell = Laws.bellOf(villager, level);
        // The bell branch can count an outing closer to home than the outing distance. This is
        // allowed when the bell-away distance is the smaller one, or when the villager has no
        // anchors.
        if (bell != null
                && villager.position().closerThan(Vec3.atCenterOf(bell), config.bellRadius)
                && (Double.isNaN(away) || away >= config.bellAwayDistance)) {
            return true;
        }
        // With no anchors at all (NaN), only the bell counts as going out.
        return !Double.isNaN(away) && away >= config.outingDistance;
    }

    /**
     * Distance to the nearest anchor, infinite for anchors in another dimension, or
     * {@code NaN} with none.
     */
    private static double awayFromAnchors(Villager villager, ServerLevel level) {
        double nearest = Double.NaN;
        for (MemoryModuleType<GlobalPos> memory : ANCHORS) {
            Optional<GlobalPos> anchor = villager.getBrain().getMemory(memory);
            if (anchor.isEmpty()) {
                continue;
            }
            // An anchor in another dimension counts as infinitely far, so it always satisfies the
            // distance checks.
            double distance = anchor.get().dimension().equals(level.dimension())
                    ? Math.sqrt(villager.position().distanceToSqr(Vec3.atCenterOf(anchor.get().pos())))
                    : Double.POSITIVE_INFINITY;
            // NaN marks "none seen yet". It is replaced by the first distance, because Math.min
            // would otherwise keep propagating NaN.
            nearest = Double.isNaN(nearest) ? distance : Math.min(nearest, distance);
        }
        return nearest;
    }

    private static void play(Villager villager, ServerLevel level) {
        if (ConfigManager.get().effects.boredomParticles
                && mood(villager) == LeisureMath.Mood.GLOOMY
                && villager.getRandom().nextInt(10) == 0) {
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    villager.getX(), villager.getEyeY() + 0.4, villager.getZ(),
                    1, 0.2, 0.1, 0.2, 0.0);
        }
    }
}
