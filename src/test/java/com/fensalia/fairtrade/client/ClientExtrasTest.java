package com.fensalia.fairtrade.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Jade tooltip, the debug panel, the raised placard. */
class ClientExtrasTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
        Game.run("/fairtrade rally demo", "tick 100");
    }

    /** Looking at a striking villager shows its price state and the strike. */
    @Test
    void jadeVillagerTooltip() throws Exception {
        String out = Game.run("/fairtrade rally demo force", "look 2 -59 -3");
        assertTrue(out.contains("[jade] No shop, prices +50%"), out);
        assertTrue(out.contains("[jade] On strike"), out);
    }

    /** A panel button runs its debug command on the server and the answer shows. */
    @Test
    void debugPanelButtonRunsCommand() throws Exception {
        // A refresh opens no panel; it only updates one that is open.
        assertFalse(Game.run("/fairtrade debug panel refresh").contains("[screen]"));
        assertTrue(Game.run("/fairtrade debug panel").contains("[screen] Fair Trade Debug"));
        String out = Game.run("click 76 58", "tick 1");
        assertTrue(out.contains("[chat] Skipped 1 h; day 0, 07:"), out);
        assertFalse(Game.run("/fairtrade debug panel refresh").contains("[screen]"));
        Game.run("close");
    }

    /** Rallying villagers hold their placards raised (the layer's placard pose, scale 1.36). */
    @Test
    void rallyPlacardRaised() throws Exception {
        String out = Game.run("frame");
        assertTrue(out.contains("item.fairtrade.placard (FIXED) @"), out);
        assertTrue(out.lines().anyMatch(l -> l.contains("placard (FIXED)") && l.endsWith("x1.36")), out);
    }
}
