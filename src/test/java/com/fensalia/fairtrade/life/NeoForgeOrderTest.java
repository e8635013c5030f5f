package com.fensalia.fairtrade.life;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** On NeoForge: the quote, the signed answer and the ticket's form travel over its payload wiring. */
class NeoForgeOrderTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("neoforge");
    }

    @Test
    void signedOrderOnNeoForge() throws Exception {
        String smith = SpecialOrderTest.master();
        String out = SpecialOrderTest.sign(smith);
        assertTrue(out.contains("[chat] Villager took the order: 3 days, 22 emeralds on delivery"), out);
        // The ticket's read-out form arrives as a payload too.
        assertTrue(Game.run("use").contains("[screen] Order Form"));
        Game.run("close");
    }
}
