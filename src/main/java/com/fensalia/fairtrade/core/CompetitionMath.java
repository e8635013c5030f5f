package com.fensalia.fairtrade.core;

/**
 * Pure math for competition: each rival trader lowers the price multiplier, up to a cap.
 */
public final class CompetitionMath {
    private CompetitionMath() {
    }

    /**
     * The trade multiplier against {@code rivals} competitors: each pulls the price down by
     * {@code perRival}, up to {@code max}.
     */
    public static double multiplier(int rivals, double perRival, double max) {
        // Negative rivals count as none. Example: 3 rivals, perRival 0.05, max 0.1 gives 0.9.
        return 1.0 - Math.min(Math.max(0, rivals) * perRival, max);
    }
}
