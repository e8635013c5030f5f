package com.fensalia.fairtrade.core;

/**
 * Day arithmetic behind the village planner.
 *
 * <p>A day's {@link DayType} is a pure function of its number: the last day of
 * every {@code marketEvery} days is a market day, otherwise the last day of
 * every {@code dayOffEvery} days is a day off, and the rest are work days
 * (a period of 0 disables that type). Weekday, day of month, month and year
 * are groupings of those numbers, each counted from 1.</p>
 */
public record VillageCalendar(
        int daysPerWeek, int daysPerMonth, int monthsPerYear, int marketEvery, int dayOffEvery) {

    public enum DayType {
        WORK("work"),
        MARKET("market"),
        DAY_OFF("day_off");

        private final String key;

        DayType(final String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    public record Date(long day, int weekday, int dayOfMonth, int month, long year) {}

    public VillageCalendar {
        // Week, month and year lengths of at least 1 keep the divisions in date() defined; a
        // period of 0 stays allowed and turns that day type off.
        daysPerWeek = Math.max(1, daysPerWeek);
        daysPerMonth = Math.max(1, daysPerMonth);
        monthsPerYear = Math.max(1, monthsPerYear);
        marketEvery = Math.max(0, marketEvery);
        dayOffEvery = Math.max(0, dayOffEvery);
    }

    public static long day(final long gameTime) {
        return LeisureMath.day(gameTime);
    }

    public Date date(final long day) {
        // Negative days read as day 0.
        final long d = Math.max(0L, day);
        // With 30-day months and 4-month years, day 125 is day 6 of month 1 of year 2.
        final int weekday = (int) (d % daysPerWeek) + 1;
        final int dayOfMonth = (int) (d % daysPerMonth) + 1;
        final long months = d / daysPerMonth;
        final int month = (int) (months % monthsPerYear) + 1;
        final long year = months / monthsPerYear + 1;
        return new Date(d, weekday, dayOfMonth, month, year);
    }

    public DayType type(final long day) {
        final long d = Math.max(0L, day);
        // Market comes first, so a day both periods land on is a market day.
        if (isLast(d, marketEvery)) {
            return DayType.MARKET;
        }
        if (isLast(d, dayOffEvery)) {
            return DayType.DAY_OFF;
        }
        return DayType.WORK;
    }

    /** Next day after {@code day} of the requested type, or -1 if none is found. */
    public long next(final long day, final DayType type) {
        final long period = switch (type) {
            case WORK -> 1L;
            case MARKET -> marketEvery;
            case DAY_OFF -> dayOffEvery;
        };
        if (period <= 0) {
            return -1L;
        }
        // The bounded window keeps the scan finite when every day off lands on a market day, as
        // with both periods 2; -1 comes back then.
        final long limit = Math.max(0L, day) + period * Math.max(2L, marketEvery + 1L);
        for (long candidate = Math.max(0L, day) + 1L; candidate <= limit; candidate++) {
            if (type(candidate) == type) {
                return candidate;
            }
        }
        return -1L;
    }

    private static boolean isLast(final long day, final int every) {
        // With every 7, days 6, 13 and 20 are the last of their periods.
        return every > 0 && day % every == every - 1;
    }
}
