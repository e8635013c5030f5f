package com.fensalia.fairtrade.order;

import com.fensalia.fairtrade.core.PriceFloor;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.WorkSchedule;

/** The pure arithmetic of orders. */
public final class OrderMath {
    /** Villager level of a master. */
    public static final int MASTER = 5;
    /** The most offers kept while on a break. */
    public static final int FIRST_LEVEL_OFFERS = 2;
    /** Multiplier for the reputation discount on an order. */
    public static final float PRICE_MULTIPLIER = 0.05f;

    private static final int MAX_PAYMENT = 64;

    private OrderMath() {}

    /**
     * What an order costs, split into deposit and remainder, with the breakdown of its price.
     */
    public record Quote(int deposit, int remainder, PriceFloor.Breakdown breakdown) {
        public int price() {
            return deposit + remainder;
        }
    }

    /** Prices an order after discounts; each part is capped at one stack of payment. */
    public static Quote quote(int price, int reputation, int curedReputation, int heroAmplifier,
                             double multiplier, double floor) {
        int base = Math.max(1, price);
        // Both discounts come back as positive amounts and are negated here before going into the
        // breakdown.
        int discount = -PriceFloor.reputationDiscount(reputation, PRICE_MULTIPLIER)
                - PriceFloor.heroDiscount(base, heroAmplifier);
        var breakdown = PriceFloor.breakdown(base, discount, curedReputation, PRICE_MULTIPLIER,
                heroAmplifier, PriceMath.delta(base, multiplier), floor);
        // The total is held between 1 and two stacks; the deposit takes half rounded down, at
        // least 1, and the remainder the rest, so the parts never exceed one stack each.
        int total = Math.clamp(breakdown.price(), 1, MAX_PAYMENT * 2);
        int deposit = Math.clamp(total / 2, 1, MAX_PAYMENT);
        return new Quote(deposit, Math.clamp(total - deposit, 0, MAX_PAYMENT), breakdown);
    }

    public static int days(double workdays) {
        // The small epsilon stops float error from adding a day, e.g. 2.0000000001 stays 2 days;
        // anything at or below 1 is one day.
        return Math.max(1, (int) Math.ceil(workdays - 1e-9));
    }

    /** Off the clock: before the break ends, or on an idle or meeting slot. */
    public static boolean onBreak(long now, long breakUntil, WorkSchedule.Slot slot) {
        return now < breakUntil || slot == WorkSchedule.Slot.IDLE || slot == WorkSchedule.Slot.MEET;
    }

    /** Whether the progress crossed into a new round before the order was done. */
    public static boolean breakAfter(int before, int after, int round, int duration) {
        // A round of zero never breaks, and finishing on a boundary gives no break; integer
        // division counts whole rounds passed, e.g. 9 to 11 with round 10 crosses one.
        return round > 0 && after < duration
                && after / round > before / round;
    }

    /** Offers still shown on a break, at most {@link #FIRST_LEVEL_OFFERS}. */
    public static int offersOnBreak(int offers) {
        return Math.min(FIRST_LEVEL_OFFERS, Math.max(0, offers));
    }

    /** Whether a level change reached master from a lower, known level. */
    public static boolean mastered(int before, int after) {
        // A level of zero or less counts as unknown, so loading an existing master never reports a
        // new mastery.
        return before > 0 && before < MASTER && after >= MASTER;
    }
}
