/*
 * Drives the union features end to end on a Fabric game. Every test first calls village(), which
 * rebuilds the debug village and clears the union book. It then stages grievances or a rally with
 * debug commands, advances ticks, and asserts on fragments of the game's log. check reports any
 * missing fragment along with the full output, and farmer takes the first villager that entities
 * lists. UnionNeoForgeTest reuses village() and check on NeoForge.
 */
package com.fensalia.fairtrade.union;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalia.fairtrade.Game;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Grievances, rallies, petitions, jailbreaks, golems, boycotts, thanks and the tablet. */
class UnionTest {
    @BeforeAll
    static void boot() throws Exception {
        Game.boot("fabric");
    }

    /** A fresh debug village (bell at 0 -60 -5, player at 0 -60 0) with a clean book. */
    static void village() throws Exception {
        Game.run("/fairtrade debug scene village force", "/fairtrade debug union reset", "tick 40");
    }

    /** The first villager the scene spawned: the grown-up farmer. */
    static String farmer() throws Exception {
        // Relies on entities listing villagers in spawn order, and on village() having already
        // built the scene; with no villager listed, the find fails.
        Matcher m = Pattern.compile("#(\\d+) minecraft:villager").matcher(Game.run("entities"));
        assertTrue(m.find());
        return m.group(1);
    }

    static void check(String out, String... wanted) {
        for (String w : wanted) assertTrue(out.contains(w), w + " in:\n" + out);
    }

    @Test
    void villagesHoldGrievances() throws Exception {
        village();
        Game.run("/fairtrade debug scene cage", "/fairtrade debug scene hit", "tick 40",
                "/fairtrade debug scene bed", "/fairtrade debug scene overwork");
        // The four staged offences together are expected to total 9 points, one short of the 10
        // shown as the threshold.
        check(Game.run("/fairtrade rally"), "Dev: 9 of 10 points (prisoners, killing, overwork, homes)");
    }

    @Test
    void rallyLifecycle() throws Exception {
        village();
        // Forcing the threshold is expected to raise unrest about killing within 80 ticks and put
        // a petition in the player's hands.
        check(Game.run("/fairtrade debug union threshold", "tick 80"), "[chat] Unrest at 0, -5: killing",
                "handed you a petition");
        check(Game.run("/fairtrade debug time rally", "tick 40"), "[advancement] First Rally",
                "rallies against Dev: killing. Pay 16 emeralds");
        // Villagers strike: the trade is refused and the villager says so.
        String strike = Game.run("use " + farmer(), "frame");
        assertFalse(strike.contains("[trade]"), strike);
        // The striking villager's refusal line varies, so any of the three phrasings passes; the
        // missing [trade] line shows no trade took place.
        assertTrue(Pattern.compile("on strike against Dev|until Dev listens|Talk to Dev").matcher(strike).find(), strike);
        check(Game.run("/fairtrade debug time evening", "tick 40"), "was ignored");
    }

    @Test
    void payRallyOff() throws Exception {
        village();
        Game.run("/fairtrade debug time work", "/fairtrade rally start Dev", "tick 20");
        // Five emeralds fall short of the 16 asked for, so the bell only repeats the price; the
        // next use, with twenty more given, pays the rally off.
        check(Game.run("give minecraft:emerald 5", "use 0 -60 -5"), "[actionbar] Bring 16 emeralds");
        check(Game.run("give minecraft:emerald 20", "use 0 -60 -5"), "Dev paid off the rally at 0, -5",
                "[advancement] Paid Off");
    }

    @Test
    void petitionSigned() throws Exception {
        village();
        check(Game.run("hold 0", "give minecraft:air", "/fairtrade rally petition Dev", "use"), "[screen] Petition");
        // Sign stays inactive until the pad holds a signature.
        assertFalse(Game.run("click 280 188").contains("signed"));
        // The first click draws on the pad at 150 200, so Sign at 280 188 now takes; the rally
        // listing then shows Dev as signed with 2 days left.
        check(Game.run("click 150 200", "click 280 188"), "You signed for the village at 0, -5");
        check(Game.run("/fairtrade rally"), "Dev signed; 2 days left");
    }

    @Test
    void thanksAndGift() throws Exception {
        village();
        check(Game.run("hold 0", "give minecraft:air", "/fairtrade rally thanks Dev"), "gathering to thank you");
        // The 600 ticks give the gathering time to reach the player and thank them.
        check(Game.run("tick 600"), "[advancement] Thank You!", "thanked you at 0, -5");
        // The gift is drawn at random; common or rare, the bundle opens.
        check(Game.run("use"), "[sound] minecraft:item.bundle.drop_contents");
    }

    @Test
    void jailbreak() throws Exception {
        village();
        Game.run("/fairtrade debug scene cage", "/fairtrade debug union ignored 1", "/fairtrade debug time work",
                "/fairtrade rally start Dev");
        // With a caged prisoner and one ignored rally already recorded, the started rally is
        // expected to turn into a jailbreak within one 1700-tick wait.
        check(Game.run("tick 1700"), "are breaking a prisoner out", "freed their prisoner",
                "[advancement] Jailbreak");
    }

    @Test
    void golemLessonAndBoycott() throws Exception {
        village();
        Game.run("/fairtrade debug union threshold", "/fairtrade debug time work", "/fairtrade rally start Dev",
                "/fairtrade debug union golem");
        check(Game.run("tick 400"), "sent a golem after you", "[advancement] Golem Lesson");
        // Rebuilds the village and clears the book again, so the boycott is checked apart from the
        // golem rally.
        village();
        Game.run("/fairtrade debug union boycott");
        String refused = Game.run("use " + farmer(), "frame");
        assertFalse(refused.contains("[trade]"), refused);
        assertTrue(refused.contains("minecraft:entity.villager.no"), refused);
    }

    @Test
    void unionTablet() throws Exception {
        village();
        check(Game.run("give fairtrade:union_tablet", "use"), "[advancement] Union Business", "[screen] Union Tablet");
        // The chalk "more" button (right click) opens the detail page, which asks the server for the journal.
        check(Game.run("tick 200", "click 5 5", "click 213 212 1"), "[advancement] Fine Print");
        // Escape closes the tablet even while the chalk is still drawing.
        Game.run("close");
        // The detail page was closed just above, so this use opens the tablet again and the escape
        // arrives while its chalk is still drawing.
        check(Game.run("use", "key escape"), "[screen] closed");
    }
}
