package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The pure, Minecraft-free half of the chalkboard art and motion: the integer
 * "hand wobble" noise and rasterizer lines that look hand-drawn without
 * ever leaving the pixel grid, the chalk texture alpha, text wrapping and
 * fitting, and how much of a chalked word has appeared. Kept out of the
 * screens so it can be tested on its own.
 */
public final class ChalkMath {

    /** One wobble knot per this many pixels along a stroke. */
    public static final double WOBBLE_PERIOD = 9.0;

    /**
     * The fraction of the texture noise range that maps to alpha 0, so the
     * chalk drawing is always a little gappy.
     */
    private static final double GAPS = 0.07;

    /** The alpha of the faintest chalk pixel that still shows. */
    private static final int MIN_ALPHA = 144;

    /**
     * Static helpers only.
     */
    private ChalkMath() {}

    /**
     * A deterministic noise value in [-1,1): the seed and index hashed
     * through a splitmix64 round, so the texture is reproducible per seed.
     */
    public static double noise(long seed, long knot) {
        // splitmix64: the knot is spread by the golden-ratio increment, then two
        // xor-shift-multiply rounds and a final xor-shift mix all 64 bits, so neighbouring knots
        // give unrelated values.
        long z = seed + knot * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        // The top 53 bits times 2^-53 give [0,1) exactly; doubling and shifting yields [-1,1),
        // never reaching 1.
        long bits = z >>> 11; // 53 bits: exact in a double
        return (bits * 0x1.0p-53) * 2.0 - 1.0;
    }

    /** The ease {@link #wobble} uses between knots: zero slope at the
     *  knots, so the wobble never shows a crease. */
    public static double smoothstep(double t) {
        // Clamped so a t just outside 0..1 from rounding cannot overshoot the ease.
        double x = Math.clamp(t, 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    /** Smooth wobble along the stroke: noise eased between knots one {@code
     *  period} apart. */
    public static double wobble(long seed, double along, double period) {
        // Floors the period so zero or negative periods cannot divide by zero.
        double p = Math.max(1e-6, period);
        double t = along / p;
        // Floor, not a cast, so negative positions still pick the knot below them.
        long knot = (long) Math.floor(t);
        double f = smoothstep(t - knot);
        double a = noise(seed, knot);
        double b = noise(seed, knot + 1);
        return a + (b - a) * f;
    }

    /** The exact pixels of a line from (x0,y0) to (x1,y1) inclusive: pure
     *  integer Bresenham, so nothing subpixel ever enters the grid. */
    public static List<int[]> line(int x0, int y0, int x1, int y1) {
        var out = new ArrayList<int[]>();
        // dy is kept negative, as in the all-octant integer Bresenham, so one err test steps x and
        // one steps y, both possibly in the same pass for diagonals.
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy, x = x0, y = y0;
        while (true) {
            out.add(new int[] {x, y});
            // Loop ends only on reaching the far end, so both endpoints are always in the list; a
            // zero-length line gives one pixel.
            if (x == x1 && y == y1) break;
            int e2 = err * 2;
            if (e2 >= dy) { err += dy; x += sx; }
            if (e2 <= dx) { err += dx; y += sy; }
        }
        return out;
    }

    /**
     * A hand-drawn stroke: {@link #line} bent off the straight by wobble
     * tremor, scaled by a ramp over the first and last three pixels that is
     * zero at both ends, so every stroke still starts and ends exactly on
     * its anchors.
     */
    public static List<int[]> stroke(
            long seed, int x0, int y0, int x1, int y1, double amplitude) {
        List<int[]> base = line(x0, y0, x1, y1);
        // Offset goes across the major axis: a mostly horizontal line wobbles in y, a mostly
        // vertical one in x. Ties count as horizontal.
        boolean horizontal = Math.abs(x1 - x0) >= Math.abs(y1 - y0);
        var out = new ArrayList<int[]>(base.size());
        int n = base.size() - 1;
        for (int i = 0; i <= n; i++) {
            // Ramp is 0 at both ends and reaches 1 three pixels in: for n=10, i=1 gives 1/3, i=5
            // gives 1. A single-pixel stroke never moves.
            double ramp = n == 0 ? 0.0 : Math.min(1.0, Math.min(i, n - i) / 3.0);
            // The index, not a distance, drives the wobble, so a knot falls every WOBBLE_PERIOD
            // pixels of the line.
            int d = (int) Math.round(wobble(seed, i, WOBBLE_PERIOD) * amplitude * ramp);
            int[] p = base.get(i);
            out.add(horizontal ? new int[] {p[0], p[1] + d} : new int[] {p[0] + d, p[1]});
        }
        return out;
    }

    /**
     * Texture alpha for one chalk pixel: noise mapped to 0..1, the bottom
     * GAPS of the range giving 0 and the rest spread over MIN_ALPHA..255.
     */
    public static int alpha(long seed, long chunk) {
        // Salted seed, so the texture never shares noise with the wobble.
        double v = (noise(seed ^ 0x5DEECE66DL, chunk) + 1.0) / 2.0;
        // With GAPS 0.07, v 0.07 maps to MIN_ALPHA 144 and v just under 1 to about 255; below 0.07
        // the pixel is a gap.
        if (v < GAPS) return 0;
        return MIN_ALPHA + (int) Math.round((v - GAPS) / (1.0 - GAPS) * (255 - MIN_ALPHA));
    }

    /** {@code rgb} with the given alpha, clamped to 0..255, in the top byte. */
    public static int argb(int rgb, int alpha) {
        // Only the low 24 bits of rgb are kept, so any alpha already in it is replaced.
        return (Math.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * How many glyphs of a chalked word have appeared at reveal progress
     * {@code progress} in [0,1]: 0 at the start, the whole word from 1.0.
     */
    public static int shown(int glyphs, double progress) {
        // Checked before the multiply so progress past 1 cannot report more glyphs than exist.
        if (progress >= 1.0) return glyphs;
        if (progress <= 0.0) return 0;
        // Ceiling so the first glyph appears as soon as progress is above 0: 5 glyphs at 0.1 show
        // 1, at 0.5 show 3.
        return Math.min(glyphs, (int) Math.ceil(glyphs * progress));
    }

    /**
     * Greedy word wrap to a pixel width, with any single word still too wide
     * for a whole line shortened by {@link #fit}. {@code measure} is the
     * font's string width so this stays pure.
     */
    public static List<String> wrap(String text, int width, ToIntFunction<String> measure) {
        var lines = new ArrayList<String>();
        var line = new StringBuilder();
        // Splitting on whitespace runs joins tabs, newlines and repeated spaces into single
        // spaces; the trim avoids a leading empty token.
        for (String word : text.trim().split("\\s+")) {
            // A blank or empty text yields one empty token, skipped here, so the result is an
            // empty list.
            if (word.isEmpty()) continue;
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (measure.applyAsInt(candidate) <= width) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            // A word that doesn't fit starts a new line; if it is too wide alone, fit shortens it
            // and it may become "" and be dropped.
            if (!line.isEmpty()) lines.add(line.toString());
            line.setLength(0);
            line.append(fit(word, width, measure));
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    /**
     * {@code text} shortened to at most {@code width} pixels under {@code
     * measure} (the font's string width in pixels), the cut marked "..".
     * Measured trailing trim, not an average-char guess: the font mixes glyph
     * widths. "" when no shortened form fits.
     */
    public static String fit(String text, int width, ToIntFunction<String> measure) {
        if (measure.applyAsInt(text) <= width) return text;
        // Drops one char at a time from the end until text plus ".." fits; cost is one measure per
        // length tried. keep stops at 1, so at least one char is kept before the dots.
        for (int keep = text.length() - 1; keep > 0; keep--) {
            String candidate = text.substring(0, keep) + "..";
            if (measure.applyAsInt(candidate) <= width) return candidate;
        }
        return "";
    }

    /**
     * Whether a dashed rule is on at pixel {@code index}, with dashes and
     * gaps each {@code length} pixels long.
     */
    public static boolean dash(int index, int length) {
        // floorMod keeps the pattern continuous for negative indices; length under 1 is treated as
        // 1. Length 3: indices 0-2 on, 3-5 off.
        return Math.floorMod(index, 2 * Math.max(1, length)) < Math.max(1, length);
    }
}
