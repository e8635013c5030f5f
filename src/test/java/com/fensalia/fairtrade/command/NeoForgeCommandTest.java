package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The NeoForge check for section B: the debug panel payload and its button's command round trip. */
class NeoForgeCommandTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("neoforge");
    }

    @Test
    void j13DebugPanelOnNeoForge() throws Exception {
        CommandJobsTest.has(Game.run(CommandJobsTest.VILLAGE, "/fairtrade debug", "click 213 58"),
                "[screen] Fair Trade Debug", "[chat] Skipped 3 h; day ");
    }
}
