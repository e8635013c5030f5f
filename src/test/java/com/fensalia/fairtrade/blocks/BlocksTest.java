package com.fensalia.fairtrade.blocks;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Market board, shop sign, showcase, calendar, blueprint ghost, stick selection. */
class BlocksTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** The demo at the player (bell 0 -60 -3, board 0 -60 2, librarian's lectern -11 -60 2), in work hours. */
    static void demoAtWork() throws Exception {
        assertTrue(Game.run("/fairtrade demo force", "/fairtrade debug time work", "tick 40").contains("Demo built"));
    }

    @Test
    void boardListsAndLocates() throws Exception {
        demoAtWork();
        assertTrue(Game.run("use 0 -60 2").contains("[screen] Market Board"));
        // The search keeps the librarian's row; a click on it sends LocateTraderPayload.
        String out = Game.run("type librarian", "click 150 80");
        assertTrue(out.contains("[actionbar] Villager glows for 15 s, ") && out.contains(" blocks west"), out);
        assertTrue(out.contains("[advancement] Where Is My Librarian?"), out);
    }

    @Test
    void boardNeedsBell() throws Exception {
        String out = Game.run("give fairtrade:market_board", "place 300 -60 300", "use 300 -60 300");
        assertTrue(out.contains("[actionbar] No village bell within"), out);
    }

    @Test
    void marketMap() throws Exception {
        demoAtWork();
        String out = Game.run("tick 20", "give minecraft:map", "use 0 -60 2");
        assertTrue(out.contains("[sound] minecraft:ui.cartography_table.take_result at 0 -60 2"), out);
        assertTrue(!out.contains("[screen] Market Board"), out);
    }

    @Test
    void shopSignOpensAndCloses() throws Exception {
        demoAtWork();
        String out = Game.run("give fairtrade:shop_sign", "place -13 -60 1", "tick 3");
        assertTrue(out.contains("[sound] minecraft:block.wooden_button.click_on at -13 -60 1"), out);
        out = Game.run("/fairtrade debug time evening", "tick 45");
        assertTrue(out.contains("[sound] minecraft:block.wooden_button.click_off at -13 -60 1"), out);
    }

    @Test
    void showcaseShowsGoodsAndKeeper() throws Exception {
        demoAtWork();
        String out = Game.run("give fairtrade:showcase", "place -11 -60 0", "tick 120", "frame");
        assertTrue(out.contains("item.minecraft.enchanted_book (FIXED) @ -11.00"), out);
        out = Game.run("use -11 -60 0");
        assertTrue(out.contains("[actionbar] Villager: Shop, Open; glows for 15 s"), out);
    }

    @Test
    void calendarMarkAndMarketDay() throws Exception {
        demoAtWork();
        // Saving laws at the bell gives the village its calendar.
        assertTrue(Game.run("hold 5", "sneak on", "use 0 -60 -3", "sneak off", "click 145 214").contains("[actionbar] Laws saved"));
        assertTrue(Game.run("give fairtrade:calendar", "place 1 -60 -1", "use 1 -60 -1").contains("[screen] Village Calendar"));
        // Day 3 → CalendarMarkPayload; the server stores the mark and sends the calendar back.
        String out = Game.run("click 185 68");
        assertTrue(out.contains("[sound] minecraft:item.book.page_turn at 1 -60 -1"), out);
        out = Game.run("close", "/fairtrade debug time market", "tick 400");
        assertTrue(out.contains("[actionbar] Market day today!"), out);
        assertTrue(out.contains("[sound] minecraft:block.bell.use at 0 -60 -3"), out);
    }

    /** Preview, share, build now and finish: one ghost carries the whole chain. */
    @Test
    void ghostPreviewShareBuildFinish() throws Exception {
        demoAtWork();
        assertTrue(Game.run("/fairtrade blueprint save lib -12 -60 -2 -10 -59 2").contains("Saved lib"));
        // Preview: ledger → blueprints tab → lib → "Show ghost"; the ghost follows the cursor, a use click places it.
        String out = Game.run("give fairtrade:ledger", "use", "click 132 16", "click 60 89", "click 257 49", "tick 2", "frame");
        assertTrue(out.contains("[actionbar] Ghost follows you; click to place"), out);
        assertTrue(out.contains("[frame] geometry debug_quads"), out);
        assertTrue(Game.run("click 0 0 1", "tick 2").contains("[actionbar] Ghost placed"));
        // Share: J opens the share screen; "Everyone" then Done sends ShareGhostPayload.
        assertTrue(Game.run("key j", "tick 1").contains("[screen] Share Ghost"));
        assertTrue(Game.run("click 287 44", "click 212 114").contains("[actionbar] Shown to: everyone"));
        // "Build now" (creative only) → BuildBlueprintPayload; finish: the finished ghost → GhostDonePayload.
        out = Game.run("/gamemode creative", "give fairtrade:ledger", "use", "click 253 93", "tick 100", "/gamemode survival");
        assertTrue(out.contains("[actionbar] Built 3 blocks"), out);
        assertTrue(out.contains("[actionbar] lib is finished!"), out);
        assertTrue(out.contains("[advancement] By the Blueprint"), out);
    }

    @Test
    void stickSelection() throws Exception {
        String out = Game.run("give minecraft:stick", "use -40 -60 40", "use -38 -59 44", "frame");
        assertTrue(out.contains("[actionbar] First corner: -40 -60 40"), out);
        assertTrue(out.contains("[actionbar] Second corner: -38 -59 44 (3 x 2 x 5)"), out);
        assertTrue(out.contains("[frame] geometry debug_quads"), out);
        // A box past blueprints.max_size (48) is refused.
        out = Game.run("use -100 -60 100", "use 0 -60 100");
        assertTrue(out.contains("[actionbar] Too big: 101 x 1 x 1 (max 48)"), out);
    }

    /** Both jars hold each block's loot table (dropping its item) and blockstate, each item's definition, and the models they name. */
    @Test
    void blockAndItemResourcesInBothJars() throws Exception {
        List<String> blocks = List.of("shop_sign", "market_board", "showcase", "calendar");
        for (String loader : List.of("fabric", "neoforge")) {
            try (ZipFile jar = new ZipFile("target/fairtrade-1.0.0-" + loader + ".jar")) {
                for (String block : blocks) {
                    assertTrue(json(jar, "data/fairtrade/loot_table/blocks/" + block + ".json").toString().contains("\"fairtrade:" + block + "\""), block);
                    for (JsonElement variant : json(jar, "assets/fairtrade/blockstates/" + block + ".json").getAsJsonObject("variants").asMap().values()) {
                        model(jar, variant.getAsJsonObject().get("model").getAsString());
                    }
                }
                for (String item : List.of("shop_sign", "market_board", "showcase", "calendar", "ledger", "labor_contract", "work_schedule", "union_tablet", "placard")) {
                    model(jar, json(jar, "assets/fairtrade/items/" + item + ".json").getAsJsonObject("model").get("model").getAsString());
                }
            }
        }
    }

    /** The named model parses, and each of its own textures is in the jar. */
    static void model(ZipFile jar, String id) throws Exception {
        for (JsonElement texture : json(jar, "assets/fairtrade/models/" + id.substring("fairtrade:".length()) + ".json").getAsJsonObject("textures").asMap().values()) {
            assertNotNull(jar.getEntry("assets/fairtrade/textures/" + texture.getAsString().substring("fairtrade:".length()) + ".png"), texture.toString());
        }
    }

    static JsonObject json(ZipFile jar, String path) throws Exception {
        ZipEntry entry = jar.getEntry(path);
        assertNotNull(entry, path);
        try (Reader in = new InputStreamReader(jar.getInputStream(entry))) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
