package com.fensalia.fairtrade.laws;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Laws, fatigue and the bell on Fabric, in a world opened to LAN so that
 * ownership counts. Every test rebuilds the debug village: its bell stands at 0 -60 -5, the farmer
 * at -3 -60 -7, a baby at 0 -60 -3. The laws screen is 427x240 GUI pixels: the four rows' steppers
 * sit at y 52/74/96/118 ('<' x 263, '>' x 333); Save at (120, 214), the middle button at (213, 214).
 */
class LawsTest {
    private static final String BELL = "0 -60 -5";

    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
        assertTrue(Game.run("/publish").contains("Local game hosted"));
    }

    /** Builds the debug village and returns the farmer's entity id. */
    private static String village() throws Exception {
        assertTrue(Game.run("/fairtrade debug scene village force").contains("[chat] Village built"));
        Matcher farmer = Pattern.compile("#(\\d+) minecraft:villager at -3, -60, -7").matcher(Game.run("entities"));
        assertTrue(farmer.find());
        return farmer.group(1);
    }

    /** Sneak-uses the bell with an empty hand, steps one row up `clicks` times and saves. */
    private static String saveBellLaws(String bell, int rowY, int clicks) throws Exception {
        List<String> lines = new ArrayList<>(List.of("give minecraft:air", "sneak on", "use " + bell));
        for (int i = 0; i < clicks; i++) lines.add("click 333 " + rowY);
        lines.add("click 120 214");
        lines.add("sneak off");
        return Game.run(lines.toArray(String[]::new));
    }

    @Test
    void bellLawsScreenSavesAndClaims() throws Exception {
        village();
        String out = saveBellLaws(BELL, 96, 1);
        assertTrue(out.contains("[screen] Village Laws"), out);
        assertTrue(out.contains("[sound] minecraft:block.bell.use at 0 -60 -5"), out);
        assertTrue(out.contains("[chat] You now keep this bell's laws"), out);
        assertTrue(out.contains("[actionbar] Laws saved"), out);
        // Without sneaking the bell is only rung: no laws screen.
        assertFalse(Game.run("use " + BELL).contains("[screen]"));
    }

    @Test
    void workScheduleGivesOneVillagerOwnHoursAndResets() throws Exception {
        String farmer = village();
        // Laws leave babies alone; the baby is the nearest villager.
        assertTrue(Game.run("give fairtrade:work_schedule", "use villager").contains("[actionbar] Villager has no job"));
        String out = Game.run("use " + farmer, "click 333 96", "click 100 214");
        assertTrue(out.contains("[screen] Villager"), out);
        assertTrue(out.contains("[actionbar] Hours saved for Villager"), out);
        // Reset is offered now that the hours are personal.
        assertTrue(Game.run("use " + farmer, "click 213 214").contains("[actionbar] Villager follows the village hours"));
    }

    @Test
    void councilRefusesOfflinePlayersAndReleases() throws Exception {
        village();
        saveBellLaws(BELL, 96, 0);
        String out = Game.run("sneak on", "use " + BELL, "click 213 214", "click 150 170", "type Alex", "click 300 170");
        assertTrue(out.contains("[actionbar] Alex is not online"), out);
        out = Game.run("click 280 194", "click 280 194", "sneak off");
        assertTrue(out.contains("[actionbar] Bell released"), out);
        // Released: the next save claims the bell again.
        assertTrue(saveBellLaws(BELL, 96, 0).contains("[chat] You now keep this bell's laws"));
    }

    @Test
    void villageHoursDecideWhenVillagersWork() throws Exception {
        String farmer = village();
        Game.run("/fairtrade debug time work", "tick 5");
        String before = Game.run("give minecraft:emerald 5", "use " + farmer, "close");
        assertTrue(before.contains("[trade] 0:"), before);
        assertFalse(before.contains("Prices: +"), before);
        // Work now starts at 11:00, so at 08:00 the farmer is off duty and charges more.
        saveBellLaws(BELL, 74, 3);
        String after = Game.run("give minecraft:emerald 5", "use " + farmer, "close");
        assertTrue(after.contains("[actionbar] Prices: +"), after);
    }

    @Test
    void overworkTiresThenCollapses() throws Exception {
        String farmer = village();
        // Personal hours: wake 06, work 06-03, bed 05: 21 hours of work a day.
        List<String> lines = new ArrayList<>(List.of("give fairtrade:work_schedule", "use " + farmer));
        for (int i = 0; i < 11; i++) lines.add("click 333 118");
        for (int i = 0; i < 12; i++) lines.add("click 333 96");
        lines.addAll(List.of("click 263 74", "click 263 74", "click 100 214", "tick 40",
                "/fairtrade debug time hours 12", "tick 40", "/fairtrade debug time hours 12", "tick 40",
                "give minecraft:emerald 5", "use " + farmer, "close"));
        String tired = Game.run(lines.toArray(String[]::new));
        assertTrue(tired.contains("[actionbar] Villager is tired: prices +"), tired);
        StringBuilder later = new StringBuilder();
        for (int i = 0; i < 6 && !later.toString().contains("collapsed"); i++)
            later.append(Game.run("/fairtrade debug time hours 12", "tick 40"));
        assertTrue(later.toString().contains("[chat] Villager collapsed"), later.toString());
        String refused = Game.run("give minecraft:emerald 5", "use " + farmer, "close");
        assertTrue(refused.contains("[actionbar] Villager is too tired to trade"), refused);
        assertFalse(refused.contains("[trade]"), refused);
    }

    @Test
    void brokenBellCarriesItsVillageAndUnionBook() throws Exception {
        village();
        // A bell of our own beside the player, so its drop can be picked up.
        Game.run("break " + BELL, "give minecraft:bell", "place 0 -60 1", "tick 120");
        assertTrue(Game.run("/fairtrade debug union points overwork 30").contains("now 30 of"));
        saveBellLaws("0 -60 1", 96, 1);
        assertFalse(Game.run("frame").contains("crumbling"));
        String out = Game.run("break 0 -60 1", "tick 12", "place 0 -60 1", "/fairtrade debug union points overwork 1");
        assertTrue(out.contains("[host] broken"), out);
        assertTrue(out.contains("now 31 of"), out);
        // The bell put back down from the carried item is drawn cracked.
        assertTrue(Game.run("frame").contains("crumbling"));
    }

    @Test
    void calendarDaysFollowTheVillageLaws() throws Exception {
        village();
        saveBellLaws(BELL, 74, 3);
        assertTrue(Game.run("tick 40", "/fairtrade debug time market", "tick 100").contains("[actionbar] Market day today!"));
        assertTrue(Game.run("/fairtrade debug time day_off", "tick 100").contains("[actionbar] Day off today!"));
    }
}
