package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Daily-tip accounting, pure so the rules are unit-testable without a server
 * (the roll is an input, never taken from a live RNG).
 */
public final class TipMath {
    private TipMath() {}

    /**
     * A player's tip state for one trader.
     *
     * @param day          game-day the per-day counter belongs to (-1 = never)
     * @param given        tips accepted on {@code day}
     * @param carry        accepted tips stacked toward the next reputation point
     * @param discountDay  the game-day a granted discount is valid for (-1 = none)
     */
    public record Tip(long day, int given, int carry, long discountDay) {
        public static final Tip NONE = new Tip(-1, 0, 0, -1);

        /**
         * Absent fields decode to the same values as NONE.
         */
        public static final Codec<Tip> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.LONG.optionalFieldOf("day", -1L).forGetter(Tip::day),
                Codec.INT.optionalFieldOf("given", 0).forGetter(Tip::given),
                Codec.INT.optionalFieldOf("carry", 0).forGetter(Tip::carry),
                Codec.LONG.optionalFieldOf("discount_day", -1L).forGetter(Tip::discountDay))
                .apply(i, (format, day, given, carry, discountDay) -> new Tip(day, given, carry, discountDay)));

        /** Tips this player gave ON {@code today}. */
        public int givenOn(long today) {
            // A counter from an earlier day reads as 0, so the daily reset needs no rewrite.
            return day == today ? given : 0;
        }

        /** Whether a granted discount is honored on {@code today}. */
        public boolean discounted(long today) {
            return discountDay == today;
        }

        /**
         * Evictable from the store: nothing pending (no current or future
         * discount, no carry) and untouched long enough that its counters
         * could not matter.
         */
        public boolean stale(long today) {
            // With today 10, only a record last tipped on day 6 or earlier qualifies. A discount
            // for today or tomorrow keeps it.
            return discountDay < today && carry == 0 && day < today - 3;
        }
    }

    /**
     * The result of ONE tip attempt.
     *
     * @param accepted  false when the per-day cap refused it — state untouched
     * @param points    reputation points granted this attempt (0 or 1)
     * @param lucky     the roll granted a discount for the next day
     */
    public record Outcome(Tip tip, boolean accepted, int points, boolean lucky) {}

    /**
     * @param today    absolute game-day
     * @param perDay   tip cap per trader per day
     * @param perPoint accepted tips that grant one reputation point
     * @param chance   discount roll odds on a day's first tip (0 disables)
     * @param roll     [0,1) sample for the discount roll, injected by the caller
     */
    public static Outcome tip(Tip old, long today, int perDay, int perPoint,
                              double chance, double roll) {
        int given = old.givenOn(today);
        // A refused tip returns the old state unchanged. perDay of 0 or less refuses every tip.
        if (given >= perDay) return new Outcome(old, false, 0, false);
        int carry = old.carry() + 1;
        int points = 0;
        // perPoint below 1 acts as 1, so every tip earns a point. With perPoint 3, the third tip
        // earns the point and resets carry.
        if (carry >= Math.max(1, perPoint)) {
            points = 1;
            carry = 0;
        }
        // A discount day beyond tomorrow is dropped. With today 5, day 8 becomes -1, while day 6
        // is kept.
        long kept = old.discountDay() > today + 1 ? -1 : old.discountDay();
        // The roll happens only on the day's first tip with no discount pending for today or
        // tomorrow. Since roll is at least 0, chance 0 never hits.
        boolean lucky = given == 0 && kept < today && roll < chance;
        long discountDay = lucky ? today + 1 : kept;
        return new Outcome(new Tip(today, given + 1, carry, discountDay), true, points, lucky);
    }
}
