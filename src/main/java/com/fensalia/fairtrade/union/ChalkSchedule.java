package com.fensalia.fairtrade.union;

import java.util.List;

/**
 * The chalk motion math, framework-free so it stays testable: a slide-in of
 * SLIDE_MS, then the marks drawn one after another across DRAW_MS, each over
 * its share of the window by weight, with a chalk sound at most every
 * SOUND_MS.
 */
public final class ChalkSchedule {

    /** How long the slide-in takes. */
    public static final double SLIDE_MS = 300.0;

    /** How long the whole pass of marks takes to draw. */
    public static final double DRAW_MS = 1500.0;

    /** The shortest gap between two chalk sounds while drawing. */
    public static final double SOUND_MS = 160.0;

    /**
     * Per-mark window bounds as fractions of DRAW_MS; marks tile 0..1 back to back in list order.
     */
    private final double[] starts;
    private final double[] ends;

    /** One schedule per pass; each mark's share of the draw window is its
     *  weight (at least 1) over the total. */
    public ChalkSchedule(List<Integer> weights) {
        starts = new double[weights.size()];
        ends = new double[weights.size()];
        double total = 0;
        // Weights below 1 count as 1, so every mark gets a nonzero share and total is never zero
        // unless the list is empty.
        for (int w : weights) total += Math.max(1, w);
        double run = 0;
        for (int i = 0; i < weights.size(); i++) {
            // Weights {1,3}: mark 0 spans 0..0.25 and mark 1 spans 0.25..1.0.
            starts[i] = run / total;
            run += Math.max(1, weights.get(i));
            ends[i] = run / total;
        }
    }

    public int size() {
        return starts.length;
    }

    /** The chalk progress of mark {@code i} at {@code drawMs}: 0 before its
     *  window, linear across it, and 1 after it or for an index out of range. */
    public double progress(int i, double drawMs) {
        double at = drawMs / DRAW_MS;
        // The end check comes first, so a finished mark reads exactly 1.0 with no rounding from
        // the division below.
        if (i < 0 || i >= starts.length || at >= ends[i]) return 1.0;
        if (at <= starts[i]) return 0.0;
        // Guard against a zero-width window dividing by zero.
        return (at - starts[i]) / Math.max(1e-9, ends[i] - starts[i]);
    }

    /** The pass is fully drawn. */
    public static boolean drawn(double drawMs) {
        return drawMs >= DRAW_MS;
    }

    /** Cubic ease-out of {@code t} clamped to [0,1]. */
    public static double easeOutCubic(double t) {
        double x = Math.clamp(t, 0.0, 1.0);
        return 1.0 - (1.0 - x) * (1.0 - x) * (1.0 - x);
    }

    /**
     * Pixels still to slide: the full pitch at 0 ms, easing to 0 by SLIDE_MS and staying 0 after.
     */
    public static int slideOffset(double lastSlideMs, int pitchPx) {
        double eased = easeOutCubic(lastSlideMs / SLIDE_MS);
        return (int) Math.round((1.0 - eased) * pitchPx);
    }

    /** The slide-in has finished. */
    public static boolean slidIn(double lastSlideMs) {
        return lastSlideMs >= SLIDE_MS;
    }

    /** The draw time after the slide-in; 0 until the slide has finished. */
    public static double drawTime(double lastSlideMs) {
        // lastSlideMs is the clock for both phases; drawing starts when the slide ends.
        return Math.max(0, lastSlideMs - SLIDE_MS);
    }

    /**
     * Whether the next chalk sound is due: only while drawing, and at least
     * SOUND_MS after the last one.
     */
    public static boolean soundDue(double lastSoundMs, double drawMs) {
        // Clock differences only, so a first call with lastSoundMs 0 plays at 160 ms of drawing,
        // not at once.
        return drawMs > 0
                && !drawn(drawMs)
                && drawMs - lastSoundMs >= SOUND_MS;
    }
}
