/*
 * Unit checks for VillageCalendar day types and next-day scans, LetterSearch matching and Compass
 * points from world offsets, each using fixed inputs and results worked by hand.
 */
package com.fensalia.fairtrade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalendarAndSearchTest {
    @Test
    void dayTypesPutMarketBeforeDayOff() {
        // The expected days fit a market on every 7th day (6, 13, 20) and a day off on every 3rd
        // (2, 5, ... 20).
        VillageCalendar calendar = new VillageCalendar(7, 30, 4, 7, 3);
        assertEquals(VillageCalendar.DayType.DAY_OFF, calendar.type(2));
        assertEquals(VillageCalendar.DayType.MARKET, calendar.type(6));
        assertEquals(VillageCalendar.DayType.WORK, calendar.type(7));
        // Day 20 is the last of both periods: market wins.
        assertEquals(VillageCalendar.DayType.MARKET, calendar.type(20));
        // The scan starts after day 6 and finds the next market, 7 days later.
        assertEquals(13, calendar.next(6, VillageCalendar.DayType.MARKET));
        assertEquals(new VillageCalendar.Date(125, 7, 6, 1, 2), calendar.date(125));
    }

    @Test
    void aDisabledTypeNeverComes() {
        // A market period of 0 turns markets off, so next answers -1; the day-off period of 2
        // makes day 1 a day off.
        VillageCalendar calendar = new VillageCalendar(7, 30, 4, 0, 2);
        assertEquals(-1, calendar.next(0, VillageCalendar.DayType.MARKET));
        assertEquals(VillageCalendar.DayType.DAY_OFF, calendar.type(1));
        // Both periods 2: every day off is a market day, so the scan gives up.
        assertEquals(-1, new VillageCalendar(7, 30, 4, 2, 2).next(0, VillageCalendar.DayType.DAY_OFF));
    }

    @Test
    void lettersStartAWordAndFollowInOrder() {
        // Each letter here starts a word, in order; "hs" fails because h starts no word and "sw"
        // fails because the order is reversed.
        assertTrue(LetterSearch.matches("ws", "Wheat Seeds"));
        // Case and the ё/е difference are ignored.
        assertTrue(LetterSearch.matches("ёлк", "Елка"));
        assertTrue(LetterSearch.matches("", "anything"));
        assertFalse(LetterSearch.matches("hs", "wheat seeds"));
        assertFalse(LetterSearch.matches("sw", "wheat seeds"));
        assertFalse(LetterSearch.matches("a", ""));
    }

    @Test
    void compassPointsFollowWorldAxes() {
        // Negative z is north and positive x is east; (1, 10) is still south because the small x
        // offset does not tip it.
        assertEquals(Compass.NORTH, Compass.of(0, -10));
        assertEquals(Compass.EAST, Compass.of(10, 0));
        assertEquals(Compass.SOUTH_WEST, Compass.of(-5, 5));
        assertEquals(Compass.NORTH_WEST, Compass.of(-5, -5.5));
        assertEquals(Compass.SOUTH, Compass.of(1, 10));
        assertEquals("north_east", Compass.of(3, -3).key());
    }
}
