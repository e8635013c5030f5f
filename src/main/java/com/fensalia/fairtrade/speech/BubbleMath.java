package com.fensalia.fairtrade.speech;

/**
 * The pieces of a speech bubble that have an answer but no API: how long it lives, how it fades, and
 * how it trembles. Pure functions of a timestamp so the look is decided in exactly one place.
 */
public final class BubbleMath {

    private BubbleMath() {}

    /** Bounds on a bubble's life in ticks: three to six seconds. */
    public static final int MIN_TICKS = 60;
    public static final int MAX_TICKS = 120;

    /** Fade-in and fade-out durations, in milliseconds. */
    public static final long FADE_IN = 250;
    public static final long FADE_OUT = 500;

    /** How far away, in blocks, a speaker can still be heard. */
    public static final double HEAR = 16;

    /** How far a shaking bubble moves from its rest position. */
    public static final double SHAKE = 1.5;
    /** Tremble frequencies, in cycles per second, for each axis. */
    private static final double SHAKE_X = 13;
    private static final double SHAKE_Y = 17;

    /**
     * Lifetime grows one tick per character on top of 40, then clamps: 10 characters gives 50,
     * raised to 60; 100 characters gives 140, capped at 120.
     */
    public static int ticks(final int characters) {
        return Math.clamp(40 + characters, MIN_TICKS, MAX_TICKS);
    }

    /**
     * 0 while nothing shows, otherwise how visible now: eased in, eased out, and never beyond the
     * lower of the two.
     */
    public static double alpha(final long age, final long life) {
        // A negative age or one at or past the end of life is invisible, so callers need no bounds
        // check of their own.
        if (age < 0 || age >= life) {
            return 0;
        }
        final double in = Math.min(1.0, age / (double) FADE_IN);
        final double out = Math.min(1.0, (life - age) / (double) FADE_OUT);
        // Taking the lower of the two lets a short life never reach full opacity: with life 300,
        // at age 150 fade-in gives 0.6 and fade-out 0.3, so 0.3 shows.
        return Math.min(in, out);
    }

    /** A quick tremble as x and y offsets, each axis at its own frequency. */
    public static double[] shake(final long age) {
        // Age is in milliseconds, turned into seconds so the frequencies read as cycles per
        // second.
        final double t = age / 1000.0;
        return new double[] {
            SHAKE * Math.sin(t * SHAKE_X * 2 * Math.PI),
            SHAKE * Math.sin(t * SHAKE_Y * 2 * Math.PI + 1)
        };
    }

    /**
     * The bound is inclusive: a speaker exactly HEAR blocks away is still heard.
     */
    public static boolean heard(final double distance) {
        return distance <= HEAR;
    }
}
