package com.fensalia.fairtrade.laws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Market hours (Laws.marketHours) on Fabric: in the work hours of a market day the villagers leave
 * their workstations for a ring of 6 blocks around their bell (debug village: bell at 0 -60 -5, the
 * four adults spawn at z -7, the farmer's composter at -5 -60 -10).
 */
class MarketHoursTest {
    private static final Pattern VILLAGER = Pattern.compile("#(\\d+) minecraft:villager at (-?\\d+), -60, (-?\\d+)");

    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** Distance from the bell of each listed villager, in the order of the ids. */
    private static List<Double> fromBell(List<String> ids) throws Exception {
        Matcher m = VILLAGER.matcher(Game.run("entities"));
        List<Double> out = new ArrayList<>();
        while (m.find())
            if (ids.contains(m.group(1)))
                out.add(Math.hypot(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) + 5));
        assertEquals(ids.size(), out.size());
        return out;
    }

    @Test
    void marketHoursGatherVillagersAtTheBell() throws Exception {
        assertTrue(Game.run("/fairtrade debug scene village force").contains("[chat] Village built"));
        List<String> adults = new ArrayList<>();
        Matcher m = VILLAGER.matcher(Game.run("entities"));
        while (m.find()) if (m.group(3).equals("-7")) adults.add(m.group(1));
        assertEquals(4, adults.size());
        String saved = Game.run("give minecraft:air", "sneak on", "use 0 -60 -5", "click 120 214", "sneak off", "tick 40");
        assertTrue(saved.contains("[actionbar] Laws saved"), saved);

        // A plain work day: the villagers keep to their workstations, some well off the ring.
        Game.run("/fairtrade debug time work", "tick 400");
        List<Double> work = fromBell(adults);
        assertTrue(work.stream().anyMatch(d -> d > 7.5), work.toString());

        // Work hours of a market day: every adult stands on the ring around the bell.
        assertTrue(Game.run("/fairtrade debug time market", "tick 400").contains("[actionbar] Market day today!"));
        List<Double> market = fromBell(adults);
        assertTrue(market.stream().allMatch(d -> d >= 5 && d <= 7), market.toString());
    }
}
