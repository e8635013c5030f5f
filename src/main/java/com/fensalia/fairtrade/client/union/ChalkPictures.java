package com.fensalia.fairtrade.client.union;

/**
 * Little pictures chalked dot by dot: each row is a line of pixels, and every '#' is one dot
 * (see {@link ChalkSketch#picture}). Anything else in a row is left blank.
 */
final class ChalkPictures {

    /** A point on a chart, 3x3, drawn centred on the point. */
    static final String[] DOT = {
        "###",
        "###",
        "###",
    };

    /** "There is more above", 5x5. */
    static final String[] UP = {
        "  #  ",
        " ### ",
        "#####",
        "  #  ",
        "  #  ",
    };

    /** "There is more below", 5x5. */
    static final String[] DOWN = {
        "  #  ",
        "  #  ",
        "#####",
        " ### ",
        "  #  ",
    };

    /** The mark in front of the first line of a note, 2x2. */
    static final String[] BULLET = {
        "##",
        "##",
    };

    /** A villager's head with its long nose, 10x10. */
    static final String[] HEAD = {
        "##########",
        "#        #",
        "#        #",
        "# ##  ## #",
        "#        #",
        "#   ##   #",
        "#   ##   #",
        "#   ##   #",
        "#        #",
        "##########",
    };

    /** A baby villager's head, smaller and rounder, 8x7. */
    static final String[] CHILD_HEAD = {
        " ###### ",
        "#      #",
        "# #  # #",
        "#  ##  #",
        "#  ##  #",
        "#      #",
        " ###### ",
    };

    private ChalkPictures() {
    }
}
