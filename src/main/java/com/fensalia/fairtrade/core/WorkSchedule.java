package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A single trader's daily rhythm, as four clock hours.
 *
 * <p>Hours are 0..23 on an ordinary clock laid over Minecraft's day: game tick 0 is 6,
 * sunrise; 12 is noon and 0 is midnight.
 */
public record WorkSchedule(int wakeUp, int workStart, int workEnd, int bedtime) {

    /**
     * The vanilla villager day: wake at sunrise, work 08:00–15:00, then the meeting, and
     * bed at 18:00.
     */
    public static final WorkSchedule VANILLA = new WorkSchedule(6, 8, 15, 18);

    /** How long the meeting straight after work lasts, in hours. */
    public static final int MEETING_HOURS = 2;

    /**
     * An hour is a thousand ticks, so a day is 24000 ticks, the length of a Minecraft day.
     */
    public static final int HOURS_PER_DAY = 24;
    public static final int TICKS_PER_HOUR = 1000;

    /** The clock hour of game tick 0: sunrise. */
    public static final int SUNRISE_HOUR = 6;

    /** The clock hour of sunset, half a day after sunrise. */
    private static final int SUNSET_HOUR = 18;

    /**
     * Whether every hour is on the clock and the work hours fall inside the waking day.
     */
    public boolean isValid() {
        for (int hour : new int[] { wakeUp, workStart, workEnd, bedtime }) {
            if (hour < 0 || hour >= HOURS_PER_DAY) return false;
        }
        // Work hours are compared as offsets from waking so a shift across midnight still counts;
        // wake 20, start 22, end 2 gives 2 and 6.
        int start = sinceWakeUp(workStart);
        int end = sinceWakeUp(workEnd);
        return end > start && awakeHours() >= end;
    }

    public int workHours() {
        return sinceWakeUp(workEnd) - sinceWakeUp(workStart);
    }

    /** Hours from waking up to bedtime; a whole day when the two are the same hour. */
    public int awakeHours() {
        // Bedtime equal to waking means no sleep at all rather than none awake.
        int hours = sinceWakeUp(bedtime);
        return hours == 0 ? HOURS_PER_DAY : hours;
    }

    public int sleepHours() {
        return HOURS_PER_DAY - awakeHours();
    }

    /** Whether most of the work hours fall in the night, between sunset and sunrise. */
    public boolean worksAtNight() {
        int night = 0;
        for (int i = 0; i < workHours(); i++) {
            int hour = wrap(workStart + i);
            if (hour >= SUNSET_HOUR || hour < SUNRISE_HOUR) night++;
        }
        // Work 22:00-04:00 has all six hours at night and 08:00-15:00 none; a shift with exactly
        // half its hours at night does not count.
        return night * 2 > workHours();
    }

    /**
     * What a trader should be doing at this world time.
     *
     * <p>The meeting is the {@link #MEETING_HOURS} hours straight after work, cut short at
     * bedtime.
     */
    public Slot slotAt(long dayTime) {
        // floorMod keeps negative day times on the clock, and the sunrise offset lifts tick 0 to
        // 6; tick 18000 gives 18 + 6 = 24, which wrap folds back to midnight.
        double hour = Math.floorMod(dayTime, HOURS_PER_DAY * (long) TICKS_PER_HOUR)
                / (double) TICKS_PER_HOUR + SUNRISE_HOUR;

        // Measuring from waking turns a day that runs past midnight into one straight line; with
        // wake 22 and hour 3, this gives 5.
        double sinceWake = wrap(hour - wakeUp);

        int start = sinceWakeUp(workStart);
        int end = sinceWakeUp(workEnd);
        int awake = awakeHours();

        // The checks run in order, so sleep wins over everything, and a meeting that would run
        // past bedtime is cut off by the min below.
        if (sinceWake >= awake) return Slot.REST;
        if (sinceWake < start) return Slot.IDLE;
        if (sinceWake < end) return Slot.WORK;
        if (sinceWake < Math.min(end + MEETING_HOURS, awake)) return Slot.MEET;
        return Slot.IDLE;
    }

    /** What a trader is up to at a given hour. */
    public enum Slot {
        IDLE,
        WORK,
        MEET,
        REST
    }

    /**
     * Always 0..23, even when the hour is earlier on the clock than waking.
     */
    private int sinceWakeUp(int hour) {
        return Math.floorMod(hour - wakeUp, HOURS_PER_DAY);
    }

    private static double wrap(double hour) {
        return ((hour % HOURS_PER_DAY) + HOURS_PER_DAY) % HOURS_PER_DAY;
    }

    /**
     * The codec checks only the 0..23 range; a schedule with work outside the waking day still
     * decodes, so isValid is the check for that.
     */
    public static final MapCodec<WorkSchedule> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    DataFormat.field(),
                    Codec.intRange(0, 23).fieldOf("wake_up").forGetter(WorkSchedule::wakeUp),
                    Codec.intRange(0, 23).fieldOf("work_start").forGetter(WorkSchedule::workStart),
                    Codec.intRange(0, 23).fieldOf("work_end").forGetter(WorkSchedule::workEnd),
                    Codec.intRange(0, 23).fieldOf("bedtime").forGetter(WorkSchedule::bedtime))
            .apply(i, (format, wakeUp, workStart, workEnd, bedtime) ->
                    new WorkSchedule(wakeUp, workStart, workEnd, bedtime)));
    public static final Codec<WorkSchedule> CODEC = MAP_CODEC.codec();

    /**
     * Shift one of the four hours (0 wake up, 1 work start, 2 work end, 3 bedtime) by
     * {@code delta}, wrapping round the day.
     */
    public WorkSchedule with(int field, int delta) {
        // Shifting wraps but does not check the result, so a shifted schedule may fail isValid.
        return switch (field) {
            case 0 -> new WorkSchedule(wrap(wakeUp + delta), workStart, workEnd, bedtime);
            case 1 -> new WorkSchedule(wakeUp, wrap(workStart + delta), workEnd, bedtime);
            case 2 -> new WorkSchedule(wakeUp, workStart, wrap(workEnd + delta), bedtime);
            case 3 -> new WorkSchedule(wakeUp, workStart, workEnd, wrap(bedtime + delta));
            default -> throw new IllegalArgumentException("field " + field);
        };
    }

    /** The hour one field names. */
    public int hour(int field) {
        return switch (field) {
            case 0 -> wakeUp;
            case 1 -> workStart;
            case 2 -> workEnd;
            case 3 -> bedtime;
            default -> throw new IllegalArgumentException("field " + field);
        };
    }

    private static int wrap(int hour) {
        return Math.floorMod(hour, HOURS_PER_DAY);
    }
}
