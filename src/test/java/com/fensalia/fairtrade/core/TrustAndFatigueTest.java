/*
 * Unit checks for TrustMath steps, bonds, trust and progress, and for FatigueMath levels and
 * per-condition steps, using one shared instance of each built from fixed constants.
 */
package com.fensalia.fairtrade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TrustAndFatigueTest {
    // Thresholds: stranger 0, acquaintance 20, regular 40, one of us 60, keeper 80; hysteresis 5.
    private static final TrustMath TRUST = new TrustMath(0.5, 2.0, 3, 10, 50, 0, 20, 40, 60, 80, 5, 7, 1, 8, 10);
    private static final FatigueMath FATIGUE = new FatigueMath(2, 1, 2, 3, 40, 70, 40);

    @Test
    void trustStepsClimbAtOnceAndFallOnlyPastHysteresis() {
        // Any trust below the stranger threshold of 0 is an outcast.
        assertEquals(TrustMath.Step.OUTCAST, TRUST.step(-1));
        assertEquals(TrustMath.Step.REGULAR, TRUST.step(40));
        assertEquals(TrustMath.Step.KEEPER, TRUST.step(95));
        // A rise reaches its step at once, here from stranger straight to one of us.
        assertEquals(TrustMath.Step.ONE_OF_US, TRUST.step(61, TrustMath.Step.STRANGER, 0, 0));
        // 37 lies within the hysteresis of 5 below 40, so regular holds; 34 falls below 35 and
        // drops a step.
        assertEquals(TrustMath.Step.REGULAR, TRUST.step(37, TrustMath.Step.REGULAR, -1, 0));
        assertEquals(TrustMath.Step.ACQUAINTANCE, TRUST.step(34, TrustMath.Step.REGULAR, -1, 0));
        // With no ill known, cooling alone stops at acquaintance.
        assertEquals(TrustMath.Step.ACQUAINTANCE, TRUST.step(-10, TrustMath.Step.REGULAR, 0, 0));
        assertEquals(TrustMath.Step.STRANGER, TRUST.step(-10 + 10, TrustMath.Step.REGULAR, 0, 1));
    }

    @Test
    void trustWeighsBondsDeedsAndGrievances() {
        // Depth 3: 100 + 90 + 40 over 3.
        assertEquals(230 / 3.0, TRUST.bonds(List.of(120.0, 90.0, 40.0, 10.0), 2), 1e-9);
        // Deeds are capped at 50, grievances cost 2 each.
        assertEquals(0.5 * 40 + 50 - 6, TRUST.trust(40, 80, 3), 1e-9);
        // 30 is halfway from the acquaintance threshold of 20 to the regular threshold of 40.
        assertEquals(0.5, TRUST.progress(30, TrustMath.Step.ACQUAINTANCE), 1e-9);
    }

    @Test
    void fatigueLevelsAndSteps() {
        // Tired begins at 40 and exhausted at 70; the flag alone makes the level collapsed, even
        // at 0.
        assertEquals(FatigueMath.Level.RESTED, FATIGUE.level(39.9, false));
        assertEquals(FatigueMath.Level.TIRED, FATIGUE.level(40, false));
        assertEquals(FatigueMath.Level.EXHAUSTED, FATIGUE.level(70, false));
        assertEquals(FatigueMath.Level.COLLAPSED, FATIGUE.level(FatigueMath.MAX, false));
        assertEquals(FatigueMath.Level.COLLAPSED, FATIGUE.level(0, true));
        // Working from 95 stops at 100, and sleeping from 5 stops at 0.
        assertEquals(100, FATIGUE.step(95, FatigueMath.Condition.WORKING, 10), 1e-9);
        assertEquals(0, FATIGUE.step(5, FatigueMath.Condition.SLEEPING, 10), 1e-9);
        // Doubling recovery makes 10 of resting lower 100 to 60.
        assertEquals(60, FATIGUE.withRecovery(2).step(100, FatigueMath.Condition.RESTING, 10), 1e-9);
    }
}
