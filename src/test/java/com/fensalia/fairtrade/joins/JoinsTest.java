package com.fensalia.fairtrade.joins;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job-site acquisition, strolling behind the counter, rival shops, the wandering trader. */
class JoinsTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** Writes the config file and reloads it. */
    private static void config(String json) throws Exception {
        Files.writeString(Path.of("run", "fabric", "config", "fairtrade.json"), json);
        assertTrue(Game.run("/fairtrade reload").contains("Fair Trade reloaded"));
    }

    /** The id of the first entity of the kind printed as standing "at X, Y, Z" in an {@code entities} listing. */
    private static String id(String entities, String kindAt) {
        Matcher m = Pattern.compile("#(\\d+) minecraft:" + kindAt).matcher(entities);
        assertTrue(m.find(), kindAt + " in " + entities);
        return m.group(1);
    }

    /** A debug village with its bell at (x, 95), built from (x, 100). */
    private static String village(int x) throws Exception {
        return Game.run("/tp " + x + " -60 100", "/fairtrade debug scene village force", "entities");
    }

    /** JobSites.mayAcquire: a grown-up jobless villager takes a placed lectern, not the nearer blast furnace bound with the ledger to the armorer who lost his job (still on sick leave). */
    @Test
    void joblessVillagerSkipsBoundSite() throws Exception {
        config("{\"laws\": {\"lose_job_chance\": 1.0, \"sick_leave_hours\": 48}}");
        String out = village(100);
        String armorer = id(out, "villager at 101, -60, 93"), child = id(out, "villager at 100, -60, 97");
        out = Game.run("give fairtrade:ledger", "sneak on", "use 95 -60 96", "use " + armorer, "sneak off");
        assertTrue(out.contains("already works at this Blast Furnace"), out);
        assertTrue(Game.run("/tp 101 -60 94", "/fairtrade debug scene overwork").contains("lost their job"));
        Game.run("give minecraft:lectern", "place 100 -60 103", "tick 24040");
        out = Game.run("look " + child, "/fairtrade inspect");
        assertTrue(out.contains("== Villager, Librarian ==") && out.contains("Shop at 100 -60 103"), out);
    }

    /** NoJobWhileCollapsed: the armorer who lost his job on collapse takes no job while on sick leave, so his blast furnace stays free. */
    @Test
    void villagerOnSickLeaveTakesNoJob() throws Exception {
        config("{\"laws\": {\"lose_job_chance\": 1.0}}");
        village(500);
        assertTrue(Game.run("/tp 501 -60 94", "/fairtrade debug scene overwork").contains("lost their job"));
        String out = Game.run("tick 400", "give fairtrade:ledger", "use 495 -60 96");
        assertTrue(out.contains("[chat] No owner"), out);
    }

    /** Counter.unlessBehind: at work the armorer keeps to its counter spot, between blast furnace and bed. */
    @Test
    void villagerBehindCounterDoesNotStroll() throws Exception {
        config("{}");
        String armorer = id(village(200), "villager at 201, -60, 93");
        Game.run("/fairtrade debug time work", "tick 200");
        for (int i = 0; i < 12; i++) {
            String out = Game.run("tick 50", "entities");
            assertTrue(out.contains("#" + armorer + " minecraft:villager at 194, -60, 96"), out);
        }
    }

    /** Competition: a second librarian at a stall under the same bell lowers the first one's prices. */
    @Test
    void rivalShopLowersPrice() throws Exception {
        // A wide at-shop radius counts the rival at its shop wherever its stroll has taken it.
        config("{\"detection\": {\"at_shop_radius\": 12.0}}");
        String librarian = id(village(300), "villager at 299, -60, 93");
        Game.run("give minecraft:lectern", "place 302 -60 99", "tick 24040", "/fairtrade debug time work", "tick 200",
                "give minecraft:emerald 20");
        String rival = Game.run("use " + librarian, "close");
        config("{\"detection\": {\"at_shop_radius\": 12.0}, \"shops\": {\"competition\": false}}");
        String alone = Game.run("use " + librarian, "close");
        assertTrue(paper(rival) < paper(alone), rival + alone);
    }

    private static int paper(String out) {
        Matcher m = Pattern.compile("\\[trade] 0: (\\d+) Paper").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /** onWandererTradeStart: the trader who comes on a market day, walled in, asks double. */
    @Test
    void wanderingTraderOnMarketDayIsPriced() throws Exception {
        config("{\"calendar\": {\"wandering_trader_chance\": 1.0}, \"pricing\": {\"affect_wandering_trader\": true}}");
        village(400);
        Game.run("give minecraft:air", "sneak on", "use 400 -60 95", "click 120 214", "sneak off", "tick 40");
        assertTrue(Game.run("/fairtrade debug time market", "tick 100").contains("Market day today!"));
        Matcher m = Pattern.compile("#(\\d+) minecraft:wandering_trader at (-?\\d+), -60, (-?\\d+)").matcher(Game.run("entities"));
        assertTrue(m.find());
        int x = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        Game.run("give minecraft:stone 8");
        for (int y = -60; y <= -59; y++) {
            Game.run("place " + (x + 1) + " " + y + " " + z, "place " + (x - 1) + " " + y + " " + z,
                    "place " + x + " " + y + " " + (z + 1), "place " + x + " " + y + " " + (z - 1));
        }
        String out = Game.run("give minecraft:emerald 20", "use " + m.group(1), "close");
        assertTrue(out.contains("[actionbar] Prices: +100%") && out.contains("[trade] 0: 8 Emerald"), out);
    }
}
