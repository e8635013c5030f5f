package com.fensalia.fairtrade.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.DataFormat;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Per-villager restock schedule, held as an attachment.
 *
 * <p>Over the day, at most {@value #PER_DAY} scheduled restocks, {@value #BETWEEN} ticks apart.
 */
public final class Restocks {
    public static final long BETWEEN = 3500L;
    public static final int PER_DAY = 2;

    private Restocks() {}

    /** Loads the class, which registers the attachment. */
    public static void init() {}

    public static boolean onSchedule() {
        return ConfigManager.get().enabled && ConfigManager.get().crafting.restocksOnSchedule;
    }

    /**
     * Whether any offer needs restocking that is neither being crafted nor an order offer.
     */
    public static boolean needsRestock(Villager villager) {
        // Offers being crafted or belonging to orders restock by their own paths, so they never
        // trigger a scheduled restock.
        return villager.getOffers().stream()
                .anyMatch(offer -> offer.needsRestock()
                        && !Crafting.beingMade(villager, offer)
                        && !Orders.isOrderOffer(offer));
    }

    /**
     * The villager's state, rolled over to the current day. Reads without storing.
     */
    private static State state(final Villager villager, final ServerLevel level) {
        // Days come from the overworld clock, so villagers in every dimension roll over together.
        final long today = LeisureMath.day(level.getOverworldClockTime());
        final State state = STATE.get(villager);
        // The default "last" lies far enough back that the gap check cannot overflow.
        return state == null ? new State(today, 0, -4611686018427387904L, -1L, -1L) : state.on(today);
    }

    /**
     * On schedule: {@code true} while fewer than {@value #PER_DAY} restocks have run today,
     * {@link Leisure#mayRestock} allows it, and {@value #BETWEEN} ticks have passed since the last,
     * also across midnight. Otherwise {@link Leisure#mayRestock} decides on vanilla's count.
     */
    public static boolean mayRestock(final Villager villager, final int vanillaCount) {
        if (!(villager.level() instanceof ServerLevel level) || !onSchedule()) {
            return Leisure.mayRestock(villager, vanillaCount);
        }
        final State state = state(villager, level);
        // Three gates, all required: a daily cap of PER_DAY, Leisure's own veto fed with today's
        // scheduled count instead of vanilla's, and a gap of BETWEEN ticks; e.g. a first restock
        // at game time 1000 allows the second from 4500.
        return state.count() < PER_DAY
                && Leisure.mayRestock(villager, state.count())
                && level.getGameTime() - state.last() >= BETWEEN;
    }

    /** Counts one scheduled restock. */
    public static void restocked(final Villager villager) {
        if (villager.level() instanceof ServerLevel level) {
            final State state = state(villager, level);
            // Writes the rolled-over day, so a count left from an earlier day is replaced rather
            // than incremented.
            STATE.set(villager, new State(state.day(), state.count() + 1, level.getGameTime(),
                    state.caughtUp(), state.caughtUpAt()));
        }
    }

    /**
     * Whether the catch-up may run. On schedule it runs once a day, and marks the day caught up;
     * off schedule it is always allowed.
     */
    public static boolean catchesUp(final Villager villager) {
        if (!(villager.level() instanceof ServerLevel level) || !onSchedule()) {
            return true;
        }
        final State state = state(villager, level);
        final long now = level.getGameTime();
        // Already caught up today; only a call within the same tick is let through again.
        if (state.caughtUp() == state.day() && state.caughtUpAt() != now) {
            return false;
        }
        // Stamps both the day and the tick, so a second call in the same tick still passes while
        // later ticks that day are refused.
        STATE.set(villager, new State(state.day(), state.count(), state.last(), state.day(), now));
        return true;
    }

    /**
     * Today's restock count, 0 outside a server level.
     *
     * <p>Read as {@link #state} reads it: a day without a count is 0, and nothing is stored.
     */
    public static int today(final Villager villager) {
        return villager.level() instanceof ServerLevel level ? state(villager, level).count() : 0;
    }

    record State(long day, int count, long last, long caughtUp, long caughtUpAt) {
        static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.LONG.fieldOf("day").forGetter(State::day),
                Codec.INT.fieldOf("count").forGetter(State::count),
                Codec.LONG.fieldOf("last").forGetter(State::last),
                Codec.LONG.optionalFieldOf("caught_up", -1L).forGetter(State::caughtUp),
                Codec.LONG.optionalFieldOf("caught_up_at", -1L).forGetter(State::caughtUpAt)
        ).apply(i, (format, day, count, last, caughtUp, caughtUpAt)
                -> new State(day, count, last, caughtUp, caughtUpAt)));

        State on(final long today) {
            // A new day resets the count but carries "last" and the catch-up marks over, so the
            // gap also spans midnight.
            return today == day ? this : new State(today, 0, last, caughtUp, caughtUpAt);
        }
    }

    /**
     * Declared last so CODEC is built before registration runs during class loading.
     */
    private static final Attachment<State> STATE = Platform.INSTANCE
            .attachment(FairTrade.id("restocks"), State.CODEC);
}
