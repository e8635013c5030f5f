package com.fensalia.fairtrade.life;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Special orders from a master weaponsmith: quote, signed ticket, work breaks, reading and collecting. */
class SpecialOrderTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** A fresh demo smith traded up to master (12 + 4 + 4 trades), met at its store in work hours. */
    static String master() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/clear", "/fairtrade demo force").contains("[chat] Demo built"));
        String smith = VillagerLifeTest.at("-33, -60, -9");
        Game.run("/fairtrade debug time morning", "hold 1", "give minecraft:emerald 64", "hold 2", "give minecraft:emerald 64",
                "hold 3", "give minecraft:emerald 64", "hold 0", "use " + smith);
        for (int i = 0; i < 20; i++) Game.run("trade " + (i < 12 ? 0 : i < 16 ? 1 : 2));
        Game.run("close", "hold 1", "give minecraft:emerald 64", "hold 2", "give minecraft:emerald 64", "hold 0", "give minecraft:air",
                "/fairtrade debug time work", "/tp -33 -60 -6");
        return smith;
    }

    /** Opens the quote's draft form from the button under the trade screen (placed by the frame the host draws after each input). */
    static String draft(String smith) throws Exception {
        return Game.run("use " + smith, "click 124 217");
    }

    /** Signs the draft and presses Sign. */
    static String sign(String smith) throws Exception {
        return draft(smith) + Game.run("click 130 188", "click 174 213");
    }

    @Test
    void masterQuotesAnOrder() throws Exception {
        String out = draft(master());
        assertTrue(out.contains("[screen] Order Form"), out);
        Game.run("close");
    }

    @Test
    void signedOrderTakesDepositAndGivesTicket() throws Exception {
        String out = sign(master());
        assertTrue(out.contains("[chat] Villager took the order: 3 days, 22 emeralds on delivery"), out);
    }

    @Test
    void signingRefusedWithoutDepositOrFarAway() throws Exception {
        String smith = master();
        assertTrue(Game.run("/clear").contains("Removed"));
        String broke = sign(smith);
        assertTrue(broke.contains("[actionbar] Pay a 21 emerald deposit"), broke);
        assertFalse(broke.contains("took the order"), broke);
        // Walking off (beyond 8 blocks) before signing voids the quote.
        String far = draft(smith) + Game.run("/tp -33 -60 4", "click 130 188", "click 174 213");
        assertTrue(far.contains("[actionbar] That offer is gone"), far);
    }

    @Test
    void orderWorkPausesForBreaks() throws Exception {
        String smith = master();
        sign(smith);
        // While working the order the smith does not trade (an empty hand, the ticket would ask about the order).
        String busy = Game.run("hold 8", "give minecraft:air", "tick 100", "use " + smith);
        assertFalse(busy.contains("[screen] Trading"), busy);
        // After a round of work (3 minutes at a store) the smith takes a one-minute break; trading is allowed.
        assertTrue(Game.run("tick 3600", "use " + smith).contains("[screen] Trading"));
        String end = Game.run("tick 1300", "frame");
        assertTrue(end.contains("[screen] closed"), end);
        assertTrue(end.matches("(?s).*\\[frame\\] text (Back to work!|Break's over\\.|Right, where was I\\?).*"), end);
    }

    @Test
    void ticketReadsAsForm() throws Exception {
        sign(master());
        assertTrue(Game.run("use").contains("[screen] Order Form"));
        Game.run("close");
    }

    @Test
    void readyOrderIsCollectedWithReceipt() throws Exception {
        String smith = master();
        sign(smith);
        assertTrue(Game.run("/fairtrade debug order finish").contains("[chat] Villager finished your order"));
        String out = Game.run("tick 20", "use " + smith, "click 240 192", "click 326 217");
        assertTrue(out.contains("[actionbar] Villager shows you "), out);
        // After the two-second presentation the remainder is paid and the goods change hands.
        String got = Game.run("tick 60");
        assertTrue(got.contains("[chat] You got Diamond "), got);
    }
}
