package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A data-driven definition of one profession's shop, authored as JSON under
 * {@code data/<namespace>/fairtrade/shop_rules/}.
 *
 * <p>{@code required} conditions must all hold; {@code scored} conditions
 * contribute points that are compared against the {@link Thresholds}.
 */
public record ShopRule(List<ShopCondition> required, List<ScoredCondition> scored, Thresholds thresholds) {

    /**
     * Every field is optional, so an empty JSON object parses to a rule with no required or scored
     * conditions and the default thresholds 4 and 6.
     */
    public static final Codec<ShopRule> CODEC = RecordCodecBuilder.create(i -> i.group(
            ConditionTypes.CODEC.listOf().optionalFieldOf("required", List.of()).forGetter(ShopRule::required),
            ScoredCondition.CODEC.listOf().optionalFieldOf("scored", List.of()).forGetter(ShopRule::scored),
            Thresholds.CODEC.optionalFieldOf("tier_thresholds", Thresholds.DEFAULT).forGetter(ShopRule::thresholds)
    ).apply(i, ShopRule::new));

    /**
     * Both lists are copied immutable, so a caller cannot change a rule after it is built;
     * List.copyOf also rejects null elements.
     */
    public ShopRule {
        required = List.copyOf(required);
        scored = List.copyOf(scored);
    }

    /**
     * Upper bound of the score if every scored condition passes. Points are 0 to 100 each, so
     * three conditions worth 1, 2 and 3 give 6.
     */
    public int maxPoints() {
        int total = 0;
        for (ScoredCondition sc : scored) {
            total += sc.points();
        }
        return total;
    }

    /** Sum of the points from scored conditions that count toward tier 2. */
    public int maxTier2Points() {
        int total = 0;
        for (ScoredCondition sc : scored) {
            // Conditions with from_tier 3 are left out. With points 2 (from_tier 0) and 3
            // (from_tier 3), this returns 2 while maxPoints returns 5.
            if (sc.countsForTier2()) {
                total += sc.points();
            }
        }
        return total;
    }

    /** Largest scan radius any condition needs. */
    public int scanRadius() {
        // Starts at 0, so a rule with no conditions asks for no scan at all.
        int r = 0;
        for (ShopCondition c : required) {
            r = Math.max(r, c.scanRadius());
        }
        for (ScoredCondition sc : scored) {
            r = Math.max(r, sc.condition().scanRadius());
        }
        return r;
    }

    /**
     * Same rule as scanRadius: the tallest column any condition needs, 0 when there are none.
     */
    public int scanHeight() {
        int h = 0;
        for (ShopCondition c : required) {
            h = Math.max(h, c.scanHeight());
        }
        for (ScoredCondition sc : scored) {
            h = Math.max(h, sc.condition().scanHeight());
        }
        return h;
    }

    /**
     * @param points points this condition contributes to the score
     * @param requiredFor tier for which this condition is required, {@code 0} for none
     * @param fromTier the tier from which this condition starts counting
     * @param grantsTier tier granted when this condition is satisfied, {@code 0} for none
     */
    public record ScoredCondition(ShopCondition condition, int points, int requiredFor, int fromTier, int grantsTier) {

        /**
         * The condition's own fields are inlined beside points and the tier fields in one JSON
         * object, rather than nested under a key.
         */
        public static final Codec<ScoredCondition> CODEC = RecordCodecBuilder.create(i -> i.group(
                ConditionTypes.MAP_CODEC.forGetter(ScoredCondition::condition),
                Codec.intRange(0, 100).optionalFieldOf("points", 1).forGetter(ScoredCondition::points),
                Codec.intRange(0, 3).optionalFieldOf("required_for", 0).forGetter(ScoredCondition::requiredFor),
                Codec.intRange(0, 3).optionalFieldOf("from_tier", 0).forGetter(ScoredCondition::fromTier),
                Codec.intRange(0, 3).optionalFieldOf("grants_tier", 0).forGetter(ScoredCondition::grantsTier)
        ).apply(i, ScoredCondition::new));

        /**
         * All tier fields are 0 here, so the condition has no tier requirement or grant and counts
         * toward tier 2.
         */
        public ScoredCondition(ShopCondition condition, int points) {
            this(condition, points, 0, 0, 0);
        }

        /** Whether this condition's points count toward tier 2. */
        public boolean countsForTier2() {
            // 0 (the default) and 1 both count as well, because only 3 is excluded.
            return fromTier <= 2;
        }
    }

    /**
     * Score thresholds.
     *
     * @param tier2 score needed for tier 2
     * @param tier3 score needed for tier 3
     */
    public record Thresholds(int tier2, int tier3) {

        public static final Thresholds DEFAULT = new Thresholds(4, 6);

        /**
         * The JSON keys are the literal strings "2" and "3". Nothing checks that tier3 is at least
         * tier2.
         */
        public static final Codec<Thresholds> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 1000).optionalFieldOf("2", DEFAULT.tier2).forGetter(Thresholds::tier2),
                Codec.intRange(0, 1000).optionalFieldOf("3", DEFAULT.tier3).forGetter(Thresholds::tier3)
        ).apply(i, Thresholds::new));
    }

    /**
     * Built-in rule used when no JSON rule is loaded: requires the workstation
     * and a nearby meeting point, with no scored conditions.
     */
    public static final ShopRule FALLBACK = new ShopRule(
            List.of(WorkstationCondition.INSTANCE, new PoiNearbyCondition(PoiNearbyCondition.MEETING, 80)),
            List.of(),
            Thresholds.DEFAULT
    );
}
