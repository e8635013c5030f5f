package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * In-game days counted from day-clock readings and the game ticks elapsed between them, so
 * that sunrises, clock jumps back and a stuck clock all advance the count sensibly.
 * {@link #at} folds one reading in.
 */
public record DayCounter(long day, long clock, long game, long window, long progress) {
    public static final long DAY = 24_000L;
    /** A quarter of a day in ticks. */
    public static final long QUARTER = 6_000L;

    /**
     * Once a window of game time reaches a stuck day, it counts as a day lived only if the clock
     * moved less than this share of it.
     */
    private static final long STUCK_SHARE = 8;

    /** Counting starts now: no days credited for the time before the counter existed. */
    public static DayCounter start(long dayTime, long gameTime) {
        return new DayCounter(LeisureMath.day(dayTime), dayTime, gameTime, 0, 0);
    }

    public static final Codec<DayCounter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DataFormat.field(),
            Codec.LONG.fieldOf("day").forGetter(DayCounter::day),
            Codec.LONG.optionalFieldOf("clock", 0L).forGetter(DayCounter::clock),
            Codec.LONG.optionalFieldOf("game", 0L).forGetter(DayCounter::game),
            Codec.LONG.optionalFieldOf("window", 0L).forGetter(DayCounter::window),
            Codec.LONG.optionalFieldOf("progress", 0L).forGetter(DayCounter::progress))
            .apply(instance, (format, day, clock, game, window, progress) ->
                    new DayCounter(day, clock, game, window, progress)));

    /** The counter advanced to {@code dayTime} (game clock reading {@code gameTime}). */
    public DayCounter at(long dayTime, long gameTime, long stuckDay) {
        long jump = dayTime - clock;
        // Game time running backwards counts as no elapsed time.
        long elapsed = Math.max(0, gameTime - game);
        if (jump > 0) {
            long passed = LeisureMath.day(dayTime) - LeisureMath.day(clock);
            // A forward move that stays within the same day falls through to the stuck-clock
            // accounting.
            if (passed > 0) {
                return new DayCounter(day + passed, dayTime, gameTime, 0, 0);
            }
        } else if (jump <= -QUARTER) {
            // The clock jumped back: a day counts only if the clock had moved forward at least a
            // quarter day since the last count.
            return new DayCounter(progress >= QUARTER ? day + 1 : day, dayTime, gameTime, 0, 0);
        }
        // Window and progress build up between counts. Small backward jumps, under a quarter day,
        // lower progress.
        long window = this.window + elapsed;
        long progress = this.progress + jump;
        // A stuckDay of 0 or below turns stuck-day counting off. The window is reset even when no
        // day is credited.
        if (stuckDay > 0 && window >= stuckDay) {
            // A stuck day of game time passed while the clock barely moved: count it as a day.
            return new DayCounter(progress < stuckDay / STUCK_SHARE ? day + 1 : day, dayTime, gameTime, 0, 0);
        }
        return new DayCounter(day, dayTime, gameTime, window, progress);
    }
}
