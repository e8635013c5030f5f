package com.fensalia.fairtrade.speech;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** When the next chant is due and how many voices take it up, kept pure. */
public final class ChantSchedule {

    private ChantSchedule() {}

    /** Every voice waits at least this long between lines, however numerous. */
    public static final int MIN_SECONDS = 2;

    /** One chant in this many becomes a chorus; the rest are a single voice. */
    public static final int CHORUS_ONE_IN = 4;
    /** The chorus grows with the crowd but never beyond this. */
    public static final int MAX_CHORUS = 4;

    /** Ticks between chorus voices, plus up to this much random jitter. */
    public static final int CHORUS_GAP = 6;
    public static final int CHORUS_JITTER = 3;

    /**
     * Seconds become ticks at 20 per second, with anything under MIN_SECONDS raised to it: 0 or 1
     * gives 40 ticks, 5 gives 100.
     */
    public static int interval(final int seconds) {
        return Math.max(MIN_SECONDS, seconds) * 20;
    }

    /** True when the next line is due. A backwards clock or nothing said yet counts as due. */
    public static boolean due(final long now, final long last, final int seconds) {
        // A negative last means nothing has been said yet; now before last means the clock went
        // backwards. Either way the line is due at once.
        return last < 0 || now < last || now - last >= interval(seconds);
    }

    /**
     * Offsets, in ticks, at which to speak — one voice alone, or a short chorus. The chorus is rare,
     * and the larger the crowd the more voices it may have.
     */
    public static List<Integer> voices(final int rallying, final IntUnaryOperator random) {
        // Zero or a negative crowd speaks not at all and draws no random numbers.
        if (rallying <= 0) {
            return List.of();
        }
        // A chorus needs at least two voices, and happens only when the 1-in-CHORUS_ONE_IN draw
        // comes up zero.
        final boolean chorus = rallying >= 2 && random.applyAsInt(CHORUS_ONE_IN) == 0;
        // A chorus has from 2 up to min(MAX_CHORUS, rallying) voices: with 3 rallying the draw is
        // over [0, 2), giving 2 or 3.
        final int count = chorus ? 2 + random.applyAsInt(Math.min(MAX_CHORUS, rallying) - 1) : 1;
        final List<Integer> offsets = new ArrayList<>();
        int at = 0;
        for (int i = 0; i < count; i++) {
            offsets.add(at);
            // Each later voice starts CHORUS_GAP plus 0 to CHORUS_JITTER ticks after the one
            // before, so three voices might land at 0, 8, 14.
            at += CHORUS_GAP + random.applyAsInt(CHORUS_JITTER + 1);
        }
        return offsets;
    }
}
