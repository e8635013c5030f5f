package com.fensalia.fairtrade.trader;

import com.fensalia.fairtrade.core.PriceMath;

import java.util.function.IntToDoubleFunction;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Steers vanilla's per-offer "special price" diff.
 *
 * <p>The maths that turns a multiplier into a price change lives in {@link PriceMath}; this class
 * just writes it onto the offers.
 */
public final class PriceApplier {

    private PriceApplier() {
    }

    /** Writes each offer's target price into its special-price diff. */
    public static void apply(MerchantOffers offers, IntToDoubleFunction multiplier) {
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Only the first cost's count is priced; the second cost is left alone.
            int current = offer.getBaseCostA().getCount();
            int delta = PriceMath.delta(current, multiplier.applyAsDouble(i));
            // A zero delta is skipped, so offers that would not change are not touched.
            if (delta != 0) {
                // Adds to any diff already present, so callers reset first to avoid stacking.
                offer.addToSpecialPriceDiff(delta);
            }
        }
    }

    /** Clears the special-price diff of every offer. */
    public static void reset(MerchantOffers offers) {
        for (MerchantOffer offer : offers) {
            offer.resetSpecialPriceDiff();
        }
    }
}
