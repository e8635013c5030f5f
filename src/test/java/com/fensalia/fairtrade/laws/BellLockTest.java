package com.fensalia.fairtrade.laws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/** An owned bell under a rally is held against every player but operators (own JVM: it deops the player). */
class BellLockTest {
    @Test
    void rallyingBellCannotBeBrokenByNonOperators() throws Exception {
        Game.boot("fabric");
        Game.run("/publish", "/fairtrade debug scene village", "give minecraft:air", "sneak on", "use 0 -60 -5",
                "click 120 214", "sneak off");
        assertTrue(Game.run("/fairtrade rally start Dev").contains("Rally started against Dev"));
        String out = Game.run("/deop Dev", "break 0 -60 -5");
        assertTrue(out.contains("[actionbar] Not while a rally is on"), out);
        assertTrue(out.contains("[host] not broken"), out);
    }
}
