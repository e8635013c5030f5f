package com.fensalia.fairtrade.trust;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The village's demand (Demand.view) rides in the market view and shows on the elder's slate. */
class DemandTest {
    @Test
    void boughtGoodsShowAsWantedOnTheSlate() throws Exception {
        Game.boot("fabric");
        assertTrue(Game.run("/fairtrade demo", "tick 120", "hold 7", "sneak on").contains("[chat] Demo built"));
        // The elder is whichever villager opens the slate on an empty-handed sneak-use.
        String elder = null;
        for (int i = 3; elder == null && i < 18; i++) {
            if (Game.run("use " + i).contains("[screen] Elder's Slate")) elder = Integer.toString(i);
            Game.run("close");
        }
        assertNotNull(elder);
        Path dir = Files.createTempDirectory("slate");
        byte[] before = slate(elder, dir.resolve("before.png"));
        String bought = Game.run("hold 0", "give minecraft:emerald 20", "use 6", "trade 0", "trade 0", "trade 0", "trade 0", "close");
        assertTrue(bought.contains("[actionbar] Demand for Brick is rising"), bought);
        // The same page, drawn the same way, now carries the "Wanted" row.
        assertFalse(Arrays.equals(before, slate(elder, dir.resolve("after.png"))));
    }

    private static byte[] slate(String elder, Path png) throws Exception {
        String out = Game.run("tick 20", "hold 7", "sneak on", "use " + elder, "click 10 10", "screenshot " + png, "close", "sneak off");
        assertTrue(out.contains("[screen] Elder's Slate"), out);
        return Files.readAllBytes(png);
    }
}
