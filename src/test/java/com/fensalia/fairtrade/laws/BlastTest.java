/*
 * Claims the debug village bell, detonates TNT two blocks east of it, then checks that the ground
 * under the TNT is gone while the bell still stands.
 */
package com.fensalia.fairtrade.laws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/** Explosions spare an owned bell; its own JVM, since the blast leaves a crater. */
class BlastTest {
    @Test
    void aBlastSparesTheOwnedBellButNotTheGround() throws Exception {
        Game.boot("fabric");
        Game.run("/publish", "/fairtrade debug scene village force");
        // Saving the laws claims the bell, which makes it owned.
        assertTrue(Game.run("sneak on", "use 0 -60 -5", "click 120 214", "sneak off").contains("[actionbar] Laws saved"));
        // TNT has an 80-tick fuse, so 85 ticks let it explode.
        Game.run("give minecraft:tnt", "place 2 -60 -5", "give minecraft:flint_and_steel", "use 2 -60 -5", "tick 85");
        // The crater left nothing to break here.
        assertTrue(Game.run("break 2 -61 -5").contains("[host] not broken"));
        assertTrue(Game.run("break 0 -60 -5").contains("[host] broken"));
    }
}
