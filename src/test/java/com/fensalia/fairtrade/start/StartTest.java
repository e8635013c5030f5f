package com.fensalia.fairtrade.start;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/** The start on one loader: the mod initialises, its commands register, payloads cross both ways. */
abstract class StartTest {
    abstract String loader();

    @Test
    void demoTradeAndLedger() throws Exception {
        Game.boot(loader());
        assertTrue(Game.run("/fairtrade demo").contains("[chat] Demo built"));
        String trade = Game.run("tick 40", "give minecraft:emerald 10", "use 6", "trade 0", "close");
        // The trade-start mixin marks the price up away from a shop; the completion mixin greets the player.
        assertTrue(trade.contains("[actionbar] Prices: +50%") && trade.contains("[trade] 0: 2 Emerald -> 1 Brick"), trade);
        assertTrue(trade.contains("[host] took 1 Brick") && trade.contains("Villager knows you now"), trade);
        // The ledger's book payload travels to the client and opens the screen there.
        assertTrue(Game.run("give fairtrade:ledger", "use").contains("[screen] Ledger"));
    }
}
