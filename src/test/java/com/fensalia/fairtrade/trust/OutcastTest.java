package com.fensalia.fairtrade.trust;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Outcasts and penance, on NeoForge (its attachments must register before the registries). */
class OutcastTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("neoforge");
    }

    @Test
    void anOutcastIsRefusedTradeUntilThePenanceIsBrought() throws Exception {
        String[] ids = ElderTest.village();
        String cast = Game.run("/fairtrade debug trust deeds -100", "use " + ids[1]);
        assertTrue(cast.contains("[advancement] Outcast"), cast);
        assertTrue(cast.contains("[actionbar] They won't take anything from you"), cast);
        Game.run("sneak on");
        String wrong = Game.run("give minecraft:emerald 5", "use " + ids[0]);
        assertTrue(wrong.contains("[actionbar] They did not ask for Emerald"), wrong);
        // A stack used up by the penance is still named by what it held.
        String part = Game.run("give minecraft:wheat 4", "use " + ids[0]);
        assertTrue(part.contains("[actionbar] You brought 4 Wheat"), part);
        String back = Game.run("give minecraft:wheat 64", "use " + ids[0], "give minecraft:iron_ingot 64", "use " + ids[0]);
        assertTrue(back.contains("[chat] Taken back; the scar lasts 7 days"), back);
    }
}
