/*
 * Unit checks for LitematicMath, a set of pure static helpers for corners, bit widths, long
 * counts, flat indexes and reading packed values, each compared with hand-worked numbers.
 */
package com.fensalia.fairtrade.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LitematicMathTest {
    @Test
    void cornersAndSizes() {
        assertEquals(5, LitematicMath.min(5, 3));
        // A negative size moves the corner: from 5 with size -3 it lands on 3.
        assertEquals(3, LitematicMath.min(5, -3));
        // The expected widths fit enough bits for ids 0..n-1, never fewer than 2: 4 ids need 2
        // bits, 5 need 3, 17 need 5.
        assertEquals(2, LitematicMath.bits(1));
        assertEquals(2, LitematicMath.bits(4));
        assertEquals(3, LitematicMath.bits(5));
        assertEquals(5, LitematicMath.bits(17));
        // 22 values of 5 bits are 110 bits, which need two 64-bit longs.
        assertEquals(2, LitematicMath.longs(22, 5));
        assertEquals(1 * 3 * 2 + 2 * 2 + 1, LitematicMath.index(1, 1, 2, 2, 3));
    }

    @Test
    void readsAValueSpanningTwoLongs() {
        // 5-bit ids: id 12 sits at bits 60..64, its low four bits in the first long, its top bit in the second.
        int bits = 5;
        long[] data = new long[2];
        data[0] = (12L & 0xF) << 60 | 7L;
        data[1] = 12L >>> 4;
        assertEquals(7, LitematicMath.get(data, bits, 0));
        assertEquals(12, LitematicMath.get(data, bits, 12));
        // Index 13 would read bits 65..69, which are all zero here.
        assertEquals(0, LitematicMath.get(data, bits, 13));
    }
}
