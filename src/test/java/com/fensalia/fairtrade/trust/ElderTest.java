/*
 * Runs the village-trust flows on a booted Fabric game by sending scripted commands through
 * Game.run and checking the returned log text for chat, action-bar, screen and advancement lines.
 * The game boots once per class, so every test shares it and starts with village(), which rebuilds
 * the debug scene. village() reads which profession became elder from the scene output and maps
 * it, through the fixed row of standing spots, to that villager's entity id. OutcastTest reuses
 * village() on NeoForge.
 */
package com.fensalia.fairtrade.trust;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Village trust, elders, the elder's slate, gifts and tips on the debug village. */
class ElderTest {
    /** The debug village's villagers stand at x -3, -1, 1, 3 by profession. */
    private static final List<String> ROW = List.of("Farmer", "Librarian", "Armorer", "Fletcher");

    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** A fresh debug village (the old bell is dropped first); returns the ids of its new elder and of another adult. */
    static String[] village() throws Exception {
        // Closes any open screen, stops sneaking and breaks the bell left by an earlier test
        // before the forced scene is built; the two ticks let the break take effect first.
        Game.run("close", "sneak off", "break 0 -60 -5", "tick 2");
        // The 120 ticks let the scene spawn its villagers and name an elder before entities lists
        // the ids.
        String out = Game.run("/fairtrade debug scene village force", "tick 120", "entities");
        Matcher elder = Pattern.compile("New elder at 0, -5: (\\w+)").matcher(out);
        assertTrue(elder.find(), out);
        // Maps the ROW order to the x of the standing spot: Farmer (0) gives -3, Librarian (1) -1,
        // Armorer (2) 1, Fletcher (3) 3. An unknown profession gives index -1 and x -5, so the id
        // search below fails.
        int x = 2 * ROW.indexOf(elder.group(1)) - 3;
        Matcher id = Pattern.compile("#(\\d+) minecraft:villager at " + x + ", -60, -7").matcher(out);
        assertTrue(id.find(), out);
        // The other adult is taken from an end of the row: the Fletcher at x 3 when the elder
        // stands at -3, otherwise the Farmer at -3.
        Matcher other = Pattern.compile("#(\\d+) minecraft:villager at " + (x == -3 ? 3 : -3) + ", -60, -7").matcher(out);
        assertTrue(other.find(), out);
        return new String[] {id.group(1), other.group(1)};
    }

    @Test
    void ringingAnUnownedBellCallsTheElderPastTheTrustGate() throws Exception {
        village();
        // As a Stranger the bell use is refused; after Acquaintance is granted and 25 ticks pass,
        // the same use calls the elder and awards the advancement.
        String refused = Game.run("hold 5", "use 0 -60 -5");
        assertTrue(refused.contains("You must be Acquaintance here to claim the bell (you are Stranger)"), refused);
        String rose = Game.run("/fairtrade debug trust grant acquaintance", "tick 25");
        assertTrue(rose.contains("[actionbar] Village trust rose: Acquaintance"), rose);
        String call = Game.run("use 0 -60 -5", "tick 100");
        assertTrue(call.contains("[actionbar] The elder is coming"), call);
        assertTrue(call.contains("[advancement] A Gift of a Bell"), call);
    }

    @Test
    void aKillingSeenByAVillagerIsHeldAgainstTheKiller() throws Exception {
        village();
        String out = Game.run("/fairtrade debug scene kill");
        assertTrue(out.contains("[actionbar] Villager saw that!") && out.contains("angry_villager"), out);
    }

    @Test
    void emptyHandedSneakOnTheElderOpensTheSlate() throws Exception {
        String elder = village()[0];
        assertTrue(Game.run("hold 5", "sneak on", "use " + elder).contains("[screen] Elder's Slate"));
        // The first click only finishes the chalk; the second presses Done.
        assertTrue(Game.run("click 313 209", "click 313 209").contains("[screen] closed"));
        // Escape closes the slate even while the chalk is still writing.
        assertTrue(Game.run("tick 10", "use " + elder, "key escape").contains("[screen] closed"));
    }

    @Test
    void aNeededGoodHandedToTheElderIsAGift() throws Exception {
        String elder = village()[0];
        // Sneak-using the elder with 64 Wheat in hand is expected to hand over the whole stack,
        // and the trust readout right after should show deeds at 2.0.
        String gift = Game.run("hold 0", "give minecraft:wheat 64", "sneak on", "use " + elder, "/fairtrade debug trust");
        assertTrue(gift.contains("[actionbar] The elder took 64 Wheat"), gift);
        assertTrue(gift.contains("deeds 2.0"), gift);
    }

    @Test
    void aTipSoftensTheGrievanceUntilTheDailyCap() throws Exception {
        String other = village()[1];
        // Seeds five overwork points against the player and gives five emeralds; each sneak-use on
        // the other adult below is one tip.
        Game.run("/fairtrade debug union points overwork 5", "hold 0", "give minecraft:emerald 5", "sneak on");
        String tips = Game.run("use " + other, "use " + other, "/fairtrade debug trust");
        assertTrue(tips.contains("(2 of 3 today)"), tips);
        assertTrue(tips.contains("knows you now"), tips);
        assertTrue(tips.contains("grudges 4"), tips);
        // Two more tips would be the third and fourth of the day; with the count shown as "of 3",
        // the fourth use is expected to hit the cap.
        String capped = Game.run("use " + other, "use " + other);
        assertTrue(capped.contains("[actionbar] Villager has had enough tips today"), capped);
    }
}
