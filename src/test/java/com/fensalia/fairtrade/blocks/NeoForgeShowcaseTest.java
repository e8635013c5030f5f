package com.fensalia.fairtrade.blocks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.Test;

/** On NeoForge the showcase's block entity type and renderer come through the mod-bus events. */
class NeoForgeShowcaseTest {
    @Test
    void showcaseRendersOnNeoForge() throws Exception {
        Game.boot("neoforge");
        assertTrue(Game.run("/fairtrade demo", "/fairtrade debug time work", "tick 40").contains("Demo built"));
        String out = Game.run("give fairtrade:showcase", "place -11 -60 0", "tick 120", "frame");
        assertTrue(out.contains("item.minecraft.enchanted_book (FIXED) @ -11.00"), out);
    }
}
