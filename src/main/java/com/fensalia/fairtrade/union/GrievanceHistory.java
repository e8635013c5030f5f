package com.fensalia.fairtrade.union;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Grievance points of the last seven days, kept in a ring. Immutable: every change returns a new
 *  history. */
public final class GrievanceHistory {
    public static final int DAYS = 7;
    /**
     * The empty ring is never written to: the first record builds a new array.
     */
    public static final GrievanceHistory EMPTY = new GrievanceHistory(-1, new int[DAYS], 0);

    /** {@code head} is the slot of {@code lastDay}; {@code (head - k) mod DAYS} is the day {@code k} days
     *  earlier. {@code lastDay} negative means the ring is empty. */
    private final long lastDay;
    private final int[] ring;
    private final int head;

    private GrievanceHistory(long lastDay, int[] ring, int head) {
        this.lastDay = lastDay;
        this.ring = ring;
        this.head = head;
    }

    /** Saved as the last day and the points of the kept days, oldest first. */
    public static final Codec<GrievanceHistory> CODEC = RecordCodecBuilder.create(i -> i.group(
            DataFormat.field(),
            Codec.LONG.optionalFieldOf("last_day", -1L).forGetter(GrievanceHistory::lastDay),
            Codec.INT.listOf().optionalFieldOf("points", List.of()).forGetter(GrievanceHistory::oldestFirst)
    ).apply(i, (format, lastDay, points) -> of(lastDay, points)));

    /** Rebuilds a ring from the last day and its points, oldest first; only the newest seven are kept and
     *  negative points count as zero. */
    public static GrievanceHistory of(long lastDay, List<Integer> oldestFirst) {
        // A missing last day or missing points both decode to EMPTY.
        if (lastDay < 0 || oldestFirst.isEmpty()) return EMPTY;
        int[] ring = new int[DAYS];
        int from = Math.max(0, oldestFirst.size() - DAYS);
        int count = oldestFirst.size() - from;
        for (int i = 0; i < count; i++) {
            // Points are right-aligned to the head: three values fill slots 4, 5 and 6, slot 6
            // being the last day; of ten values the oldest three are dropped.
            ring[DAYS - count + i] = Math.max(0, oldestFirst.get(from + i));
        }
        return new GrievanceHistory(lastDay, ring, DAYS - 1);
    }

    /** The newest recorded day, or -1 while nothing has been recorded. */
    public long lastDay() {
        return lastDay;
    }

    /** The ring slot of {@code day}. */
    private int slot(long day) {
        // The int cast holds because callers pass only kept days or days clamped to lastDay, so
        // the difference is 0 to 6.
        return Math.floorMod(head - (int) (lastDay - day), DAYS);
    }

    /** Whether {@code day} is within the seven days ending at {@code lastDay}. */
    private boolean kept(long day) {
        return lastDay >= 0 && day <= lastDay && day > lastDay - DAYS;
    }

    /** Points of {@code day}: days after {@code lastDay} read as {@code lastDay}; zero while empty and for
     *  days before the kept week. */
    public int at(long day) {
        if (lastDay < 0 || day <= lastDay - DAYS) return 0;
        return ring[slot(Math.min(day, lastDay))];
    }

    /** Records the points of {@code day}: a kept day is overwritten, an older day is ignored, and a later
     *  day moves the ring forward, filling the skipped days with the last value. */
    public GrievanceHistory record(long day, int points) {
        points = Math.max(0, points);
        if (lastDay < 0) {
            int[] ring = new int[DAYS];
            ring[DAYS - 1] = points;
            return new GrievanceHistory(day, ring, DAYS - 1);
        }
        int[] ring = this.ring.clone();
        if (kept(day)) {
            ring[slot(day)] = points;
            return new GrievanceHistory(lastDay, ring, head);
        }
        // A day before the kept week is dropped.
        if (day <= lastDay) return this;
        int last = ring[head];
        int head = this.head;
        // The gap is capped at seven: with day 10 holding 4, recording 9 on day 13 writes 4 for
        // days 11 and 12 and 9 for day 13.
        for (long k = 1, n = Math.min(day - lastDay, DAYS); k <= n; k++) {
            head = (head + 1) % DAYS;
            ring[head] = k == n ? points : last;
        }
        return new GrievanceHistory(day, ring, head);
    }

    /** The seven kept days, oldest first; empty while nothing has been recorded. */
    public List<Integer> oldestFirst() {
        if (lastDay < 0) return List.of();
        List<Integer> days = new ArrayList<>(DAYS);
        // k runs from six down to zero, so the head, the newest day, comes last.
        for (int k = DAYS - 1; k >= 0; k--) days.add(ring[Math.floorMod(head - k, DAYS)]);
        return days;
    }

    /** The six days before {@code today}, oldest first, followed by {@code now} as today's points.
     *
     *  @param today the current day
     *  @param now today's points */
    public List<Integer> week(long today, int now) {
        List<Integer> week = new ArrayList<>(DAYS);
        // Days after lastDay repeat lastDay's points, as at() reads them.
        for (int k = DAYS - 1; k >= 1; k--) week.add(at(today - k));
        week.add(Math.max(0, now));
        return week;
    }

    /** Whether no slot of the ring holds points. */
    public boolean allZero() {
        return Arrays.stream(ring).allMatch(points -> points <= 0);
    }

    /** Equality and hash follow {@link #lastDay} and the kept days. */
    @Override
    public boolean equals(Object other) {
        // Compares the unrolled days, not the raw ring, so equal contents with different heads are
        // equal.
        return other instanceof GrievanceHistory history
                && history.lastDay == lastDay && history.oldestFirst().equals(oldestFirst());
    }

    @Override
    public int hashCode() {
        return Long.hashCode(lastDay) * 31 + oldestFirst().hashCode();
    }

    @Override
    public String toString() {
        return "GrievanceHistory[" + lastDay + ": " + oldestFirst() + "]";
    }
}
