package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The price surge of one deal: purchases beyond the free ones of a day each raise the surge by
 * a step, up to a maximum, and the surge cools off day by day.
 */
public final class DemandMath {
    private DemandMath() {
    }

    /**
     * The surge tuning. {@code coolDays} is how long a full surge takes to burn off; a
     * non-positive value clears any surge after one day.
     */
    public record Settings(int freePerDay, double stepPercent, double maxPercent, double coolDays) {
        /** The surge percentage shed each elapsed day. */
        public double coolPerDay() {
            // Example: maxPercent 30 and coolDays 3 shed 10 a day. MAX_VALUE makes any elapsed day
            // clear the surge, because the result is clamped at 0 below.
            return coolDays <= 0 ? Double.MAX_VALUE : maxPercent / coolDays;
        }
    }

    /**
     * One deal's demand record.
     *
     * @param day    the day the record stands for
     * @param bought purchases on that day
     * @param surge  the current surge, percent
     */
    public record Demand(long day, int bought, double surge) {
        public static final Demand NONE = new Demand(-1, 0, 0);

        public static final Codec<Demand> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DataFormat.field(),
                Codec.LONG.optionalFieldOf("day", -1L).forGetter(Demand::day),
                Codec.INT.optionalFieldOf("bought", 0).forGetter(Demand::bought),
                Codec.DOUBLE.optionalFieldOf("surge", 0.0).forGetter(Demand::surge))
                .apply(instance, (format, day, bought, surge) -> new Demand(day, bought, surge)));
    }

    /** The record with its surge cooled for every whole day since {@code demand.day()}. */
    public static Demand cooled(Demand demand, long today, Settings settings) {
        // A same-day record keeps its purchase count; any other day resets the count to 0.
        if (demand.day() == today) {
            return demand;
        }
        if (demand.day() > today) {
            // A record from a later day keeps its surge but starts today's count afresh.
            return new Demand(today, 0, demand.surge());
        }
        // A record never dated cools nothing.
        long days = demand.day() < 0 ? 0 : today - demand.day();
        // The surge never goes below 0.
        double surge = Math.max(0, demand.surge() - settings.coolPerDay() * days);
        return new Demand(today, 0, surge);
    }

    /** The record after one more purchase on {@code today}. */
    public static Demand bought(Demand demand, long today, Settings settings) {
        Demand now = cooled(demand, today, settings);
        int bought = now.bought() + 1;
        // Example: with freePerDay 2, the third and later purchases each add stepPercent, up to
        // maxPercent.
        double surge = bought > settings.freePerDay()
                ? Math.min(settings.maxPercent(), now.surge() + settings.stepPercent())
                : now.surge();
        return new Demand(today, bought, surge);
    }

    /** The current price multiplier, with surge cooled to {@code today}. */
    public static double multiplier(Demand demand, long today, Settings settings) {
        // Example: a surge of 20 gives 1.2.
        return 1.0 + cooled(demand, today, settings).surge() / 100.0;
    }

    /** True once the record has fully cooled — nothing left worth persisting. */
    public static boolean stale(Demand demand, long today, Settings settings) {
        Demand now = cooled(demand, today, settings);
        // A record dated today with purchases is kept even when it has no surge.
        return now.surge() <= 0 && now.bought() == 0;
    }
}
