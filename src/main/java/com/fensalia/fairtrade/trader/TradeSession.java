package com.fensalia.fairtrade.trader;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.market.MarketTrade;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * One open trading session: the state the adjusted offers are built from.
 *
 * @param wellbeingMultiplier factor applied on top of the assessment's price multiplier
 * @param confused            confused items and how often each has been used
 * @param market              the market trade of this session, or {@code null}
 */
public record TradeSession(
        TraderAssessment assessment,
        double xpMultiplier,
        double wellbeingMultiplier,
        FatigueMath.Level fatigue,
        LeisureMath.Mood mood,
        List<Confusion> confused,
        @Nullable MarketTrade market
) {
    /** A session with neutral wellbeing: rested, fine mood, nothing confused and no market trade. */
    public static TradeSession of(TraderAssessment assessment, double xpMultiplier) {
        // Wellbeing factor 1.0 leaves the assessment's multiplier unchanged; the confused list is
        // immutable and empty.
        return new TradeSession(assessment, xpMultiplier, 1.0, FatigueMath.Level.RESTED, LeisureMath.Mood.FINE,
                List.of(), null);
    }

    /** Everything applied to the base price. */
    public double multiplier() {
        // Wellbeing scales on top of the assessment: 1.2 times 0.9 gives 1.08 of the base price.
        return assessment.multiplier() * wellbeingMultiplier;
    }

    public boolean refused() {
        // Refusal comes from the assessment alone; wellbeing and fatigue never cause one.
        return assessment.refused();
    }

    /**
     * A confused item: which offer it belongs to and how often it has been used.
     */
    public record Confusion(int index, int uses) {
        /**
         * Field names "index" and "uses" are the saved keys; renaming them breaks reading stored
         * sessions.
         */
        public static final Codec<Confusion> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("index").forGetter(Confusion::index),
                Codec.INT.fieldOf("uses").forGetter(Confusion::uses)
        ).apply(instance, Confusion::new));
    }
}
