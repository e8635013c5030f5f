/*
 * Unit checks for PriceMath rounding and percent text, and PriceFloor floor prices, breakdowns and
 * their packing into and out of integer lists.
 */
package com.fensalia.fairtrade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PriceRulesTest {
    @Test
    void deltaRoundsHalvesAwayFromZeroAndIgnoresBadInput() {
        // 10 × 0.25 = 2.5 rounds up to 3, and 10 × -0.25 = -2.5 rounds down to -3; a zero base or
        // NaN gives 0.
        assertEquals(3, PriceMath.delta(10, 1.25));
        assertEquals(-3, PriceMath.delta(10, 0.75));
        assertEquals(0, PriceMath.delta(0, 2.0));
        assertEquals(0, PriceMath.delta(10, Double.NaN));
        assertEquals("+50%", PriceMath.percentText(1.5));
        assertEquals("-4%", PriceMath.percentText(0.96));
        assertEquals("0%", PriceMath.percentText(1.0));
    }

    @Test
    void floorNeverDropsBelowOneCoinAndTightensAfterMistreatment() {
        // 10 × 0.3 = 3; 10 × 0.01 = 0.1 is lifted to one coin, but a zero factor stays 0.
        assertEquals(3, PriceFloor.floorPrice(10, 0.3));
        assertEquals(1, PriceFloor.floorPrice(10, 0.01));
        assertEquals(0, PriceFloor.floorPrice(10, 0));
        // The flag picks the second value; without it the first is kept.
        assertEquals(0.5, PriceFloor.floor(true, 0.2, 0.5));
        assertEquals(0.2, PriceFloor.floor(false, 0.2, 0.5));
        assertEquals(8, PriceFloor.heroDiscount(20, 2));
    }

    @Test
    void breakdownRaisesToTheFloorAndSurvivesPacking() {
        // Base 10 with a vanilla discount of 9 would sell for 1; the half floor lifts it to 5.
        PriceFloor.Breakdown b = PriceFloor.breakdown(10, -9, 0, 0.25f, -1, 0, 0.5);
        assertEquals(5, b.floor());
        // Raised is the gap between the floor of 5 and the discounted price of 1.
        assertEquals(4, b.raised());
        assertEquals(5, b.price());
        List<Integer> packed = PriceFloor.pack(List.of(b, b));
        assertEquals(List.of(b, b), PriceFloor.unpack(packed.subList(0, packed.size())));
        // Dropping the last packed integer cuts the second breakdown short, so only the first is
        // unpacked.
        assertEquals(List.of(b), PriceFloor.unpack(packed.subList(0, packed.size() - 1)));
    }
}
