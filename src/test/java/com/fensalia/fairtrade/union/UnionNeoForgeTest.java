package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/** The union's payloads both ways on NeoForge: the petition sheet opens on the client and the signature comes back. */
class UnionNeoForgeTest {
    @Test
    void petitionSignedOnNeoForge() throws Exception {
        Game.boot("neoforge");
        UnionTest.village();
        UnionTest.check(Game.run("/fairtrade rally petition Dev", "use"), "[screen] Petition");
        UnionTest.check(Game.run("click 150 200", "click 280 188"), "You signed for the village at 0, -5");
    }
}
