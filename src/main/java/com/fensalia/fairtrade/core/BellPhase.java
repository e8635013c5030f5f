package com.fensalia.fairtrade.core;

/**
 * Which bell signal fits what the villager is doing and the kind of day it is.
 */
public final class BellPhase {
    /** Idle time. */
    public static final int FREE_TIME = 1;
    /** Work on an ordinary day. */
    public static final int WORK = 2;
    /** Meeting time. */
    public static final int GATHERING = 3;
    /** Rest. */
    public static final int SLEEP = 4;
    /** A day off, whatever the slot. */
    public static final int DAY_OFF = 5;
    /** Work on a market day. */
    public static final int MARKET = 6;

    private BellPhase() {
    }

    public static int signal(WorkSchedule.Slot slot, VillageCalendar.DayType day) {
        // A day off overrides every slot, rest included.
        if (day == VillageCalendar.DayType.DAY_OFF) {
            return DAY_OFF;
        }
        return switch (slot) {
            case IDLE -> FREE_TIME;
            // Only work changes on a market day; idle, meeting and rest signals stay the same.
            case WORK -> day == VillageCalendar.DayType.MARKET ? MARKET : WORK;
            case MEET -> GATHERING;
            case REST -> SLEEP;
        };
    }
}
