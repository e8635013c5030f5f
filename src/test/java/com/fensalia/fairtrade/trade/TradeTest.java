package com.fensalia.fairtrade.trade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trading and shops, ledger and job sites, played on the demo street. */
class TradeTest {
    static final String MASON = "0, -60, -9";
    static final String STONECUTTER = "0 -60 -8";

    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** The id of the villager standing at "x, y, z". */
    static String at(String pos) throws Exception {
        for (String line : Game.run("entities").split("\n")) {
            if (line.contains("minecraft:villager at " + pos)) return line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#')));
        }
        throw new AssertionError("nobody at " + pos);
    }

    /** A fresh demo street; the player is not sneaking and holds emeralds. */
    static void demo() throws Exception {
        assertTrue(Game.run("/fairtrade demo force", "sneak off", "give minecraft:emerald 64").contains("[chat] Demo built"));
    }

    /** Whether the image holds a pixel of this colour in the rows y0..y1. */
    static boolean has(BufferedImage image, int rgb, int y0, int y1) {
        for (int y = y0; y < y1; y++) for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }

    /** The badge (gold, off hours) above the window and the price tooltip over a hovered row. */
    static void badgeAndTooltip() throws Exception {
        demo();
        String mason = at(MASON);
        File shot = Files.createTempFile("trade", ".png").toFile();
        String out = Game.run("/fairtrade debug time morning", "use " + mason, "click 105 65", "screenshot " + shot, "close");
        assertTrue(out.contains("[screen] Trading"), out);
        BufferedImage image = ImageIO.read(shot);
        assertTrue(has(image, 0xFFAA00, 40, 70), "status badge");
        assertTrue(has(image, 0x5000FF, 70, 240), "price tooltip");
    }

    @Test
    void tradeIsAdmittedWithAPriceNoteOrRefusedInABoat() throws Exception {
        demo();
        String out = Game.run("/fairtrade debug time morning", "use " + at(MASON), "close");
        assertTrue(out.contains("[actionbar] Prices: +50%") && out.contains("[screen] Trading"), out);
        // The fletcher sits in a boat: no screen, a refusal, and the Exploiter advancement.
        out = Game.run("use " + at("-2, -60, 6"));
        assertTrue(out.contains("[actionbar] I won't trade now.") && out.contains("[advancement] Exploiter"), out);
        assertFalse(out.contains("[screen] Trading"), out);
    }

    @Test
    void pricesFollowTheSessionAndAreResetAfterIt() throws Exception {
        demo();
        String mason = at(MASON);
        String out = Game.run("/fairtrade debug time morning", "use " + mason, "close");
        assertTrue(out.contains("[trade] 0: 2 Emerald -> 1 Brick"), out);
        // At work the markup is gone; the evening's diff did not stay on the offer.
        out = Game.run("/fairtrade debug time work", "use " + mason, "close");
        assertTrue(out.contains("[trade] 0: 1 Emerald -> 1 Brick"), out);
    }

    @Test
    void tradeWindowShowsBadgeAndPriceTooltip() throws Exception {
        badgeAndTooltip();
    }

    @Test
    void tradeAtAShopAwardsItsTier() throws Exception {
        demo();
        String librarian = at("-11, -60, 3");
        String out = Game.run("/fairtrade debug time work", "give minecraft:emerald 64", "hold 1", "give minecraft:book",
                "use " + librarian, "trade 1", "close", "hold 0");
        assertTrue(out.contains("[host] took 1 Enchanted Book"), out);
        assertTrue(out.contains("[advancement] A Proper Shop") && out.contains("[actionbar] Villager knows you now"), out);
    }

    @Test
    void marketFillsUpAndBlocksPurchases() throws Exception {
        assertTrue(Game.run("/fairtrade debug scene village force", "tick 20").contains("[chat] Village built"));
        String farmer = at("-3, -60, -7");
        StringBuilder sales = new StringBuilder();
        for (int i = 0; i < 5; i++) sales.append(Game.run("give minecraft:wheat 64", "use " + farmer, "trade 0", "close"));
        String out = sales.toString();
        // Each sale adds stock, so the wheat asked for one emerald rises; a full market blocks the offer.
        int[] asked = java.util.regex.Pattern.compile("\\[trade\\] 0: (\\d+) Wheat").matcher(out).results()
                .mapToInt(m -> Integer.parseInt(m.group(1))).toArray();
        assertTrue(asked[3] > asked[0], out);
        assertTrue(out.contains("[actionbar] The market is full of Wheat for 5 days"), out);
        assertTrue(out.contains("(16/16)") && out.contains("[host] no trade"), out);
    }

    @Test
    void buyingPastTheFreeAllowanceRaisesLocalDemand() throws Exception {
        demo();
        // Within 100 ticks the mason takes the demo bell as its village; two bricks a day are free.
        String out = Game.run("tick 120", "/fairtrade debug time morning", "use " + at(MASON), "trade 0", "trade 0");
        assertFalse(out.contains("Demand for Brick"), out);
        out = Game.run("trade 0", "close");
        assertTrue(out.contains("[actionbar] Demand for Brick is rising"), out);
    }

    @Test
    void ledgerReportsAWorkstationsShopAndHighlightsIt() throws Exception {
        demo();
        String out = Game.run("give fairtrade:ledger", "use " + STONECUTTER, "tick 12");
        assertTrue(out.contains("[chat] Shop at 0 -60 -8: Shop, 8/10 points (minecraft:mason)"), out);
        assertTrue(out.contains("[chat] Store: a must is missing"), out);
        // The pulse: green stand ring and the golden spark over the workstation.
        assertTrue(out.contains("[particle] dust #55FF55") && out.contains("[particle] dust #FFAA00 x1.5 x4 at 0 -59 -8"), out);
        // A workstation standing as decor in the weaponsmith's shop is counted as protected.
        assertTrue(Game.run("use -33 -60 -8").contains("[chat] 1 decor blocks protected"));
    }

    @Test
    void ledgerOnAVillagerOpensTheBookAndHighlightsItsShop() throws Exception {
        demo();
        String out = Game.run("give fairtrade:ledger", "use " + at(MASON), "tick 12", "close");
        assertTrue(out.contains("[screen] Ledger") && out.contains("[particle] dust #FFAA00 x1.5 x4 at 0 -59 -8"), out);
    }

    @Test
    void sneakingLedgerBindsAVillagerToAPlacedWorkstation() throws Exception {
        demo();
        String mason = at(MASON);
        Game.run("give minecraft:stonecutter", "place 2 -60 -7", "give fairtrade:ledger", "sneak on");
        assertTrue(Game.run("use " + mason).contains("[actionbar] Click a job site with the ledger first"));
        assertTrue(Game.run("use 2 -60 -7").contains("[actionbar] Selected Stonecutter; now click a villager"));
        // The weaponsmith has traded as a weaponsmith; the mason may move to another stonecutter.
        assertTrue(Game.run("use " + at("-33, -60, -9")).contains("[chat] Villager cannot use that job site"));
        assertTrue(Game.run("use " + mason).contains("[chat] Villager now works at this Stonecutter"));
        String out = Game.run("sneak off", "use 2 -60 -7");
        assertTrue(out.contains("[chat] Shop of Dev") && out.contains("[chat] Bound job site"), out);
        // Breaking the block drops its record; a new stonecutter there is not bound.
        out = Game.run("break 2 -60 -7", "give minecraft:stonecutter", "place 2 -60 -7", "give fairtrade:ledger", "use 2 -60 -7");
        assertTrue(out.contains("[chat] Shop of Dev") && !out.contains("Bound job site"), out);
    }
}
