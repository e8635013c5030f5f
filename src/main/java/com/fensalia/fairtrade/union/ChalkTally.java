package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;

/**
 * A count drawn as a chalk tally: vertical strokes grouped in fives with the
 * fifth crossing the four, small enough to sit beside the text it counts.
 */
public final class ChalkTally {

    /** Past this the tally stops growing, so the row never widens. */
    public static final int MAX = 30;

    /**
     * Stick spacing and group pitch; a group of four spans 0..6, leaving a gap before the next
     * group at 11.
     */
    private static final int STICK = 2;
    private static final int GROUP = 11;

    private ChalkTally() {}

    /** The tally's strokes as x0 y0 x1 y1 segments inside a box of height
     *  h at (x, y): one-pixel verticals STICK apart, the fifth of each group
     *  a diagonal across the four. */
    public static List<int[]> strokes(int count, int x, int y, int h) {
        var out = new ArrayList<int[]>();
        // Negative counts draw nothing; counts past MAX draw MAX and more() reports the overflow.
        int shown = Math.clamp(count, 0, MAX);
        for (int g = 0; g * 5 < shown; g++) {
            int gx = x + g * GROUP;
            int inGroup = Math.min(5, shown - g * 5);
            // Up to four uprights per group; a fifth count adds only the slash.
            for (int s = 0; s < Math.min(4, inGroup); s++) {
                out.add(new int[] {gx + s * STICK, y, gx + s * STICK, y + h - 1});
            }
            if (inGroup == 5) {
                // The slash runs from bottom-left to top-right one pixel past the outer sticks on
                // each side, so it starts at gx-1, left of the box when x is 0.
                out.add(new int[] {gx - 1, y + h - 2, gx + 3 * STICK + 1, y + 1});
            }
        }
        return out;
    }

    /** The width in pixels of the tally for {@code count}, capped at
     *  {@link #MAX}. */
    public static int width(int count) {
        int w = 0;
        // Width from the rightmost stroke end; h 2 is enough since only x matters. Five counts
        // give 8, one count gives 1, zero gives 0.
        for (int[] s : strokes(count, 0, 0, 2)) w = Math.max(w, Math.max(s[0], s[2]) + 1);
        return w;
    }

    /** Whether the count is more than the tally shows. */
    public static boolean more(int count) {
        return count > MAX;
    }
}
