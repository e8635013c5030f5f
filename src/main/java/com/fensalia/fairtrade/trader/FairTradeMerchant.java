/*
 * Getter and setter that store a TradeSession, or null, on a merchant.
 */
package com.fensalia.fairtrade.trader;

import org.jspecify.annotations.Nullable;

/**
 * @see TradeSession
 */
public interface FairTradeMerchant {

    @Nullable TradeSession fairtrade$getSession();

    void fairtrade$setSession(@Nullable TradeSession session);
}
