/*
 * Drives the mod's commands in one Fabric game that is booted once for the class, so every test
 * shares the same world and player. Each test sends scripted lines through Game.run and passes the
 * collected output to has, which looks for chat, screen and action-bar fragments. Most tests start
 * from VILLAGE so that leftovers from other tests, which JUnit may run in any order, are rebuilt
 * over.
 */
package com.fensalia.fairtrade.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The commands on Fabric; each test rebuilds the debug village 5 blocks north. */
class CommandJobsTest {
    /**
     * With force the scene is built over existing blocks; without it a second build is refused, as
     * scenesSurveyAndProfiler shows.
     */
    static final String VILLAGE = "/fairtrade debug scene village force";


    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /**
     * Checks each fragment on its own, in no particular order; the failure message names the
     * missing fragment and prints the whole output.
     */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " missing in:\n" + out);
    }

    @Test
    void inspectVillagerAndLookedAtWorkstation() throws Exception {
        has(Game.run(VILLAGE, "/fairtrade inspect @e[type=villager,limit=1]"), "[chat] == Villager, ", "Required:");
        // The player faces south: a composter at eye height 2 blocks away is the look target.
        has(Game.run("hold 7", "give minecraft:composter", "place 0 -59 2", "/fairtrade inspect"),
                "[chat] == Composter, Farmer ==", "[chat] No owner", "0 of 1 must for Store",
                "[chat] Use a ledger to bind a villager here");
    }

    @Test
    void configReloadAndBellLaws() throws Exception {
        // The settings screen is closed before the reload so that later clicks do not land on it.
        has(Game.run("/fairtrade config", "close", "/fairtrade reload"),
                "[screen] Fair Trade Settings", "[chat] Fair Trade reloaded");
        // Sneak-use the bell with an empty hand and press Save on the laws screen: Dev owns the laws.
        has(Game.run(VILLAGE, "hold 8", "sneak on", "use 0 -60 -5", "click 145 214", "sneak off"), "[actionbar] Laws saved");
        // Releasing reports Dev as the former owner, so the first clear finds no owner, the second
        // finds no laws left, and one block east of the bell there is none.
        has(Game.run("/fairtrade laws release 0 -60 -5", "/fairtrade laws clear 0 -60 -5", "/fairtrade laws clear 0 -60 -5",
                        "/fairtrade laws clear 0 -60 -4"),
                "[chat] Bell released (owner was Dev)", "[chat] Laws cleared (owner was -)",
                "[chat] This bell has no laws", "[chat] No bell at 0 -60 -4");
    }

    @Test
    void rallyAdministrationAndRallySkip() throws Exception {
        // The union is reset before the rally starts; the bare rally command then lists the bell
        // and the grounds of the rally.
        has(Game.run(VILLAGE, "/fairtrade debug union reset", "/fairtrade rally start Dev", "/fairtrade rally"),
                "[chat] Bell at 0 -60 -5", "[chat] Rally started against Dev", "[chat] Rallying against Dev: prisoners");
        // Once the rally at the bell is called off, both the jailbreak debug and the bare stop
        // find no rally.
        has(Game.run("/fairtrade rally 0 -60 -5 stop", "/fairtrade rally 0 -60 -5 debug", "/fairtrade rally stop"),
                "was called off", "[chat] Jailbreak: no rally", "[chat] No rally going on");
        has(Game.run("/fairtrade rally petition Dev", "/fairtrade debug time rally"),
                "[chat] Petition handed to Dev", "[chat] Skipped ");
        // Forgiving fails while Dev has no points; after 5 killing points the same command
        // forgives Dev.
        has(Game.run("/fairtrade rally thanks Dev", "/fairtrade rally forgive Dev"),
                "[chat] Thanks rally for Dev", "[chat] Nothing to forgive for Dev");
        has(Game.run("/fairtrade debug union points killing 5", "/fairtrade rally forgive Dev"), "[chat] Dev is forgiven");
    }

    @Test
    void saveBlueprint() throws Exception {
        // The first box holds one workstation; the second, 2 by 1 by 2, holds none; the third
        // spans -60..60 and -60..-50, which is 121x11x121 and past the 48 limit.
        has(Game.run(VILLAGE, "/fairtrade blueprint save tbshop -6 -60 -11 -4 -59 -9",
                        "/fairtrade blueprint save tbbare 20 -60 20 21 -60 21",
                        "/fairtrade blueprint save tbbig -60 -60 -60 60 -50 60"),
                "[chat] Saved tbshop (1 blocks) to ", "tbshop.nbt", "[chat] No workstation in the selection",
                "[chat] Too big: 121x11x121 (max 48)");
    }

    @Test
    void debugPanelCapturesRunAndButtonsRunCommands() throws Exception {
        // The run's refresh updates the open panel.
        has(Game.run(VILLAGE, "/fairtrade debug", "/fairtrade debug run fairtrade rally"), "[screen] Fair Trade Debug", "[chat] Bell at 0 -60 -5");
        // "+3 hours" sends /fairtrade debug run fairtrade debug time hours 3 from the client.
        has(Game.run("/fairtrade debug", "click 213 58", "close"), "[chat] Skipped 3 h; day ");
    }

    @Test
    void timeSkips() throws Exception {
        // The work skip lands on 08:00, and the market skip only reports that calendars are turned
        // off.
        has(Game.run("/fairtrade debug time hours 2", "/fairtrade debug time work", "/fairtrade debug time market"),
                "[chat] Skipped 2 h", ", 08:00", "[chat] Calendars are turned off");
    }

    @Test
    void unionState() throws Exception {
        // Threshold lifts the points from 5 to the full 10; the closing reset leaves the union
        // empty for other tests.
        has(Game.run(VILLAGE, "/fairtrade debug union reset", "/fairtrade debug union points killing 5",
                        "/fairtrade debug union threshold", "/fairtrade debug union ignored 2",
                        "/fairtrade debug union boycott", "/fairtrade debug union golem", "/fairtrade debug union reset"),
                "[chat] +5 points (killing); now 5 of 10", "now 10 of 10", "[chat] Ignored rallies: 2 (jailbreak 1, golem 2, boycott 3)",
                "[chat] Boycott for 3 days", "[chat] Golem lesson set", "[chat] Union reset");
    }

    @Test
    void scenesSurveyAndProfiler() throws Exception {
        // The second build is not forced, so it is refused for lack of room; the survey then
        // counts the four job sites, all claimed.
        has(Game.run(VILLAGE, "/fairtrade debug scene village", "/fairtrade debug village"),
                "[chat] Village built", "blocks in the way (needs 17 wide)",
                "[chat] Village survey, radius 128: 4 job sites (4 claimed)");
        // Each scene acts on a villager of the rebuilt village; the order command finds none
        // within 16 blocks.
        has(Game.run("/fairtrade debug scene hit", "/fairtrade debug scene cage", "/fairtrade debug scene boat",
                        "/fairtrade debug scene overwork", "/fairtrade debug scene bed", "/fairtrade debug scene kill",
                        "/fairtrade debug order finish"),
                "[chat] Hit Villager", " is caged at ", " is in a boat", " is overworked", "'s bed is at ",
                "[chat] Killed Villager", "[chat] No order within 16 blocks");
        // A one-second measurement spans 20 ticks; the 25 ticks run give the report time to
        // appear.
        has(Game.run("/fairtrade debug perf 1", "tick 25"), "[chat] Measuring for 1 s", "[chat] 20 ticks: ");
    }

    @Test
    void affinityAndTrustScenes() throws Exception {
        has(Game.run(VILLAGE, "/fairtrade debug affinity set 40"), "[chat] Villager: 40.0 points (");
        // Idling after setting 40 points changes the value, so the 40.0 shown before must be gone.
        String idle = Game.run("/fairtrade debug affinity idle 30");
        has(idle, "[chat] Villager: ");
        assertFalse(idle.contains("40.0 points"), idle);
        has(Game.run("/fairtrade debug trust", "/fairtrade debug trust deeds 50", "/fairtrade debug trust grant keeper"),
                ": trust ", ", deeds 50.0, grudges ", "[chat] Keeper: trust ");
    }
}
