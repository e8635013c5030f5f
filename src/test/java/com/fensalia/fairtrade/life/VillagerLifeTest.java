package com.fensalia.fairtrade.life;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Villager life (boredom, crafting, stations, restocks, lunch, speech) and labor contracts. */
class VillagerLifeTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** The id of the entity standing at the block "x, y, z", read from the host's entity list. */
    static String at(String pos) throws Exception {
        for (String line : Game.run("entities").split("\n")) {
            if (line.endsWith(" at " + pos)) return line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#')));
        }
        throw new AssertionError("nobody at " + pos);
    }

    /** A fresh demo street at work start; returns the mason's id (the mason stands nearest the player). */
    static String demoAtWork() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade demo force").contains("[chat] Demo built"));
        String mason = at("0, -60, -9");
        Game.run("/fairtrade debug time work", "tick 100");
        return mason;
    }

    @Test
    void villagerKeptInsideGetsBored() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade demo force").contains("[chat] Demo built"));
        String smith = at("-33, -60, -9");
        // A whole awake day at the counter with no outing closes as a day indoors.
        Game.run("/fairtrade debug time morning", "tick 3100", "/fairtrade debug time days 1", "tick 40");
        String out = Game.run("use " + smith, "close");
        assertTrue(out.contains("[actionbar] Villager is bored (1 days inside): prices +10%"), out);
    }

    @Test
    void soldOutGoodsAreRemadeNotRestocked() throws Exception {
        String mason = demoAtWork();
        // The demo mason sells out its bricks and starts remaking them; a restock does not refill them.
        Game.run("tick 2600");
        assertTrue(Game.run("use " + mason, "close").contains("[trade] 0: 1 Emerald -> 1 Brick (12/12)"));
        // The shop job (4 minutes) ends with the mason's work sound and happy particles.
        String work = Game.run("tick 2400");
        assertTrue(work.contains("[sound] minecraft:entity.villager.work_mason"), work);
        assertTrue(work.contains("[particle] happy_villager"), work);
    }

    @Test
    void stationInUseIsLockedAndVillagerSaysSo() throws Exception {
        demoAtWork();
        String out = Game.run("tick 200", "hold 8", "give minecraft:air", "use 3 -60 -9", "frame");
        assertTrue(out.contains("[host] fail"), out);
        // The refusal travels as a speech payload and is drawn as a bubble over the worker, not in chat.
        assertTrue(out.contains("[frame] text Someone is working here!"), out);
        assertFalse(out.contains("[chat]"), out);
    }

    @Test
    void lunchBreakUnderVillageLaws() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade debug scene village force").contains("[chat] Village built"));
        // The owner saves the bell's laws (work 08:00-15:00), so lunch falls at 11:00.
        // An empty hand (other tests fill the hotbar with bought goods).
        String laws = Game.run("hold 8", "give minecraft:air", "sneak on", "use 0 -60 -5", "click 145 214", "sneak off");
        assertTrue(laws.contains("[actionbar] Laws saved"), laws);
        String out = Game.run("/fairtrade debug time work", "/fairtrade debug time hours 3", "tick 300");
        assertTrue(out.contains("[advancement] Lunch Break"), out);
        // Each villager eating at the bell bites once every three seconds (about five times in 300 ticks),
        // not every tick of every third second (hundreds).
        int bites = out.split("\\[sound] minecraft:entity.fox.eat", -1).length - 1;
        assertTrue(bites > 0 && bites < 60, out);
    }

    @Test
    void hireAndTearUpContract() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade debug scene village force").contains("[chat] Village built"));
        String farmer = at("-3, -60, -7");
        String baby = at("0, -60, -3");
        Game.run("hold 1", "give minecraft:emerald 20", "hold 0", "give fairtrade:labor_contract 2");
        String hired = Game.run("use " + farmer);
        assertTrue(hired.contains("[actionbar] Villager signed for 1 emeralds"), hired);
        assertTrue(hired.contains("[chat] Villager will work for you; pay on delivery"), hired);
        assertTrue(Game.run("use " + farmer).contains("[actionbar] Contract with Villager cancelled"));
        assertTrue(Game.run("use " + baby).contains("[actionbar] Children cannot sign"));
    }

    @Test
    void hiredArmorerTakesNewWorkstationNearEmployer() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade debug scene village force").contains("[chat] Village built"));
        String armorer = at("1, -60, -7");
        Game.run("hold 1", "give minecraft:emerald 20", "hold 0", "give fairtrade:labor_contract", "use " + armorer);
        // The armorer follows its employer 40 blocks away and takes the blast furnace placed there.
        Game.run("/tp 40 -60 0", "tick 40", "give minecraft:blast_furnace", "place 42 -60 2");
        String out = Game.run("tick 60");
        assertTrue(out.contains("[chat] Villager fulfilled the contract"), out);
    }

    @Test
    void villagerOpensGateAndClosesItBehind() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade debug scene village force").contains("[chat] Village built"));
        Game.run("give minecraft:oak_fence_gate 2", "place -3 -60 -4", "place -4 -60 -8");
        String out = Game.run("/fairtrade debug time work", "tick 400");
        assertTrue(out.contains("[sound] minecraft:block.fence_gate.open at -3 -60 -4"), out);
        assertTrue(out.contains("[sound] minecraft:block.fence_gate.close at -3 -60 -4"), out);
    }

    @Test
    void masterWeaponsmithQuotesSpecialOrder() throws Exception {
        assertTrue(Game.run("/tp 0 -60 0", "/fairtrade demo force").contains("[chat] Demo built"));
        String smith = at("-33, -60, -9");
        Game.run("/fairtrade debug time morning", "hold 1", "give minecraft:emerald 64", "hold 2", "give minecraft:emerald 64",
                "hold 3", "give minecraft:emerald 64", "hold 0", "use " + smith);
        // Trading raises the smith from level 2 to master: 12 + 4 + 4 trades of the offers each level adds.
        for (int i = 0; i < 20; i++) Game.run("trade " + (i < 12 ? 0 : i < 16 ? 1 : 2));
        // At the store in work hours the quote arrives; the button under the trade screen opens the draft form.
        String out = Game.run("close", "/fairtrade debug time work", "use " + smith, "click 124 217");
        assertTrue(out.contains("[screen] Order Form"), out);
        Game.run("close");
    }
}
