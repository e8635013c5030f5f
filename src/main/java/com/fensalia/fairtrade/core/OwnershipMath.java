package com.fensalia.fairtrade.core;

/**
 * Whether a player may claim in a settlement: free when the feature is off, the settlement has
 * no adults or solo claims are off; in easy solo mode a lighter trust step suffices; otherwise
 * the trust step and minimum must be met, and an existing elder must be near.
 */
public final class OwnershipMath {
    private OwnershipMath() {
    }

    /** How solo claims behave. */
    public enum Solo { OFF, EASY, FULL }

    public enum Verdict { ALLOWED, NEEDS_TRUST, NEEDS_ELDER }

    /**
     * Does this claim pass? {@code adults} the settlement's villager count; {@code step}/
     * {@code trust} the claimant's standing there; {@code hasElder} whether an elder exists;
     * {@code elderNear} whether the elder is present at the claim.
     */
    public static Verdict claim(Rule rule, int adults, TrustMath.Step step, double trust,
                                boolean hasElder, boolean elderNear) {
        // A settlement without adults is free to claim.
        if (rule.free() || adults <= 0) {
            return Verdict.ALLOWED;
        }
        if (rule.easy()) {
            // The EASY gate ignores trustMin and the elder.
            return step.ordinal() >= rule.soloStep().ordinal() ? Verdict.ALLOWED : Verdict.NEEDS_TRUST;
        }
        // Steps are compared by their declaration order in TrustMath.Step.
        if (step.ordinal() < rule.step().ordinal() || trust < rule.trustMin()) {
            return Verdict.NEEDS_TRUST;
        }
        // With no elder at all, trust alone is enough.
        return hasElder && !elderNear ? Verdict.NEEDS_ELDER : Verdict.ALLOWED;
    }

    /**
     * The configuration a claim is judged by. {@code enabled} is the ownership feature toggle;
     * {@code solo} and {@code soloMode} the solo-claim setting; {@code step}/{@code trustMin}
     * the strict gate; {@code soloStep} the EASY gate.
     */
    public record Rule(boolean enabled, boolean solo, Solo soloMode,
                       TrustMath.Step step, double trustMin, TrustMath.Step soloStep) {
        private boolean free() {
            // Solo set together with mode OFF makes every claim free; with solo unset, the strict
            // gate applies.
            return !enabled || (solo && soloMode == Solo.OFF);
        }

        private boolean easy() {
            return solo && soloMode == Solo.EASY;
        }
    }
}
