package com.fensalia.fairtrade.laws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/**
 * On NeoForge: ringing an unowned bell calls the elder only past the trust gate (Ownership.mayClaim /
 * lockedReason); the elder hands the bell over, and its laws screen then saves through the payloads.
 */
class ElderClaimNeoForgeTest {
    @Test
    void elderHandsTheBellOnlyToTrustedPlayers() throws Exception {
        Game.boot("neoforge");
        Game.run("/fairtrade debug scene village", "tick 40", "give minecraft:air");
        String locked = Game.run("use 0 -60 -5");
        assertTrue(locked.contains("[actionbar] You must be Acquaintance here to claim the bell (you are Stranger)"), locked);
        Game.run("/fairtrade debug trust grant acquaintance", "tick 30");
        // The elder walks over (or already stands by the bell) and hands it over.
        String called = Game.run("use 0 -60 -5", "tick 300");
        assertTrue(called.contains("[actionbar] The elder is coming"), called);
        assertTrue(called.contains("[advancement] A Gift of a Bell"), called);
        String laws = Game.run("sneak on", "use 0 -60 -5", "click 333 96", "click 120 214");
        assertTrue(laws.contains("[screen] Village Laws"), laws);
        assertTrue(laws.contains("[actionbar] Laws saved"), laws);
    }
}
