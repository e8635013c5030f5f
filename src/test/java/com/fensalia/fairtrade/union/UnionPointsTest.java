/*
 * Checks the grievance arithmetic in UnionMath without a running game. Offences add up per player
 * and stop at MAX_POINTS, and an offence worth zero returns the very same state object. newDay
 * takes forgivePerDay off each player's points for every day that has passed, which can drop a
 * culprit back under the threshold.
 */
package com.fensalia.fairtrade.union;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.config.FairTradeConfig;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class UnionPointsTest {
    private static final UUID ALEX = new UUID(0, 1);
    private static final UUID BO = new UUID(0, 2);

    @Test
    void pointsAddUpToTheCapAndNothingForZero() {
        // Two offences of 70 go past the cap, so the total is held at MAX_POINTS.
        UnionState state = UnionMath.offend(UnionState.EMPTY, ALEX, "Alex", UnionState.Reason.KILLING, 70, 1);
        state = UnionMath.offend(state, ALEX, "Alex", UnionState.Reason.KILLING, 70, 1);
        assertEquals(UnionMath.MAX_POINTS, state.grievance(ALEX).points());
        assertSame(state, UnionMath.offend(state, BO, "Bo", UnionState.Reason.KILLING, 0, 1));
    }

    @Test
    void culpritNeedsTheThresholdAndForgivenessFadesQuietDays() {
        FairTradeConfig.Rallies cfg = new FairTradeConfig.Rallies();
        cfg.threshold = 10;
        cfg.forgivePerDay = 1;
        UnionState state = UnionMath.offend(UnionState.EMPTY, ALEX, "Alex", UnionState.Reason.KILLING, 9, 1);
        state = UnionMath.offend(state, BO, "Bo", UnionState.Reason.KILLING, 12, 1);
        // Only Bo, at 12, reaches the threshold of 10; Alex at 9 does not.
        assertEquals(Optional.of(BO), UnionMath.culprit(state, 1, cfg));
        // Day 1 to day 4 is three days at one point each: Alex 9 becomes 6, Bo 12 becomes 9, so
        // nobody meets the threshold of 10.
        UnionState later = UnionMath.newDay(state, 4, cfg);
        assertEquals(6, later.grievance(ALEX).points());
        assertEquals(9, later.grievance(BO).points());
        assertTrue(UnionMath.culprit(later, 4, cfg).isEmpty());
    }
}
