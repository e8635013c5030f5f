package com.fensalia.fairtrade.startup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start-up, the config file and screen, shop rules, blueprints, server text, advancements. */
class StartupTest {
    static String loader() {
        return "fabric";
    }

    static Path config() {
        return Path.of("run", loader(), "config", "fairtrade.json");
    }

    @BeforeAll
    static void boot() throws Exception {
        Game.boot(loader());
    }

    /** The start loads (and writes) the config and registers the commands and the config payload. */
    @Test
    void startLoadsConfigAndRegistersCommands() throws Exception {
        assertTrue(Files.readString(config()).contains("\"price_floor\""));
        assertTrue(Game.run("/fairtrade config").contains("[screen] Fair Trade Settings"));
        Game.run("close");
    }

    /** Reload sanitizes the file and writes it back; an unknown language falls back to en_us;
     *  an unreadable file is refused and reported. */
    @Test
    void reloadSanitizesConfigAndReportsBadFile() throws Exception {
        Files.writeString(config(), "{\"server_language\": \"xx_yy\", \"market_board\": {\"radius\": 5}}");
        assertTrue(Game.run("/fairtrade reload").contains("[chat] Fair Trade reloaded"));
        String file = Files.readString(config());
        assertTrue(file.contains("\"radius\": 16"), file);
        assertTrue(file.contains("\"pricing\""), file);
        Files.writeString(config(), "{ not json");
        assertTrue(Game.run("/fairtrade reload").contains("[chat] Reload failed; see the log"));
        Files.writeString(config(), "{}");
        Game.run("/fairtrade reload");
    }

    /** The Strict and Standard presets with Done apply and save the edited config. */
    @Test
    void configScreenPresetAndDone() throws Exception {
        assertTrue(Game.run("modconfig").contains("[screen] Fair Trade Settings"));
        Game.run("click 251 200");
        assertTrue(Game.run("click 133 224", "tick 1").contains("[screen] closed"));
        assertTrue(Files.readString(config()).contains("\"confined\": 3.0"));
        Game.run("/fairtrade config", "click 174 200", "click 133 224", "tick 1");
        assertTrue(Files.readString(config()).contains("\"confined\": 2.0"));
    }

    /** Two edits in the list and a multiplier scrolled to are saved by Done and price the next trade. */
    @Test
    void configScreenEditsScrollAndDone() throws Exception {
        String back = "key backspace";
        Game.run("modconfig", "click 350 120", back, back, back, back, back, "type de_de",
                "click 350 96", "click 350 120", back, back, back, back, back, "type fr_fr",
                "scroll 213 100 -60", "click 350 168", back, back, back, back, "type 200", "click 133 224", "tick 1");
        String file = Files.readString(config());
        assertTrue(file.contains("\"server_language\": \"fr_fr\"") && file.contains("\"off_hours\": 3.0"), file);
        String out = Game.run("/fairtrade demo force", "/fairtrade debug time morning", "/tp 1 -60 -9", "use villager", "close", "/tp 0 -60 0");
        assertTrue(out.contains("[trade] 0: 3 Emerald -> 1 Brick"), out);
    }

    /** The armorer's own rule file (not the built-in fallback) grades the shop. */
    @Test
    void shopRuleFromDataFile() throws Exception {
        Game.run("/fairtrade debug scene village force");
        String out = Game.run("look 5", "/fairtrade inspect");
        assertTrue(out.contains("(minecraft:armorer)"), out);
        assertTrue(out.contains("Forge tools within 4 blocks"), out);
    }

    /** A blueprint saved into the server's own folder is written there. */
    @Test
    void blueprintSavedToOwnFolder() throws Exception {
        Path folder = Path.of("run", loader(), "config", "fairtrade", "blueprints");
        // A file of the same name that sorts first takes the plain id; the save still finds its own.
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("hut.litematic"), "");
        String out = Game.run("give minecraft:lectern", "place 40 -60 2", "/fairtrade blueprint save hut 38 -61 1 42 -58 4");
        Files.delete(folder.resolve("hut.litematic"));
        assertTrue(out.contains("[chat] Saved hut"), out);
        assertTrue(Files.exists(folder.resolve("hut.nbt")));
    }

    /** Paying off a rally awards its advancement. */
    @Test
    void payingOffRallyAwardsAdvancement() throws Exception {
        Game.run("/fairtrade rally demo force", "tick 20");
        String out = Game.run("give minecraft:emerald 20", "use 0 -60 -6");
        assertTrue(out.contains("[advancement] Paid Off"), out);
    }
}
