/*
 * Builds the demo street and the rally demo in a Fabric world of their own and checks that a
 * repeat build without force is refused while a forced one succeeds.
 */
package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The demo street and the rally demo, in their own world. */
class DemoBuildTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    @Test
    void demoStreetAndRallyDemo() throws Exception {
        // The second plain demo is refused for lack of an 81 by 27 area; the forced third one
        // builds again.
        CommandJobsTest.has(Game.run("/fairtrade demo", "/fairtrade demo", "/fairtrade demo force"),
                "[chat] Demo built", "blocks in the way (needs 81 by 27)");
        CommandJobsTest.has(Game.run("/fairtrade rally demo", "/fairtrade rally demo force", "/fairtrade rally"),
                "blocks in the way (needs 19 clear)", "[chat] Rally demo built",
                "[chat] Rallying against Dev: prisoners, killing, overwork, children, homes");
    }
}
