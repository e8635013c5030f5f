package com.fensalia.fairtrade.trade;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trade-window payloads (status and price breakdown) through NeoForge's networking. */
class TradeNeoForgeTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("neoforge");
    }

    @Test
    void tradeWindowShowsBadgeAndPriceTooltip() throws Exception {
        TradeTest.badgeAndTooltip();
    }
}
