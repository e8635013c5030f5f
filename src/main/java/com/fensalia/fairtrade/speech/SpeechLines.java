package com.fensalia.fairtrade.speech;

import java.util.List;
import java.util.stream.Stream;

/**
 * Every spoken line family in the game, as translation keys. Each family's variants are numbered
 * from one.
 */
public final class SpeechLines {

    private SpeechLines() {}

    /** A keyed family of interchangeable lines. */
    public record Family(String prefix, int variants) {

        /**
         * Variants are numbered from one, so key(1) is the first line of a family.
         */
        public String key(final int variant) {
            return prefix + variant;
        }
    }

    public static final Family MASTERED = new Family("fairtrade.order.mastered.", 3);
    public static final Family BUSY = new Family("fairtrade.order.busy.", 3);
    public static final Family BREAK_OVER = new Family("fairtrade.order.break_over.", 3);
    public static final Family ON_BREAK = new Family("fairtrade.order.on_break.", 3);

    /**
     * These families sit under the union, petition and crafting areas rather than the order
     * prefix; THANKS is the only one keyed under a speech sub-path.
     */
    public static final Family STRIKING = new Family("fairtrade.union.striking.", 3);
    public static final Family BOYCOTTING = new Family("fairtrade.union.boycotting.", 3);
    public static final Family REFUSAL = new Family("fairtrade.petition.refusal.", 4);
    public static final Family THANKS = new Family("fairtrade.union.thanks.speech.thanks.", 3);
    public static final Family CRAFTING_STARTED = new Family("fairtrade.crafting.started.", 3);
    public static final Family CRAFTING_BUSY = new Family("fairtrade.crafting.busy.", 3);

    /**
     * Built fresh on each call; the topic goes between the chant prefix and the variant number,
     * and every chant family has CHANTS variants.
     */
    public static final Family chant(final String cause) {
        return new Family("fairtrade.union.chant." + cause + ".", CHANTS);
    }

    /** Variants per chant family. */
    public static final int CHANTS = 4;
    /** The topics a crowd chants about. */
    public static final List<String> CHANT_TOPICS = List.of(
            "prisoners", "killing", "overwork", "children", "homes", "broken", "thanks");

    /** The chant topics that concern a single villager rather than the crowd. */
    public static final List<String> PERSONAL_TOPICS = List.of("free", "bed", "station");

    /** Variants per state family. */
    public static final int STATE_LINES = 4;

    /**
     * Each state gets its own prefix with STATE_LINES variants, built on each call.
     */
    public static final Family state(final String state) {
        return new Family("fairtrade.state." + state + ".", STATE_LINES);
    }

    /** The fixed families followed by a chant family for every chant and personal topic. */
    public static List<Family> all() {
        // State families are absent from this list, since they depend on the state passed to
        // state().
        final List<Family> fixed = List.of(
                MASTERED, BUSY, BREAK_OVER, ON_BREAK, STRIKING, BOYCOTTING, REFUSAL, THANKS, CRAFTING_STARTED, CRAFTING_BUSY);
        return Stream.concat(
                        fixed.stream(),
                        Stream.concat(CHANT_TOPICS.stream(), PERSONAL_TOPICS.stream())
                                .map(SpeechLines::chant))
                .toList();
    }

}
